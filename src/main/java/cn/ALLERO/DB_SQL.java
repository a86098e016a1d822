/*
 * Stores records in one of two private SQLite files, picked by table name: history maps in one and
 * PNG bitmaps keyed by string in the other. Each table has an autoincrement integer _ID, a NAME
 * blob holding the payload and a KEY_ID text key. The constructor creates the table and then
 * closes the handle, so callers must call OpenDb before AddDb, getDb or delAll, and CloseDb
 * afterwards. AddDb and getDb dispatch on the table name to the history or bitmap helpers.
 */
package cn.ALLERO;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DB_SQL {
	/**
	 * History row cap; -1 means no cap. It is static, so HistoryDBSetMaxCount on any instance
	 * changes the cap for every instance.
	 */
	private static int m_nCount = -1;
	
	public static String TABLE_NAME_HIS = "t_his";
	public static String TABLE_NAME_RES = "t_res";
	
	public static int DB_MAP = 0;
	public static int DB_BYTE = 1;
	
	private final String 	HISDATABASE_NAME = "hisdbsql.db";
	private final String 	RESDATABASE_NAME = "resdbsql.db";
	private SQLiteDatabase	m_db;
	private Context 		m_context;
	
	private String 			m_tablename;
	
	/**
	 * The type argument is not read; the table name alone selects the database file and the
	 * behaviour.
	 */
	DB_SQL(Context context, String table_name, int type) {
		m_context = context;
		m_tablename = table_name;
		OpenDb();
		OpenTable(m_tablename);
		CloseDb();
	}
	
	public void OpenDb() {
		// A table name other than the two constants leaves m_db unchanged, which is still null on
		// first use.
		if (m_tablename.equals(TABLE_NAME_HIS)) {
			m_db = m_context.openOrCreateDatabase(HISDATABASE_NAME, Context.MODE_PRIVATE,null);
		}
		else if (m_tablename.equals(TABLE_NAME_RES)) {
			m_db = m_context.openOrCreateDatabase(RESDATABASE_NAME, Context.MODE_PRIVATE,null);
		}
	}
	
	public void CloseDb() {
		m_db.close();
	}
	
	private boolean HistoryDBAppendIntoRecord(HashMap<String,Object> info) {
		boolean bRet = false;
		ByteArrayOutputStream fis = null;
		ObjectOutputStream ois = null;
		Cursor cur = null;
		// The loop runs once; each break jumps to the cleanup below, so any failed step returns
		// false.
		do {
			try {
				cur = loadAll();
				if (cur == null) break;
				XStream xstream = new XStream();
				if (xstream == null) break;
				String hashMapInsertString = xstream.toXML(info);
				if (hashMapInsertString == null) break;
				String key_id = (String)info.get("id");
				String delsql;
				byte[] tbyte2 = null;
				fis = new ByteArrayOutputStream();
				if (fis == null) break;
				ois = new ObjectOutputStream(fis);
				if (ois == null) break;
				// The map is first turned into XML, and that string is then written with Java
				// serialization, so the stored blob is a serialized String. HistoryDBGetRecordList
				// reverses both steps.
				ois.writeObject(hashMapInsertString);
				tbyte2 = fis.toByteArray();
				if(isNameAbsent(key_id)) {
					// Trimming happens only for a new key: with a cap of 3 and 3 rows, 3 <= 3
					// deletes the oldest row, so after the insert 3 rows remain.
					if( m_nCount != -1 && m_nCount <= cur.getCount() ) {
						deltopitem();
					}
				}
				else {
					try {
						// An existing key is deleted first, so the insert below moves it to the
						// newest position instead of duplicating it.
						delsql = "delete from "+m_tablename + " where KEY_ID=?;";
						m_db.execSQL(delsql, new Object[]{String.valueOf(key_id)}); //删除表数据
					}catch (Exception e) {		}
				}
			
				try {
					String sql = "insert into "+m_tablename+" values(?,?,?);";
					// The current time in milliseconds is written into _ID, so history rows sort
					// by insertion time and deltopitem removes the earliest one.
					Object[] args = {System.currentTimeMillis(),tbyte2,key_id};
					m_db.execSQL(sql,args);
					bRet = true;
				} catch (Exception e) {		}
			} catch (Exception e) {	
			}
			break;
		}while(true);
		/////////////////////////////////////////////////////////
		try {
			if(fis != null) {
				fis.close();
			}
		} catch(IOException e) {
			e.printStackTrace();
			fis = null;
		}		
		try {
			if(ois != null) {
				ois.close();
			}
		} catch(IOException e) {
			e.printStackTrace();
			ois = null;
		}
		if (cur != null ) cur.close();
		////////////////////////////////////////////////////////
		return bRet;
	}
	
	private boolean ResDBAppendIntoRecord(String key,Bitmap info) {
		boolean bRet = false;
		ByteArrayOutputStream  fis = null;
		byte[] tbyte2 = null;
		if (info == null) return bRet;
		try {
			try {
				fis = new ByteArrayOutputStream();
				// The bitmap is stored as PNG bytes, which BitmapFactory can decode back in
				// ResDBGetRecord.
				info.compress(Bitmap.CompressFormat.PNG, 100, fis);
				tbyte2 = fis.toByteArray();
			} catch (Exception e) {	
				return true;
			}
			String sql = "insert into "+m_tablename+" values(?,?,?);";
			// A null _ID lets SQLite assign the next autoincrement value. Nothing removes an
			// earlier row with the same key.
			Object[] args = {null,tbyte2,key};
			m_db.execSQL(sql,args);
		} catch (Exception e) {	
		}finally {
			/////////////////////////////////////////////////////////
			try {
				if(fis != null) {
					fis.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
				fis = null;
			}		
			////////////////////////////////////////////////////////
		}
		
		// Any non-null bitmap yields true, whether or not the insert succeeded.
		return true;
	}
	
	public boolean AddDb(String key, Object info) {
		if (m_tablename.equals(TABLE_NAME_HIS)) {
			return HistoryDBAppendIntoRecord((HashMap<String,Object>)info);
		}
		else if (m_tablename.equals(TABLE_NAME_RES)) {
			return ResDBAppendIntoRecord(key,(Bitmap)info);
		}
		return 	false;		
	}
	
	public void HistoryDBSetMaxCount(int nMaxCount) {
		m_nCount = nMaxCount;
	}
	
	private List<HashMap<String,Object>> HistoryDBGetRecordList() {
		List<HashMap<String,Object>> List1 = new ArrayList<HashMap<String,Object>>();
		ByteArrayInputStream	fis = null;
		ObjectInputStream		ois = null;
		// loadAll orders rows by _ID descending, so the list runs from newest to oldest.
		Cursor cur = loadAll();
		if (cur != null) {
			cur.moveToFirst();
			while(!cur.isAfterLast()) {
				fis = new ByteArrayInputStream(cur.getBlob(1));
				ois = null;
				try {
					// If the stream header cannot be read, the row is skipped entirely.
					ois = new ObjectInputStream(fis);
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (ois != null) {
					HashMap<String,Object> ted = null;
					String jstrings = null;
					try {
						jstrings = (String) ois.readObject();
					} catch (OptionalDataException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {						
						e.printStackTrace();
					}
					/////////////////////////////////////////////////////////
					try {
						if(ois != null) {
							ois.close();
						}
					} catch(IOException e) {
						e.printStackTrace();
						ois = null;
					}			
					try {
						if(fis != null) {
							fis.close();
						}
					} catch(IOException e) {
						e.printStackTrace();
						fis = null;
					}
					////////////////////////////////////////////////////////
					if (jstrings != null) {
						XStream xstream = new XStream(new DomDriver());
						ted = 		(HashMap<String,Object>)xstream.fromXML(jstrings);
					}
					// A row whose string could not be read still adds a null entry, keeping one
					// entry per readable row.
					List1.add(ted);
				}
				else {
					/////////////////////////////////////////////////////////
					try {
						if(fis != null) {
							fis.close();
						}
					} catch(IOException e) {
						e.printStackTrace();
						fis = null;
					}	
					////////////////////////////////////////////////////////
				}
				cur.moveToNext();
			}
			cur.close();
			return List1;
		}
		// Null is returned only when the query gave no cursor; an empty table yields an empty
		// list.
		return null;
	}

	private  Bitmap ResDBGetRecord(String key) {
		Bitmap bmp = null;
		Cursor cur = null;
		try {
			String sql = "select * from " + m_tablename + "  where KEY_ID=?;";
			cur = m_db.rawQuery(sql, new String[]{String.valueOf(key)});
			if (cur == null) return null;
			// With several rows for one key, only the first row in the cursor is decoded.
			if(cur.getCount() ==0 )  return null;		  
			cur.moveToFirst();
			byte[] in = cur.getBlob(1);
			if (in != null) {
				bmp = BitmapFactory.decodeByteArray(in, 0, in.length);
			}
		} catch(Exception e) {		
			return null;
		}finally{
			if (cur != null) cur.close();
		}
		return bmp;
	}
	
	private Cursor loadAll() {
		// Column index 1 of this cursor is NAME, which both readers use through getBlob(1).
		Cursor cur = m_db.query(m_tablename,new String[] {"_ID","NAME"}, null, null, null, null, "_ID desc");
		return cur;
	}
	
	private boolean deltopitem() {
		boolean bRet = false;
		try {
			// The subquery picks the smallest _ID, which is the oldest history row because _ID
			// holds the insert time.
			String sql = "delete from "+ m_tablename+"  where _ID=(select _Id from "+m_tablename+" order by _Id asc limit 0,1)";
			m_db.execSQL(sql); //删除表数据
			bRet = true;
		}  catch(Exception e) {}
		return bRet;
	}
	
	/**
	 * Returns true when no record with the given key exists.
	 */
	private boolean isNameAbsent(String key_id) {
		boolean bisName = false;
		Cursor cursor = null;
		try {
			String sql = "select * from " + m_tablename + "  where KEY_ID=?;";
			cursor = m_db.rawQuery(sql, new String[]{String.valueOf(key_id)});
			if(cursor != null) {
				if(cursor.getCount() ==0 )  { //没有此记录
					bisName = true;
				}				
				else{ //有此记录
					bisName = false;
				}
				cursor.close();
			}
			else {
				// A null cursor or an exception counts as the key being present, which sends the
				// history append down its delete-then-insert path.
				bisName = false;
			}
		} catch(Exception e) {
			if (cursor != null) cursor.close();
			bisName = false;
		}
		return bisName;
	}
	
	public void delAll() {
		// Dropping and recreating the table empties it and also restarts its autoincrement
		// sequence.
		String sql = "DROP TABLE IF EXISTS "+m_tablename;
		m_db.execSQL(sql);
		OpenTable(m_tablename);
	}

	public void OpenTable(String tablename) {
		try {
			// The table name is stored as well, so later calls to OpenDb, AddDb and getDb follow
			// this name. SQL errors are ignored.
			m_tablename = tablename;
			String sql;
			sql = "CREATE TABLE IF NOT EXISTS "+m_tablename+"  (_ID INTEGER PRIMARY KEY autoincrement,NAME BLOB,KEY_ID VARCHAR);";
			m_db.execSQL(sql);
		}  catch (Exception e) {}
	}
		
	public Object getDb(String key) {
		if (m_tablename.equals(TABLE_NAME_HIS)) {
			return HistoryDBGetRecordList();
		}
		else if (m_tablename.equals(TABLE_NAME_RES)) {
			return ResDBGetRecord(key);
		}
		// An unknown table name returns Boolean false rather than a list or bitmap, so callers
		// must check the type before casting.
		return 	false;
	}
}
