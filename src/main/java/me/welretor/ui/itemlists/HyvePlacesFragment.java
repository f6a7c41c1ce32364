/*
 * Turns the places list from PlacesFragment into a picker. A place chosen from the list, or one
 * just created in NewPlaceActivity, is handed back as the "item" extra with RESULT_OK. It is also
 * posted as a sticky HyvePlacesClickEvent, and then the activity finishes. onResume reads that
 * sticky event and, if it holds a place, selects it again at once.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;

import de.greenrobot.event.EventBus;

import me.welretor.NewPlaceActivity;
import me.welretor.R;
import me.welretor.api.model.Business;
import me.welretor.events.HyvePlacesClickEvent;

public class HyvePlacesFragment extends PlacesFragment {

	/**
	 * Request code used to launch NewPlaceActivity and to recognise its reply in onActivityResult.
	 */
	public static final int ADD_PLACE_RESULT = 123;

	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup viewGroup = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

		listView = (ListView) viewGroup.findViewById(R.id.places_listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Business business = (Business) parent.getItemAtPosition(position);
				selectPlace(business);

			}
		});

		return viewGroup;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ADD_PLACE_RESULT) {
			// Replies with no data, or with no TOPIC_ARGS extra, are ignored and leave the picker
			// open.
			if (data != null && data.getExtras() != null && data.getExtras().containsKey(NewPlaceActivity.TOPIC_ARGS)) {
				Business business = (Business) data.getExtras().get(NewPlaceActivity.TOPIC_ARGS);
				selectPlace(business);
			}
		}
	}

	private void selectPlace(Business business) {
		// The result reuses the intent that started the activity, so the caller gets back those
		// original extras together with "item".
		Intent intent = getIntent();
		intent.putExtra("item", business);
		Log.d("DD", "item has id " + business.getItemId());
		getBaseActivity().setResult(Activity.RESULT_OK, intent);
		// The event is posted as sticky so it can still be read with getStickyEvent after this
		// activity has finished, for example by onResume below.
		EventBus.getDefault().postSticky(new HyvePlacesClickEvent(business));
		getBaseActivity().finish();
	}

	 @Override
	public void onResume() {
		super.onResume();
		// Whenever a sticky event holding a place is present, this selection step runs again, and
		// the screen returns that place and closes.
		HyvePlacesClickEvent placesClickEvent = (HyvePlacesClickEvent) EventBus.getDefault().getStickyEvent(HyvePlacesClickEvent.class);
		if (placesClickEvent != null && placesClickEvent.business != null) {
			selectPlace(placesClickEvent.business);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.menu_search) {
			String searchUri = getString(R.string.provider_hyve_places_mimeType_dir);
			goSearch(searchUri);
		} else if (item.getItemId() == R.id.menu_add_places) {
			Intent intent = new Intent(getActivity(), NewPlaceActivity.class );
			intent.putExtra("RESULT_REQUESTED", true);
			startActivityForResult(intent, ADD_PLACE_RESULT);
		} else {
			// Menu items not handled here go to the superclass. The two handled here return true.
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
