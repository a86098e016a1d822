package cn.ALLERO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Test
	public void eachKeywordListsOnlyItsMatchesANoMatchShowsThePortalsMessageAndAnEmptyOneSendsNothing() throws Exception {
		AppDriver.startPortal();
		AppDriver app = new AppDriver().launchToMainTabs();
		app.tab(3);
		app.waitFor(() -> IMYMEDIA_UI_MORE.m_ui_more != null);
		ListView more = (ListView) IMYMEDIA_UI_MORE.m_ui_more.findViewById(R.id.more_list);
		more.performItemClick(null, 0, 0);
		app.waitFor(() -> IMYMEDIA_SEARCH.search != null);
		IMYMEDIA_SEARCH search = IMYMEDIA_SEARCH.search;
		EditText keyword = (EditText) search.findViewById(R.id.search_text);

		keyword.setText("科幻");
		search.findViewById(R.id.banner_btn).performClick();
		ListView list = app.waitForList(search, R.id.more_search_list, 2);
		assertEquals("星际旅行", AppDriver.rowTitle(list, 0));
		assertEquals("机器之心", AppDriver.rowTitle(list, 1));

		keyword.setText("江湖");
		search.findViewById(R.id.banner_btn).performClick();
		// Results replace the list rather than add to it: wait on the last row, then check there
		// is only one.
		app.waitFor(() -> "江湖夜雨".equals(AppDriver.rowTitle(list, list.getAdapter().getCount() - 1)));
		assertEquals(1, list.getAdapter().getCount());

		// A blank keyword sends no request: no new wait dialog and the list unchanged. The settle
		// gives a wrongly sent one time to show.
		Dialog lastWait = ShadowDialog.getLatestDialog();
		keyword.setText("  ");
		search.findViewById(R.id.banner_btn).performClick();
		app.settle(300);
		assertSame(lastWait, ShadowDialog.getLatestDialog());
		assertEquals(1, list.getAdapter().getCount());

		keyword.setText("zzz");
		search.findViewById(R.id.banner_btn).performClick();
		// With no match the portal answers with a text item, shown as a toast, and the list
		// empties.
		app.waitFor(() -> "没有找到与“zzz”相关的节目".equals(ShadowToast.getTextOfLatestToast()));
		app.waitForList(search, R.id.more_search_list, 0);
	}
}
