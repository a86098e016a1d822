package cn.ALLERO;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchRetryTest {
	@Test
	public void aStartWithThePortalDownOffersARetryThatReachesTheMainTabs() throws Exception {
		AppDriver.stopPortal();
		AppDriver app = new AppDriver().launch();
		AlertDialog retry = app.waitForMessage(app.app.getString(R.string.login_status_nonetwork));

		// The portal is started before the retry, so the retried request is answered.
		AppDriver.startPortal();
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.waitFor(() -> IMYMEDIA_UI_MAINTAB.m_TabInstance != null && IMYMEDIA_UI_MAIN.m_myApp != null);
	}

	@Test
	public void cancellingTheRetryAtStartEndsTheApp() throws Exception {
		AppDriver.stopPortal();
		AppDriver app = new AppDriver().launch();
		AlertDialog retry = app.waitForMessage(app.app.getString(R.string.login_status_nonetwork));
		// The neutral button is the cancel; the app ends and waitForExit gives 0.
		assertEquals(0, app.waitForExit(() -> retry.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()));
	}
}
