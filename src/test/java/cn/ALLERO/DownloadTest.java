package cn.ALLERO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	static final String SAVED = IMYMEDIA_CONST.MEDIA_SAVE_PATH;

	/**
	 * Opens the detail of row a_row, presses blank button a_button, confirms the finish message
	 * and checks the saved file before going back.
	 */
	void download(AppDriver a_app, ListView a_list, int a_row, int a_button, String a_file) {
		IMYMEDIA_UI_DETAIL_PAGE detail = a_app.openDetail(a_list, a_row);
		// The button id is the first id plus a_button, so the four button ids must be consecutive;
		// LayoutsTest checks that.
		detail.findViewById(R.id.details_buttons_blank_btn1 + a_button).performClick();
		a_app.waitForMessage("下载完成：" + a_file).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(200000, new File(SAVED + a_file).length());
		detail.findViewById(R.id.details_back_btn).performClick();
	}

	/**
	 * Row 1 of the more list is 下载管理 (see the order MoreTest checks). This returns the manager's
	 * list once it holds a_count rows.
	 */
	ListView openManager(AppDriver a_app, int a_count) {
		a_app.tab(3);
		((ListView) IMYMEDIA_UI_MORE.m_ui_more.findViewById(R.id.more_list)).performItemClick(null, 1, 1);
		a_app.waitFor(() -> IMYMEDIA_DOWNLOAD_MANAGER.download_manager != null);
		return a_app.waitForList(IMYMEDIA_DOWNLOAD_MANAGER.download_manager, R.id.more_next_list, a_count);
	}

	/**
	 * Builds a fresh row from the adapter, so each call reflects the list's data after the last
	 * change.
	 */
	static View row(ListView a_list, int a_position) {
		return a_list.getAdapter().getView(a_position, null, a_list);
	}

	@Test
	public void downloadsAreSavedListedPlayedDeletedAndCleared() throws Exception {
		// Only files this test makes may be under SAVED; the last loop relies on that.
		AppDriver.clearSdcard();
		AppDriver.startPortal();
		AppDriver app = new AppDriver().launchToMainTabs();
		ListView channel = app.openChannel();
		download(app, channel, 0, 3, "星际旅行.3gp");
		download(app, channel, 3, 2, "深海.3gp");

		ListView list = openManager(app, 2);
		View first = row(list, 0);
		String name = ((TextView) first.findViewById(R.id.download_manager_name)).getText().toString();
		// Either download may come first in the manager, so the first row's name is read, not
		// assumed.
		assertTrue(List.of("星际旅行.3gp", "深海.3gp").contains(name));
		first.findViewById(R.id.download_manager_play).performClick();
		Intent player = app.waitForOutside(Intent.ACTION_VIEW);
		assertEquals(SAVED + name, player.getDataString());
		assertEquals("video/3gpp", player.getType());
		app.returnFromPlayer();

		row(list, 0).findViewById(R.id.download_manager_delete).performClick();
		// The neutral button is the cancel: the file must stay.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(new File(SAVED + name).exists());
		row(list, 0).findViewById(R.id.download_manager_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.waitForList(IMYMEDIA_DOWNLOAD_MANAGER.download_manager, R.id.more_next_list, 1);
		assertFalse(new File(SAVED + name).exists());

		IMYMEDIA_DOWNLOAD_MANAGER.download_manager.findViewById(R.id.download_manager_clear_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.waitForList(IMYMEDIA_DOWNLOAD_MANAGER.download_manager, R.id.more_next_list, 0);
		for (String left : new File(SAVED).list())   // but the banner's file, which it makes anew at once
			assertTrue(left, left.startsWith("ad.gif"));
	}

	@Test
	public void aCancelledDownloadLeavesNoFile() throws Exception {
		AppDriver.startPortal();
		AppDriver app = new AppDriver().launchToMainTabs();
		// Port 0 lets the system choose a free port. This server sends only what the test writes.
		try (ServerSocket slow = new ServerSocket(0)) {
			IMYMEDIA_UIMANAGER.Uim_OpenUrl("http://127.0.0.1:" + slow.getLocalPort() + "/media/105.3gp", "追风少年");
			Socket client = slow.accept();
			OutputStream out = client.getOutputStream();
			// It announces 200000 bytes but sends 1000, so the download stays open with its .part
			// file.
			out.write("HTTP/1.1 200 OK\r\nContent-Length: 200000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.write(new byte[1000]);
			out.flush();
			File part = new File(SAVED + "追风少年.3gp.part");
			Dialog wait = app.waitForWait();
			// Cancelling only after the .part file exists makes sure the cancel hits a download
			// already writing.
			app.waitFor(part::exists);
			wait.cancel();
			for (int i = 0; i < 100 && part.exists(); i++) {   // the read in progress ends with the next bytes
				out.write(new byte[100]);
				out.flush();
				app.settle(50);
			}
			assertFalse(part.exists());
			client.close();
		}
		// After the socket closes, the finished name must not appear either.
		app.settle(500);
		assertFalse(new File(SAVED + "追风少年.3gp").exists());
	}
}
