package cn.ALLERO;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the search list and an embedded detail page. Static fields let the static helpers reach
 * the last created instance, so onCreate must have run before free(), do_go_back() or
 * close_SoftInput() are used.
 */
public class IMYMEDIA_SEARCH extends ActivityGroup implements player_button_click{
	public static HashMap<String, Object> m_NewDataMap;	
	public static IMYMEDIA_SEARCH search = null;	
	private List<Map<String, Object>> mData;
	private static IMYMEDIA_LIST_ADAPTER m_adapter;
	private static EditText  srarch_et;
	private static InputMethodManager srarch_im;
	private static ListView  srarch_list;
	/**
	 * 0 means the result list is showing; 1 means the detail page covers it.
	 */
	static int search_mode=0;
	private boolean m_search ;
    private static boolean m_soft;
    private static Toast toast ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
    	setContentView(R.layout.view_search);	
    	
    	Intent intent = getIntent();
		Bundle bundle = intent.getExtras();	
		
		search = this;
		mData = new ArrayList<Map<String, Object>>();
		srarch_im =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The adapter copies entries from mData, so reassigning mData later does not change what
		// the adapter holds.
		m_adapter = 
				new IMYMEDIA_LIST_ADAPTER(this, mData);		
	  	srarch_list = (ListView)findViewById(R.id.more_search_list);	 	    
	  	srarch_et = (EditText) findViewById(R.id.search_text);
	   
		paintView(bundle);	
		}	
	
	@Override
	protected void onNewIntent(Intent intent){
    	setIntent(intent);
    	
    	Bundle bundle = intent.getExtras();
    	if (bundle != null )
    	{
    		paintView(bundle);	
    	}
    	
    	IMYMEDIA_UIMANAGER.is_search =false;
    	m_search = false;
    	m_soft =true;
    	}

	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bStatus = false;
		if (keyCode == KeyEvent.KEYCODE_SEARCH) 
		{
			bStatus = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			bStatus = true;
			if(do_go_back())
			{
				IMYMEDIA_UI_MORE.do_go_back();
			}
		}
		return bStatus;	
	}

	@Override
	  protected void onPostResume() {
	    super.onPostResume();
	    IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);	
	    
	    if (IMYMEDIA_UI_DETAIL_PAGE.m_search != null)
	    IMYMEDIA_UI_DETAIL_PAGE.m_ui_detail_page =(IMYMEDIA_UI_DETAIL_PAGE)IMYMEDIA_UI_DETAIL_PAGE.m_search; 
	    
	    // The bottom ad shows only while the list is visible. Opening the detail page hides it.
	    if (search_mode ==0){
	    IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
	    }
	    Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		if (bundle != null )
    	{
    		paintView(bundle);	
    	}
		
		IMYMEDIA_UIMANAGER.is_search =false;
    	m_search = false;
    	m_soft =true;
	  }	
	
	@Override
    protected void onRestart() {
	   super.onRestart();
	   IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);	
	   if(IMYMEDIA_UI_DETAIL_PAGE.m_search!=null)
	   IMYMEDIA_UI_DETAIL_PAGE.m_ui_detail_page =(IMYMEDIA_UI_DETAIL_PAGE)IMYMEDIA_UI_DETAIL_PAGE.m_search;  	   
	     
	   if (search_mode ==0){
		    IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
		    }
	   Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		if (bundle != null )
   	{
   		paintView(bundle);	
   	}
		
		IMYMEDIA_UIMANAGER.is_search =false;
   	m_search = false;
   	m_soft =true;
	}	 
	
	@Override
	protected void onPause() {
		super.onPause();
		canceltoast();
		IMYMEDIA_UIMANAGER.is_search =false;
    	m_search = false;
    	m_soft =false;
    	close_SoftInput();
	}	
	
	public static void close_SoftInput()
	{
		srarch_im.hideSoftInputFromWindow(srarch_et.getWindowToken(), 0); //隐藏键盘
	}
	
	public static void free()
	{
		m_soft =true;
		srarch_et.setText("");
		m_adapter.clear();
		}
	
	
	private void paintView(Bundle bundle)
	{
    	m_soft =true;
    	// The adapter is attached only once results exist for a search this page started. Every
    	// listener below is set again on each call, replacing the previous one.
    	if ((mData.size() > 0) && m_search) {
			m_search = false;
			srarch_list.setAdapter(m_adapter);
		}
		ImageView head_line = (ImageView) findViewById(R.id.search_sec_header);
		head_line.setImageDrawable(this.getResources().getDrawable(R.drawable.sec_header));
		
		ImageButton back_btn = (ImageButton) findViewById(R.id.search_back_btn);
		back_btn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.back_btn));
		
		ImageButton banner_btn = (ImageButton) findViewById(R.id.banner_btn);
		banner_btn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.seerch_banner_btn_normal));		
		
		srarch_et.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				if(m_soft){
			    	srarch_im.showSoftInput(srarch_et, 0);
				}	
				else{
					close_SoftInput();
		    	} 	
			}
			});
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				if(do_go_back())
				{
					IMYMEDIA_UI_MORE.do_go_back();
				}
			}
			});
		
			
		banner_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close_SoftInput();
				// A new search is sent unless one is pending both globally and here. Empty or
				// blank text sends nothing.
				if (!IMYMEDIA_UIMANAGER.is_search || !m_search) {	
					String strSearch = srarch_et.getText().toString().trim();
					if (strSearch.length() > 0) {
						IMYMEDIA_UIMANAGER.is_search = true;
						m_search = true;
						m_soft =false;	
						IMYMEDIA_UIMANAGER.Uim_MsgPost(
						IMYMEDIA_CONST.SERVICE_EVENT_SEARCH,	
						0,0,
						strSearch); 
					}
				}
				
			}
			});
		
		back_btn.setOnTouchListener(new View.OnTouchListener() {
			
		    @Override  
		        public boolean onTouch(View v, MotionEvent event) { 
		        if(event.getAction() == MotionEvent.ACTION_DOWN) {
		        	v.setBackgroundDrawable(IMYMEDIA_SEARCH.this.getResources().getDrawable(R.drawable.back_btn_click));                   
		        } else if((event.getAction()==MotionEvent.ACTION_UP)||(event.getAction()==MotionEvent.ACTION_CANCEL)) {
		        	v.setBackgroundDrawable(IMYMEDIA_SEARCH.this.getResources().getDrawable(R.drawable.back_btn));
		          }
		          return false;  
		        }
		    });
		
		banner_btn.setOnTouchListener(new View.OnTouchListener() {
			
		    @Override  
		        public boolean onTouch(View v, MotionEvent event) { 
		        if(event.getAction() == MotionEvent.ACTION_DOWN) {
		        	v.setBackgroundDrawable(IMYMEDIA_SEARCH.this.getResources().getDrawable(R.drawable.seerch_banner_btn_click));                   
		        } else if((event.getAction()==MotionEvent.ACTION_UP)||(event.getAction()==MotionEvent.ACTION_CANCEL)) {
		        	v.setBackgroundDrawable(IMYMEDIA_SEARCH.this.getResources().getDrawable(R.drawable.seerch_banner_btn_normal));
		          }
		          return false;  
		        }
		    });
		
	}	
	
	static void switch_page(boolean page)
	{		
		View view_search = search.
	    findViewById(R.id.view_search);
		if(page){				
				view_search.setVisibility(View.INVISIBLE);
	    	}
		else{
				view_search.setVisibility(View.VISIBLE);
				}
		
		}
	
	/**
	 * Work is posted to the main looper because it touches the adapter and views. The map goes
	 * through a static field that the Runnable reads when it runs, so a second call before then
	 * replaces the first map.
	 */
	public void addlist(HashMap<String, Object> NewDataMap)
	{
		if(NewDataMap == null)
		{}
		else{
			try{
				m_NewDataMap =NewDataMap;  
				Handler handle = new Handler(this.getMainLooper());
	            handle.post(new Runnable() {
	                public void run() {	
	      				String RootKey = (String) m_NewDataMap.get("RootKey");
	    				if (m_search) {
	    					m_soft =true;
	    					mData.clear();
	    					}
	    				// The results sit under the key named by "RootKey". The clear() above
	    				// empties the previous result list, not the adapter's copy.
	    				mData = (List<Map<String, Object>>) m_NewDataMap.get(RootKey);    
	    							
	    				// a Content_Text entry carries a message to show instead of a result
	      				for(int i= 0; i< mData.size();i++)
	    				{      					
	    					 if((mData.get(i).get("NodeKey").equals("Content_Text")))
	    					{
	    					String text = (String)mData.get(i).get("text"); 
	    					// i-- revisits the index the next entry shifted into. For [Text, Img],
	    					// removing index 0 gives i = -1, and the loop's ++ then visits Img at
	    					// 0.
	    					mData.remove(i--);
	    					m_adapter.clear();
	    					IMYMEDIA_UIMANAGER.Uim_Register_Resume(search);	
	    					if(IMYMEDIA_UIMANAGER.m_SDCard==true){
		    					canceltoast();   	        	    
		        	            toast = Toast.makeText(search,text,Toast.LENGTH_SHORT);  
		        	            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 4); //垂直居中显示  
		        	            toast.show();  
	    			          }
	    					else{
	    						// Without an SD card the search ends here and no results are
	    						// added.
	    						IMYMEDIA_UIMANAGER.is_search =false;
	    				    	m_search = false;
	    				    	m_soft =true;
	    				    	return;
	    						}
	    					}
	    				}
	    				if (m_search) {
	    					m_soft =true;
	    					m_adapter.clear();
	    				}	    				
	    				m_adapter.addSrc(mData);
	    				// Resets the search flags and repaints with the current intent's extras.
	    				IMYMEDIA_SEARCH.this.onNewIntent(search.getIntent());
					}

	            });
				}catch(Exception e){
					e.printStackTrace();
		    	}
			}
		}
	/**
	 * Returns true when the caller should leave the search page. In mode 1 it hides the detail
	 * page, returns to mode 0, and returns false, even if no detail page exists.
	 */
	public static boolean do_go_back() {
		
		boolean go_back=true;
		m_soft =false;
		if(search_mode ==1){				
			if(IMYMEDIA_UI_DETAIL_PAGE.m_search!=null)
			{
			search_mode = 0;
		    IMYMEDIA_UI_DETAIL_PAGE.m_search.getWindow().getDecorView().setVisibility(View.INVISIBLE);
		    IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
		    switch_page(false);
		    close_SoftInput();
		    }			
		    go_back=false;		    
	    	}
		else if(search_mode ==0){
			canceltoast();
			close_SoftInput();
			go_back=true;
			}
		return go_back;
	    }
    public static void canceltoast(){
    	if(toast!=null){
         	toast.cancel();
         	toast = null; 
         	}
    }
	@Override
	public void OnClickPlayerButton(int type, int position) {
		if (type >= 0 && position >= 0) {
			Map<String, Object> item = m_adapter.getItem(position);
			if (type == 1) {
				LocalActivityManager localactivitymanager = getLocalActivityManager();			
				
				String strNodeKey = (String) item.get("NodeKey");
				String url = null;
				
				List<Map<String, Object>> nodeKeyList = (List<Map<String, Object>>)item.get(strNodeKey);
		
				for(int i=0; i<nodeKeyList.size();i++)
				{
					Map<String, Object> itemList = nodeKeyList.get(i);
					String strUrl = (String)itemList.get("NodeKey");
					// The url is stored under the key "InfoUrl" itself. If no such child exists,
					// url stays null.
					if (strUrl != null && strUrl.equals("InfoUrl"))
					{
						url = (String)itemList.get(strUrl);
							break;
					}
				}
			
				// the detail page is embedded once and then reused
				if(IMYMEDIA_UI_DETAIL_PAGE.m_search==null){
				Intent intent = new Intent();
				intent.setClass(this, IMYMEDIA_UI_DETAIL_PAGE.class);
				intent.putExtra("parent", "search_dpage");
	
				Window childwin = localactivitymanager.startActivity("search_dpage", intent);
				View topview = childwin.getDecorView();
				addContentView(topview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				}
				else{				
				(((IMYMEDIA_UI_DETAIL_PAGE)IMYMEDIA_UI_DETAIL_PAGE.m_search)).free(IMYMEDIA_UI_DETAIL_PAGE.m_search);
				IMYMEDIA_UI_DETAIL_PAGE.m_search.getWindow().getDecorView().setVisibility(View.VISIBLE);	
			}
				IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);	
				// Without an SD card the page does not switch, and search_mode stays 0.
				if (IMYMEDIA_UIMANAGER.m_SDCard ==true){					
					canceltoast();        			    	
					IMYMEDIA_UIMANAGER.Uim_OpenUrl( url, null);
					IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(false);
					switch_page(true);
					close_SoftInput();
					search_mode =1;
					}
				
			} else if (type == 0) {			
				IMYMEDIA_UIMANAGER.Uim_PlayLooktyList((HashMap<String,Object>)item);
			}

		}
	}

}
