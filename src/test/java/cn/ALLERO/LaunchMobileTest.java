package cn.ALLERO;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchMobileTest {
	/** the device's APN table: cmnet is APN 7, APN 3 the default before the app */
	public static class Carriers extends ContentProvider {
		/**
		 * Null until the app writes a preferred APN. It is static so the test can read what the
		 * app wrote.
		 */
		static Integer s_preferred = null;

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
			// A carriers query for cmnet gives id 7, the preferred-APN query gives 3, anything
			// else an empty cursor.
			if (uri.getPath().equals("/carriers") && args != null && args[0].equals("cmnet"))
				cursor.addRow(new Object[]{7});
			else if (uri.getPath().equals("/carriers/preferapn"))
				cursor.addRow(new Object[]{3});
			return cursor;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Only apn_id is recorded; 1 reports one row changed.
			s_preferred = values.getAsInteger("apn_id");
			return 1;
		}

		public Uri insert(Uri uri, ContentValues values) { return null; }

		public int delete(Uri uri, String selection, String[] args) { return 0; }

		public String getType(Uri uri) { return null; }
	}

	@Test
	public void onGprsCmnetTheApnIsMadeDefaultTheAppStartsAndItsExitRestoresTheOldOne() throws Exception {
		// "telephony" is the authority of the system APN provider, so the app's APN queries reach
		// Carriers.
		Robolectric.setupContentProvider(Carriers.class, "telephony");
		AppDriver.startPortal();
		AppDriver app = new AppDriver(ConnectivityManager.TYPE_MOBILE, "cmnet").launch();

		app.waitForMessage("cmnet");
		assertEquals(Integer.valueOf(7), Carriers.s_preferred);
		app.waitFor(() -> IMYMEDIA_UI_MAINTAB.m_TabInstance != null && IMYMEDIA_UI_MAIN.m_myApp != null);
		// Network status 1 is GPRS.
		assertEquals(1, IMYMEDIA_UIMANAGER.Uim_GetNetStatus());

		app.waitForExit(() -> IMYMEDIA_UIMANAGER.Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_EXITAPP, 0, 0, null));
		// On exit the app writes back the APN that was preferred before it, 3.
		assertEquals(Integer.valueOf(3), Carriers.s_preferred);
	}
}
