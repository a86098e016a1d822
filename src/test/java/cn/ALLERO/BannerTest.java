package cn.ALLERO;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	static int bannerHeight() {
		// A height of 0 means the banner strip is hidden.
		return IMYMEDIA_UI_MAINTAB.m_TabInstance.findViewById(R.id.tabbottom_adlinear).getLayoutParams().height;
	}

	@Test
	public void theBannerShowsOnTheOtherTabsHidesOnTheMainPageAndDetailAndOpensItsLink() throws Exception {
		AppDriver.clearSdcard();
		AppDriver.startPortal();
		AppDriver app = new AppDriver().launchToMainTabs();
		GifView banner = (GifView) IMYMEDIA_UI_MAINTAB.m_TabInstance.findViewById(R.id.tabbottom_adimage);
		for (int tab : new int[]{1, 2, 3}) {
			// Returning to the main page before each tab checks hiding and showing for every tab.
			app.tab(0);
			app.waitFor(() -> bannerHeight() == 0);
			app.tab(tab);
			app.waitFor(() -> bannerHeight() > 0);
		}
		// The portal's banner GIF decodes to a single frame.
		app.waitFor(() -> banner.m_decoder != null && banner.m_decoder.getFrameCount() == 1);

		app.openDetail(app.openChannel(), 0);
		app.waitFor(() -> bannerHeight() == 0);
		IMYMEDIA_UI_DETAIL_PAGE.m_channel.findViewById(R.id.details_back_btn).performClick();
		app.waitFor(() -> bannerHeight() > 0);

		banner.performClick();
		String link = app.waitForOutside(Intent.ACTION_VIEW).getDataString();
		// Any of n=1 to 3 passes, so the test does not depend on which banner is showing.
		assertTrue(link, link.matches("http://127\\.0\\.0\\.1:8080/adlink\\?n=[123]"));
	}
}
