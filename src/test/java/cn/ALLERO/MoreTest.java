package cn.ALLERO;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	String asset(AppDriver a_app, String a_name) throws Exception {
		try (InputStream in = a_app.app.getAssets().open(a_name)) {
			// \r is dropped so the asset compares equal whatever line endings the file has.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r", "");
		}
	}

	void assertSmsWithPush(AppDriver a_app) throws Exception {
		Intent sms = a_app.waitForOutside(Intent.ACTION_VIEW);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(asset(a_app, "push.txt"), sms.getStringExtra("sms_body"));
		// Clearing the recorded intents means the next call finds only the next SMS.
		a_app.outside.clear();
	}

	@Test
	public void theMoreTabShowsHelpAndAboutAndEveryRecommendSendsThePushText() throws Exception {
		AppDriver.startPortal();
		AppDriver app = new AppDriver().launchToMainTabs();
		Gallery gallery = (Gallery) IMYMEDIA_UI_MAIN.m_myApp.findViewById(R.id.main_gallery);
		// The comment button of a gallery page sends the recommendation SMS.
		gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.mainpage_comment).performClick();
		assertSmsWithPush(app);

		// Blank button 1 of a detail page does the same.
		app.openDetail(app.openChannel(), 0).findViewById(R.id.details_buttons_blank_btn1).performClick();
		assertSmsWithPush(app);

		app.tab(3);
		ListView list = (ListView) IMYMEDIA_UI_MORE.m_ui_more.findViewById(R.id.more_list);
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("more_name"));
		// These positions are clicked by number here and in other tests: 0 search, 1 download
		// manager, 2 recommend, 3 help, 4 about.
		assertEquals(List.of("搜索", "下载管理", "推荐给好友", "帮助", "关于"), names);

		View more = IMYMEDIA_UI_MORE.m_ui_more.findViewById(R.id.view_more_list);
		String[][] pages = {{"3", "Help.txt"}, {"4", "About.txt"}};
		for (String[] page : pages) {
			list.performItemClick(null, Integer.parseInt(page[0]), 0);
			app.settle(50);
			TextView text = (TextView) IMYMEDIA_TEXTVIEW.m_ui_textview.findViewById(R.id.text_content);
			assertEquals(asset(app, page[1]), text.getText().toString());
			// The text page hides the more list; its back button shows the list again.
			assertEquals(View.INVISIBLE, more.getVisibility());
			IMYMEDIA_TEXTVIEW.m_ui_textview.findViewById(R.id.text_back_btn).performClick();
			assertEquals(View.VISIBLE, more.getVisibility());
		}

		list.performItemClick(null, 2, 0);
		assertSmsWithPush(app);
	}
}
