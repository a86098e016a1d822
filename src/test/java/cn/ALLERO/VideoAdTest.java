package cn.ALLERO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
	void waitForAdToShowAndClose(AppDriver a_app) {
		a_app.waitFor(() -> IMYMEDIA_UI_FULLAD.m_instance != null);
		GifView gif = (GifView) IMYMEDIA_UI_FULLAD.m_instance.findViewById(R.id.fullad_gif);
		// The ad is one GIF frame; the wait ends once it is decoded.
		a_app.waitFor(() -> gif.m_decoder != null && gif.m_decoder.getFrameCount() == 1);
		// No intent leaves the app while the ad is on screen.
		assertTrue(a_app.outside.isEmpty());
		a_app.waitFor(() -> IMYMEDIA_UI_FULLAD.m_instance == null);
	}

	@Test
	public void theAdShowsBeforeOrAfterTheProgrammeAndClosesByItself() throws Exception {
		AppDriver.clearSdcard();
		AppDriver.startPortal();
		AppDriver app = new AppDriver().launchToMainTabs();
		ListView list = app.openChannel();

		app.openDetail(list, 0).findViewById(R.id.details_play_btn).performClick();   // 星际旅行: ad before
		long shown = System.currentTimeMillis();
		waitForAdToShowAndClose(app);
		// The ad shown before the programme stays at least 2.5 seconds, and only then does the
		// player start.
		assertTrue(System.currentTimeMillis() - shown >= 2500);
		assertEquals("rtsp://127.0.0.1:8080/stream/101_3.3gp", app.waitForPlayer());
		app.returnFromPlayer();

		IMYMEDIA_UI_DETAIL_PAGE.m_channel.findViewById(R.id.details_back_btn).performClick();
		app.openDetail(list, 1).findViewById(R.id.details_play_btn).performClick();   // 江湖夜雨: ad after
		assertEquals("rtsp://127.0.0.1:8080/stream/102_2.3gp", app.waitForPlayer());
		// An ad after the programme: the player starts with no ad; the ad follows the return.
		assertEquals(null, IMYMEDIA_UI_FULLAD.m_instance);
		app.returnFromPlayer();
		waitForAdToShowAndClose(app);
		app.settle(500);
		assertTrue(app.outside.isEmpty());
	}
}
