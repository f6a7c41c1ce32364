/*
 * Shows every entry on the user's agenda in the agenda day list, sorted by start time. Entries on
 * the agenda show a cancel icon as their marker, and the add-to-agenda button is hidden.
 */
package me.welretor.ui.itemlists;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.provider.DDProvider;
import me.welretor.ui.agenda.AgendaDayListFragment;

public class MyAgendaListFragment extends AgendaDayListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Entries with no start date sort as 1 and go last. The rest follow in ascending start
		// date order.
		return new CursorLoader(getActivity(), DDProvider.BusinessTable.buildAllUserAgendaUri(),
				UtilCursor.IAgendaQuery.PROJECTION, null, null, "case when startUTCDate is  null then "+1+" else "+0+" end , startUTCDate");
	}

	@Override
	protected Drawable getItemIsOnMyAgendaDrawable() {
		return getActivity().getResources().getDrawable(R.drawable.ic_cancel);
	}


	@Override
	protected boolean showAddToMyAgendaButton() {
		return false;
	}


}
