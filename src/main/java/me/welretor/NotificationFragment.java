/*
 * Shows the user's notification list, with an optional support-messages header row above it.
 * onCreateView gets the application-wide NotificationsManager, adds the header when the support
 * helper reports a cached count, and passes the manager's current list to updateEvents.
 * updateEvents builds a new adapter on every call and may ask the manager to refresh from the
 * server. The adapter's getView fills each row through createListItemValues and keeps that row's
 * target Intent in its ViewCache tag. A row click starts that intent, marks the event read through
 * the manager and rebuilds the list. The events field holds the list last passed in and drives the
 * clear-all menu item.
 */
package me.welretor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.CheckinComment;
import me.welretor.api.model.Event;
import me.welretor.api.model.LikeCheckIn;
import me.welretor.api.model.Sticker;
import me.welretor.api.model.User;
import me.welretor.events.NotificationUpdateEvent;
import me.welretor.image.ImageFetcher;
import me.welretor.image.ImageLoader;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.ui.BadgeDetailsFragment;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.HelpShiftHelper;
import me.welretor.util.UserHelper;

import org.apache.commons.lang.StringUtils;

/**
 * Notifications Fragment displays a list of notifications to a user
 */

public class NotificationFragment extends BaseFragment{
    /**
     * Replaced on every updateEvents call rather than updated in place. The click listener reads
     * it to turn a clicked position into an Event.
     */
    private NotificationsAdapter notificationsAdapter;
    private ListView notificationsView;
    private Context mContext;
    private ImageFetcher mImageFetcher;
    private NotificationsManager manager;
    /**
     * The list last passed to updateEvents, possibly null. Null means no list is known: the
     * clear-all item then stays visible, and selecting it does nothing.
     */
    private List<Event> events;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here. onCreateView and the callbacks cast it to Activity, so it must be the
        // hosting activity.
        mContext = getActivity();
        // Without this, the onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected
        // overrides below are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewGroup = inflater.inflate(R.layout.notifications, container, false);
        mImageFetcher = WelreTorApplication.getThumNailImageFetcher(getActivity());
        // The manager belongs to the application, so its event list and read records outlive this
        // fragment.
        manager = ((WelreTorApplication)((Activity)mContext).getApplication()).getNotificationsManager();
        notificationsView = (ListView) viewGroup.findViewById(R.id.notifications_list);

        HelpShiftHelper hs = new HelpShiftHelper(getActivity());
        int hsCount = hs.getCacheNotificationCount();

        Log.d("DD", "helpshift notification count is  " + hsCount);

        // The empty view is set only when there is no header. An empty view hides the whole list,
        // header included, while the adapter has no events.
        if (hsCount > 0) {
            View headerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.notifications_list_item, notificationsView, false);

            ((ImageView)headerView.findViewById(R.id.notifications_list_item_image))
                    .setImageResource(R.drawable.message);

            TextView supportText = (TextView)headerView.findViewById(R.id.notifications_list_item_text);

            String supportMesaage;
            // For example, a count of 1 uses the singular string, and a count of 3 uses the plural
            // string formatted with 3.
            if (hsCount == 1) {
                supportMesaage = getString(R.string.support_messages_header_single, 1);
            } else {
                supportMesaage = getString(R.string.support_messages_header_multilple, hsCount);
            }

            supportText.setText(supportMesaage);

            // The header is added as selectable, so it takes list position 0. Event positions
            // therefore start after it, which is why the click listener subtracts the header
            // count.
            notificationsView.addHeaderView(headerView, null, true);

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpShiftInbox();
                }
            });
        } else {
            notificationsView.setEmptyView(viewGroup.findViewById(android.R.id.empty));
        }


        // The manager's current list is shown at once; updateEvents decides whether a server
        // refresh is also needed.
        updateEvents(manager.getEvents());
        
        
        notificationsView.setItemsCanFocus(true);
        notificationsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header rows, while adapter indexes do not. For
                // example, with one header, the first event is at position 1 and index 0.
                Event event = (Event)notificationsAdapter.getItem(position - notificationsView.getHeaderViewsCount());
                // The tag is the ViewCache set in getView. Its intent was computed when this row
                // was last bound.
                ViewCache viewCache = (ViewCache)view.getTag();
                Intent intent = viewCache.getIntent();
                // Global messages produce no intent, so clicking one only marks it read.
                if(intent != null){
                    mContext.startActivity(intent);
                }
                //Mark events as read
                List<Event> newEvents = manager.markReadEvent(event);
                updateEvents(newEvents);
                
			}
        });
        setFlockActionBarTitle(R.string.notifications);
        this.getFlockActionBar().setDisplayShowTitleEnabled(true);
        return viewGroup;
    }

    /**
     * getActivity() is null once the fragment is detached, so the inbox only opens while it is
     * attached.
     */
    private void showHelpShiftInbox() {
        if(getActivity() != null){
            HelpShiftHelper hs = new HelpShiftHelper(getActivity());
            hs.showInbox(getActivity());
        }
    }

    /**
     * Called from onCreateView, from row clicks, from clear-all and from its own refresh callback.
     * Each call swaps in a new adapter, so scroll position and row views are rebuilt.
     */
    protected void updateEvents(List<Event> listEvents) {
        // A refresh is only requested when no list is known and a user is logged in. Its callback
        // rebuilds the list from the result.
        if(listEvents == null && StateManager.isLoggedIn(((Activity)mContext).getApplicationContext())){
            manager.refreshEvents(mContext, R.string.notifications_getting, new NotificationsManager.EventsCallback() {

                @Override
                public void eventsRefreshed(List<Event> updateEvents) {
                    // A null result leaves events null and skips the rebuild. A non-null result
                    // re-enters this method, which then shows the list without starting another
                    // refresh.
                    events = updateEvents;
                    if(updateEvents != null){
                        updateEvents(updateEvents);
                    }
                }
                
            });
        } 
        // Runs whether or not a refresh was started. The adapter gets the list passed in, or an
        // empty list while none is known.
        events = listEvents;
        notificationsAdapter = new NotificationsAdapter(mContext, R.layout.notifications_list_item,
                listEvents != null ? listEvents : new ArrayList<Event>());
        notificationsView.setAdapter(notificationsAdapter);
        
        
    }


    /**
     * Event fields are tested in a fixed order, and the first non-null one decides the row. An
     * event with several fields set shows only the first. When none match, the text is null, the
     * image is hidden and null is returned. The returned intent opens a profile, a check-in's
     * comments or badge details; it is null for global messages.
     */
    public Intent createListItemValues(Event event, ViewCache viewCache, BaseAdapter adapter){
        String imageUrl = null;
        String text = null;
        Intent intent = null;
        // A recycled row may still carry the 20-pixel padding of a global message. Restoring the
        // padding captured on the first lookup undoes it before this row is filled.
        viewCache.resetTextPadding();
        if(event.getNewFriendRequest() != null){
            User user = event.getNewFriendRequest();
            imageUrl = user.getImageUrl();
            text = mContext.getString(R.string.notifications_new_friend_request, UserHelper.createUserFullName(user));
            intent = new Intent(mContext, ProfileDisplayFragmentActivity.class);
            intent.setData(DDProvider.UserTable.buildGetByUserId(String.valueOf(user.getUserId())));
        } else if(event.getCommentOnCheckIn() != null){
            CheckinComment comment = event.getCommentOnCheckIn();
            imageUrl = comment.getUser().getImageUrl();
            text = mContext.getString(R.string.notifications_comment, UserHelper.createUserFullName(comment.getUser()));
            intent = CheckinCommentsFragmentActivity.createIntent(mContext, String.valueOf(comment.getCheckInId()), null);
        } else if(event.getNewSticker() != null){
            Sticker sticker = event.getNewSticker();
            // Only the xhigh bucket takes the 2x image. Every other bucket, higher ones included,
            // uses the base URL.
            int density = Utils.getDensityBucket(getActivity());
            if(density == DisplayMetrics.DENSITY_XHIGH){
                imageUrl= sticker.getImageUrl2x();
            } else{
               imageUrl = sticker.getImageUrl();
            }
            text = mContext.getString(R.string.notifications_new_sticker, sticker.getName());
            intent = BadgeDetailsFragment.createIntent(mContext, sticker);
            
        } else if(event.getLikeOnCheckIn() != null){
            LikeCheckIn likeCheckIn= event.getLikeOnCheckIn();
            imageUrl = likeCheckIn.getUser().getImageUrl();
            text = mContext.getString(R.string.notifications_likes, UserHelper.createUserFullName(likeCheckIn.getUser()));
            intent = CheckinCommentsFragmentActivity.createIntent(mContext, String.valueOf(likeCheckIn.getCheckInId()), null);
        } else if(event.getFriendRequestAccepted() != null){
            User user = event.getFriendRequestAccepted();
            imageUrl = user.getImageUrl();
            text = mContext.getString(R.string.notifications_friend_request_accepted, UserHelper.createUserFullName(user));
            intent = new Intent(mContext, ProfileDisplayFragmentActivity.class);
            intent.setData(DDProvider.UserTable.buildGetByUserId(String.valueOf(user.getUserId())));
        }else if(event.getGlobalMessage() != null){
            text = event.getGlobalMessage();
            // These are raw pixel values, not density-independent units.
            viewCache.getTextView().setPadding(20, 20, 20, 20);
        }
        viewCache.getTextView().setText(text);
        // StringUtils.isEmpty is true for both null and "". Global messages and missing URLs
        // therefore hide the image with GONE, which also frees its space for the text.
        if(!StringUtils.isEmpty(imageUrl)){
            viewCache.getImageView().setVisibility(View.VISIBLE);
            ImageLoader.loadImage(mContext, viewCache.getImageView(), mImageFetcher, imageUrl, ImageLoader.PicassoScaleOptions.FIT);
        }else{
            viewCache.getImageView().setVisibility(View.GONE);
        }

        return intent;
    }


    /**
     * The view holder for the list lookups
     */
    public class ViewCache{

        /**
         * Looked up lazily on the first getTextView call and then reused.
         */
        private TextView textView;
        private ImageView imageView;
        private View baseView;
        /**
         * Rewritten on every bind, so it is null for rows without a target.
         */
        private Intent intent;
        /**
         * Recorded together with the first text lookup. createListItemValues calls
         * resetTextPadding before any setPadding, so these are the layout's own values.
         */
        private int[] textPadding;
        public ViewCache(View view){
            baseView = view;
        }
        public TextView getTextView(){
            if(textView == null){
                textView = (TextView)baseView.findViewById(R.id.notifications_list_item_text);
                textPadding = new int[]{textView.getPaddingLeft(), textView.getPaddingTop(),
                        textView.getPaddingRight(), textView.getPaddingBottom()};
            }
            return textView;
        }
        private void resetTextPadding(){
            TextView view = getTextView();
            view.setPadding(textPadding[0], textPadding[1], textPadding[2], textPadding[3]);
        }
        public ImageView getImageView(){
            if(imageView == null){
                imageView = (ImageView)baseView.findViewById(R.id.notifications_list_item_image);
            }
            return imageView;
        }
        public void setIntent(Intent intent){
            this.intent = intent;
        }
        public Intent getIntent(){
            return intent;
        }
    }

    /**
     * An ArrayAdapter over the list handed in by updateEvents. getView binds each row through the
     * fragment's createListItemValues.
     */
    public class NotificationsAdapter extends ArrayAdapter<Event>{

        public NotificationsAdapter(Context context,  int resourceid, List<Event> listEvents){
            super(context,resourceid, listEvents);
        }
        @Override
        public boolean isEmpty(){
            boolean empty = super.isEmpty();

            return empty;
        }
        @Override
        public View getView(int position,  View convertView,ViewGroup parent)  
        {  
            
            View view = null;  
            ViewCache viewCache;
            
            // check for  reusable  
            if (convertView == null)  
            {  
                // inflate a new view and setup the view holder pattern
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
                view = vi.inflate(R.layout.notifications_list_item, null); 
                viewCache = new ViewCache(view);
                // The holder is kept as the tag, so recycled views skip the lookups and the click
                // listener can reach the row's intent.
                view.setTag( viewCache );  
            } else{
                view = convertView;  
                viewCache = ( ViewCache) view.getTag();  
            }  
            Event event= this.getItem( position );
            // Runs for recycled views too, so the text, image, padding and intent all replace
            // whatever the previous row left behind.
            Intent intent = createListItemValues(event, viewCache, this);
            viewCache.setIntent(intent);
           
            return( view );  
        }  
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notifications_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem clearAllButton = menu.findItem(R.id.menu_clear_all);
        // The item is hidden only when the list is known and empty. A null list keeps it visible.
        if(clearAllButton != null && events != null && events.size() == 0){
            clearAllButton.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Marks every event in the shown list read and rebuilds the list. The menu is then
        // invalidated so onPrepareOptionsMenu sees the new list, and NotificationUpdateEvent(true)
        // is posted for other EventBus subscribers.
        if(item.getItemId() == R.id.menu_clear_all && events != null){
            List<Event> newEvents = manager.markReadEvents(events);
            updateEvents(newEvents);
            this.getActivity().supportInvalidateOptionsMenu();
            EventBus.getDefault().post(new NotificationUpdateEvent(true));
        }
        // The superclass result is returned even after clear-all has been handled here.
        return super.onOptionsItemSelected(item);
    }
}
