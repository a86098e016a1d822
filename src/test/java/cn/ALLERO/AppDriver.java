package cn.ALLERO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import portal.PortalServer;

/**
 * Hosts the app the way the device would: sets the network and SD card, starts the stand-in portal,
 * builds every activity the app starts (delivering onNewIntent to the singleTop login screen),
 * and idles the main looper while the core's threads work.
 */
public class AppDriver {
	/**
	 * BannerTest expects this port in the banner links.
	 */
	static final int PORT = 8080;
	static final String SDCARD = "/sdcard";
	/**
	 * Shared by every test in the JVM and started at most once.
	 */
	static PortalServer portal;

	final Application app = RuntimeEnvironment.getApplication();
	final Map<Class<?>, ActivityController<?>> controllers = new HashMap<>();
	/** intents for other apps: player, browser, SMS */
	final List<Intent> outside = new ArrayList<>();

	AppDriver() {
		this(ConnectivityManager.TYPE_WIFI, null);
	}

	/** a_type: TYPE_WIFI, or TYPE_MOBILE with its APN name (GPRS) */
	AppDriver(int a_type, String a_apn) {
		// Lets the app read the device and subscriber ids set below.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, a_type, 0, true, NetworkInfo.State.CONNECTED);
		// The APN travels as the network's extra info and is null for Wi-Fi.
		shadowOf(info).setExtraInfo(a_apn);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_GPRS);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460001234567890");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(SDCARD));
	}

	static void startPortal() throws IOException {
		if (portal == null)
			portal = PortalServer.start(PORT);
	}

	static void stopPortal() {
		if (portal != null)
			portal.stop();
		portal = null;
	}

	/** a new device: nothing saved on the SD card yet */
	static void clearSdcard() {
		deleteTree(new File(IMYMEDIA_CONST.MEDIA_SAVE_PATH));
	}

	static void deleteTree(File a_file) {
		// listFiles returns null for plain files and missing paths, which ends the recursion.
		File[] files = a_file.listFiles();
		if (files != null)
			for (File f : files)
				deleteTree(f);
		a_file.delete();
	}

	/** starts the launcher, as the home screen does */
	AppDriver launch() {
		build(new Intent(app, IMYMEDIA.class));
		return this;
	}

	/** launches and waits for the main tabs with the main page */
	AppDriver launchToMainTabs() {
		launch();
		// Tabs can only be picked once both the tab host and the main page exist.
		waitFor(() -> IMYMEDIA_UI_MAINTAB.m_TabInstance != null && IMYMEDIA_UI_MAIN.m_myApp != null);
		return this;
	}

	/** picks a tab of the main tabs: 0 main page, 1 channel, 2 history, 3 more */
	void tab(int a_index) {
		((TabHost) IMYMEDIA_UI_MAINTAB.m_TabInstance.findViewById(android.R.id.tabhost)).setCurrentTab(a_index);
		settle(50);
	}

	/** the list on screen once it holds a_count rows */
	ListView waitForList(Activity a_activity, int a_id, int a_count) {
		ListView list = (ListView) a_activity.findViewById(a_id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == a_count);
		return list;
	}

	static String rowTitle(ListView a_list, int a_position) {
		// With no recycled view, getView inflates a fresh row, so the rows on screen are left
		// alone.
		View row = a_list.getAdapter().getView(a_position, null, a_list);
		return ((TextView) row.findViewById(R.id.list_item_text_text)).getText().toString();
	}

	/** taps a row of a programme list: a_play taps its play button, else the row itself */
	static void tapRow(ListView a_list, int a_position, boolean a_play) {
		View row = a_list.getAdapter().getView(a_position, null, a_list);
		tap(row.findViewById(a_play ? R.id.list_item_icon_play : R.id.list_item_back));
	}

	/** the first channel's list, once its first page is in */
	ListView openChannel() {
		tab(1);
		waitFor(() -> IMYMEDIA_UI_CHANNEL.m_uibanner != null);
		return waitForList(IMYMEDIA_UI_CHANNEL.m_uibanner, R.id.banner_list, 10);
	}

	/** taps row a_position of the channel list and waits for its detail page */
	IMYMEDIA_UI_DETAIL_PAGE openDetail(ListView a_list, int a_position) {
		String title = rowTitle(a_list, a_position);
		tapRow(a_list, a_position, false);
		waitFor(() -> IMYMEDIA_UI_DETAIL_PAGE.m_channel != null && title.equals(((TextView) IMYMEDIA_UI_DETAIL_PAGE.m_channel
				.findViewById(R.id.details_title_text_name)).getText().toString()));
		// The title can show before the core has finished, and the next tap would then be dropped.
		waitForCore();
		return (IMYMEDIA_UI_DETAIL_PAGE) IMYMEDIA_UI_DETAIL_PAGE.m_channel;
	}

	/** the url of the player started since the last call */
	String waitForPlayer() {
		String url = waitForOutside(Intent.ACTION_VIEW).getDataString();
		// Cleared so the next call waits for a newly started player.
		outside.clear();
		return url;
	}

	/** the player returns: the main tabs resume */
	void returnFromPlayer() {
		// Pausing then resuming acts like coming back from another app.
		controllers.get(IMYMEDIA_UI_MAINTAB.class).pause().resume();
		waitForCore();
	}

	/** the core has handled every message posted to it: a tap now is not dropped as one made while it is busy */
	void waitForCore() {
		waitFor(() -> !IMYMEDIA_UIMANAGER.Uim_Msg_InSync());
	}

	private void build(Intent a_intent) {
		try {
			Class<?> cls = Class.forName(a_intent.getComponent().getClassName());
			ActivityController<?> old = controllers.get(cls);
			// The login screen is singleTop, so a running instance receives onNewIntent. Any other
			// class, or a finishing login screen, gets a new controller that replaces the old
			// entry.
			if (old != null && cls == IMYMEDIA_UI_LOGIN.class && !old.get().isFinishing())
				old.newIntent(a_intent);
			else
				controllers.put(cls, Robolectric.buildActivity(cls.asSubclass(Activity.class), a_intent).setup().windowFocusChanged(true));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** runs the main looper and the started activities until a_cond holds (20 s at most) */
	void waitFor(BooleanSupplier a_cond) {
		// Gives up after 20000 ms, polling every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!step(a_cond)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private boolean step(BooleanSupplier a_cond) {
		List<Intent> started = new ArrayList<>();
		// Repeats while intents remain, since building one activity can start another.
		do {
			// Robolectric hands the newest first; the app's own intents came before what it posted to the looper since
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null)
				started.add(0, intent);
			for (Intent i : started) {
				if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName()))
					build(i);
				else
					outside.add(i);
			}
			started.clear();
			// Advances the main looper's clock by 20 ms each round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (shadowOf(app).peekNextStartedActivity() != null);
		// The condition is checked only after the intents are built and the looper has run.
		return a_cond.getAsBoolean();
	}

	/** lets the app's threads run for a_ms while the looper turns */
	void settle(long a_ms) {
		long end = System.currentTimeMillis() + a_ms;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	Intent waitForOutside(String a_action) {
		waitFor(() -> outside.stream().anyMatch(i -> a_action.equals(i.getAction())));
		return outside.stream().filter(i -> a_action.equals(i.getAction())).findFirst().get();
	}

	<T extends Activity> T activity(Class<T> a_cls) {
		return a_cls.cast(controllers.get(a_cls).get());
	}

	/** the newest dialog once it shows with a_text in its message */
	AlertDialog waitForMessage(String a_text) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(a_text);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	Dialog waitForWait() {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** runs a_action and waits until the app calls System.exit, which it catches; returns the status */
	int waitForExit(Runnable a_action) {
		Integer[] status = {null};
		// Allowing every other permission is what lets the manager be set back to null.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int a_status) {
				status[0] = a_status;
				// Throwing stops the exit, so the test JVM stays alive.
				throw new SecurityException("exit " + a_status);
			}
		});
		try {
			a_action.run();
			waitFor(() -> status[0] != null);
		} finally {
			// Restored even when the wait times out.
			System.setSecurityManager(null);
		}
		return status[0];
	}

	/** a finger down and up on the view, as the list rows and buttons see it */
	static void tap(View a_view) {
		// A down then an up at the same point counts as a click.
		a_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		a_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
