/*
 * Describes one grid tile, with its title, icon and link, and works out which micro app the link
 * opens. getMicroAppsProperty parses the link's Android form again on every call. It splits that
 * form on slashes to choose a MicroApps value, an id and sometimes a sort order. A parse failure
 * inside the try is reported and logged, and whatever was chosen up to that point is kept.
 * getLeadsMicroAppGridObject uses the same parse to find the first tile that points at the leads
 * app.
 */
package me.welretor.api.model;

import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

import me.welretor.api.MicroApps;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.LogUtils;

public class Grid implements Serializable
{
    private static final String TAG = LogUtils.getTag(Grid.class);
    private Url url;
    private String title;
    private String icon;
    private MicroAppsProperty microAppsProperty;
    
    public Grid()
    {
    }

    public Url getUrl()
    {
        return url;
    }

    public void setUrl(Url url)
    {
        this.url = url;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    /**
     * Ignores the stored microAppsProperty field and builds a fresh result from url each time, so
     * url must be set before this is called.
     */
    public MicroAppsProperty getMicroAppsProperty()
    {
        return parseUrl(url);
    }

    public void setMicroAppsProperty(MicroAppsProperty microAppsProperty)
    {
        this.microAppsProperty = microAppsProperty;
    }

    private MicroAppsProperty parseUrl(Url url)
    {
        String androidUrl = url.getAndroid();
        String [] properties = androidUrl.split("/");
        MicroApps microApps = MicroApps.error;
        MicroAppsProperty microAppsProperty = new MicroAppsProperty();
        
        boolean web = false;
        
        try
        {
            if (properties[0].contains("http"))
            {
                try
                {
                    // A malformed percent escape makes decode throw IllegalArgumentException,
                    // which skips the inner catch and reaches the outer one, leaving
                    // MicroApps.error.
                    String decodedUrl = URLDecoder.decode(androidUrl, "utf-8");
                    decodedUrl = decodedUrl.toLowerCase(Locale.US);
                    
                    if (decodedUrl.contains("tt://about"))
                    {
                        microApps = MicroApps.about;
                    }
                    else
                    {
                        microApps = MicroApps.web;
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    CrashReportUtils.reportException(e);
                    e.printStackTrace();
                    microApps = MicroApps.web;
                }
                web = true;
            }
            else if (properties[0].toLowerCase(Locale.US).contains("http")) 
            {
                // Reached for a scheme such as HTTP that matches only after lowercasing.
                microApps = MicroApps.web;
                web = true;
            } 
            else 
            {
                // Segment 2 must name a MicroApps constant exactly; an unknown name or fewer than
                // three segments throws, the outer catch logs it, and the result stays
                // MicroApps.error.
                microApps = MicroApps.valueOf(properties[2]);
            }

            // A surveys link whose fourth segment is v2, in any case, becomes surveysv2.
            if(microApps == MicroApps.surveys && properties[3] != null){
                if(properties[3].equalsIgnoreCase("v2")){
                    microApps = MicroApps.surveysv2;
                }
            }
            // Web links never get an id or a sort order, however many segments they have.
            if (properties.length > 3 && !web)
            {   
                microAppsProperty.setId(properties[3]);
                if (microApps != MicroApps.item && 
                        microApps != MicroApps.topicinfo && 
                        microApps != MicroApps.universalFeed && 
                        microApps != MicroApps.leads && 
                        microApps != MicroApps.activityfeed &&
                        microApps != MicroApps.subjects &&
                        microApps != MicroApps.surveys &&
                        microApps != MicroApps.surveysv2 &&
                        microApps != MicroApps.photofeed )
                {
                    // the sort order is the sixth path segment
                    if (properties.length >= 6)
                    {
                        // A non-numeric sixth segment throws NumberFormatException; the catch then
                        // keeps the id already set and leaves the sort order unset.
                        microAppsProperty.setSortOrder((properties[5] != null) ? Integer.valueOf(properties[5]) : 0);
                    }
                    else
                    {
                        microAppsProperty.setSortOrder(0);
                    }
                }
            }
        }
        catch (Exception e)
        {
            CrashReportUtils.reportException(e);
            Log.e(TAG, "Error parsing microapp", e);
        }
        // Runs after the catch, so the chosen app is stored even when parsing fails partway.
        microAppsProperty.setMicroApps(microApps);
        return microAppsProperty;
    }
    
    /**
     * Returns the first tile whose link parses to leads, or null for an empty list or when nothing
     * matches; each tile's link is parsed once per call.
     */
    public static Grid getLeadsMicroAppGridObject(List<Grid> gridList){
    	for(Grid grid : gridList){
    		if(grid.getMicroAppsProperty().getMicroApps() == MicroApps.leads){
    			return grid;
    		}
    	}
		return null;
    }

}
