package cn.ALLERO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	static final String STREAM = "rtsp://127.0.0.1:8080/stream/";

	@Test
	public void everyPlayButtonStartsThePlayerWithTheUrlForTheNetwork() throws Exception {
		AppDriver.startPortal();
		AppDriver app = new AppDriver(ConnectivityManager.TYPE_MOBILE, "cmnet").launchToMainTabs();   // GPRS: network status 1

		Gallery gallery = (Gallery) IMYMEDIA_UI_MAIN.m_myApp.findViewById(R.id.main_gallery);
		gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.mainpage_play).performClick();
		// Stream names are the programme id, an underscore, then the look type; under GPRS the app
		// picks type 1.
		assertEquals(STREAM + "101_1.3gp", app.waitForPlayer());
		app.returnFromPlayer();

		ListView list = app.openChannel();
		// Tapping the row with true starts the player straight from the list.
		AppDriver.tapRow(list, 2, true);
		assertEquals(STREAM + "103_1.3gp", app.waitForPlayer());
		app.returnFromPlayer();

		IMYMEDIA_UI_DETAIL_PAGE detail = app.openDetail(list, 2);
		detail.findViewById(R.id.details_play_btn).performClick();
		assertEquals(STREAM + "103_1.3gp", app.waitForPlayer());
		app.returnFromPlayer();

		// 高清 needs WiFi: the network dialog offers the recommended way (OK) or the chosen one (cancel)
		detail.findViewById(R.id.details_buttons_blank_btn4).performClick();
		// OK takes the recommended way, type 1 again; cancel keeps the chosen 高清, type 3.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(STREAM + "103_1.3gp", app.waitForPlayer());
		app.returnFromPlayer();
		detail.findViewById(R.id.details_buttons_blank_btn4).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals(STREAM + "103_3.3gp", app.waitForPlayer());
		app.returnFromPlayer();

		// a programme with no stream: a message instead of the player
		detail.findViewById(R.id.details_back_btn).performClick();
		((TabHost) IMYMEDIA_UI_CHANNEL.m_uibanner.findViewById(R.id.TabHost)).setCurrentTab(3);
		// The first programme on channel tab 3 has no stream.
		AppDriver.tapRow(app.waitForList(IMYMEDIA_UI_CHANNEL.m_uibanner, R.id.banner_list, 2), 0, true);
		app.waitForMessage("该节目暂时无法播放");
		// No intent may leave the app here.
		assertTrue(app.outside.isEmpty());
	}
}
