/*
 * Builds and shows the app's message box from static state in IMYMEDIA_UIMANAGER: title, text,
 * message type and user data. It attaches to the tab activity, else the login activity, else
 * IMYMEDIA.myApp. Every outcome posts SERVICE_EVENT_MSGBOX_RETURN with m_MessageUserData, where 1
 * is the positive answer and 0 the negative or cancel. The shown dialog is stored in
 * m_MessageDialog, or m_MessageAutoDialog for the auto type, and the cancel listener and timer
 * check those fields before posting and then clear them.
 */
package cn.ALLERO;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

class ShowMessageRunnable implements Runnable {
	public void run() {
		// held until the dialog field is assigned below, so the timer task and cancel listener,
		// which take the same lock, never read it half set.
		IMYMEDIA_UIMANAGER.lock_formsg.lock();
		AlertDialog.Builder builder;
		if (IMYMEDIA_UI_MAINTAB.m_TabInstance != null) {
			builder = new AlertDialog.Builder(
					IMYMEDIA_UI_MAINTAB.m_TabInstance);
		} else if (IMYMEDIA_UI_LOGIN.myApp != null) {
			builder = new AlertDialog.Builder(IMYMEDIA_UI_LOGIN.myApp);
		} else {
			builder = new AlertDialog.Builder(IMYMEDIA.myApp);
		}
		// 设置标题
		if (IMYMEDIA_UIMANAGER.m_TitleText != null) {
			// subSequence over the full length passes the whole text as a CharSequence.
			builder.setTitle(IMYMEDIA_UIMANAGER.m_TitleText.subSequence(0, IMYMEDIA_UIMANAGER.m_TitleText
					.length()));
		}

		// 设置内容
		if (IMYMEDIA_UIMANAGER.m_Text != null) {
			builder.setMessage(IMYMEDIA_UIMANAGER.m_Text.subSequence(0, IMYMEDIA_UIMANAGER.m_Text.length()));
		}

		// lets the back key cancel the box, which reaches the cancel listener and posts 0.
		builder.setCancelable(true);

		// 设置确定按钮
		if (IMYMEDIA_CONST.MESSAGE_TYPE_OK == IMYMEDIA_UIMANAGER.m_nMsgType) {
			builder.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							IMYMEDIA_UIMANAGER.Uim_MsgPost(
									IMYMEDIA_CONST.SERVICE_EVENT_MSGBOX_RETURN,
									IMYMEDIA_UIMANAGER.m_MessageUserData, 1, null);
						}
					});
		}
		// 设置取消按钮
		else if (IMYMEDIA_CONST.MESSAGE_TYPE_CANCEL == IMYMEDIA_UIMANAGER.m_nMsgType) {
			// the cancel-only box puts its single button in the positive slot, so pressing it
			// posts 1 just as OK does.
			builder.setPositiveButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							IMYMEDIA_UIMANAGER.Uim_MsgPost(
									IMYMEDIA_CONST.SERVICE_EVENT_MSGBOX_RETURN,
									IMYMEDIA_UIMANAGER.m_MessageUserData, 1, null);
						}
					});

		}
		// 设置确定取消
		else if (IMYMEDIA_CONST.MESSAGE_TYPE_OKCANCEL == IMYMEDIA_UIMANAGER.m_nMsgType) {
			builder.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							IMYMEDIA_UIMANAGER.Uim_MsgPost(
									IMYMEDIA_CONST.SERVICE_EVENT_MSGBOX_RETURN,
									IMYMEDIA_UIMANAGER.m_MessageUserData, 1, null);
						}
					});
			// the negative choice sits in the neutral slot and posts 0.
			builder.setNeutralButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							IMYMEDIA_UIMANAGER.Uim_MsgPost(
									IMYMEDIA_CONST.SERVICE_EVENT_MSGBOX_RETURN,
									IMYMEDIA_UIMANAGER.m_MessageUserData, 0, null);
						}
					});

		}
		else if (IMYMEDIA_CONST.MESSAGE_TYPE_RETRYCANCEL == IMYMEDIA_UIMANAGER.m_nMsgType) {
			builder.setPositiveButton(R.string.button_retry,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							IMYMEDIA_UIMANAGER.Uim_MsgPost(
									IMYMEDIA_CONST.SERVICE_EVENT_MSGBOX_RETURN,
									IMYMEDIA_UIMANAGER.m_MessageUserData, 1, null);
						}
					});
			builder.setNeutralButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							IMYMEDIA_UIMANAGER.Uim_MsgPost(
									IMYMEDIA_CONST.SERVICE_EVENT_MSGBOX_RETURN,
									IMYMEDIA_UIMANAGER.m_MessageUserData, 0, null);
						}
					});

		}
		// 设置是否
		else if (IMYMEDIA_CONST.MESSAGE_TYPE_YESNO == IMYMEDIA_UIMANAGER.m_nMsgType) {
			builder.setPositiveButton(R.string.button_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							IMYMEDIA_UIMANAGER.Uim_MsgPost(
									IMYMEDIA_CONST.SERVICE_EVENT_MSGBOX_RETURN,
									IMYMEDIA_UIMANAGER.m_MessageUserData, 1, null);
						}
					});
			builder.setNeutralButton(R.string.button_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							IMYMEDIA_UIMANAGER.Uim_MsgPost(
									IMYMEDIA_CONST.SERVICE_EVENT_MSGBOX_RETURN,
									IMYMEDIA_UIMANAGER.m_MessageUserData, 0, null);
						}
					});

		}
		else if (IMYMEDIA_CONST.MESSAGE_TYPE_AUTO == IMYMEDIA_UIMANAGER.m_nMsgType) {
			// close the dialog automatically after 4 seconds
			TimerTask UtilsTimerTask = new TimerTask() {
				public void run() {
					// runs on the timer thread; if it fires while run() still holds the lock, it
					// waits until m_MessageAutoDialog has been stored.
					IMYMEDIA_UIMANAGER.lock_formsg.lock();
					if (IMYMEDIA_UIMANAGER.m_MessageAutoDialog != null) {
						IMYMEDIA_UIMANAGER.m_MessageAutoDialog.dismiss();
						IMYMEDIA_UIMANAGER.m_MessageAutoDialog = null;
						IMYMEDIA_UIMANAGER.Uim_MsgPost(
								IMYMEDIA_CONST.SERVICE_EVENT_MSGBOX_RETURN,
								IMYMEDIA_UIMANAGER.m_MessageUserData, 1, null);
					}
					IMYMEDIA_UIMANAGER.lock_formsg.unlock();
				}
			};
			// Timer(true) uses a daemon thread, and the task runs once, 4000 ms after scheduling.
			new Timer(true).schedule(UtilsTimerTask, 4000);
			// with no buttons and no cancel, the timer is the only way this box returns a result.
			builder.setCancelable(false);

		}

		builder.create();
		// swallows the search key and leaves all other keys to default handling.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog,
					int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				else
					return false;
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// posts 0 only while m_MessageDialog is still set, then clears it.
				IMYMEDIA_UIMANAGER.lock_formsg.lock();
				if (IMYMEDIA_UIMANAGER.m_MessageDialog != null) {
					IMYMEDIA_UIMANAGER.Uim_MsgPost(
							IMYMEDIA_CONST.SERVICE_EVENT_MSGBOX_RETURN,
							IMYMEDIA_UIMANAGER.m_MessageUserData, 0, null);
				}
				IMYMEDIA_UIMANAGER.m_MessageDialog = null;
				IMYMEDIA_UIMANAGER.lock_formsg.unlock();
			}
		});

		try {

			// the auto box gets its own field, so the timer dismisses only that dialog and never
			// an ordinary box.
			if (IMYMEDIA_CONST.MESSAGE_TYPE_AUTO == IMYMEDIA_UIMANAGER.m_nMsgType) {
				IMYMEDIA_UIMANAGER.m_MessageAutoDialog = builder.show();
			} else
				IMYMEDIA_UIMANAGER.m_MessageDialog = builder.show();

		} catch (Exception ex) {
			// if show() throws, the dialog field keeps its previous value and nothing is posted.
			ex.printStackTrace();
			player_log.save("IMYMEDIA_UIMANAGER", "" + ex.getMessage());
		}

		// releases the lock taken at the top of run().
		if (IMYMEDIA_UIMANAGER.lock_formsg.isLocked())
			IMYMEDIA_UIMANAGER.lock_formsg.unlock();

		return;

	}
}
