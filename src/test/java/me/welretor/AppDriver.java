package me.welretor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.SearchManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowNetworkInfo;

import me.welretor.api.model.Grid;
import me.welretor.standin.EventServer;

/**
 * Runs the app under Robolectric as the system would: starts activities the app starts (for a
 * result where asked), hands results back to the screen that asked, runs the services the app
 * starts, and lets background work finish. Tests and the start command drive the app through it.
 */
public class AppDriver {

	/** The port the shipped settings (assets/app.properties) point at. */
	public static final int SERVER_PORT = 18080;

	private static EventServer server;

	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;
		boolean resumed = true;

		Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	private long lastStep = System.currentTimeMillis();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();

	/**
	 * Each test starts the app as a new process would: the support library's process-wide
	 * broadcast manager, with the receivers of the screens a test before left open, is dropped.
	 */
	public AppDriver() {
		try {
			Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The event-server stand-in on this machine, fresh from its seed for each test. */
	public static synchronized EventServer server() {
		if (server == null) {
			try {
				server = EventServer.start(SERVER_PORT);
			} catch (java.io.IOException e) {
				throw new AssertionError("the event-server stand-in did not start", e);
			}
		}
		return server;
	}

	public static synchronized void resetServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
		server();
	}

	public Activity launch(Class<? extends Activity> activityClass) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), activityClass));
	}

	public Activity launch(Intent intent) {
		push(intent, -1);
		return settle();
	}

	/** The screens open now, bottom first. */
	public List<Activity> screens() {
		List<Activity> activities = new ArrayList<Activity>();
		for (Screen screen : stack) {
			activities.add(screen.controller.get());
		}
		return activities;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Lets the app run until nothing has moved for a while, following the screens it opens and closes. */
	public Activity settle() {
		long end = System.currentTimeMillis() + 15000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			if (step() | backgroundWork()) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 500) {
				break;
			} else {
				sleep(25);
			}
		}
		return top();
	}

	/** Whether the app's own code runs on another thread (a call to the server, say). */
	private static boolean backgroundWork() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				String name = frame.getClassName();
				if ((name.startsWith("me.welretor.") || name.startsWith("me.dd.")) && !name.startsWith("me.welretor.standin.")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lets the app run (main looper, background threads, started services, screens opened and
	 * closed) until the condition holds or the time is up; returns the screen on top.
	 */
	public Activity waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			boolean moved = step();
			if (condition.getAsBoolean()) {
				return top();
			}
			if (System.currentTimeMillis() > end) {
				return top();
			}
			if (!moved) {
				sleep(25);
			}
		}
	}

	public <T extends Activity> T waitForScreen(Class<T> screen, long timeoutMillis) {
		Activity activity = waitFor(() -> screen.isInstance(top()), timeoutMillis);
		if (!screen.isInstance(activity)) {
			throw new AssertionError("expected " + screen.getSimpleName() + " but the screen is " + describe(activity));
		}
		return screen.cast(activity);
	}

	private boolean step() {
		boolean moved = false;
		// time passes on the main looper as it does on the wall, so animations and delays run out
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, Math.min(now - lastStep, 1000))));
		lastStep = now;
		if (top() != null) {
			// a drawn frame: scrolling and sliding views (the drawer among them) move on
			computeScroll(top().getWindow().getDecorView());
		}
		moved |= runStartedServices();
		moved |= followStartedActivities();
		moved |= closeFinishedActivities();
		return moved;
	}

	/** Lets a few frames pass, as between a user's actions: what was just shown is laid out. */
	private void frame() {
		waitFor(() -> false, 50);
	}

	private static void computeScroll(View view) {
		view.computeScroll();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				computeScroll(group.getChildAt(i));
			}
		}
	}

	private boolean followStartedActivities() {
		boolean moved = false;
		Application app = RuntimeEnvironment.getApplication();
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			Intent intent = next.intent;
			if (intent.getComponent() == null) {
				// the system finds the app's own screen that takes it by its filters (a content URI's
				// type from its provider); an outside app's screen (mail, browser, camera) none here opens
				Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(app));
				ResolveInfo found = app.getPackageManager().resolveActivity(typed, PackageManager.MATCH_DEFAULT_ONLY);
				if (found == null || !app.getPackageName().equals(found.activityInfo.packageName)) {
					continue;
				}
				intent.setClassName(app, found.activityInfo.name);
			}
			push(intent, next.requestCode);
			moved = true;
		}
		return moved;
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent, int requestCode) {
		// a finger works the screens, so they are in touch mode, as on a phone
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		if (!stack.isEmpty()) {
			Screen current = stack.get(stack.size() - 1);
			if (current.resumed) {
				current.controller.pause().stop();
				current.resumed = false;
			}
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			stack.add(new Screen(controller, intent, requestCode));
			controller.setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private boolean closeFinishedActivities() {
		boolean moved = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (!screen.controller.get().isFinishing()) {
				continue;
			}
			stack.remove(i);
			moved = true;
			Activity finished = screen.controller.get();
			ShadowActivity shadow = shadowOf(finished);
			boolean wasOnTop = i == stack.size();
			if (screen.resumed) {
				screen.controller.pause().stop();
			}
			screen.controller.destroy();
			if (i > 0) {
				Screen caller = stack.get(i - 1);
				boolean result = screen.requestCode >= 0;
				if (result) {
					shadowOf(caller.controller.get()).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
				}
				// a screen that the closed one started before it finished comes on top of the caller
				if (wasOnTop && !caller.resumed && !caller.controller.get().isFinishing() && (result || !followStartedActivities())) {
					caller.controller.restart().resume();
					caller.resumed = true;
				}
			}
		}
		return moved;
	}

	private boolean runStartedServices() {
		boolean moved = false;
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			moved = true;
			runService(intent);
		}
		return moved;
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(cls)) {
				IntentService service = (IntentService) Robolectric.buildService(cls, intent).create().get();
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
				service.onDestroy();
			} else {
				ServiceController<? extends Service> controller = services.get(cls);
				if (controller == null) {
					controller = Robolectric.buildService(cls, intent).create();
					services.put(cls, controller);
				}
				controller.withIntent(intent).startCommand(0, 1);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the app from its launcher and signs in on the sign-in screens with that email and
	 * password; returns the screen reached.
	 */
	public Activity signIn(String email, String password) {
		launch(SplashScreenActivity.class);
		waitForScreen(SignInChooseAccountActivity.class, 6000);
		clickText(top().getString(R.string.use_another_account));
		waitForScreen(SigninEnterEmailActivity.class, 3000);
		type(R.id.signin_email, email);
		click(R.id.signin_continue);
		waitForScreen(SigninEnterPasswordActivity.class, 5000);
		type(R.id.signin_password, password);
		click(R.id.signin_continue);
		return settle();
	}

	/** Signs in and picks the event with that name in the event picker; returns the screen reached. */
	public Activity signInToEvent(String email, String password, String eventName) {
		signIn(email, password);
		waitForScreen(SignInEventPickerActivity.class, 5000);
		waitFor(() -> findText(top().getWindow().getDecorView(), eventName) != null, 5000);
		clickText(eventName);
		return settle();
	}

	/** Types into the text field with that id on the top screen. */
	public void type(int id, String text) {
		frame();
		EditText field = (EditText) window().findViewById(id);
		refuseUnlessShownAndEnabled(field, "field " + id);
		field.setText(text);
	}

	/** Taps the view with that id on the top screen (the nearest view around it that takes taps). */
	public void click(int id) {
		View view = window().findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + id + " on " + describe(top()) + (window() != top().getWindow().getDecorView() ? " under a dialog " + texts(window()) : ""));
		}
		tap(view, "view " + id);
	}

	/**
	 * Taps what shows that text on the top screen: the nearest view around the text that takes
	 * taps, or else the list row holding it, through its list, as a tap on the row does.
	 */
	public void clickText(String text) {
		// as a user looks for it while the screen fills in
		waitFor(() -> findText(window(), text) != null, 5000);
		View view = findText(window(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on " + describe(top()));
		}
		tap(view, "\"" + text + "\"");
	}

	/**
	 * Chooses the action-bar or overflow menu item with that id on the top screen, as a tap on it
	 * does; refuses one that is hidden or disabled.
	 */
	public void chooseMenu(int id) {
		if (!menuEnabled(id)) {
			throw new AssertionError("no menu item " + id + " to choose on " + describe(top()) + " (absent, hidden or disabled)");
		}
		findMenu(top().getWindow().getDecorView()).performIdentifierAction(id, 0);
	}

	/** Opens the top screen's drawer if it is shut, scrolls to the row of that grid entry and taps it. */
	public void chooseInDrawer(String gridTitle) {
		ListView drawer = (ListView) top().findViewById(R.id.left_drawer);
		int p = drawerEntries().indexOf(gridTitle) + drawer.getHeaderViewsCount();
		if (p < drawer.getHeaderViewsCount()) {
			throw new AssertionError("no drawer entry " + gridTitle + " in " + drawerEntries());
		}
		openDrawer();
		drawer.setSelection(p);
		settle();
		tap(drawer.getChildAt(p - drawer.getFirstVisiblePosition()));
	}

	/** Opens the top screen's drawer with the home button if it is shut. */
	public void openDrawer() {
		if (!top().findViewById(R.id.left_drawer).isShown()) {
			click(android.R.id.home);
			settle();
		}
	}

	/** The titles of the grid entries in the top screen's drawer list, below its four tiles. */
	public List<String> drawerEntries() {
		ListView drawer = (ListView) top().findViewById(R.id.left_drawer);
		List<String> titles = new ArrayList<String>();
		for (int p = drawer.getHeaderViewsCount(); p < drawer.getCount(); p++) {
			titles.add(((Grid) drawer.getItemAtPosition(p)).getTitle());
		}
		return titles;
	}

	/**
	 * The page shown in a WebView of the top screen calls, from its script, that method of the
	 * interface the app registered on the WebView under that name (on the script bridge's thread).
	 */
	public void pageCalls(String jsInterface, String method, Object... args) {
		WebView page = findPage(top().getWindow().getDecorView(), jsInterface);
		if (page == null) {
			throw new AssertionError("no page with the interface " + jsInterface + " on " + describe(top()));
		}
		Object bridge = shadowOf(page).getJavascriptInterface(jsInterface);
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
				m.setAccessible(true);
				Throwable[] failed = new Throwable[1];
				Thread script = new Thread(() -> {
					try {
						m.invoke(bridge, args);
					} catch (ReflectiveOperationException e) {
						failed[0] = e.getCause() != null ? e.getCause() : e;
					}
				}, "JavaBridge");
				script.start();
				waitFor(() -> !script.isAlive(), 10000);
				if (failed[0] != null) {
					throw new AssertionError(jsInterface + "." + method + " failed", failed[0]);
				}
				settle();
				return;
			}
		}
		throw new AssertionError(jsInterface + " offers the page no " + method + " taking " + args.length + " values");
	}

	/** A tap on a link in the page shown in a WebView of the top screen: the app's WebViewClient is asked first. */
	public void pageOpensLink(String url) {
		WebView page = findPage(top().getWindow().getDecorView(), null);
		// Robolectric's WebView draws no page and keeps no size: being shown is what a tap needs
		if (page == null || !page.isShown()) {
			throw new AssertionError("no page shown on " + describe(top()));
		}
		if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url)) {
			page.loadUrl(url);
		}
		settle();
	}

	private static WebView findPage(View view, String jsInterface) {
		return (WebView) find(view, v -> v instanceof WebView
				&& (jsInterface == null || shadowOf((WebView) v).getJavascriptInterface(jsInterface) != null));
	}

	/**
	 * Scrolls the list on the top screen (or its dialog) as a finger does, half a screen at a time,
	 * down and then back up, until a row shows that text; returns the row.
	 */
	public View scrollTo(String text) {
		settle();
		ListView list = findShown(window(), ListView.class);
		if (list == null) {
			throw new AssertionError("no list on " + describe(top()));
		}
		for (int direction : new int[] {1, -1}) {
			while (true) {
				for (int i = 0; i < list.getChildCount(); i++) {
					if (findText(list.getChildAt(i), text) != null) {
						return list.getChildAt(i);
					}
				}
				if (!list.canScrollList(direction)) {
					break;
				}
				list.scrollListBy(direction * list.getHeight() / 2);
				frame();
			}
		}
		throw new AssertionError("no row shows \"" + text + "\" on " + describe(top()));
	}

	/** Scrolls the list on the top screen down as a finger does until its end shows, and waits there for what that loads. */
	public void scrollToEnd() {
		settle();
		ListView list = findShown(window(), ListView.class);
		while (list.canScrollList(1)) {
			list.scrollListBy(list.getHeight() / 2);
			frame();
		}
		settle();
	}

	/** The device's GPS reports a fix at that place, as the system hands it to the app's location listeners. */
	public void reportLocation(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/**
	 * Hands a preview frame (NV21, of the camera's preview size) to the camera the app opened, as the
	 * camera does while its preview runs; PreviewShadows plays the camera.
	 */
	public void cameraFrame(byte[] nv21) {
		frame();
		Camera camera = PreviewShadows.ShadowPreviewCamera.opened;
		ShadowCamera shadow = camera == null ? null : shadowOf(camera);
		if (shadow == null || shadow.isReleased() || !shadow.isPreviewing()) {
			throw new AssertionError("no camera preview runs on " + describe(top()));
		}
		shadow.invokePreviewCallback(nv21);
	}

	/**
	 * Takes the device off the network or puts it back: the stand-in is out of reach meanwhile, and
	 * the system broadcasts the change.
	 */
	public void network(boolean connected) {
		try {
			server().setReachable(connected);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
	}

	/** Whether the action-bar or overflow item with that id on the top screen shows and takes taps. */
	public boolean menuEnabled(int id) {
		frame();
		Menu menu = findMenu(top().getWindow().getDecorView());
		MenuItem item = menu == null ? null : menu.findItem(id);
		return item != null && item.isVisible() && item.isEnabled();
	}

	/** Touches the rating bar with that id on the top screen where that many stars end, as a finger lifted there does. */
	public void rate(int id, int stars) {
		frame();
		RatingBar bar = (RatingBar) window().findViewById(id);
		refuseUnlessShownAndEnabled(bar, "rating bar " + id);
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.2f) / bar.getNumStars();
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent touch = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
			bar.dispatchTouchEvent(touch);
			touch.recycle();
		}
	}

	/**
	 * Taps the drop-down list in the top screen's action bar (list navigation) and chooses the
	 * entry with that title, as its opened list does (Robolectric records the list but draws none).
	 */
	public void chooseInActionBarList(String title) {
		settle();
		Spinner bar = findShown(top().getWindow().getDecorView(), Spinner.class);
		if (bar == null) {
			throw new AssertionError("no list in the action bar of " + describe(top()));
		}
		tap(bar, "the action bar's list");
		ListPopupWindow dropDown = ShadowListPopupWindow.getLatestListPopupWindow();
		if (dropDown == null || dropDown.getAnchorView() != bar) {
			throw new AssertionError("the action bar's list did not open on " + describe(top()));
		}
		List<String> titles = new ArrayList<String>();
		for (int p = 0; p < bar.getCount(); p++) {
			titles.add(texts(bar.getAdapter().getDropDownView(p, null, bar)).toString());
			if (titles.get(p).equals("[" + title + "]")) {
				bar.setSelection(p);
				dropDown.dismiss();
				settle();
				return;
			}
		}
		throw new AssertionError("no " + title + " in the action bar's list " + titles);
	}

	/** Types into the first shown text field where taps land (a dialog over the screen first), one without an id. */
	public void typeInField(String text) {
		frame();
		EditText field = findShown(window(), EditText.class);
		refuseUnlessShownAndEnabled(field, "a text field");
		field.setText(text);
	}

	/**
	 * Types the query into the search dialog the top screen opened with startSearch and submits it,
	 * as the system's dialog does: the app's default searchable activity gets ACTION_SEARCH with
	 * the query and the screen's app data.
	 */
	public Activity search(String query) {
		frame();
		Bundle appData = ShadowSearchRequest.take(top());
		PackageManager pm = top().getPackageManager();
		try {
			String searchable = pm.getApplicationInfo(top().getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("android.app.default_searchable");
			Intent intent = new Intent(Intent.ACTION_SEARCH).setClassName(top(), searchable);
			if (!pm.getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA).metaData.containsKey("android.app.searchable")) {
				throw new AssertionError(searchable + " is not searchable");
			}
			top().startActivity(intent.putExtra(SearchManager.QUERY, query).putExtra(SearchManager.USER_QUERY, query)
					.putExtra(SearchManager.APP_DATA, appData));
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
		return settle();
	}

	/** Presses the back key: a dialog over the top screen takes it first. */
	public Activity back() {
		frame();
		Dialog dialog = dialog();
		if (dialog != null) {
			dialog.onBackPressed();
		} else {
			top().onBackPressed();
		}
		return settle();
	}

	/** Where a tap lands: the top screen's dialog while one shows over it, or else the top screen. */
	private View window() {
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	/** The dialog showing over the top screen, or null. */
	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			Context owner = dialog.getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			// a dialog of a screen now under another one stays behind it
			if (!(owner instanceof Activity) || owner == top()) {
				return dialog;
			}
		}
		return null;
	}

	/** The first view in the tree, depth first, that is wanted, or null. */
	private static View find(View view, Predicate<View> wanted) {
		if (wanted.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first shown view of that type in the tree, or null. */
	private static <T extends View> T findShown(View view, Class<T> type) {
		return type.cast(find(view, v -> type.isInstance(v) && v.isShown()));
	}

	private static Menu findMenu(View view) {
		View bar = find(view, v -> v instanceof ActionMenuView);
		return bar == null ? null : ((ActionMenuView) bar).getMenu();
	}

	/** Taps that view on the top screen (the nearest view around it that takes taps). */
	public void tap(View view) {
		tap(view, String.valueOf(view));
	}

	private void tap(View view, String what) {
		frame();
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.isClickable() || v.hasOnClickListeners()) {
				refuseUnlessShownAndEnabled(v, what);
				v.performClick();
				return;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				Adapter adapter = list.getAdapter();
				refuseUnlessShownAndEnabled(list, what);
				if (!(adapter instanceof ListAdapter) || !((ListAdapter) adapter).isEnabled(position)) {
					throw new AssertionError(what + " is in a row that takes no taps on " + describe(top()));
				}
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError(what + " takes no taps on " + describe(top()));
	}

	private void refuseUnlessShownAndEnabled(View view, String what) {
		if (view == null || !view.isShown()) {
			throw new AssertionError(what + " is not shown on " + describe(top()));
		}
		if (!view.isEnabled()) {
			throw new AssertionError(what + " is disabled on " + describe(top()));
		}
		// scrolled to, as a user does; a view that stays off the screen (a closed drawer's) takes no taps
		Rect bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
		view.requestRectangleOnScreen(bounds, true);
		if (!view.getGlobalVisibleRect(bounds)) {
			throw new AssertionError(what + " is off the screen on " + describe(top()));
		}
	}

	private static View findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts a user sees on the screen, top to bottom. */
	public static List<String> visibleTexts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static List<String> texts(View window) {
		List<String> texts = new ArrayList<String>();
		collect(window, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	public static String describe(Activity activity) {
		if (activity == null) {
			return "(no screen)";
		}
		return activity.getClass().getName() + " " + visibleTexts(activity);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
