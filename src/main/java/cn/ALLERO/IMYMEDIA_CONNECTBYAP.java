/*
 * Manages the preferred APN through the telephony content provider: looking up an APN id by its
 * apn value, making an id preferred, and inserting a new APN that becomes preferred. The first
 * SetDefaultAPN call records the previously preferred id, and EndConnect restores it and clears
 * the record, so nothing is restored unless a switch happened first. Failures are logged through
 * player_log and reported as -1 or false.
 */
package cn.ALLERO;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/*APN接入点管理：查找、设置默认、添加，退出时恢复原来的默认接入点*/
public class IMYMEDIA_CONNECTBYAP
{
	private static final Uri APN_URI = Uri.parse("content://telephony/carriers");
	private static final Uri PREFERAPN_URI = Uri.parse("content://telephony/carriers/preferapn");
	private Context m_context;
	/**
	 * -1 means no saved APN. It also stays -1 when the preferapn query returns no row.
	 */
	private int m_nOldApnId = -1;

	public IMYMEDIA_CONNECTBYAP(Context a_context)
	{
		m_context = a_context;
	}

	/*返回该名称接入点的ID，没有则返回-1*/
	public int checkAPN(String a_pchApnName)
	{
		return queryId(APN_URI, "apn=?", new String[]{a_pchApnName});
	}

	public boolean SetDefaultAPN(int a_nApnId)
	{
		ContentResolver w_resolver = m_context.getContentResolver();
		// Only the first call saves the old id. After switching twice, EndConnect restores the APN
		// that was active before the first switch.
		if (m_nOldApnId == -1)
			m_nOldApnId = queryId(PREFERAPN_URI, null, null);
		ContentValues w_values = new ContentValues();
		w_values.put("apn_id", a_nApnId);
		try {
			return w_resolver.update(PREFERAPN_URI, w_values, null, null) > 0;
		} catch (Exception e) {
			player_log.save("IMYMEDIA_CONNECTBYAP", "" + e.getMessage());
			return false;
		}
	}

	public int addApn(String a_pchApnName)
	{
		ContentValues w_values = new ContentValues();
		w_values.put("name", a_pchApnName);
		w_values.put("apn", a_pchApnName);
		w_values.put("type", "default");
		try {
			Uri w_uri = m_context.getContentResolver().insert(APN_URI, w_values);
			// The new row's id is the last path segment of the returned URI, e.g. .../carriers/42
			// gives 42. A non-numeric segment throws and yields -1.
			int w_nApnId = (w_uri == null) ? -1 : Integer.parseInt(w_uri.getLastPathSegment());
			// The result of SetDefaultAPN is ignored, so the id is returned even if the switch
			// fails.
			if (w_nApnId != -1)
				SetDefaultAPN(w_nApnId);
			return w_nApnId;
		} catch (Exception e) {
			player_log.save("IMYMEDIA_CONNECTBYAP", "" + e.getMessage());
			return -1;
		}
	}

	public void EndConnect()
	{
		if (m_nOldApnId != -1)
		{
			SetDefaultAPN(m_nOldApnId);
			// Cleared so that a later SetDefaultAPN records the then-current APN afresh.
			m_nOldApnId = -1;
		}
	}

	private int queryId(Uri a_uri, String a_pchWhere, String[] a_args)
	{
		int w_nApnId = -1;
		try {
			Cursor w_cursor = m_context.getContentResolver().query(a_uri, new String[]{"_id"}, a_pchWhere, a_args, null);
			if (w_cursor != null)
			{
				// Only the first row is used, so when several APNs share a name, the id of the
				// first one returned wins.
				if (w_cursor.moveToFirst())
					w_nApnId = w_cursor.getInt(0);
				w_cursor.close();
			}
		} catch (Exception e) {
			player_log.save("IMYMEDIA_CONNECTBYAP", "" + e.getMessage());
		}
		return w_nApnId;
	}
}
