package cn.ALLERO;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	@Test
	public void aPlayedProgrammeIsListedOpensAndIsClearedAfterTheConfirm() throws Exception {
		AppDriver.startPortal();
		AppDriver app = new AppDriver().launchToMainTabs();
		Gallery gallery = (Gallery) IMYMEDIA_UI_MAIN.m_myApp.findViewById(R.id.main_gallery);
		// Playing gallery page 2 puts that programme, 家有儿女, into the history.
		gallery.getAdapter().getView(2, null, gallery).findViewById(R.id.mainpage_play).performClick();
		app.waitForOutside(Intent.ACTION_VIEW);
		app.returnFromPlayer();

		app.tab(2);
		// The history activity exists only once its tab has been shown; it is looked up by the
		// tab's name string.
		app.waitFor(() -> app.activity(IMYMEDIA_UI_MAINTAB.class).getLocalActivityManager().getActivity(app.app.getString(R.string.tab_history_name)) != null);
		IMYMEDIA_UI_PLAYLIST history = (IMYMEDIA_UI_PLAYLIST) app.activity(IMYMEDIA_UI_MAINTAB.class).getLocalActivityManager()
				.getActivity(app.app.getString(R.string.tab_history_name));
		ListView list = app.waitForList(history, R.id.play_list, 1);
		assertEquals("家有儿女", AppDriver.rowTitle(list, 0));

		AppDriver.tapRow(list, 0, false);
		// This tap leads to the detail page; its director field, 卫三, identifies the programme.
		app.waitFor(() -> IMYMEDIA_UI_DETAIL_PAGE.m_playlist != null
				&& "卫三".equals(((TextView) IMYMEDIA_UI_DETAIL_PAGE.m_playlist.findViewById(R.id.details_title_text_name_Director)).getText().toString()));
		IMYMEDIA_UI_DETAIL_PAGE.m_playlist.findViewById(R.id.details_back_btn).performClick();

		history.findViewById(R.id.play_list_clear_btn).performClick();
		// The neutral button is the cancel. The settle gives a wrong clear time to show before the
		// count is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		app.settle(100);
		assertEquals(1, list.getAdapter().getCount());
		history.findViewById(R.id.play_list_clear_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.waitForList(history, R.id.play_list, 0);
	}
}
