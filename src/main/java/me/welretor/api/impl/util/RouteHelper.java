/*
 * Turns a route string into a Route model and then into an Android Intent for the matching screen.
 * getRouteModelFromRoute splits the string on runs of slashes and picks out the type, item id and
 * survey id by position. getIntentFromRoute switches on the resulting type and builds the Intent
 * through each screen's factory. Any exception in either step, including a non-numeric id,
 * surfaces as MalformendTTUrlException.
 */
package me.welretor.api.impl.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

import me.welretor.api.model.Route;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.AgendaListFragmentActivity;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.MicroAppErrorFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.WebsiteFragmentActivity;

public class RouteHelper
{	
	
    public static Route getRouteModelFromRoute(String route) throws MalformendTTUrlException
    {
    	Route routeModel = new Route();
    	// The item id starts as the whole route, so a null, empty, one-segment or unrecognised
    	// route keeps it unchanged.
    	routeModel.setItemId(route);
    	try
    	{
			if (route != null && route.length() > 0) {
				String[] splitRoute = route.split("/+");
				Log.d("DD", "SplitRoute: " + Arrays.toString(splitRoute));
				// not all routes are the same length, make sure they are at least 2
				if (splitRoute.length >= 2) {
					if (splitRoute[0].toLowerCase(Locale.US).startsWith("http")) {
						routeModel.setType(Route.RouteType.WEB);
						routeModel.setItemId(route);
					} else if (splitRoute[0].toLowerCase(Locale.US).startsWith("tt")) {
						routeModel.setType(splitRoute[1]);
						if (splitRoute[1].toLowerCase(Locale.US).equals("survey")) {
							if (splitRoute.length >= 6) {
								routeModel.setSurveyId(splitRoute[4]);
								routeModel.setItemId(splitRoute[3]);
							}
							else if (splitRoute.length >= 4) {
								routeModel.setSurveyId(splitRoute[3]);
								routeModel.setItemId(null);
							}
						} else if (splitRoute.length >= 3) {
							routeModel.setItemId(splitRoute[2]);
						}
					}
				}
			}
    	}
    	catch(Exception e)
    	{
    		throw new MalformendTTUrlException(e);
    	}
        return routeModel;
    }

	public static Intent getIntentFromRoute(String route, Context context, String activityId) throws MalformendTTUrlException 
	{
		Intent intent = null;
		try{
			Route routeModel = getRouteModelFromRoute(route);

			intent = new Intent(context, MicroAppErrorFragmentActivity.class);
			Log.d("DD", "RouteHelper Activity ID: " + activityId);
			
			switch (routeModel.getType())
			{
				case WEB:
					intent = new Intent(context, WebsiteFragmentActivity.class);
					intent.putExtra("ARGS", routeModel.getItemId());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					break;
				case SURVEY:
					// Integer.parseInt throws NumberFormatException on a non-numeric id, which the
					// catch below wraps; a null item id is passed on as null.
					intent = StartSurveyFragmentActivity.createIntent(context,Integer.valueOf(Integer.parseInt(routeModel.getSurveyId())),routeModel.getItemId() != null ? Integer.valueOf(Integer.parseInt(routeModel.getItemId())) : null, activityId);
					break;
				case AGENDA:
					intent = AgendaListFragmentActivity.createIntent(context,routeModel.getItemId());
					break;
				case ITEM:
					intent = ItemDetailsFragmentActivity.createItemDetailsIntent(Integer.parseInt(routeModel.getItemId()),context, activityId);
					break;
				case PROFILE:
					intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(Integer.parseInt(routeModel.getItemId()),context);
					break;
				case CHECKIN:
					intent = CheckinCommentsFragmentActivity.createIntent(context, routeModel.getItemId(), null);
					break;
				case ACTIVITY_FEED:
					intent = ActivityFeedFragmentActivity.createIntent(context);
					break;
				// Any other type (ERROR) keeps the error screen set above.
				default:
					break;
			}
				
		}
		catch(Exception e)
		{
			// A MalformendTTUrlException from getRouteModelFromRoute is wrapped again here, so its
			// cause chain holds the original failure one level deeper.
			throw new MalformendTTUrlException(e);
		}
		
		return intent;
	}
	
	
}
