/*
 * An ActivityGroup that reads a tab layout from the "MapData" intent extra and builds a TabHost
 * with one tab per configured entry, plus a disabled empty tab at each end. Every tab shares one
 * ListView backed by IMYMEDIA_LIST_ADAPTER. Changing tabs clears the adapter, sets m_bChooseTab
 * and requests that tab's content URL; results come back through addlist, which updates the
 * adapter on the main thread. A type-1 player-button click overlays a detail-page child activity
 * and sets channel_mode to 1, and the back key reverses this through do_go_back. Static fields let
 * static methods and other classes reach the current instance and mode.
 */
package cn.ALLERO;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMYMEDIA_UI_CHANNEL extends ActivityGroup implements player_button_click {
	// 0 = channel list shown, 1 = detail page shown
	static int channel_mode = 0;
	/**
	 * First holds the whole intent map, then is replaced by the IndexResp entry whose NodeKey is
	 * "TAB".
	 */
	public static HashMap<String, Object> m_TabDataMap = null;
	/**
	 * Latest map passed to addlist; the posted runnable reads this field when it runs, so a second
	 * call made before then replaces what the first runnable sees.
	 */
	public static HashMap<String, Object> m_NewDataMap = null;
	private TabHost m_tabHost;
	private TabWidget m_widget;
	/**
	 * One content URL per real tab, indexed from 0; tab id i uses index i-1 because of the leading
	 * padding tab.
	 */
	String[] m_ListContUrl = null;
	private IMYMEDIA_LIST_ADAPTER m_adapter;
	public static IMYMEDIA_UI_CHANNEL m_uibanner;
	/**
	 * Set whenever a tab's content is requested; addlist notifies the adapter only while it is
	 * set, then clears it.
	 */
	private boolean m_bChooseTab = false;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_banner);
		Intent intent = getIntent();  
		Bundle bundle = intent.getExtras();  
		m_TabDataMap = (HashMap<String, Object>) bundle.get("MapData");  		
		List<Map<String, Object>>ContentList; 
		ContentList = (List<Map<String, Object>>) m_TabDataMap.get("IndexResp");							
		// matches() is a full regex match, so NodeKey must be exactly "TAB"; if several entries
		// match, the last one wins.
		for(int i=0;i<ContentList.size();i++) {  
			HashMap<String,Object> map= (HashMap<String, Object>) ContentList.get(i);  
			String name = (String) map.get("NodeKey");	
			if (name.matches("TAB")){
				m_TabDataMap = map;
			}
		}	
		ContentList = (List<Map<String, Object>>) m_TabDataMap.get("TAB");					
		int size = ContentList.size();
		String[] m_strTabName = new String[size];
		m_ListContUrl = new String[size];
		// Each tab's Column children supply its Name and ContentUrl; a missing child leaves that
		// slot null.
		for(int i=0;i<size;i++) {  
			HashMap<String,Object> map= (HashMap<String, Object>) ContentList.get(i);  
			List<Map<String, Object>> ContentListchild = (List<Map<String, Object>>) map.get("Column");
			for(int n=0;n<ContentListchild.size();n++) {  
				HashMap<String,Object> map1= (HashMap<String, Object>) ContentListchild.get(n);  
				String nodename = (String) map1.get("NodeKey");	
				if (nodename.matches("Name")){
					m_strTabName[i] = (String) map1.get("Name");
				}else if (nodename.matches("ContentUrl")){
					m_ListContUrl[i] = (String) map1.get("ContentUrl");
				}
			}
		}
		channel_mode = 0;
		m_uibanner = this;
		m_tabHost = (TabHost) findViewById(R.id.TabHost);
		m_widget = (TabWidget) findViewById(android.R.id.tabs);
		m_tabHost.setup();
		int ncur = 0;
		// first and last tabs are empty, disabled padding tabs
		for (int i=0;i< size+2;i++){
			if (i == 0 || i == size+1){
				m_tabHost.addTab(m_tabHost.newTabSpec(i+"")
						.setContent(R.id.banner_list)
						.setIndicator("",null));
			}else{
				m_tabHost.addTab(m_tabHost.newTabSpec(i+"")
						.setContent(R.id.banner_list)
						.setIndicator(m_strTabName[ncur],null));
				ncur++;
			}
			// Every tab gets the focused drawable's intrinsic height, so focused and unfocused
			// tabs stay the same size.
			m_widget.getChildAt(i).getLayoutParams().height = getResources().getDrawable(R.drawable.banner_focus).getIntrinsicHeight();
			// Tab 1 is the first real tab, styled as focused to match setCurrentTab(1) below.
			if (1==i){
				settabView(this, m_widget.getChildAt(i),true);
			}else{
				settabView(this, m_widget.getChildAt(i),false);
			}
		}
		m_tabHost.setCurrentTab(1);
		m_adapter= new IMYMEDIA_LIST_ADAPTER(this, null);
		ListView view = (ListView) findViewById(R.id.banner_list);
		view.setAdapter(m_adapter);	
		if(Build.VERSION.SDK_INT < 8){
			// setStripEnabled is unavailable here, so replace the strip drawables via reflection
			try{
				Field mBottomLeftStrip = m_widget.getClass().getDeclaredField("mBottomLeftStrip");
				Field mBottomRightStrip = m_widget.getClass().getDeclaredField("mBottomRightStrip");
				if (!mBottomLeftStrip.isAccessible()) {  
					mBottomLeftStrip.setAccessible(true);  
				}  
				if (!mBottomRightStrip.isAccessible()) {  
					mBottomRightStrip.setAccessible(true);  
				}  
				mBottomLeftStrip.set(m_widget, this.getResources().getDrawable(R.drawable.banner_no));  
				mBottomRightStrip.set(m_widget, this.getResources().getDrawable(R.drawable.banner_no));
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		else{
			// API 8 and later have setStripEnabled, so no reflection is needed.
			try{ 
				m_widget = (TabWidget) findViewById(android.R.id.tabs); 
				m_widget.setStripEnabled(false);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// With size 3 the tabs are 0..4; tabs 0 and 4 are the padding tabs and are made
		// unselectable here.
		m_widget.getChildAt(0).setEnabled(false);
		m_widget.getChildAt(0).setFocusable(false);
		
		m_widget.getChildAt(size+1).setEnabled(false);
		m_widget.getChildAt(size+1).setFocusable(false);
		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				// Restyles every tab so that only the current one looks focused.
				for (int i=0;i < m_widget.getChildCount();i++){
					View tab = m_widget.getChildAt(i);
					if (m_tabHost.getCurrentTab()==i){
						settabView(m_uibanner, tab,true);
					}
					else
						settabView(m_uibanner, tab,false);
				}	
				m_adapter.clear();
				m_bChooseTab = true;
				IMYMEDIA_UIMANAGER.Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_UPDATE_AD, 0, 0, null);
				IMYMEDIA_UIMANAGER.Uim_Register_Resume(m_uibanner);
				if (IMYMEDIA_UIMANAGER.m_SDCard){
					// tabId is the index string given to newTabSpec, so tab "2" loads
					// m_ListContUrl[1]; the request is made only when m_SDCard is true.
					IMYMEDIA_UIMANAGER.Uim_OpenUrl(m_ListContUrl[Integer.parseInt(tabId)-1],null);
				}
			}

			});
		// The listener was installed after setCurrentTab(1), so the first real tab's content is
		// requested directly here.
		m_bChooseTab = true;
		IMYMEDIA_UIMANAGER.Uim_OpenUrl(m_ListContUrl[0],null);
	}
    @Override
    protected void onRestart() {
    	super.onRestart();
    	IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);
		// Points m_ui_detail_page back at the reused detail activity; the bottom ad is shown only
		// in list mode.
		if (IMYMEDIA_UI_DETAIL_PAGE.m_channel!=null) IMYMEDIA_UI_DETAIL_PAGE.m_ui_detail_page = (IMYMEDIA_UI_DETAIL_PAGE)IMYMEDIA_UI_DETAIL_PAGE.m_channel;
		if (channel_mode == 0)IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
    }  
	protected void onPostResume() {
		super.onPostResume();
		IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);
		if (IMYMEDIA_UI_DETAIL_PAGE.m_channel!=null) IMYMEDIA_UI_DETAIL_PAGE.m_ui_detail_page = (IMYMEDIA_UI_DETAIL_PAGE)IMYMEDIA_UI_DETAIL_PAGE.m_channel;
		if (channel_mode == 0)IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
	}

	/**
	 * Null input is ignored; the adapter is changed through a main-looper Handler because Android
	 * views must only be touched on the UI thread.
	 */
	public void addlist(HashMap<String, Object> NewDataMap){	
		if (NewDataMap==null){
			return;
		}
		m_NewDataMap = NewDataMap;
		Handler handle = new Handler(getMainLooper());
		handle.post(new Runnable() {
			@Override
			public void run() {
				List<Map<String, Object>> ListSrcNew;
				int isize;
				// RootKey names the key that holds the item list in the same map.
				String RootKey=(String) m_NewDataMap.get("RootKey");
				ListSrcNew = (List<Map<String, Object>>) m_NewDataMap.get(RootKey);
				isize = ListSrcNew.size();
				// Scans from the end for an RPage entry whose url1 is empty; if one is found the
				// adapter is cleared before adding, so the new list replaces the old one rather
				// than extending it.
				for (int i = isize - 1; i >= 0; i--) {
					if (((String) ListSrcNew.get(i).get("NodeKey"))
							.equals("RPage")) {
						if (((String) ListSrcNew.get(i).get(
								"url1")).equals("")){	
								m_adapter.clear();
								break;
						}
					}
				} 
				m_adapter.addSrc(ListSrcNew);
				// The adapter is notified only for the first result after a tab choice.
				if (m_bChooseTab){
					m_adapter.notifyDataSetChanged(); 
					m_bChooseTab = false;
				}
			}
		});
	}	
	/**
	 * true hides the list and tab host so the detail overlay shows; false restores them.
	 * m_uibanner must already be set by onCreate.
	 */
	static void switch_page(boolean show){
		ListView view = (ListView) m_uibanner.findViewById(R.id.banner_list);
		View tab = m_uibanner.findViewById(R.id.TabHost);
		if (show){
			view.setVisibility(View.INVISIBLE);
			tab.setVisibility(View.INVISIBLE);
		}
		else{
			view.setVisibility(View.VISIBLE);
			tab.setVisibility(View.VISIBLE);
		}
	}
	private void settabView (Context context, View tab, boolean click){
		TextView textview = (TextView)tab.findViewById(android.R.id.title);
		if (click){
			textview.setTextColor(context.getResources().getColorStateList(R.color.view_banner_text_color_f));
			tab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.banner_focus));
		}
		else{
			textview.setTextColor(context.getResources().getColorStateList(R.color.view_banner_text_color_uf));
			tab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.banner_unfocus));
		}	
	}
	
	@Override
	public void OnClickPlayerButton(int type,int position) {
		// Negative type or position is ignored.
		if (type<0 ||position < 0)
			return;
		Map<String, Object> value = m_adapter
				.getItem(position);
		// Type 1 finds the InfoUrl entry in the item's child list, which is stored under the
		// item's own NodeKey.
		if (type == 1){
			LocalActivityManager lm = this.getLocalActivityManager();
			String url = null;
			String strNodeKey = (String) value.get("NodeKey");
			List<Map<String, Object>> myList;
			myList = (List<Map<String, Object>>) value.get(strNodeKey);
			for (int m = 0; m < myList.size(); m++) {
				Map<String, Object> itemList = myList.get(m);
				String strUrl = (String) itemList.get("NodeKey");
				if (null != strUrl&&strUrl.equals("InfoUrl")) {
					url = (String) itemList.get(strUrl);
					break;
				} 
			}
			// On first use the detail activity is started under the id "channel_dpage" and its
			// decor view is added full-size over this layout; later clicks reuse it through free()
			// and make it visible again.
			if (IMYMEDIA_UI_DETAIL_PAGE.m_channel==null){
				Intent intent = new Intent();
				intent.setClass(this, IMYMEDIA_UI_DETAIL_PAGE.class);
				String parent = "channel_dpage";
				intent.putExtra("parent", parent);
				Window childwin = lm.startActivity("channel_dpage", intent);
				View topview = childwin.getDecorView();
				this.addContentView(topview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			else{
				((IMYMEDIA_UI_DETAIL_PAGE)IMYMEDIA_UI_DETAIL_PAGE.m_channel).free(IMYMEDIA_UI_DETAIL_PAGE.m_channel);
				IMYMEDIA_UI_DETAIL_PAGE.m_channel.getWindow().getDecorView().setVisibility(View.VISIBLE);
			}
			IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);
			// Only when m_SDCard is true does the page switch and channel_mode become 1; otherwise
			// the overlay is shown but the mode stays 0.
			if (IMYMEDIA_UIMANAGER.m_SDCard){
				IMYMEDIA_UIMANAGER.Uim_OpenUrl(url,null);
				IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(false);
				switch_page(true);
				channel_mode = 1;
			}
		}
		else if(type == 0){
			IMYMEDIA_UIMANAGER.Uim_PlayLooktyList((HashMap<String, Object>) value);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is always consumed and asks to exit only when do_go_back reports list mode; SEARCH
		// is swallowed, and other keys return false.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(do_go_back())
				IMYMEDIA_UIMANAGER.Uim_Ask_Exit (this);
			handled = true;
			break;
		case KeyEvent.KEYCODE_SEARCH:	
			handled = true;
			break;
		}
		return handled;
	}      
	/**
	 * In detail mode this hides the overlay, restores the list and returns false. If m_channel is
	 * null, the mode stays 1 and it still returns false; any other mode returns true.
	 */
	public static boolean do_go_back(){
		if (channel_mode == 1){
			if (IMYMEDIA_UI_DETAIL_PAGE.m_channel!=null){
				channel_mode = 0;
				IMYMEDIA_UI_DETAIL_PAGE.m_channel.getWindow().getDecorView().setVisibility(View.INVISIBLE);
				IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
				switch_page(false);
			}
			return false;
		}
		else if (channel_mode == 0){
			return true;
		}
		return true;
	}
}
