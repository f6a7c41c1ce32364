/*
 * Shows the links of one topic as a list and opens a tapped link in any app that can view its URL.
 * onCreateView takes the topic id from the ARGS argument and starts an ApiCaller fetch, and the
 * progress bar serves as the list's empty view while it runs. A successful result goes to
 * updateWithTopic, which stores the links in listLinks and binds them to an adapter, and the click
 * listener reads that same list by position. Success, error and user cancel each swap the progress
 * bar for the empty view, and cancel also finishes the activity.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import me.welretor.R;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Link;
import me.welretor.api.model.Topic;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;

public class TopicLinksFragment extends BaseFragment {

	private Intent intent;

	private ViewGroup root;

	private ListView listView;
	private View mEmptyView;
	private View mLoadingView;

	/**
	 * Set only by updateWithTopic and shared by the adapter and the click listener, so a row
	 * position indexes both alike.
	 */
	private List<Link> listLinks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = BaseNavigationDrawerFragmentActivity
				.fragmentArgumentsToIntent(getArguments());
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.topic_links, container,
				false);
		listView = (ListView) root.findViewById(R.id.topic_links_listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Link link = listLinks.get(position);
				perfomLinkSelection(link);
			}

		});
		mEmptyView = root.findViewById(R.id.empty);
		mLoadingView = root.findViewById(R.id.loading_progressBar);
		mEmptyView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		// With no adapter yet, the list shows its empty view, so pointing that at the progress bar
		// makes the spinner show while the topic loads.
		listView.setEmptyView(mLoadingView);
		// ARGS is split on '#' and the second part is parsed as the id, e.g. "topic#42" gives 42;
		// with no '#' or a non-numeric part this throws.
		performGetTopic(Integer.parseInt(intent.getStringExtra("ARGS").split("#")[1]));
		return root;
	}

	protected void perfomLinkSelection(Link link) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(link.getUrl()));
		// startActivity runs only when the check passes; otherwise a long toast tells the user the
		// link can't be opened.
		if (Utils.canIntentBeHandled(getActivity(), intent)) {
			startActivity(intent);
		} else {
			Toast.makeText(getActivity(), R.string.action_cannot_be_handled,
					Toast.LENGTH_LONG).show();
		}
	}

	protected void performGetTopic(int topicId) {

		ApiCaller<Topic> caller = new ApiCaller<Topic>(getActivity(),
				getActivity().getString(R.string.get_topic)) {

			@Override
			protected Topic callApi(Object... args) throws ResponseException {
				// args[0] is the int handed to doCall below, boxed, hence the Integer cast.
				return ServerApi.getTopicById((Integer) args[0]);
			}

			@Override
			protected void onCallback(Topic result, Object... args) {
				mEmptyView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				// From here on an empty link list shows the empty view instead of the spinner; a
				// null result leaves the list without an adapter, so the empty view shows then
				// too.
				listView.setEmptyView(mEmptyView);
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				if (result != null) {
					updateWithTopic(result);
				}
			}
			
			@Override
			protected void onError(ResponseException exception) {				
				mEmptyView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				listView.setEmptyView(mEmptyView);
				super.onError(exception);
			}
			
			@Override
			protected void onUserCancelation() {
				super.onUserCancelation();
				mEmptyView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				listView.setEmptyView(mEmptyView);
				getActivity().finish();
			}

		};
		caller.doCall(topicId);

	}

	protected void updateWithTopic(Topic topic) {

		listLinks = topic.getLinks();

		listView.setAdapter(new ArrayAdapter<Link>(getActivity(),
				R.layout.generic_list_item, listLinks) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = convertView;
				if (view == null) {
					LayoutInflater vi = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = vi.inflate(R.layout.generic_list_item, null);
				}
				Link link = getItem(position);

				ImageView iconView = (ImageView) view
						.findViewById(R.id.generic_list_item_icon);
				TextView textView = (TextView) view
						.findViewById(R.id.generic_list_item_text);

				view.findViewById(R.id.generic_list_item_description)
						.setVisibility(View.GONE);

				// Every row gets the same icon and has its description view hidden, whatever the
				// link points to.
				iconView.setImageResource(R.drawable.pdf_icon);
				textView.setText(link.getName());

				return view;
			}

		});

	}
}
