/*
 * Lists surveys from the content provider, either all of them or only those for one item, grouped
 * into completed and incomplete sections. Each resume starts DDService with a sync intent that
 * names a server method to refresh the data. The list loads through a CursorLoader sorted by
 * completion flag and then name. SectionedCursorAdapter turns the group value into header text.
 * Tapping an incomplete survey opens the survey pager if it was already started, or the start
 * screen if not. Completed rows consume touches.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import me.dd.cache.service.DDService;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Survey;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang.StringUtils;

public class SurveyListFragment extends AbstractListView {
	/**
	 * Argument key for the item id, where -1 means all surveys.
	 */
	public static final String ITEM_ID = "itemId";

	public static SurveyListFragment createFragment() {
		return createFragment(-1);
	}

	public static SurveyListFragment createFragment(int itemId) {
		SurveyListFragment fragment = new SurveyListFragment();
		Bundle args = new Bundle();
		args.putInt(ITEM_ID, itemId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume() {
		// A data sync is triggered every time the fragment resumes.
		super.onResume();
		triggerDataSync();
	}

	@Override
	protected boolean isSearch() {
		return false;
	}

	@Override
	protected void onItemSelection(ListView listView, View v, int position, long id) {
		// actualPosition stays 0 when the adapter is not a CustomCursorAdapter. Otherwise it takes
		// the adapter's mapped position for the tapped list position.
		int actualPosition = 0;
		if (getAbstractAdapter() instanceof CustomCursorAdapter) {
			actualPosition = ((CustomCursorAdapter) getAbstractAdapter()).getPositionInAdaptor(position);
		}
		final Cursor c = getAbstractAdapter().getCursor();
		c.moveToPosition(actualPosition);
		// Only incomplete surveys react to a tap. Completed rows already swallow touches in
		// getViewImpl.
		if (c.getInt(UtilCursor.ISurveysQuery.COMPLETED_BY_CURRENT_USER) == 0) {
			final Survey survey = new Survey(c);
			
			Intent intent;
			final int itemId = c.getInt(UtilCursor.ISurveysQuery.ITEM_ID);
			// The StateManager started flag picks the destination. For example, a started survey 9
			// on item 4 opens the pager, and an unstarted one opens the start screen.
			if (itemId > 0) {
				boolean done = StateManager.isItemSurveyStarted(getActivity(), survey.getSurveyId(), itemId);
				if (done) {
					intent = SurveyPagerFragmentActivity.createIntent(getActivity(), survey, itemId);
				} else {
					intent = StartSurveyFragmentActivity.createIntent(getActivity(), survey, itemId);
				}
			} else {
				boolean done = StateManager.isGlobalSurveyStarted(getActivity(), survey.getSurveyId());
				if (done) {
					intent = SurveyPagerFragmentActivity.createIntent(getActivity(), survey);
				} else {
					intent = StartSurveyFragmentActivity.createIntent(getActivity(), survey);
				}
			}
			startActivity(intent);
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFlockActionBarTitle(getString(R.string.surveys));
	}

	@Override
	protected CursorLoader createCursorLoader(int id, Bundle args) {
		Uri baseUri;
		// An absent key reads as 0, which falls to the all-surveys URI.
		int itemId = getArguments().getInt(ITEM_ID);
		if (itemId > 0) {
			baseUri = DDProvider.SurveyTable.buildSurveysForItemIdUri(itemId + "");
		} else {
			baseUri = DDProvider.SurveyTable.CONTENT_URI;
		}
		// Sorting by completion flag first keeps the rows of each section next to each other.
		return new CursorLoader(getActivity(), baseUri, UtilCursor.ISurveysQuery.PROJECTION, null, null, "surveys.completed_by_user ASC, surveys.name");
	}

	@Override
	protected void getViewImpl(View v, Context context, Cursor cursor) {
		final TextView surveyNameView = (TextView) v.findViewById(R.id.survey_name);
		surveyNameView.setText(cursor.getString(UtilCursor.ISurveysQuery.NAME));

		TextView surveyDescriptionView = (TextView) v.findViewById(R.id.survey_description);
		final String surveyDescription = cursor.getString(UtilCursor.ISurveysQuery.DESCRIPTION);
		// isEmpty rather than isBlank, so a description made only of whitespace is still shown.
		if (StringUtils.isEmpty(surveyDescription)) {
			surveyDescriptionView.setVisibility(View.GONE);
		} else {
			surveyDescriptionView.setVisibility(View.VISIBLE);
			surveyDescriptionView.setText(surveyDescription);
		}

		// Incomplete rows get a started or not-started icon tinted with the primary color, and
		// black text.
		if (cursor.getInt(UtilCursor.ISurveysQuery.COMPLETED_BY_CURRENT_USER) == 0) {
			ImageView startedIcon = (ImageView) v.findViewById(R.id.survey_complete_icon);
			startedIcon.setVisibility(View.VISIBLE);

			final int primaryColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(getActivity()), R.color.action_bar_background, getActivity());
			boolean done;

			final int itemId = cursor.getInt(UtilCursor.ISurveysQuery.ITEM_ID);
			if (itemId > 0) {
				done = StateManager.isItemSurveyStarted(context, cursor.getInt(UtilCursor.ISurveysQuery.SURVEY_ID), itemId);
			} else {
				done = StateManager.isGlobalSurveyStarted(context, cursor.getInt(UtilCursor.ISurveysQuery.SURVEY_ID));
			}
			if (done) {
				Drawable icon = UIUtils.colorImageDrawables(R.drawable.ic_started, getActivity(), primaryColor);
				startedIcon.setImageDrawable(icon);
			} else {
				Drawable icon = UIUtils.colorImageDrawables(R.drawable.ic_not_started, getActivity(), primaryColor);
				startedIcon.setImageDrawable(icon);
			}
			surveyNameView.setTextColor(getResources().getColor(android.R.color.black));
			surveyDescriptionView.setTextColor(getResources().getColor(android.R.color.black));

			// Returning false leaves touches to normal handling. Row views are reused, so this
			// replaces the consuming listener a completed row may have set.
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		} else {

			ImageView startedIcon = (ImageView) v.findViewById(R.id.survey_complete_icon);

			startedIcon.setVisibility(View.GONE);
			// set the colors as filled in already
			surveyNameView.setTextColor(getResources().getColor(R.color.grey_color));
			surveyDescriptionView.setTextColor(getResources().getColor(R.color.gray_text_color));

			// Returning true consumes every touch, so a completed row cannot be selected.
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

		}

	}

	@Override
	protected View newViewImpl(Context context, Cursor c, ViewGroup parent) {
		return getActivity().getLayoutInflater().inflate(R.layout.survey_list_item, parent, false);
	}

	@Override
	protected void getIntentArgs() {

	}

	@Override
	protected int getLoaderIndentifier() {
		return 0;
	}

	@Override
	protected void triggerDataSync() {
		// Same item argument as createCursorLoader, so the sync fetches the same set of surveys
		// that the list shows.
		int itemId = getArguments().getInt(ITEM_ID);
		Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), DDService.class);
		if (itemId > 0) {
			// if an item, pull ones for this item
			intent.putExtra(DDService.STATUS_RECEIVER, getReceiver());
			// For an item, the service calls getSurveysForItem with a single parameter, the item
			// id. Otherwise it calls getGlobalSurveys with an empty list.
			intent.putExtra(DDService.METHOD_NAME, "getSurveysForItem");
			ArrayList<Object> methodParams = new ArrayList<Object>();
			methodParams.add(itemId);
			intent.putExtra(DDService.METHOD_PARAM, methodParams);
		} else {
			// if not an item, pull all of them
			intent.putExtra(DDService.STATUS_RECEIVER, getReceiver());
			intent.putExtra(DDService.METHOD_NAME, "getGlobalSurveys");
			ArrayList<Object> methodParams = new ArrayList<Object>();
			intent.putExtra(DDService.METHOD_PARAM, methodParams);
		}
		getActivity().startService(intent);
	}

	@Override
	protected void goSearch() {

	}

	@Override
	protected int getGroupColumn() {
		// Column index passed to the adapter as its group column, whose value reaches
		// getGroupCustomFormat.
		return 2;
	};

	@Override
	protected int getHeaderLayout() {
		return 0;
	}

	@Override
	public boolean isSectionEnabled() {
		return true;
	}

	@Override
	protected CustomCursorAdapter createCursorAdapter() {
		// The adapter is built with this fragment's header layout and group column.
		return new SectionedCursorAdapter(getActivity(), getCursor(), getHeaderLayout(), getGroupColumn());
	}

	// This section lets us get different group headers for different section
	// values
	private class SectionedCursorAdapter extends CustomCursorAdapter {
		public SectionedCursorAdapter(Context context, Cursor c, int headerLayout, int groupColumn) {
			super(context, c, headerLayout, groupColumn);
		}

		@Override
		public String getGroupCustomFormat(Object actualValue) {
			// The group value arrives as a string. "1" maps to the completed header and any other
			// integer to the incomplete one. A non-numeric value makes parseInt throw
			// NumberFormatException.
			int completedByUser = Integer.parseInt((String) actualValue);
			if (completedByUser == 1) {
				return SurveyListFragment.this.getString(R.string.completed_surveys);
			} else {
				return SurveyListFragment.this.getString(R.string.incomplete_surveys);
			}
		}
	};

	@Override
	protected String getEmptyViewText() {
		// Text shown when the loaded cursor has no surveys.
		return getString(R.string.no_surveys_have_been_created_yet_);
	}

}
