package cn.ALLERO;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	static String text(Activity a_page, int a_id) {
		return ((TextView) a_page.findViewById(a_id)).getText().toString();
	}

	@Test
	public void channelListsPagesDetailAndBack() throws Exception {
		AppDriver.startPortal();
		AppDriver app = new AppDriver().launchToMainTabs();
		ListView list = app.openChannel();
		IMYMEDIA_UI_CHANNEL channel = IMYMEDIA_UI_CHANNEL.m_uibanner;

		TabWidget widget = (TabWidget) channel.findViewById(android.R.id.tabs);
		List<String> names = new ArrayList<>();
		// The first and last tab children are skipped; the ones between hold the category names.
		for (int i = 1; i < widget.getChildCount() - 1; i++)
			names.add(((TextView) widget.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
		assertEquals(List.of("电影", "电视剧", "综艺"), names);

		assertEquals("星际旅行", AppDriver.rowTitle(list, 0));
		// Fetching the last of the ten rows loads the next page, after which the list holds 12.
		list.getAdapter().getView(9, null, list);   // the last row comes into view
		app.waitForList(channel, R.id.banner_list, 12);
		assertEquals("风筝", AppDriver.rowTitle(list, 11));

		AppDriver.tapRow(list, 0, false);
		app.waitFor(() -> IMYMEDIA_UI_DETAIL_PAGE.m_channel != null
				&& "星际旅行".equals(text(IMYMEDIA_UI_DETAIL_PAGE.m_channel, R.id.details_title_text_name)));
		Activity detail = IMYMEDIA_UI_DETAIL_PAGE.m_channel;
		// The detail page is hosted in the channel's local activity manager under "channel_dpage".
		assertEquals(detail, channel.getLocalActivityManager().getActivity("channel_dpage"));
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertEquals("张一", text(detail, R.id.details_title_text_name_Director));
		assertEquals("120分钟", text(detail, R.id.details_title_text_name_times));
		assertEquals("1024", text(detail, R.id.details_title_text_name_The_number_of));
		assertEquals("一艘飞船穿越星际的冒险故事。", text(detail, R.id.details_text_content));
		for (int i = 0; i < 5; i++)
			assertEquals(View.VISIBLE, detail.findViewById(R.id.details_star1 + i).getVisibility());
		List<String> buttons = new ArrayList<>();
		for (int i = 0; i < 4; i++)
			buttons.add(((TextView) detail.findViewById(R.id.details_buttons_blank_btn1 + i)).getText().toString());
		assertEquals(List.of("分享", "流畅", "高清", "下载"), buttons);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.details_play_btn).getVisibility());

		// a programme that holds nothing under its entry: its page shows, with no play button
		try (ServerSocket one = new ServerSocket(0)) {
			IMYMEDIA_UIMANAGER.Uim_OpenUrl("http://127.0.0.1:" + one.getLocalPort() + "/detail?id=9", null);
			byte[] page = "<DetailRsp>\n<Info id=\"9\" text=\"无名\"/>\n</DetailRsp>".getBytes(StandardCharsets.UTF_8);
			Socket client = one.accept();
			// Content-Length lets the client read the body without waiting for the connection to
			// close.
			client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + page.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			client.getOutputStream().write(page);
			// The socket stays open until the page has shown.
			app.waitFor(() -> "无名".equals(text(detail, R.id.details_title_text_name)));
			client.close();
		}
		// With no play entries, the play button stays hidden.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.details_play_btn).getVisibility());

		// Back shows the list again and hides the detail window.
		detail.findViewById(R.id.details_back_btn).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.INVISIBLE, detail.getWindow().getDecorView().getVisibility());

		((TabHost) channel.findViewById(R.id.TabHost)).setCurrentTab(2);
		app.waitForList(channel, R.id.banner_list, 2);
		assertEquals("家有儿女", AppDriver.rowTitle(list, 0));
	}
}
