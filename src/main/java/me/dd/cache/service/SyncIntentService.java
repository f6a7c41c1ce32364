/*
 * Runs one static ServerApi method chosen by name at runtime, classifies what it returns, and
 * writes the result into the app's content provider, reporting progress to an optional
 * ResultReceiver. onHandleIntent reads the method name, argument list and receiver from the
 * intent, sends STATUS_RUNNING, and delegates to performGetData. Each declared failure is turned
 * into STATUS_ERROR carrying the exception text, and STATUS_FINISHED follows both success and
 * these handled errors. performGetData derives the reflective signature from the arguments,
 * invokes the method, maps the result to an ObjType, then inserts rows and notifies observers per
 * type. Business results trigger a second server call to fetch their topic.
 */
package me.dd.cache.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Business;
import me.welretor.api.model.Checkin;
import me.welretor.api.model.ItemTiming;
import me.welretor.api.model.Topic;
import me.welretor.api.model.User;
import me.welretor.api.model.UserGroup;
import me.welretor.api.services.ResponseException;
import me.welretor.provider.DDProvider;
import me.welretor.util.CrashReportUtils;

public class SyncIntentService extends IntentService {
    private static final boolean DEBUG = true;
    private static final String TAG = "SyncService";

    /**
     * Status codes passed as the resultCode of ResultReceiver.send. A client sees RUNNING first,
     * then ERROR if a handled exception occurred, and then FINISHED.
     */
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_FINISHED = 3;
    /**
     * Intent extra keys: the ServerApi method name, its argument list as a serializable ArrayList,
     * and the ResultReceiver to notify.
     */
    public static final String METHOD_NAME = "method_name";
    public static final String METHOD_PARAM = "method_param";
    public static final String STATUS_RECEIVER = "me.dd.cache.service";

    public SyncIntentService() {
        super(TAG);
    }

    /**
     * IntentService calls this on its worker thread, so the reflective call and the provider
     * writes below run off the main thread.
     */
    @Override protected void onHandleIntent(Intent intent) {
        // The receiver is optional; every send below is guarded, so a caller without one still
        // gets the data stored.
        ResultReceiver receiver = intent.getParcelableExtra(STATUS_RECEIVER);
        // The extra must be an ArrayList, since the cast is unchecked. It must also be non-null,
        // because performGetData calls param.size() before any catch can help. An empty list
        // selects a no-argument method.
        ArrayList<Object> param = (ArrayList<Object>) intent.getSerializableExtra(METHOD_PARAM);
        if (receiver != null) {
            receiver.send(STATUS_RUNNING, Bundle.EMPTY);
        }

        final String methodName = intent.getStringExtra(METHOD_NAME);
        try {
            // Each catch below follows the same pattern: report the exception, log it, and put its
            // toString into Intent.EXTRA_TEXT of a STATUS_ERROR bundle. Exceptions not listed,
            // such as a ClassCastException from the casts in performGetData, are not caught here,
            // so STATUS_FINISHED is not sent for them.
            performGetData(methodName, param);
        } catch (final SecurityException e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
            Log.d("DD", "SecurityException");
            Bundle b = new Bundle();
            b.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, b);
            }
        }
        catch (final IllegalArgumentException e) {
            CrashReportUtils.reportException(e);
            Log.d("DD", "IllegalArgumentException");
            Bundle b = new Bundle();
            b.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, b);
            }
        }
        catch (final ResponseException e) {
            CrashReportUtils.reportException(e);
            Log.d("DD", "ResponseException");
            Bundle b = new Bundle();
            b.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, b);
            }
        }
        catch (final NoSuchMethodException e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
            Log.d("DD", "NoSuchMethodException"+e.toString());
            Bundle b = new Bundle();
            b.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, b);
            }
        }
        catch (final IllegalAccessException e) {
            CrashReportUtils.reportException(e);
            Log.d("DD", "IllegalAccessException");
            Bundle b = new Bundle();
            b.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, b);
            }
        }
        catch (final InvocationTargetException e) {
            CrashReportUtils.reportException(e);
            Log.d("DD", "InvocationTargetException"+ e.toString());
            String message = e.toString();
            if (!((WelreTorApplication)getApplication()).checkNetworkService()) {
                message = "The app is presently running in offline mode! Unable to refresh data";
            }
            Bundle b = new Bundle();
            b.putString(Intent.EXTRA_TEXT, message);
            if (receiver != null) {
                receiver.send(STATUS_ERROR, b);
            }
        } catch (RemoteException e) {
            CrashReportUtils.reportException(e);
            Log.d("DD", "RemoteException");
            Bundle b = new Bundle();
            b.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, b);
            }
        } catch (Resources.NotFoundException e) {
            CrashReportUtils.reportException(e);
            Log.d("DD", "NotFoundException");
            Bundle b = new Bundle();
            b.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, b);
            }
        } catch (OperationApplicationException e) {
            CrashReportUtils.reportException(e);
            Log.d("DD", "OperationApplicationException");
            Bundle b = new Bundle();
            b.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, b);
            }
        } catch (IOException e) {
            CrashReportUtils.reportException(e);
            Log.d("DD", "IOException");
            Bundle b = new Bundle();
            b.putString(Intent.EXTRA_TEXT, e.toString());
            if (receiver != null) {
                receiver.send(STATUS_ERROR, b);
            }
        }

        // Sent after both the success path and every caught error, so a client can use FINISHED
        // alone to stop a progress indicator.
        if (receiver != null) {
            receiver.send(STATUS_FINISHED, Bundle.EMPTY);
        }

    }
    /**
     * This method makes call to server APIS with reflection and receives the data and stores it into Contents provider.
     *
     * @param methodName Method of ServerAPI which have to be called
     * @param param      Parameter to call above method
     * @throws ResponseException
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws RemoteException
     * @throws Resources.NotFoundException
     * @throws OperationApplicationException
     * @throws IOException
     */
    public <T> void performGetData(final String methodName, final ArrayList<Object> param) throws ResponseException,
            SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
            InvocationTargetException, RemoteException, Resources.NotFoundException, OperationApplicationException,
            IOException {
        // Loading contentResolver and Content Authority
        ContentResolver mContentResolver = getContentResolver();
        // The authority is only needed by the checkin branch, where ContentResolver.applyBatch
        // requires it.
        String mAuthority = getResources().getString(R.string.provider_authority);
        // One Class entry per argument, in argument order, because getMethod matches parameters
        // positionally and by exact type.
        Class<?>[] classes = new Class[param.size()];
        int index = 0;
        // defining parameters for Reflection method
        for (Object object : param) {

            // Boxed Integer, Long and Double are mapped to their primitive classes, so ServerApi
            // methods declaring int, long or double are found. For example, arguments [5L, 2, "x"]
            // give {long.class, int.class, String.class}. Every other value keeps its runtime
            // class, so a Boolean looks for Boolean and an ArrayList for ArrayList, not for
            // boolean or List.
            if (object.getClass() == Integer.class) {
                classes[index] = int.class;
            } else if (object.getClass() == Long.class) {
                classes[index] = long.class;
            } else if (object.getClass() == Double.class) {
                classes[index] = double.class;
            } else {
                classes[index] = object.getClass();
            }
            index++;
        }
        // declaring method object and calling that with parameters.
        Method method= ServerApi.class.getMethod(methodName, classes);
        T obj=(T) method.invoke(null, param.toArray());
        // checking response objType
        ObjType objType = null;
        // A list is classified only by its first element. An empty list leaves objType null, so
        // nothing is written to the provider.
        if (obj instanceof List) {
            if (!((List) obj).isEmpty()) {
                if (((List) obj).get(0) instanceof Business) {
                    objType = ObjType.BUSINESS_LIST;
                }
                if (((List) obj).get(0) instanceof User) {
                    objType = ObjType.USER_LIST;

                }
                if (((List) obj).get(0) instanceof Checkin) {
                    objType = ObjType.CHECKIN_LIST;

                }
                if (((List) obj).get(0) instanceof UserGroup) {
                    objType = ObjType.USER_GROUP;
                }
                if (((List) obj).get(0) instanceof Topic) {
                    objType = ObjType.TOPIC_LIST;

                }

            }



        } else if (obj instanceof Business) {
            objType = ObjType.BUSINESS;
        } else if (obj instanceof User) {
            objType = ObjType.USER;
        }
        // if all true then lets start loading The Data into contents provider.
        if (objType != null) {


        // Only the checkin branch uses this handler. It turns a checkin page into a batch of
        // provider operations that are applied in one applyBatch call.
        RemoteContentHandler mRemoteContentHandler = new RemoteContentHandler();
        switch (objType) {
            case BUSINESS_LIST:
                // The topic id is taken from the first business, and that topic is fetched with a
                // second server call. The topic row is inserted before the businesses, and every
                // business in the list is filed under that topic's id.
                long topicid=((Business) ((List) obj).get(0)).getTopicId();
                Topic topic=ServerApi.getTopicById(topicid);

                mContentResolver=getContentResolver();
                mContentResolver.insert(DDProvider.TopicTable.CONTENT_URI,DDProvider.getContentValuesForTopic(topic));
                String id=String.valueOf(topic.getTopicId());
                for (Business businessItem: (List<Business>) obj) {
                    mContentResolver.insert(DDProvider.BusinessTable.buildGetByTopicUri(id),DDProvider.getContentValuesForBusiness(businessItem));

                    // Timings are keyed by the business item id and by the topic id read from the
                    // first business. Observers of the topic's business URI are notified once per
                    // business.
                    for (ItemTiming itemTiming:businessItem.getItemTimings()) {

                        mContentResolver.insert(DDProvider.ItemTimingsTable.CONTENT_URI, DDProvider.getContentValuesForTiming(itemTiming, businessItem.getItemId(), topicid + ""));
                    }
                    mContentResolver.notifyChange(DDProvider.BusinessTable.buildGetByTopicUri(id),null);
                }



                break;
            // Same flow as the list case for a single business, but written and notified through
            // the item URI instead of the topic URI.
            case BUSINESS:
                Business business= (Business) obj;
                long topicId=business.getTopicId();
                Topic itemTopic=ServerApi.getTopicById(topicId);
                mContentResolver.insert(DDProvider.TopicTable.CONTENT_URI,DDProvider.getContentValuesForTopic(itemTopic));

                String itemTopicId=String.valueOf(itemTopic.getTopicId());
                mContentResolver.insert(DDProvider.BusinessTable.buildItemUri(itemTopicId),DDProvider.getContentValuesForBusiness(business));
                for (ItemTiming itemTiming:business.getItemTimings()) {

                    mContentResolver.insert(DDProvider.ItemTimingsTable.CONTENT_URI, DDProvider.getContentValuesForTiming(itemTiming, business.getItemId(), topicId + ""));
                }
                mContentResolver.notifyChange(DDProvider.BusinessTable.buildItemUri(itemTopicId), null);
                break;
            case TOPIC_LIST:

                // All topics in the list are stored under the subject id of the first topic. The
                // subject URI is notified after each insert.
                int subjectId=((Topic) ((List) obj).get(0)).getSubjectId();
                mContentResolver=getContentResolver();
                for (Topic topicItem:(List<Topic>) obj)
                {
                    mContentResolver.insert(DDProvider.TopicTable.buildGetBySubjectId(String.valueOf(subjectId)),DDProvider.getContentValuesForTopic(topicItem));
                    mContentResolver.notifyChange(DDProvider.TopicTable.buildGetBySubjectId(String.valueOf(subjectId)),null);
                }

                break;


            case USER_LIST:
                boolean isUserInGrup = false;
                Long grpid;
                grpid = 0l;
                // For getUserInGroups, argument 0 is the group id and must be a Long. Each user
                // then becomes a user-group link row instead of a user row. For every other
                // method, grpid stays 0 and users go to the user table.
                if(methodName.equalsIgnoreCase("getUserInGroups")) {
                    isUserInGrup = true;
                    grpid = (Long) param.get(0);
                }
                for (User users:(List<User>) obj)
                {
                    if(isUserInGrup) {
                        mContentResolver.insert(DDProvider.UserGroupsTable.CONTENT_URI,DDProvider.getContentValuesForUserGroups(users.getUserId(), grpid));
                        mContentResolver.notifyChange(DDProvider.UserGroupsTable.CONTENT_URI,null);

                    }

                    else
                    {
                        mContentResolver.insert(DDProvider.UserTable.CONTENT_URI, User.getContentValuesForUser(users));
                        mContentResolver.notifyChange(DDProvider.UserTable.CONTENT_URI,null);
                    }
                }

                break;
            case USER:
                User singleUser= (User) obj;

                // The row is inserted through the general user URI, but observers are notified on
                // the URI for this user's id.
                mContentResolver.insert(DDProvider.UserTable.CONTENT_URI,User.getContentValuesForUser(singleUser));
                mContentResolver.notifyChange(DDProvider.UserTable.buildGetByUserId(String.valueOf(singleUser.getUserId())),null);

                break;

            case USER_GROUP:
                List<UserGroup> groups = (List<UserGroup>) obj ;
                // A group with id 0 named "All" is appended to the returned list. It is therefore
                // inserted into the groups table together with the server's groups on every sync.
                UserGroup mGroup = new UserGroup();
                mGroup.setUserGroupId((long) 0);
                mGroup.setName("All");
                groups.add(mGroup);
                for (UserGroup group: groups)
                {
                    mContentResolver.insert(DDProvider.GroupsTable.CONTENT_URI,DDProvider.getContentValuesForGroups(group));
                    mContentResolver.notifyChange(DDProvider.GroupsTable.CONTENT_URI,null);
                }
                break;
            case CHECKIN_LIST:
                // The time before and after the batch is logged so the cost of storing a checkin
                // page shows in logcat.
                long timeBeforeOperation= System.currentTimeMillis();
                Log.d("DD","checkin before cast " + ((List) obj).size());
                List<Checkin> checkins= (List<Checkin>) obj;
                Log.d("DD","checkin  after cast size "+checkins.size());
                // The page number is read from the argument position of each method: 1 for
                // getCheckinsInApplication, 5 for getCheckinsNearBy, and 2 for the rest. The
                // element must be an Integer, because the (int) cast unboxes through Integer. The
                // string passed to parseCheckins labels the page as global, local, friend, or the
                // item or user id.
                if (methodName.equalsIgnoreCase("getCheckinsInApplication")) {
                    int page= (int) param.get(1);
                    mContentResolver.applyBatch(mAuthority, mRemoteContentHandler.parseCheckins(checkins, "global", page));
                } else if (methodName.equalsIgnoreCase("getCheckinsNearBy")){
                    int page= (int) param.get(5);
                    mContentResolver.applyBatch(mAuthority, mRemoteContentHandler.parseCheckins(checkins, "local",page));
                } else if (methodName.equalsIgnoreCase("getCheckinsByFriendsOfUserId")) {
                    int page= (int) param.get(2);
                    mContentResolver.applyBatch(mAuthority, mRemoteContentHandler.parseCheckins(checkins, "friend",page));
                    mContentResolver.notifyChange(DDProvider.CheckinsTable.buildCheckinByFriends(), null);
                } else if (methodName.equalsIgnoreCase("getCheckinsByItem")) {
                    int page= (int) param.get(2);
                    // checkins.get(0) is reached only with a non-empty list, because objType is
                    // set only for non-empty lists. The item id of the first checkin's business
                    // labels the whole page.
                    mContentResolver.applyBatch(mAuthority, mRemoteContentHandler.parseCheckins(checkins, String.valueOf(checkins.get(0).getBusiness().getItemId()), page));
                    mContentResolver.notifyChange(DDProvider.CheckinsTable.buildCheckinByFriends(), null);
                } else if (methodName.equalsIgnoreCase("getCheckinsByUser")) {
                    int page= (int) param.get(2);
                    // The user id of the first checkin labels the whole page. A method name
                    // matching none of these branches stores nothing.
                    mContentResolver.applyBatch(mAuthority, mRemoteContentHandler.parseCheckins(checkins, String.valueOf(checkins.get(0).getUser().getUserId() ), page));
                    mContentResolver.notifyChange(DDProvider.CheckinsTable.buildCheckinByFriends(), null);
                }
                long timeAfterCheckin=System.currentTimeMillis();
                Log.d("DD","Checkin Operation took  "+ (timeAfterCheckin-timeBeforeOperation));

                break;
            default:
                break;
        }
    }


    }

    /**
     * Object Type To Identify The Class Type.
     *
     */
    public enum ObjType {
        BUSINESS,
        USER_LIST,
        USER,
        USER_POINT,
        BADGE,

        CHECKIN_LIST,
        CHECKIN,
        ACTIVITY_LIST,
        ACTIVITY_GROUP_LIST,
        LEADERBOARD,
        BUSINESS_LIST,
        USER_GROUP,
        TOPIC_LIST,
        ITEM_RATING,
        USER_FAV,
        SURVEY,
        LEADS;
    }
}
