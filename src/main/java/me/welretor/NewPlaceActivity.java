/*
 * Screen for adding a named place, with a name field and a map holding a single pin that starts at
 * the application's last known location. The pin moves either by dragging, where an ImageView
 * follows the finger while the pin is removed from the overlay, or by tapping a point. Each
 * placement reverse-geocodes the point and shows the resulting address in the info text. Adding
 * reads the pin from the map's first overlay and sends the name, a fixed type, the user name and
 * the coordinates to ServerApi.createBusiness through ApiCaller. The created business then goes
 * back as the activity result when the RESULT_REQUESTED extra is true, or is opened in
 * HyveFragmentActivity otherwise.
 */
package me.welretor;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Business;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.SherlockMapActivity;
import me.welretor.ui.phone.HyveFragmentActivity;
import me.welretor.util.CrashReportUtils;

public class NewPlaceActivity extends SherlockMapActivity {
    public static final String RESULT_REQUESTED = "RESULT_REQUESTED";
    public static final String TOPIC_ARGS = "TOPIC_ARGS";
    private MenuItem mAddMenuItem;
    private MapView map;
    /**
     * Stays false unless the launching intent carries the RESULT_REQUESTED extra set to true.
     */
    private boolean mResultRequested = false;
    private Geocoder mapGeocoder;
    private TextView txtInfo;
    private TextView txtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only NoClassDefFoundError is caught, so a missing maps class during setup ends the
        // screen with a toast. Other exceptions still propagate.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.new_place);
            setTitle(R.string.add_place);
            if (getIntent().getExtras() != null) {
                this.mResultRequested = getIntent().getExtras().getBoolean("RESULT_REQUESTED", false);
            }
            // Attached only to the name field, since the name is the only input that controls the
            // add item.
            TextWatcher mTextWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    NewPlaceActivity.this.checkAddState();
                }
            };
            this.txtName = (TextView) findViewById(R.id.new_place_nameTxt);
            this.txtName.addTextChangedListener(mTextWatcher);
            this.txtInfo = (TextView) findViewById(R.id.new_place_infoText);
            this.mapGeocoder = new Geocoder(this);
            initializeMap();
        } catch (NoClassDefFoundError e) {
            // the device has no usable maps library
            Toast.makeText(this, R.string.your_device_does_not_seem_to_have_a_compatible_maps_library_, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.add_place_menu, menu);
        // Captured at creation so checkAddState can toggle the item before the first prepare, and
        // it is refreshed in onPrepareOptionsMenu.
        this.mAddMenuItem = menu.getItem(0);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.mAddMenuItem = menu.getItem(0);
        if (canAdd()) {
            this.mAddMenuItem.setEnabled(true);
        } else {
            this.mAddMenuItem.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_place) {
            performAddPlace();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void initializeMap() {
        // The location is dereferenced below, so the application must already hold a last known
        // location when this screen opens.
        Location loc = ((WelreTorApplication) getApplication()).getLastKnownLocation();
        this.map = (MapView) findViewById(R.id.new_place_map);
        this.map.setBuiltInZoomControls(true);
        List<Overlay> mapOverlays = this.map.getOverlays();
        Drawable drawable = getResources().getDrawable(R.drawable.pin);
        // GeoPoint takes microdegrees, so degrees are multiplied by one million and rounded; for
        // example, a latitude of 52.520008 becomes 52520008.
        GeoPoint geoPoint = new GeoPoint((int) Math.round(loc.getLatitude() * 1000000.0d), (int) Math.round(loc.getLongitude() * 1000000.0d));
        LocationItemizedOverlay itemizedoverlay = new LocationItemizedOverlay(drawable, geoPoint);
        mapOverlays.add(itemizedoverlay);
        this.map.getController().setCenter(geoPoint);
        this.map.getController().setZoom(14);
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Overlay that always shows at most one pin. A pin being dragged is taken out of the list and
     * drawn as the separate drag ImageView, then put back by setPinPosition when the finger lifts.
     */
    public class LocationItemizedOverlay extends ItemizedOverlay {
        private boolean isMove = false;
        private ImageView mDragImage = null;
        private Drawable mMarker = null;
        private List<OverlayItem> mOverlays = new ArrayList();
        /**
         * Half the drag image's width and its full height, applied so the image's bottom centre
         * sits on the point it is placed at, matching boundCenterBottom for the marker.
         */
        private int xDragImageOffset = 0;
        /**
         * Distance from the pin's anchor to the finger at drag start, kept so the pin does not
         * jump under the finger.
         */
        private int xDragTouchOffset = 0;
        /**
         * Screen position of the last DOWN, used on release to decide whether the touch was a tap.
         */
        private int xMove = 0;
        private int yDragImageOffset = 0;
        private int yDragTouchOffset = 0;
        private int yMove = 0;
        private OverlayItem inDrag = null;

        public LocationItemizedOverlay(Drawable marker, GeoPoint gp) {
            super(marker);
            this.mMarker = marker;
            this.mDragImage = (ImageView) NewPlaceActivity.this.findViewById(R.id.new_place_drag);
            // For a 40 by 60 pixel drag drawable, the offsets are 20 and 60.
            this.xDragImageOffset = this.mDragImage.getDrawable().getIntrinsicWidth() / 2;
            this.yDragImageOffset = this.mDragImage.getDrawable().getIntrinsicHeight();
            this.mOverlays.add(new OverlayItem(gp, NewPlaceActivity.this.getString(R.string.place), NewPlaceActivity.this.getString(R.string.placename)));
            // ItemizedOverlay reads its items only through populate, so it must run after every
            // change to mOverlays.
            populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return this.mOverlays.get(i);
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);
            // Sets the marker's bounds so that its bottom centre is anchored on the item's point.
            boundCenterBottom(this.mMarker);
        }

        @Override
        public int size() {
            return this.mOverlays.size();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, MapView mapView) {
            int action = event.getAction();
            int xTouch = (int) event.getX();
            int yTouch = (int) event.getY();
            boolean result = false;
            // The action values 0, 2 and 1 are MotionEvent's DOWN, MOVE and UP.
            if (action == 0) {
                System.out.println("NewPlaceActivity.LocationItemizedOverlay.onTouchEvent() DOWN x=" + xTouch + " y=" + yTouch);
                this.isMove = false;
                this.xMove = xTouch;
                this.yMove = yTouch;
                Iterator<OverlayItem> it = this.mOverlays.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    OverlayItem i = it.next();
                    Point mapPoint = new Point(0, 0);
                    mapView.getProjection().toPixels(i.getPoint(), mapPoint);
                    // hitTest takes the touch position relative to the item's on-screen point.
                    if (hitTest(i, this.mMarker, xTouch - mapPoint.x, yTouch - mapPoint.y)) {
                        // start dragging the pin that was hit
                        result = true;
                        this.inDrag = i;
                        // Removing the item hides the real pin while the drag image stands in for
                        // it.
                        this.mOverlays.remove(this.inDrag);
                        populate();
                        // The touch offsets are zeroed first so the image is placed exactly at the
                        // pin's anchor, then set for the later MOVE events. For a pin at (100,200)
                        // touched at (105,190), the offsets become (5,-10), and a move to
                        // (155,240) puts the image's anchor at (150,250).
                        this.xDragTouchOffset = 0;
                        this.yDragTouchOffset = 0;
                        setDragImagePosition(mapPoint.x, mapPoint.y);
                        this.mDragImage.setVisibility(View.VISIBLE);
                        this.xDragTouchOffset = xTouch - mapPoint.x;
                        this.yDragTouchOffset = yTouch - mapPoint.y;
                        break;
                    }
                }
            } else if (action == 2) {
                System.out.println("NewPlaceActivity.LocationItemizedOverlay.onTouchEvent() MOVE  dx=" + (xTouch - this.xMove) + " dy=" + (yTouch - this.yMove));
                this.isMove = true;
                // A MOVE without a pin in drag is not consumed, so it falls through to the map.
                if (this.inDrag != null) {
                    setDragImagePosition(xTouch, yTouch);
                    result = true;
                }
            } else if (action == 1) {
                // The drag image hides on every release.
                this.mDragImage.setVisibility(View.GONE);
                System.out.println("NewPlaceActivity.LocationItemizedOverlay.onTouchEvent() UP inDrag=" + (this.inDrag != null) + " isMove=" + this.isMove + " x=" + xTouch + " y=" + yTouch);
                // With a drag in progress, the pin lands at the image's anchor, which is the touch
                // point minus the saved offsets. Otherwise the release counts as a tap if there
                // was no MOVE, or if it stayed under 9 pixels on both axes. Example: a DOWN at
                // (100,100) and an UP at (108,95) is a tap, while an UP at (109,100) is not.
                if (this.inDrag != null) {
                    GeoPoint p = mapView.getProjection().fromPixels(xTouch - this.xDragTouchOffset, yTouch - this.yDragTouchOffset);
                    setPinPosition(p);
                    this.inDrag = null;
                    result = true;
                } else if (!this.isMove || (Math.abs(xTouch - this.xMove) < 9 && Math.abs(yTouch - this.yMove) < 9)) {
                    // a tap (or a very short move) drops the pin at the touched point
                    GeoPoint tapPoint = mapView.getProjection().fromPixels(xTouch, yTouch);
                    setPinPosition(tapPoint);
                }
                this.xMove = 0;
                this.yMove = 0;
            }
            // Touches this overlay did not consume go to ItemizedOverlay's default handling.
            return result || super.onTouchEvent(event, mapView);
        }

        /**
         * Replaces the single pin with a new item at the point, then reverse-geocodes it
         * synchronously on the calling thread, which is the touch handler's thread.
         */
        protected void setPinPosition(GeoPoint point) {
            OverlayItem ui_item = new OverlayItem(point, NewPlaceActivity.this.getString(R.string.place), NewPlaceActivity.this.getString(R.string.place_name));
            this.mOverlays.clear();
            this.mOverlays.add(ui_item);
            populate();
            String address = null;
            try {
                double lat = point.getLatitudeE6() / 1000000.0d;
                double lon = point.getLongitudeE6() / 1000000.0d;
                // Asks for at most one address; an IOException leaves address null, so the plain
                // instructions are shown.
                List<Address> addresses = NewPlaceActivity.this.mapGeocoder.getFromLocation(lat, lon, 1);
                if (addresses != null && addresses.size() > 0) {
                    Address a = addresses.get(0);
                    String line = a.getAddressLine(0);
                    if (line == null) {
                        address = "";
                    } else {
                        address = line;
                    }
                    String city = a.getLocality();
                    // Builds "line, city, state zip", and each separator is added only when
                    // earlier text exists. For example, "1 Main St", "Springfield", "IL" and
                    // "62701" give "1 Main St, Springfield, IL 62701". With only the city and the
                    // zip, the result is "Springfield 62701".
                    StringBuilder withCity = new StringBuilder().append(address);
                    if (city == null) {
                        city = "";
                    } else if (address.length() > 0) {
                        city = ", " + city;
                    }
                    address = withCity.append(city).toString();
                    String state = a.getAdminArea();
                    StringBuilder withState = new StringBuilder().append(address);
                    if (state == null) {
                        state = "";
                    } else if (address.length() > 0) {
                        state = ", " + state;
                    }
                    address = withState.append(state).toString();
                    String zip = a.getPostalCode();
                    StringBuilder withZip = new StringBuilder().append(address);
                    if (zip == null) {
                        zip = "";
                    } else if (address.length() > 0) {
                        zip = " " + zip;
                    }
                    address = withZip.append(zip).toString();
                }
            } catch (IOException e) {
                CrashReportUtils.reportException(e);
                e.printStackTrace();
            }
            // The plain instructions cover no result, a failed lookup, and an address with every
            // part missing.
            if (address == null || address.trim().length() == 0) {
                NewPlaceActivity.this.txtInfo.setText(R.string.new_place_map_instructions);
            } else {
                NewPlaceActivity.this.txtInfo.setText(NewPlaceActivity.this.getString(R.string.new_place_map_instructions_with_place, new Object[]{address}));
            }
        }

        private void setDragImagePosition(int xpix, int ypix) {
            RelativeLayout.LayoutParams imLayout = (RelativeLayout.LayoutParams) this.mDragImage.getLayoutParams();
            // Left and top margins position the image so that its bottom centre, shifted back by
            // the touch offset, lands at (xpix, ypix).
            imLayout.setMargins((xpix - this.xDragImageOffset) - this.xDragTouchOffset, (ypix - this.yDragImageOffset) - this.yDragTouchOffset, 0, 0);
            this.mDragImage.setLayoutParams(imLayout);
        }
    }

    protected boolean canAdd() {
        // Whitespace counts as content here, while performAddPlace trims the name before sending.
        if (this.txtName.getText() == null || this.txtName.getText().length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Toggles the item held since onCreateOptionsMenu directly and does nothing before the menu
     * exists.
     */
    private void checkAddState() {
        boolean canAdd = canAdd();
        if (this.mAddMenuItem != null) {
            if (canAdd && !this.mAddMenuItem.isEnabled()) {
                this.mAddMenuItem.setEnabled(true);
            } else if (!canAdd && this.mAddMenuItem.isEnabled()) {
                this.mAddMenuItem.setEnabled(false);
            }
        }
    }

    protected void performAddPlace() {
        String name = this.txtName.getText().toString().trim();
        String type = "miscellaneous";
        // Index 0 is the LocationItemizedOverlay added in initializeMap, and its item 0 is the pin
        // from the last placement.
        LocationItemizedOverlay overlay = (LocationItemizedOverlay) this.map.getOverlays().get(0);
        OverlayItem item = overlay.createItem(0);
        // Converts microdegrees back to degrees, the reverse of the scaling in initializeMap.
        double latitude = item.getPoint().getLatitudeE6() / 1000000.0d;
        double longitude = item.getPoint().getLongitudeE6() / 1000000.0d;
        ApiCaller<Business> caller = new ApiCaller<Business>(this, getString(R.string.add_place), getString(R.string.creating_new_place_), "") {
            @Override
            protected Business callApi(Object... params) throws ResponseException {
                // The positions follow the doCall arguments: name, type, user name, latitude,
                // longitude. The coordinates arrive as boxed Doubles.
                return ServerApi.createBusiness((String) params[0], (String) params[1], (String) params[2], (Double) params[3], (Double) params[4]);
            }

            @Override
            protected void onCallback(Business result, Object... params) {
                Intent intent = new Intent(NewPlaceActivity.this, HyveFragmentActivity.class);
                intent.putExtra(TOPIC_ARGS, result);
                // When a result was requested, the Intent is only the result carrier and no
                // activity is started.
                if (NewPlaceActivity.this.mResultRequested) {
                    NewPlaceActivity.this.setResult(RESULT_OK, intent);
                } else {
                    NewPlaceActivity.this.startActivity(intent);
                }
                NewPlaceActivity.this.finish();
            }
        };
        // The coordinates are boxed so they can travel through ApiCaller's Object parameters.
        caller.doCall(name, type.replace("&", "&amp;"), WelreTorApplication.getUser(getApplicationContext()).getUserName(), Double.valueOf(latitude), Double.valueOf(longitude));
    }
}
