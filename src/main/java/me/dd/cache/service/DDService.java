/*
 * Runs ServerApi calls named in start intents on background tasks and caches their results in the
 * app's content provider. Each start command increments a shared running-task counter and launches
 * an ApiSyncer. The ApiSyncer reads the method name, the argument list and an optional
 * ResultReceiver from the intent, reports progress to the receiver and passes the call to
 * performGetData. performGetData finds the static ServerApi method by reflection from the argument
 * types and invokes it. It then classifies the result by its runtime type (for a list, by its
 * first element) and writes it through direct inserts or RemoteContentHandler batches before
 * notifying the affected URIs. When a task ends, the counter drops under the service lock and the
 * service stops itself once it reaches zero, while caught failures go to the receiver and a
 * DataSyncCompletedEvent naming the method is posted.
 */
package me.dd.cache.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dd.cache.service.SyncIntentService.ObjType;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Business;
import me.welretor.api.model.Checkin;
import me.welretor.api.model.ItemRating;
import me.welretor.api.model.ItemTiming;
import me.welretor.api.model.Lead;
import me.welretor.api.model.LeaderBoard;
import me.welretor.api.model.ListType;
import me.welretor.api.model.Survey;
import me.welretor.api.model.Topic;
import me.welretor.api.model.User;
import me.welretor.api.model.UserFavorite;
import me.welretor.api.model.UserGroup;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.services.ResponseException;
import me.welretor.events.DataSyncCompletedEvent;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.provider.DDProvider.ActivityGroupTable;
import me.welretor.provider.DDProvider.BusinessTable;
import me.welretor.provider.DDProvider.CheckinsTable;
import me.welretor.provider.DDProvider.GroupsTable;
import me.welretor.provider.DDProvider.ItemRatingsTable;
import me.welretor.provider.DDProvider.LeadTable;
import me.welretor.provider.DDProvider.SurveyTable;
import me.welretor.provider.DDProvider.TopicTable;
import me.welretor.provider.DDProvider.UserPointTable;
import me.welretor.provider.DDProvider.UserTable;
import me.welretor.util.CrashReportUtils;

/**
 * This service maps the static Api calls to content provider
 */
@SuppressLint("Registered")
public class DDService extends Service {
    private static final String TAG = "DDService";
    /**
     * Extra key for the optional ResultReceiver that gets the STATUS_RUNNING, STATUS_ERROR and
     * STATUS_FINISHED codes below.
     */
    public static final String STATUS_RECEIVER = "me.dd.cache.service";
    /**
     * Extra key for the name of a public static ServerApi method; performGetData also compares
     * this name to decide how user and check-in lists are stored.
     */
    public static final String METHOD_NAME = "method_name";
    /**
     * Extra key for a Serializable ArrayList of the call's arguments in declared order; boxed
     * Integer, Long and Double values are matched to int, long and double parameters.
     */
    public static final String METHOD_PARAM = "method_param";
    /**
     * Bundle key for the server's error code, set only when the failure is a ResponseException.
     */
    public static final String ERROR_CODE = "ERROR_CODE";
    /**
     * Result codes sent to the receiver: RUNNING first, then ERROR for a caught failure, then
     * FINISHED, so a caught failure yields ERROR followed by FINISHED.
     */
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_FINISHED = 3;
    /**
     * Refers only to the most recently started task, because each start command replaces it.
     */
    private ApiSyncer mApiSyncer;
    private boolean DEBUG = false;
    /**
     * Number of started tasks not yet finished; it is read and changed only in methods or blocks
     * synchronized on the service.
     */
    private int mRunningTasks;
    /**
     * Start id of the latest start command, passed to stopSelf(int), which ignores the stop if a
     * newer command has arrived since.
     */
    private int mLastStartId;

    /**
     * Called once per task from doInBackground's finally block, so the count drops even when
     * performGetData throws.
     */
    private synchronized void finishTask() {
        mRunningTasks--;
        stopIfIdle();
    }

    /**
     * With three tasks started and two finished the count is 1 and nothing happens; only the last
     * finishing task reaches zero and stops the service.
     */
    private synchronized void stopIfIdle() {
        if (mRunningTasks == 0) {
            stopSelf(mLastStartId);
        }
    }

    /**
     * One background run per start intent; doInBackground returns null, so the Boolean result
     * carries no information.
     */
    class ApiSyncer extends AsyncTask<Intent, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Intent... params) {
            // All inputs come from the start intent; METHOD_PARAM must hold an ArrayList, since
            // performGetData reads its size and its elements.
            final ResultReceiver receiver = params[0].getParcelableExtra(STATUS_RECEIVER);
            ArrayList<Object> objArrayList = (ArrayList<Object>) params[0].getSerializableExtra(METHOD_PARAM);
            String methodName = params[0].getStringExtra(METHOD_NAME);

            /* Update Status */
            if (receiver != null) {
                // Status-only codes carry Bundle.EMPTY; only ERROR bundles carry text.
                receiver.send(STATUS_RUNNING, Bundle.EMPTY);
            }

            // Each listed failure is reported to CrashReportUtils and sent to the receiver as
            // STATUS_ERROR with text under Intent.EXTRA_TEXT instead of leaving this method.
            try {
                performGetData(methodName, objArrayList);
            } catch (SecurityException e) {
                CrashReportUtils.reportException(e);
                e.printStackTrace();
                Log.d(TAG, "SecurityException");
                final Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TEXT, e.toString());
                if (receiver != null) {
                    receiver.send(STATUS_ERROR, bundle);
                }
            } catch (IllegalArgumentException e) {
                CrashReportUtils.reportException(e);
                Log.d(TAG, "IllegalArgumentException");
                final Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TEXT, e.toString());
                if (receiver != null) {
                    receiver.send(STATUS_ERROR, bundle);
                }
            } catch (NoSuchMethodException e) {
                CrashReportUtils.reportException(e);
                e.printStackTrace();
                Log.d(TAG, "NoSuchMethodException" + e.toString());
                final Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TEXT, e.toString());
                if (receiver != null) {
                    receiver.send(STATUS_ERROR, bundle);
                }
            } catch (IllegalAccessException e) {
                CrashReportUtils.reportException(e);
                Log.d(TAG, "IllegalAccessException");
                final Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TEXT, e.toString());
                if (receiver != null) {
                    receiver.send(STATUS_ERROR, bundle);
                }
            } catch (InvocationTargetException e) {
                // Method.invoke wraps whatever the ServerApi method throws, so server errors from
                // the main call arrive here and not in the ResponseException clause further down.
                CrashReportUtils.reportException(e);
                Log.d(TAG, "Error: ", e);
                Log.d(TAG, "" + e.toString());
                Log.d(TAG, "" + e.getCause().toString());
                // The wrapped ResponseException is copied into a new one with the same message and
                // error code and caught at once, so the receiver gets the server's message and
                // ERROR_CODE instead of the wrapper's text.
                if (e.getCause() instanceof ResponseException) {
                    try {
                        throw new ResponseException(e.getCause().getMessage(),
                                ((ResponseException) e.getCause()).getErrorCode());
                    } catch (ResponseException respException) {
                        respException.printStackTrace();
                        Log.d(TAG, "ResponseException");
                        final Bundle bundle = new Bundle();
                        bundle.putString(Intent.EXTRA_TEXT, respException.getMessage());
                        bundle.putInt(ERROR_CODE, respException.getErrorCode());
                        Log.d(TAG, "Error code " + respException.getErrorCode());
                        if (receiver != null) {
                            receiver.send(STATUS_ERROR, bundle);
                        }
                    }
                } else {
                    // Any other wrapped failure sends the wrapper's text, which is replaced by a
                    // fixed offline message when checkNetworkService reports no connection.
                    String error = e.toString();
                    boolean connected = ((WelreTorApplication) getApplication()).checkNetworkService();
                    if (!connected) {
                        error =  "The app is presently running in offline mode! Unable to refresh data";
                    }
                    final Bundle bundle = new Bundle();
                    bundle.putString(Intent.EXTRA_TEXT, error);
                    if (receiver != null) {
                        receiver.send(STATUS_ERROR, bundle);
                    }
                }
            } catch (ResponseException e) {
                // Reached only for a ResponseException thrown outside the reflective call, such as
                // one from the getTopicById lookup in the business-list branch; EXTRA_TEXT here
                // holds toString() and not the bare message.
                CrashReportUtils.reportException(e);
                Log.d(TAG, "ResponseException here");
                final Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TEXT, e.toString());
                bundle.putInt(ERROR_CODE, e.getErrorCode());
                if (receiver != null) {
                    receiver.send(STATUS_ERROR, bundle);
                }
            } catch (RemoteException e) {
                // ContentResolver.applyBatch declares RemoteException and
                // OperationApplicationException, which are caught here and two clauses below.
                CrashReportUtils.reportException(e);
                Log.d(TAG, "RemoteException");
                final Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TEXT, e.toString());
                if (receiver != null) {
                    receiver.send(STATUS_ERROR, bundle);
                }
            } catch (Resources.NotFoundException e) {
                // Can come from reading the provider_authority string resource at the start of
                // performGetData.
                CrashReportUtils.reportException(e);
                Log.d(TAG, "NotFoundException");
                final Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TEXT, e.toString());
                if (receiver != null) {
                    receiver.send(STATUS_ERROR, bundle);
                }
            } catch (OperationApplicationException e) {
                CrashReportUtils.reportException(e);
                Log.d(TAG, "OperationApplicationException");
                final Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TEXT, e.toString());
                if (receiver != null) {
                    receiver.send(STATUS_ERROR, bundle);
                }
            } catch (IOException e) {
                CrashReportUtils.reportException(e);
                Log.d(TAG, "IOException");
                final Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TEXT, e.toString());
                if (receiver != null) {
                    receiver.send(STATUS_ERROR, bundle);
                }
            } finally {
                /* Stop the service */
                finishTask();
            }

            // Sent after the finally block, so FINISHED follows any ERROR already sent for this
            // task.
            if (receiver != null) {
                receiver.send(STATUS_FINISHED, Bundle.EMPTY);
            }

            // Posted after both success and a caught failure, with the method name as its only
            // constructor argument.
            EventBus.getDefault().post(new DataSyncCompletedEvent(methodName));

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The service is stopped only once no task from any start command is still running.
            // It is also checked in the finally block, and the second call has no further effect.
            stopIfIdle();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The counter and the start id change together under the same lock that finishTask and
            // stopIfIdle use, so a finishing task sees both or neither.
            synchronized (this) {
                mRunningTasks++;
                mLastStartId = startId;
            }
            // Above API 11 each intent runs on the shared thread pool, so several ServerApi calls
            // can run at once; otherwise AsyncTask.execute is used.
            if (Build.VERSION.SDK_INT > 11) {
                mApiSyncer = new ApiSyncer();
                mApiSyncer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent);
            } else {
                mApiSyncer = new ApiSyncer();
                mApiSyncer.execute(intent);
            }
        } else {
            // A null intent comes from a sticky restart after the process was killed; there is no
            // call to run, so the service stops.
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed while started,
        // which leads to the null-intent branch above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach this service only through start intents and the
        // ResultReceiver.
        return null;
    }

    /**
     * It will call respective api call with given parameter and writes entry
     * into {@link DDProvider} .
     *
     * @param methodName - String provides api name
     * @param params     - list of arguments for the api call
     * @throws ResponseException
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws OperationApplicationException
     * @throws RemoteException
     * @throws Resources.NotFoundException
     * @throws IOException
     */
    public <T> void performGetData(String methodName, ArrayList<Object> params) throws
            ResponseException, SecurityException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, RemoteException, Resources.NotFoundException,
            OperationApplicationException, IOException {

        // Stays null when the call returns null, an empty list or a type not listed below, and
        // then nothing is written to the provider.
        ObjType objType = null;
        ContentResolver mContentResolver = getContentResolver();
        // Authority of the provider, needed by every applyBatch call below.
        String mAuthority = getResources().getString(R.string.provider_authority);

        // Converting to array based on its class type
        Class[] classArray = new Class[params.size()];

        // getMethod needs exact parameter types, but the list holds boxed values, so Integer, Long
        // and Double map to their primitives. For arguments [Long 7, Integer 2] the lookup is
        // getMethod(name, long.class, int.class). Every other element keeps its runtime class, so
        // a Boolean argument matches only a Boolean parameter, and no element may be null.
        int index = 0;
        for (Object object : params) {
            if (object.getClass() == Integer.class) {
                classArray[index] = int.class;
            } else if (object.getClass() == Long.class) {
                classArray[index] = long.class;
            } else if (object.getClass() == Double.class) {
                classArray[index] = double.class;
            } else {
                classArray[index] = object.getClass();
            }
            index++;
        }

        // Only public methods are found; a wrong name or argument type throws
        // NoSuchMethodException, which ApiSyncer reports.
        Method method = ServerApi.class.getMethod(methodName, classArray);
        // The null target means the method must be static; T is fixed only by this unchecked cast,
        // and the real type is found by the instanceof checks below.
        T value = (T) method.invoke(null, params.toArray());

        if (value instanceof List) {
            // A list is classified by its first element alone, so a mixed list is treated as that
            // element's type.
            if (!((List) value).isEmpty()) {

                if (((List) value).get(0) instanceof Business)
                    objType = ObjType.BUSINESS_LIST;
                else if (((List) value).get(0) instanceof User)
                    objType = ObjType.USER_LIST;
                else if (((List) value).get(0) instanceof Checkin)
                    objType = ObjType.CHECKIN_LIST;
                else if (((List) value).get(0) instanceof UserGroup)
                    objType = ObjType.USER_GROUP;
                else if (((List) value).get(0) instanceof Topic)
                    objType = ObjType.TOPIC_LIST;
                else if (((List) value).get(0) instanceof ItemRating)
                    objType = ObjType.ITEM_RATING;
                else if (((List) value).get(0) instanceof UserFavorite)
                    objType = ObjType.USER_FAV;
                else if (((List) value).get(0) instanceof Survey)
                    objType = ObjType.SURVEY;
                else if (((List) value).get(0) instanceof ActivityFeedItem)
                    objType = ObjType.ACTIVITY_LIST;
                else if (((List) value).get(0) instanceof ActivityFeedGroup)
                    objType = ObjType.ACTIVITY_GROUP_LIST;
                else if (((List) value).get(0) instanceof Lead)
                    objType = ObjType.LEADS;

            }
        } else if (value instanceof Business) {
            objType = ObjType.BUSINESS;
        } else if (value instanceof User) {
            objType = ObjType.USER;
        } else if (value instanceof LeaderBoard) {
            objType = ObjType.USER_POINT;
        } else if (value instanceof Checkin) {
            objType = ObjType.CHECKIN;
        } else if (value instanceof ItemRating) {
            // A single ItemRating shares the ITEM_RATING case, which wraps it in a singleton list.
            objType = ObjType.ITEM_RATING;
        }

        if (objType != null) {
            ArrayList<ContentProviderOperation> opList = null;
            // A new handler per call builds the ContentProviderOperation batches used by the cases
            // below.
            RemoteContentHandler mRemoteContentHandler = new RemoteContentHandler();

            switch (objType) {
                case BUSINESS_LIST:
                    /************************************ Business List ************************************/
                    long topicId = ((Business) ((List) value).get(0)).getTopicId();

                    // Every business in the list is stored under the first one's topic, fetched
                    // with a second server call and inserted before the batch. A ResponseException
                    // from this lookup is not wrapped and reaches ApiSyncer's plain
                    // ResponseException clause.
                    Topic topic = ServerApi.getTopicById(topicId);
                    mContentResolver.insert(TopicTable.CONTENT_URI,
                            DDProvider.getContentValuesForTopic(topic));

                    opList = mRemoteContentHandler.parseBusiness((List<Business>) value,
                            topic);
                    mContentResolver.applyBatch(mAuthority, opList);
                    mContentResolver.notifyChange(
                            BusinessTable.buildGetByTopicUri("" + topicId),
                            null);
                    if (topic.getLisType() == ListType.Agenda) {
                        // If this is for the agenda we need to keep track of what business items where modified since a specific date.
                        mRemoteContentHandler.keepUpdatedListModifiedSinceTime((List<Business>) value);
                        mContentResolver.notifyChange(BusinessTable.buildAllUserAgendaUri(), null);
                    }
                    // Agenda lists get two extra notifications: the user agenda URI above and this
                    // topic's agenda URI, sent through the application's resolver.
                    if (topic.getLisType() == ListType.Agenda) {
                        WelreTorApplication.getInstance().getContentResolver().notifyChange(
                                BusinessTable.buildAgendaUri("" + topic.getTopicId(), null, null), null);
                    }

                    break;
                case USER_FAV:
                    List<UserFavorite> mUserFavList = (List<UserFavorite>) value;
                    opList = mRemoteContentHandler.parseUserfavs(mUserFavList);
                    mContentResolver.applyBatch(mAuthority, opList);
                    // Favourites are written in one batch and signalled through the business
                    // favourites URI.
                    mContentResolver.notifyChange(BusinessTable.buildUserFavorites(), null);

                    break;
                case BUSINESS:
                    /************************************ Add Item ************************************/
                    Business business = (Business) value;
                    long newTopicId = business.getTopicId();

                    // Unlike the list case, a failed topic lookup is only logged, so the item is
                    // still stored.
                    try {
                        Topic newTopic = ServerApi.getTopicById(newTopicId);
                        mContentResolver.insert(TopicTable.CONTENT_URI,
                                DDProvider.getContentValuesForTopic(newTopic));
                    } catch (ResponseException e) {
                        Log.w(TAG, "Topic id " + newTopicId + " not found", e);
                    }

                    // The same id string keys the item insert and both notifications below.
                    String id = String.valueOf(business.getItemId());
                    mContentResolver.insert(DDProvider.BusinessTable.buildItemUri(id),
                            DDProvider.getContentValuesForBusiness(business));

                    // Each timing row is inserted on its own, with the item id and the topic id
                    // passed as a string.
                    for (ItemTiming mItemTiming : business.getItemTimings()) {
                        mContentResolver.insert(DDProvider.ItemTimingsTable.CONTENT_URI,
                                DDProvider.getContentValuesForTiming(mItemTiming,
                                        business.getItemId(),
                                        "" + newTopicId));
                    }

                    mContentResolver.notifyChange(
                            BusinessTable.buildItemUri(id), null);
                    mContentResolver.notifyChange(BusinessTable.buildItemCompleteUri(id), null);

                    break;
                case TOPIC_LIST:
                    /************************************ Topic List ************************************/
                    opList = mRemoteContentHandler.parseTopic((List<Topic>) value);
                    // Topics are written in one batch, and this case sends no notifyChange.
                    mContentResolver.applyBatch(mAuthority, opList);

                    break;
                case USER_LIST:
                    /************************************ User List ************************************/
                    boolean isGroupUser = false;
                    boolean isUserFollowedBy = false;
                    boolean isUserFollowing = false;
                    // Defaults for other user-list methods: not a group or follow list, group 1
                    // and source 0. Groups 1 and 0 are the ids given to the local All and Your
                    // Matches groups in the USER_GROUP case.
                    int sourceId = 0;
                    long userGroupId = 1;
                    if (methodName.equalsIgnoreCase("getUserInGroups")) {
                        isGroupUser = true;
                        // The first argument must be a Long for getUserInGroups and an Integer for
                        // the follow methods, or the cast throws ClassCastException.
                        userGroupId = (Long) params.get(0);
                    } else if (methodName.equalsIgnoreCase("getUserMatches")) {
                        isGroupUser = true;
                        userGroupId = 0; // userGroupId 0 means matches.
                    } else if (methodName.equalsIgnoreCase("getUserFollowedBy")) {
                        isUserFollowedBy = true;
                        sourceId = (Integer) params.get(0);
                    } else if (methodName.equalsIgnoreCase("getUserFollowing")) {
                        isUserFollowing = true;
                        sourceId = (Integer) params.get(0);
                    }
                    opList = mRemoteContentHandler.parseUser((List<User>) value, isGroupUser,
                            userGroupId, isUserFollowedBy, isUserFollowing, sourceId);
                    mContentResolver.applyBatch(mAuthority, opList);
                    mContentResolver.notifyChange(
                            UserTable.CONTENT_URI,
                            null);
                    break;
                case USER_POINT:
                    /************************************ User Points ************************************/
                    LeaderBoard leaderBoard = (LeaderBoard) value;
                    // A single LeaderBoard object is turned into a batch and then signalled on the
                    // user-point URI.
                    opList = mRemoteContentHandler.parseUserPoints(leaderBoard);
                    mContentResolver.applyBatch(mAuthority, opList);
                    mContentResolver.notifyChange(UserPointTable.CONTENT_URI, null);
                    break;
                case USER:
                    /************************************ User ************************************/
                    User user = (User) value;

                    // A single user is inserted directly and not batched; the lead URI is notified
                    // as well as the user's own URI.
                    mContentResolver.insert(UserTable.CONTENT_URI,
                            User.getContentValuesForUser(user));
                    mContentResolver.notifyChange(
                            DDProvider.UserTable
                                    .buildGetByUserId(String.valueOf(user.getUserId())), null);

                    mContentResolver.notifyChange(LeadTable.CONTENT_URI, null);
                    break;
                case LEADS:
                    /************************************ Leads ************************************/
                    List<Lead> leads = (List<Lead>) value;
                    opList = mRemoteContentHandler.parseLeads(leads);
                    // Leads are written in one batch and signalled on the lead URI.
                    mContentResolver.applyBatch(mAuthority, opList);
                    mContentResolver.notifyChange(LeadTable.CONTENT_URI, null);
                    break;
                case USER_GROUP:
                    /************************************ User Group ************************************/
                    List<UserGroup> mUserGroupList = (List<UserGroup>) value;
                    // The server list is extended with a local All group of id 1 and, when the
                    // user has selected a group, a Your Matches group of id 0. Both names come
                    // from Utils.getLocalizeString, and add needs the returned list to be mutable.
                    UserGroup mGroupAll = new UserGroup();
                    mGroupAll.setName(Utils.getLocalizeString(getApplicationContext(), "All"));
                    mGroupAll.setUserGroupId(1L);
                    mUserGroupList.add(mGroupAll);

                    if (StateManager.hasUserSelectedGroup(getApplication())) {
                        UserGroup mGroupYourMatches = new UserGroup();
                        mGroupYourMatches.setName(Utils.getLocalizeString(getApplicationContext(), "Your Matches"));
                        mGroupYourMatches.setUserGroupId(0L);
                        mUserGroupList.add(mGroupYourMatches);
                    }

                    // Each group, including the added ones, is inserted and notified one at a
                    // time, and then the whole list is written again through parseUserGroups.
                    for (UserGroup userGroup : mUserGroupList) {
                        mContentResolver.insert(GroupsTable.CONTENT_URI,
                                DDProvider.getContentValuesForGroups(userGroup));
                        mContentResolver.notifyChange(GroupsTable.CONTENT_URI, null);
                    }

                    opList = mRemoteContentHandler.parseUserGroups(mUserGroupList);
                    mContentResolver.applyBatch(mAuthority, opList);
                    mContentResolver.notifyChange(GroupsTable.CONTENT_URI, null);
                    mContentResolver.notifyChange(GroupsTable.NO_YOUR_MATCHES_CONTENT_URI, null);
                    break;

                case CHECKIN_LIST:
                    /************************************ Check in List ************************************/
                    List<Checkin> checkList = (List<Checkin>) value;
                    // The page number's position in the arguments depends on the method: index 1
                    // for getCheckinsInApplication, 5 for getCheckinsNearBy and 2 for the rest.
                    // The second parseCheckins argument tags rows as global, local, friend, user
                    // or the item id, and check-in lists from any other method are not stored.
                    if (methodName.equalsIgnoreCase("getCheckinsInApplication")) {
                        int pageNumber = (Integer) params.get(1);

                        opList = mRemoteContentHandler.parseCheckins(checkList, "global",
                                pageNumber);
                        mContentResolver.applyBatch(mAuthority, opList);
                        mContentResolver.notifyChange(CheckinsTable.CONTENT_URI, null);

                    } else if (methodName.equalsIgnoreCase("getCheckinsNearBy")) {
                        int pageNumber = (Integer) params.get(5);

                        opList = mRemoteContentHandler.parseCheckins(checkList, "local",
                                pageNumber);
                        mContentResolver.applyBatch(mAuthority, opList);
                        mContentResolver.notifyChange(CheckinsTable.buildCheckinByLocal(), null);

                    } else if (methodName.equalsIgnoreCase("getCheckinsByFriendsOfUserId")) {
                        int pageNumber = (Integer) params.get(2);

                        opList = mRemoteContentHandler.parseCheckins(checkList, "friend",
                                pageNumber);
                        mContentResolver.applyBatch(mAuthority, opList);
                        mContentResolver.notifyChange(CheckinsTable.buildCheckinByFriends(), null);

                    } else if (methodName.equalsIgnoreCase("getCheckinsByItem")) {
                        // For item check-ins the tag is the item id itself, so item 42 stores its
                        // rows under "42".
                        long itemId = (Long) params.get(0);
                        int pageNumber = (Integer) params.get(2);

                        opList = mRemoteContentHandler.parseCheckins(checkList,
                                String.valueOf(itemId), pageNumber);
                        mContentResolver.applyBatch(mAuthority, opList);
                        // Item and user check-ins notify the same friends URI as
                        // getCheckinsByFriendsOfUserId.
                        mContentResolver.notifyChange(CheckinsTable.buildCheckinByFriends(), null);

                    } else if (methodName.equalsIgnoreCase("getCheckinsByUser")) {

                        int pageNumber = (Integer) params.get(2);

                        opList = mRemoteContentHandler.parseCheckins(checkList, "user", pageNumber);
                        mContentResolver.applyBatch(mAuthority, opList);
                        mContentResolver.notifyChange(CheckinsTable.buildCheckinByFriends(), null);
                    }
                    break;
                case CHECKIN:
                    /************************************ Checkin ************************************/
                    Checkin checkin = (Checkin) value;

                    // A single check-in also goes through a batch and is notified by its own
                    // check-in id.
                    opList = mRemoteContentHandler.parseCheckin(checkin);
                    mContentResolver.applyBatch(mAuthority, opList);

                    mContentResolver.notifyChange(CheckinsTable.buildbyCheckinId(checkin
                            .getCheckInId()), null);

                    break;
                case ITEM_RATING:
                    /************************************ Item ratings ************************************/
                    List<ItemRating> mItemRatingList = value instanceof List
                            ? (List<ItemRating>) value
                            : Collections.singletonList((ItemRating) value);
                    // A first rating whose item id is -1 marks the whole result as empty, and no
                    // later element is checked.
                    if (mItemRatingList.get(0).getItemId() != -1) {
                        // there is data
                        opList = mRemoteContentHandler.parseItemRatings(mItemRatingList);
                        mContentResolver.applyBatch(mAuthority, opList);
                        mContentResolver.notifyChange(ItemRatingsTable.CONTENT_URI, null);
                    }
                    break;
                case SURVEY:
                    /************************************ Survey ************************************/
                    List<Survey> surveyList = (List<Survey>) value;
                    opList = mRemoteContentHandler.parseSurveys(surveyList);
                    // Surveys are written in one batch and signalled on the survey URI.
                    mContentResolver.applyBatch(mAuthority, opList);
                    mContentResolver.notifyChange(SurveyTable.CONTENT_URI, null);
                    break;
                case ACTIVITY_GROUP_LIST:
                    // For activity groups the page number is the second argument and must be an
                    // Integer, or the cast throws.
                    int pageNumber = (Integer) params.get(1);
                    List<ActivityFeedGroup> activityList = (List<ActivityFeedGroup>) value;
                    opList = mRemoteContentHandler.parseActivityFeedGroup(activityList,
                            pageNumber);
                    // The page number goes into parseActivityFeedGroup with the groups, and one
                    // notification on the activity-group URI follows the batch.
                    mContentResolver.applyBatch(mAuthority, opList);
                    mContentResolver.notifyChange(ActivityGroupTable.CONTENT_URI, null);

            }
        }
    }

}
