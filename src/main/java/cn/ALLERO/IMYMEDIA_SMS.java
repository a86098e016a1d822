package cn.ALLERO;

import android.telephony.SmsManager;

public class IMYMEDIA_SMS {
	/**
	 * 发送短信
	 */
	public static void send_sms(String strDestinationList, String msg)
			throws Exception {

		SmsManager smsManager = SmsManager.getDefault();

		smsManager.sendTextMessage(strDestinationList, null, msg, null, null);

	}	
	/**
	 * 发送短信
	 */
	public static void send_self_sms(String strDestinationList, String msg)
			throws Exception {

		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(strDestinationList, null, msg, null,
		 null);

	}	
}
