package cn.ALLERO;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaitErrorTest {
	@Test
	public void aFailedRequestIsRetriedAndACancelledWaitChangesNothing() throws Exception {
		AppDriver.startPortal();
		AppDriver app = new AppDriver().launchToMainTabs();
		ListView list = app.openChannel();
		IMYMEDIA_UI_CHANNEL channel = IMYMEDIA_UI_CHANNEL.m_uibanner;

		// nothing listens: the retry message; once the portal answers, its retry brings the page
		AppDriver.stopPortal();
		((TabHost) channel.findViewById(R.id.TabHost)).setCurrentTab(2);
		// With nothing listening, the retry message appears; the portal is started before its
		// retry is pressed.
		AlertDialog retry = app.waitForMessage(app.app.getString(R.string.login_status_nonetwork));
		AppDriver.startPortal();
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.waitForList(channel, R.id.banner_list, 2);

		// a request that hangs: cancelling its wait stops it, and its late answer changes nothing
		byte[] page = new URL("http://127.0.0.1:8080/contents?ch=3&page=1").openStream().readAllBytes();
		try (ServerSocket slow = new ServerSocket(0)) {
			IMYMEDIA_UIMANAGER.Uim_OpenUrl("http://127.0.0.1:" + slow.getLocalPort() + "/contents?ch=3&page=1", null);
			Socket client = slow.accept();
			Dialog wait = app.waitForWait();
			// The wait is cancelled while the request is still unanswered.
			wait.cancel();
			app.settle(300);
			OutputStream out = client.getOutputStream();
			// The answer arrives after the cancel; the list must still show the rows loaded
			// before.
			out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + page.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(page);
			out.flush();
			app.settle(1000);
			client.close();
		}
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("家有儿女", AppDriver.rowTitle(list, 0));

		// a page the portal does not have (404): the retry message, and its cancel keeps the list
		IMYMEDIA_UIMANAGER.Uim_OpenUrl("http://127.0.0.1:8080/detail?id=999", null);
		app.waitForMessage(app.app.getString(R.string.login_status_nonetwork)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		app.settle(300);
		assertEquals("家有儿女", AppDriver.rowTitle(list, 0));
	}
}
