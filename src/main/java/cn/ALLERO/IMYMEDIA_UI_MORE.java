/*
 * Shows a list of entries parsed from a comma-separated string resource and, on a tap, opens a
 * child page inside this ActivityGroup by laying the child activity's decor view over the list.
 * The child is a text viewer for help or about, the search page, or a download manager fed with
 * the video files found on external storage. The recommend entry sends its text by SMS instead.
 * The static more_mode records which child is showing, and do_go_back uses it to hide that child
 * and show the list again. The static fields are set in onCreate, so it must run before do_go_back
 * or switch_page.
 */
package cn.ALLERO;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMYMEDIA_UI_MORE extends ActivityGroup{
	private ListView list;
	private List<Map<String, Object>> mData;
	private SimpleAdapter adapter;
    /**
     * Static handle to the live instance, set in onCreate; the static switch_page and the item
     * click listener reach the activity through it.
     */
    static IMYMEDIA_UI_MORE m_ui_more = null;
	private static int more_mode = 0; // 0 表示列表 1 表示帮助 2 表示搜索 3 表示下载管理

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.view_more_list);

        final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		m_ui_more = this;
		// more_mode is static and outlives any one instance, so each new instance starts back on
		// the list.
		more_mode = 0;
        mData = getData();
        
        list = (ListView)findViewById(R.id.more_list);
        adapter = new SimpleAdapter(this,mData,
        		R.layout.view_more,
        		new String[] {"more_name","more_btn"},
        		new int[] {R.id.more_name,R.id.more_btn});
        paintView(bundle);
        
    }
    
	/**
	 * Registers this activity with the UI manager and shows the bottom ad only when the list
	 * itself is on screen, then rebinds the list.
	 */
	@Override
    protected void onPostResume(){
		super.onPostResume();
		IMYMEDIA_UIMANAGER.Uim_Register_Resume(IMYMEDIA_UI_MORE.this);
		if(more_mode == 0) IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
        final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		paintView(bundle);
        
    }
    
	@Override
    protected void onRestart(){
		super.onRestart();
		IMYMEDIA_UIMANAGER.Uim_Register_Resume(IMYMEDIA_UI_MORE.this);
		if(more_mode == 0) IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
        final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		paintView(bundle);
    }
    
	@Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle bundle=intent.getExtras();
        if(bundle != null){
        	paintView(bundle);
        }
    }
    
	/**
	 * Rebinds the same adapter and listeners on every call and ignores the bundle, so a null
	 * bundle does no harm. A tap is forwarded only while IMYMEDIA_UIMANAGER.m_SDCard is true,
	 * after registering m_ui_more with the manager.
	 */
	private void paintView(Bundle bundle){
        list.setAdapter(adapter);
        list.setOnItemClickListener(
        		new AdapterView.OnItemClickListener()  {
       				public void onItemClick(AdapterView<?> parent,View v,int position,long id)  {
       					IMYMEDIA_UIMANAGER.Uim_Register_Resume(m_ui_more);
       					if(IMYMEDIA_UIMANAGER.m_SDCard) IMYMEDIA_UI_MORE.this.onListItemClick(parent.getTouchables(), v, position, id);
       				}
        		}
        );
        list.setOnItemSelectedListener(
        		new AdapterView.OnItemSelectedListener() {

        			public void onItemSelected(AdapterView<?> av, View v, int position,long id)
        			{
        				v.setBackgroundColor(getResources().getColor(R.color.view_list_change));
        			}

        			public void onNothingSelected(AdapterView<?> av) {
        			}
        		}

        );
       
        adapter.notifyDataSetChanged();
        
    }

	/**
	 * Splits the resource string at each comma, skips empty pieces and keeps the last piece, which
	 * has no comma, before stopping. For example "Help,,About" adds "Help", leaves ",About", skips
	 * the empty piece, then adds "About" and breaks; a trailing comma as in "Help," leaves "" and
	 * ends the loop.
	 */
	private List<Map<String, Object>> getData() { 
    	List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();

		String more = getString(R.string.ui_more_listname);
		while(!more.equals("")){
			final int iposition = more.indexOf(",");
			String more_name;
			if(iposition != -1){
				more_name = more.substring(0, more.indexOf(","));
				if(more_name.equals("") || more_name.equals(",")){
					more = more.substring(iposition + 1);
					continue;
				}
			}else{
				more_name = more;
			}
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("more_name", more_name);	
			data.put("more_btn", R.drawable.more_btn);
			list.add(data);
			if(iposition == -1) break;
			more = more.substring(more.indexOf(",") + 1);
		}
        	
        return list; 
    }
    
	@SuppressWarnings("deprecation")
	protected void onListItemClick(ArrayList<View> arrayList, View v, int position, long id){
          try{
        	  	Intent intent=new Intent();
        	  	final Bundle bundle = new Bundle();
        	  	String content = "";
        	  	View w = null;
				final LocalActivityManager lm = getLocalActivityManager();
          	   
				if(mData.get(position).get("more_name").equals(getString(R.string.ui_more_name_help))
						|| mData.get(position).get("more_name").equals(getString(R.string.ui_more_name_about))
						|| mData.get(position).get("more_name").equals(getString(R.string.ui_more_name_recommend_friend))){
					// Only the help, about and recommend entries reach this block, so one of the
					// three assets is always opened.
					try{
						byte[] s = null;
						ByteArrayOutputStream outstr = null;
						InputStream sr = null;
						
						try {
							if(mData.get(position).get("more_name").equals(getString(R.string.ui_more_name_help)))
								sr = getAssets().open("Help.txt"); 
							else if(mData.get(position).get("more_name").equals(getString(R.string.ui_more_name_about)))
								sr = getAssets().open("About.txt"); 
							else if(mData.get(position).get("more_name").equals(getString(R.string.ui_more_name_recommend_friend)))
								sr = getAssets().open("push.txt"); 
						    outstr = new ByteArrayOutputStream();
						    int ch;
						    while((ch = sr.read()) != -1){
						        // Copies the asset byte by byte and drops each carriage return
						        // (13), so CRLF line ends become plain LF.
						        if(ch != 13) outstr.write(ch);
						    }
						    s = outstr.toByteArray();
						} catch(Exception e){
							e.printStackTrace();
						}finally{
							if(outstr != null){
								outstr.close();
							}
							if(sr != null){
								sr.close();
							}
						}
						// If the read failed, s is still null and this constructor throws; the
						// empty catch below then leaves content as "".
						content = new String(s,"utf-8");
					}catch(Exception e){
					}
					
					// The recommend entry hands its text to the SMS helper and returns before any
					// child page is shown or more_mode changes.
					if(mData.get(position).get("more_name").equals(getString(R.string.ui_more_name_recommend_friend))){
						IMYMEDIA_UIMANAGER.Uim_Sms_Comment(this, content);
						return;
					}
          	   
					bundle.putString("more_content", content);
					intent.setClass(this,IMYMEDIA_TEXTVIEW.class);
					intent.putExtras(bundle);
					intent.putExtra("parent", "textview");
					// Starts the text viewer under the id "textview" and adds its decor view to
					// this window only when that view has no window focus.
					w = lm.startActivity("textview", intent).getDecorView();
					if(!w.hasWindowFocus()) addContentView(w,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT)); 
					more_mode = 1;
					
				}else if(mData.get(position).get("more_name").equals(getString(R.string.ui_more_name_search))){
					
					// The search page is started and added only once; later taps reuse the
					// existing instance's decor view, and IMYMEDIA_SEARCH.free() runs in both
					// cases.
					if(IMYMEDIA_SEARCH.search == null){
						intent.setClass(this,IMYMEDIA_SEARCH.class);
						intent.putExtra("parent", "search");
						w = lm.startActivity("search", intent).getDecorView();
						addContentView(w,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT)); 
					}else w = IMYMEDIA_SEARCH.search.getWindow().getDecorView();
					IMYMEDIA_SEARCH.free();
					more_mode = 2;
				}else if(mData.get(position).get("more_name").equals(getString(R.string.ui_more_name_download_manager))){
					// This local list hides the mData field, so the menu entries stay as they are.
					final List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
					String path = Environment.getExternalStorageDirectory().getPath();
					File files=new File(path+File.separator+"Favorites/media"); 
					path = files.getPath();
					// listFiles returns null when the folder is missing or unreadable; the empty
					// array then sends an empty name list.
					File[] filelist = files.listFiles();
					if(filelist == null) filelist = new File[0];
					for(File f : filelist){
						Map<String, Object> map = new HashMap<String, Object>();
						if(f.isFile()){
							String filename = f.getName().toString();
							// The extension match is case-sensitive and skips folders, so
							// "clip.mp4" is kept while "clip.MP4" and "notes.txt" are not.
							if(filename.lastIndexOf('.') != -1 &&
									(filename.substring(filename.lastIndexOf('.')).equals(".3gp") ||
									filename.substring(filename.lastIndexOf('.')).equals(".mp4") ||
									filename.substring(filename.lastIndexOf('.')).equals(".avi"))){
								map.put("filename", filename);
								mData.add(map);
							}
						}
					}
					String[] file_name_list = new String[mData.size()];
					for(int i = 0;i < file_name_list.length;i++){
						file_name_list[i] = (String) mData.get(i).get("filename");
					}
					
					bundle.putString("file_path", path);
					bundle.putStringArray("file_name_list", file_name_list);
					intent.setClass(this,IMYMEDIA_DOWNLOAD_MANAGER.class);
					intent.putExtras(bundle);
					intent.putExtra("parent", "download_manager");
					w = lm.startActivity("download_manager", intent).getDecorView();
					if(!w.hasWindowFocus()) addContentView(w,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
					more_mode = 3;
				}
          		// intent is never null here, so each branch that gets this far makes its child
          		// visible and hides the list.
          		if(intent != null){
        	  		w.setVisibility(View.VISIBLE);
        	  		switch_page(true);
          		}
          }finally{};
        
    }
	
	/**
	 * Back first tries to close a child page and asks to exit only when the list was already
	 * showing. Back and search are both consumed; every other key returns false and gets default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
			boolean isBack = false;
		   if(keyCode == KeyEvent.KEYCODE_BACK)
		   { 
			   if(do_go_back()){
				   IMYMEDIA_UIMANAGER.Uim_Ask_Exit(IMYMEDIA_UI_MORE.this);
			   }
		   	   isBack = true;
		   }else if(keyCode == KeyEvent.KEYCODE_SEARCH)
		   {
		       isBack = true ;
		   }
		   return isBack; 
	}
	
	/**
	 * Returns true only in mode 0. In modes 1 to 3 it returns false, hides the child, resets the
	 * mode and shows the list, but only when the child's static instance exists. In search mode 1
	 * the back press goes to the search page and more_mode stays 2.
	 */
	public static boolean do_go_back(){
		boolean isBack = true;
		if(more_mode == 1){
			if(IMYMEDIA_TEXTVIEW.m_ui_textview != null){
				View w = IMYMEDIA_TEXTVIEW.m_ui_textview.getWindow().getDecorView();
				more_mode = 0;
				w.setVisibility(View.INVISIBLE);
				switch_page(false);
			}
			isBack = false;
		}else if(more_mode == 2){
			if(IMYMEDIA_SEARCH.search != null){
				if(IMYMEDIA_SEARCH.search_mode == 0){
					View w = IMYMEDIA_SEARCH.search.getWindow().getDecorView();
					more_mode = 0;
					w.setVisibility(View.INVISIBLE);
					switch_page(false);
					IMYMEDIA_SEARCH.free();
				}else if(IMYMEDIA_SEARCH.search_mode == 1){
					IMYMEDIA_SEARCH.do_go_back();
				}
			}
			isBack = false;
		}else if(more_mode == 3){
			if(IMYMEDIA_DOWNLOAD_MANAGER.download_manager != null){
				View w = IMYMEDIA_DOWNLOAD_MANAGER.download_manager.getWindow().getDecorView();
				more_mode = 0;
				w.setVisibility(View.INVISIBLE);
				switch_page(false);
			}
			isBack = false;
		}else if(more_mode == 0){
			isBack = true;
		}
		return isBack;
	}
	
	/**
	 * Needs m_ui_more to be set; true hides the list container so the child page beneath it shows,
	 * and false shows it again.
	 */
	private static void switch_page(boolean isMainPage){
		View view_more_list = m_ui_more.findViewById(R.id.view_more_list);
		if(isMainPage) view_more_list.setVisibility(View.INVISIBLE);
		else view_more_list.setVisibility(View.VISIBLE);
	}
	
}
