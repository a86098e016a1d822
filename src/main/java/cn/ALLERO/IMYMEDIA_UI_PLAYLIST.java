/*
 * Lists history records read from the DB_SQL history table through IMYMEDIA_LIST_ADAPTER and
 * offers a clear-all button behind a confirmation dialog. Row buttons arrive through
 * OnClickPlayerButton: index 0 plays the record, and index 1 finds its info URL, shows an embedded
 * detail page over the list and opens that URL. playlist_mode is 1 while the detail page is
 * showing, and do_go_back uses it to hide that page and reload the history. The static adapter,
 * database helper and instance fields are set in onCreate and read by the static methods, so
 * onCreate must run first.
 */
package cn.ALLERO;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMYMEDIA_UI_PLAYLIST extends ActivityGroup implements player_button_click{
	/**
	 * 0 while the history list is showing, 1 while the detail page covers it; it decides whether
	 * the bottom ad is shown and what back does.
	 */
	static int playlist_mode = 0;
	private ImageView list_head;
	private static ImageButton m_clear;
	private static IMYMEDIA_LIST_ADAPTER m_adapter;
	private static IMYMEDIA_UI_PLAYLIST m_playlist = null;
	/**
	 * Database helper bound to the history table; opened and closed around each read or delete.
	 */
	private static DB_SQL m_db = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_playlist);
		list_head = (ImageView)findViewById(R.id.play_list_sec_header);
		list_head.setImageDrawable(getResources().getDrawable(R.drawable.sec_header));
		m_clear = (ImageButton)findViewById(R.id.play_list_clear_btn);
		m_clear.setBackgroundDrawable(getResources().getDrawable(R.drawable.history_clear));
		m_clear.setOnClickListener( 
        		new View.OnClickListener() {
        			public void onClick(View v) {
        				// Opens the clear dialog only when the list has rows.
        				if(m_adapter.getCount() > 0) showInfo();
        			} 
        		}
        ); 
		m_clear.setOnTouchListener( 
        		new View.OnTouchListener() {
        			public boolean onTouch(View v,MotionEvent event) {
        				// Shows the pressed image only when there are rows and restores the normal
        				// image on up or cancel. It returns false so the click listener still
        				// fires.
        				if(event.getAction() == MotionEvent.ACTION_DOWN){
        					if(m_adapter.getCount() > 0){
        						v.setBackgroundDrawable( getResources().getDrawable(R.drawable.history_clear_click));
        					}
        				}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
        					v.setBackgroundDrawable( getResources().getDrawable(R.drawable.history_clear));
        				}
        				return false;
        			} 
        		}
        );
		playlist_mode = 0;
    	m_playlist = this;
    	m_db = new DB_SQL(getApplicationContext(), DB_SQL.TABLE_NAME_HIS, DB_SQL.DB_MAP);
    	List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    	m_adapter = new IMYMEDIA_LIST_ADAPTER(this, mData);
    	ListView mList = (ListView)findViewById(R.id.play_list);
    	mList.setAdapter(m_adapter);
    	// The adapter starts empty; rereaddb posts the first load to the main thread.
    	rereaddb();
	}
	
	@Override
    protected void onPostResume(){
		super.onPostResume();
		IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);
		// When the detail child exists, points the shared IMYMEDIA_UI_DETAIL_PAGE.m_ui_detail_page
		// at it again each time this group resumes.
		if(IMYMEDIA_UI_DETAIL_PAGE.m_playlist != null) IMYMEDIA_UI_DETAIL_PAGE.m_ui_detail_page = (IMYMEDIA_UI_DETAIL_PAGE)(IMYMEDIA_UI_DETAIL_PAGE.m_playlist);
		if(playlist_mode == 0) IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
	}
	
	@Override
    protected void onStart(){
		super.onStart();
		IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);
		if(IMYMEDIA_UI_DETAIL_PAGE.m_playlist != null) IMYMEDIA_UI_DETAIL_PAGE.m_ui_detail_page = (IMYMEDIA_UI_DETAIL_PAGE)(IMYMEDIA_UI_DETAIL_PAGE.m_playlist);
		if(playlist_mode == 0) IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
		
	}
	
	/**
	 * true hides the list and the clear button so the detail page shows; false shows them again.
	 */
	static void switch_page(boolean isMainPage){
		View list = m_playlist.findViewById(R.id.play_list);
		if(isMainPage){
			list.setVisibility(View.INVISIBLE);
			m_clear.setVisibility(View.INVISIBLE);
		}
		else{
			list.setVisibility(View.VISIBLE);
			m_clear.setVisibility(View.VISIBLE);
		}
	}
	
	public void OnClickPlayerButton(int index,int position){
		// A negative button index or row position is ignored.
		if(index < 0 || position < 0 ) return;
		Map<String, Object> playListItem = m_adapter.getItem(position);
		if(index == 1){
		    String url = null; 
			LocalActivityManager lm = getLocalActivityManager();
			// The record's "NodeKey" value names another key in the record whose value is a list
			// of maps. The URL comes from the first map whose own "NodeKey" is "InfoUrl", read
			// under the key "InfoUrl". If no map matches, url stays null.
			final String strNodeKey =(String) playListItem.get("NodeKey");
			final List<Map<String, Object>> nodeKeyList =(List<Map<String, Object>>) playListItem.get(strNodeKey);
			for(int i=0;i < nodeKeyList.size();i++){
				final Map<String, Object> itemList = nodeKeyList.get(i);
				final String strUrl = (String) itemList.get("NodeKey");
				if(strUrl != null && strUrl.equals("InfoUrl")){
					url = (String) itemList.get(strUrl);
					break;
				}
				
			}
			View w = null;
			// The first call starts the detail page as "playlist_dpage" and adds its decor view;
			// later calls free the existing page and make it visible again.
			if(IMYMEDIA_UI_DETAIL_PAGE.m_playlist == null){
				Intent intent = new Intent();
				intent.setClass(this, IMYMEDIA_UI_DETAIL_PAGE.class);
				intent.putExtra("parent", "playlist_dpage");
				w = lm.startActivity("playlist_dpage", intent).getDecorView();
				addContentView(w,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			}else{
				((IMYMEDIA_UI_DETAIL_PAGE)IMYMEDIA_UI_DETAIL_PAGE.m_playlist).free(IMYMEDIA_UI_DETAIL_PAGE.m_playlist);
				w = IMYMEDIA_UI_DETAIL_PAGE.m_playlist.getWindow().getDecorView();
				w.setVisibility(View.VISIBLE);
			}
			
			IMYMEDIA_UIMANAGER.Uim_Register_Resume(IMYMEDIA_UI_PLAYLIST.this);
			// The URL is opened, the ad hidden and the list swapped out only when m_SDCard is
			// true; otherwise playlist_mode stays 0.
			if(IMYMEDIA_UIMANAGER.m_SDCard){
				IMYMEDIA_UIMANAGER.Uim_OpenUrl(url,null);
				IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(false);
				switch_page(true);
				playlist_mode = 1;
			}
		}else if(index == 0){
			IMYMEDIA_UIMANAGER.Uim_PlayLooktyList((HashMap<String, Object>) playListItem);
			return;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
		   boolean isBack = false;
		   if(keyCode == KeyEvent.KEYCODE_BACK)
		   {           		   
			   if(do_go_back()){
				   IMYMEDIA_UIMANAGER.Uim_Ask_Exit(IMYMEDIA_UI_PLAYLIST.this);
			   }
		   	   isBack = true;
		   }else if(keyCode == KeyEvent.KEYCODE_SEARCH)
		   {
		       isBack = true ;
		   } 
		   return isBack; 
	}
	
	/**
	 * Returns true only in mode 0, which lets onKeyDown ask to exit. In mode 1, when the detail
	 * page exists, it hides the page, reloads history from the database, shows the ad and the list
	 * again, and returns false.
	 */
	public static boolean do_go_back(){
		boolean isBack = true;
		   if(playlist_mode == 1)
		   {           		   
			   if(IMYMEDIA_UI_DETAIL_PAGE.m_playlist != null){
				   playlist_mode = 0;
				   View w = IMYMEDIA_UI_DETAIL_PAGE.m_playlist.getWindow().getDecorView();
					w.setVisibility(View.INVISIBLE);
				   rereaddb();
				   IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
				   switch_page(false);
			   }
		   	   isBack = false;
		   }else if(playlist_mode == 0)
		   {
		       isBack = true;
		   }
		   return isBack;
	}
	
	/**
	 * Posts the reload to the main looper, so it runs after the current callback. It opens the
	 * database, reads the history table, closes the database, then replaces all adapter rows.
	 */
	private static void rereaddb(){
		Handler handle = new Handler(m_playlist.getMainLooper());
		handle.post(new Runnable(){
				public void run() {
					m_db.OpenDb();
					m_db.OpenTable(DB_SQL.TABLE_NAME_HIS);
					List<Map<String, Object>> dbRecord = (List<Map<String, Object>>) m_db.getDb(DB_SQL.TABLE_NAME_HIS);
					m_db.CloseDb();
					m_adapter.clear();
					m_adapter.addSrc(dbRecord);
					m_adapter.notifyDataSetChanged();
				}
			}
		);
	}
	
	/**
	 * A new intent reloads the history.
	 */
	protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);   
        rereaddb();
    }
	
	/**
	 * Asks before clearing, and only when m_SDCard is true. OK posts a job that deletes every
	 * history row and refills the adapter from getDb(null); cancel does nothing. Inside the dialog
	 * the search key is consumed.
	 */
	public void showInfo() {
		IMYMEDIA_UIMANAGER.Uim_Register_Resume(IMYMEDIA_UI_PLAYLIST.this);
		if(IMYMEDIA_UIMANAGER.m_SDCard){
			AlertDialog.Builder builder = new AlertDialog.Builder(m_playlist);
			builder.setTitle("提示");
			builder.setMessage("您确定要清空数据吗？\n将无法恢复！");
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
		    {
		      public void onClick(DialogInterface arg0, int arg1)
		      {
		    	  if(m_db != null){
					Handler handle = new Handler(m_playlist.getMainLooper());
					handle.post(new Runnable(){
							public void run() {
								m_db.OpenDb();
								m_db.OpenTable(DB_SQL.TABLE_NAME_HIS);
								m_db.delAll();
								List<Map<String, Object>> dbRecord = (List<Map<String, Object>>) m_db.getDb(null);
								m_db.CloseDb();
								m_adapter.clear();
								m_adapter.addSrc(dbRecord);
								m_adapter.notifyDataSetChanged();
							}
					    }
					);
		    	  }
		      }
		    });
			builder.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener()
		    {
		      public void onClick(DialogInterface arg0, int arg1)
		      {
		    	 
		      }
		    });
			builder.setCancelable(true);
			builder.create();
			builder.setOnKeyListener(
					new DialogInterface.OnKeyListener() {
								
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									boolean isBack = false;
									if(keyCode == KeyEvent.KEYCODE_SEARCH)
									{
										isBack = true ;
									} 
									
									return isBack; 
								}
					    }
			);
			builder.show();
		}
	  }
}
