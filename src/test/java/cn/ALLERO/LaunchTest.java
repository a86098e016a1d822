package cn.ALLERO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void registersOnceAndOpensTheMainTabsWithTheFeaturedProgrammes() throws Exception {
		// With no registration mark left from earlier runs, the first start must send the SMS.
		AppDriver.clearSdcard();
		AppDriver.startPortal();
		AppDriver app = new AppDriver().launch();

		app.waitFor(() -> app.controllers.containsKey(IMYMEDIA_UI_LOGIN.class));
		// The login status passes through the register text before the main screen appears.
		app.waitFor(() -> ((TextView) app.activity(IMYMEDIA_UI_LOGIN.class).findViewById(R.id.login_status)).getText().toString()
				.equals(app.app.getString(R.string.login_status_register)));
		app.waitFor(() -> IMYMEDIA_UI_MAIN.m_myApp != null);
		assertEquals(app.app.getString(R.string.sms_service), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The registration text: IMYMEDIA, a space, then the number.
		assertEquals("IMYMEDIA 460001234567890", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		Gallery gallery = (Gallery) IMYMEDIA_UI_MAIN.m_myApp.findViewById(R.id.main_gallery);
		// The portal's main page lists only the programmes flagged as featured; there are 3.
		assertEquals(3, gallery.getAdapter().getCount());
		View page = gallery.getAdapter().getView(1, null, gallery);
		assertEquals("江湖夜雨", ((TextView) page.findViewById(R.id.mainpage_title1)).getText().toString());
		assertEquals("2026-11-02", ((TextView) page.findViewById(R.id.mainpage_title2)).getText().toString());
		assertEquals("江湖儿女，快意恩仇。", ((TextView) page.findViewById(R.id.mainpage_contentdetail)).getText().toString());
		// Images are kept by URL in the resource database; the wait ends once programme 102's is
		// there.
		app.waitFor(() -> IMYMEDIA_UIMANAGER.m_resdb.getDb("http://127.0.0.1:8080/img?id=102") != null);

		// the next start finds the registration mark: no second SMS
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// Cleared so a main screen from the first start does not count for the second.
		IMYMEDIA_UI_MAIN.m_myApp = null;
		app.launchToMainTabs();
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
