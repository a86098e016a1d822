/*
 * Shows the shared indeterminate wait dialog, using the same choice of activity as the message
 * box. The m_bWaitDialog flag keeps a second call from opening another one while the first is up.
 * Cancelling it clears is_search, posts SERVICE_EVENT_WAITING_CANCEL with m_WaitUserData and
 * resets the flag.
 */
package cn.ALLERO;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

class ShowWaitRunnable implements Runnable {
		public void run() {
		// the flag is set before the dialog is built, and only the cancel listener here sets it
		// back to false.
		if (!IMYMEDIA_UIMANAGER.m_bWaitDialog) {
			IMYMEDIA_UIMANAGER.m_bWaitDialog = true;
			if (IMYMEDIA_UI_MAINTAB.m_TabInstance != null) {
				IMYMEDIA_UIMANAGER.m_WaitDialog = new ProgressDialog(IMYMEDIA_UI_MAINTAB.m_TabInstance);
			} else if(IMYMEDIA_UI_LOGIN.myApp!= null){
				IMYMEDIA_UIMANAGER.m_WaitDialog = new ProgressDialog(IMYMEDIA_UI_LOGIN.myApp);
			}
			else{
				IMYMEDIA_UIMANAGER.m_WaitDialog = new ProgressDialog(IMYMEDIA.myApp);
			}
			IMYMEDIA_UIMANAGER.m_WaitDialog.setMessage("数据获取中，请等待...");
			IMYMEDIA_UIMANAGER.m_WaitDialog.setIndeterminate(true);
			IMYMEDIA_UIMANAGER.m_WaitDialog.setCancelable(true);
			// swallows the search key so it does not reach default handling.
			IMYMEDIA_UIMANAGER.m_WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		        	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        		if(keyCode==KeyEvent.KEYCODE_SEARCH)
		        			return true;
		        		else
		        			return false;
		        	}
		    });

			IMYMEDIA_UIMANAGER.m_WaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if(IMYMEDIA_UIMANAGER.is_search)
						IMYMEDIA_UIMANAGER.is_search=false;
					// the cancel event is posted only while m_WaitDialog is still set.
					if(IMYMEDIA_UIMANAGER.m_WaitDialog!=null)
						IMYMEDIA_UIMANAGER.Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_WAITING_CANCEL,IMYMEDIA_UIMANAGER.m_WaitUserData, 0,null);
					IMYMEDIA_UIMANAGER.m_bWaitDialog = false;
				}
			});
	        try{
	        	IMYMEDIA_UIMANAGER.m_WaitDialog.show();
	        }catch(Exception ex){
	            ex.printStackTrace();  
	            player_log.save("IMYMEDIA_UIMANAGER",""+ex.getMessage());
	        }
		}
	}
}
