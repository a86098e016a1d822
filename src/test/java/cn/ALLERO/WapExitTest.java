package cn.ALLERO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WapExitTest {
	static void pressBack(AppDriver a_app) {
		IMYMEDIA_UI_MAIN.m_myApp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a_app.settle(50);
	}

	@Test
	public void aWapQualityOpensTheBrowserAndBackAsksBeforeItEndsTheApp() throws Exception {
		AppDriver.startPortal();
		AppDriver app = new AppDriver().launchToMainTabs();
		app.openDetail(app.openChannel(), 1).findViewById(R.id.details_buttons_blank_btn4).performClick();
		// Look type 5 hands its wap URL to the browser.
		assertEquals("http://127.0.0.1:8080/wap?id=102", app.waitForOutside(Intent.ACTION_VIEW).getDataString());

		app.tab(0);
		IMYMEDIA_UI_MAINTAB tabs = IMYMEDIA_UI_MAINTAB.m_TabInstance;
		pressBack(app);
		// The neutral button is the cancel: the same tabs go on, not finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		app.settle(300);
		assertSame(tabs, IMYMEDIA_UI_MAINTAB.m_TabInstance);
		assertFalse(tabs.isFinishing());

		// The positive button ends the app: the tabs finish and the static is cleared.
		assertEquals(0, app.waitForExit(() -> {
			pressBack(app);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}));
		assertTrue(tabs.isFinishing());
		assertNull(IMYMEDIA_UI_MAINTAB.m_TabInstance);
	}
}
