/*
 * Shows a full-screen, swipeable gallery of image-and-text pages built from the item list passed
 * in the launching Intent. onCreate copies the matching entries into the static m_contentList, and
 * the inner PageAdapter reads that list to build each page, fill its title, time and summary, and
 * wire a play button and a comment button. The static m_myApp, set at the end of onCreate, is the
 * context the page callbacks use for resources, image loading and SMS. Back, resume and restart
 * events are passed to IMYMEDIA_UIMANAGER.
 */
package cn.ALLERO;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMYMEDIA_UI_MAIN extends Activity
{
	/**
	 * Assigned last in onCreate; the touch listener, image loading and SMS comment read it through
	 * this static field rather than the adapter's own context.
	 */
	public static IMYMEDIA_UI_MAIN 	 m_myApp = null;
	/**
	 * Shared by onCreate, which rebuilds it on every create, and by PageAdapter and the click
	 * handlers, which index it by gallery position.
	 */
	public static List<Map<String,Object>> m_contentList = null;
	/**
	 * Holds the position of the most recent getView call.
	 */
	public static int m_nCurPos = 0;

	private PageAdapter pageadapter = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title window feature must be requested before setContentView below, or the
        // framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                	
        setContentView(R.layout.view_mainpage);

		Intent intent = getIntent();
		// Expects the Intent extras to hold a HashMap under MapData with a list under
		// IndexContents; a missing key makes the casts and size call throw.
		HashMap<String,Object> DataMap = (HashMap<String,Object>)intent.getExtras().get("MapData");	
		m_contentList = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> contentList = (List<Map<String,Object>>)DataMap.get("IndexContents");	
		int size = contentList.size();
		
		for(int i=0;i<size;i++)
		{
			HashMap<String,Object> property_map = (HashMap<String,Object>)contentList.get(i);	
			String strkey  = (String)property_map.get("NodeKey");
			
			// Each entry must carry a String NodeKey. matches takes a regex, but this pattern has
			// no special characters, so only the exact key Content_Imgtextintr is kept and all
			// other entries are dropped.
			if(strkey.matches("Content_Imgtextintr") == true)
			{
				m_contentList.add(property_map);
			}
		}

        pageadapter = new PageAdapter(getApplicationContext());
	    Gallery gallery = (Gallery) findViewById(R.id.main_gallery);
        gallery.setAdapter(pageadapter);
        gallery.setUnselectedAlpha(100);

        m_myApp = this;
    }
    
   @Override
   public boolean onKeyDown(int keyCode,KeyEvent event)
   { 
		   if (keyCode == KeyEvent.KEYCODE_BACK)
		   {    
			   // Back is consumed here.
			   IMYMEDIA_UIMANAGER.Uim_Ask_Exit(this);
			   return true;  
		   }
		   else if(keyCode == KeyEvent.KEYCODE_SEARCH)
		   { 
			   // Search is consumed and ignored.
			   return true;
		   }  
		  
		   // Other keys return false without calling super.
		   return false;  
   }  
  
   protected void onPostResume()
   {
		  		  
		  super.onPostResume();
          // Resume and restart run the same two calls.
          IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);
          
          IMYMEDIA_UIMANAGER.Uim_CancelAD_Bottom_Internal();
   }

   protected void onRestart()
   {
		  		  
		  super.onRestart();
          IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);
          
          IMYMEDIA_UIMANAGER.Uim_CancelAD_Bottom_Internal();
   }
   
   public class PageAdapter extends BaseAdapter
	{
		private Context context;
	
		public PageAdapter(Context context)
		{
	      this.context = context;
		}
	
		// GALLERY
		@SuppressWarnings("unchecked")
		public int getCount()
		{
			if(m_contentList != null)
		    	return m_contentList.size();
			
			return 0;
		}
	
		public Object getItem(int position)
		{
			return position;
		}
	
		public long getItemId(int position)
		{
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Overwritten on every call, including calls for neighbouring pages the gallery builds
			// ahead.
			m_nCurPos = position;
			
			View result = null;
	
			// A recycled view is returned unchanged, without rebinding its texts, image or button
			// value.
			if (convertView != null)
			{
				result = convertView;
			}
			else
			{
				 LinearLayout pagelinear = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.view_mainpage_item, parent, false);
			        
			     LinearLayout ll = (LinearLayout)pagelinear.findViewById(R.id.mainpage_contentdetailliner);
			     LinearLayout.LayoutParams lls = (LinearLayout.LayoutParams)ll.getLayoutParams();
			                
			     
			     // Adds the fixed heights of the surrounding chrome; the << 1 doubles the comment
			     // button and gray line heights, so each counts twice.
			     int height = getResources().getDrawable(R.drawable.mainpage).getIntrinsicHeight() +
			     			  getResources().getDrawable(R.drawable.mainpage_shadow_bg).getIntrinsicHeight() +
			     			  getResources().getDrawable(R.drawable.tab_header).getIntrinsicHeight()+
			     			  getResources().getDrawable(R.drawable.tab_main_banner).getIntrinsicHeight()+
				              (getResources().getDrawable(R.drawable.comment_btn).getIntrinsicHeight() << 1) +
				              (getResources().getDrawable(R.drawable.line_gray).getIntrinsicHeight() << 1) +
				              pagelinear.findViewById(R.id.mainpage_title).getLayoutParams().height;
			     
			     // The detail area gets the rest of the screen, e.g. an 800 pixel screen with 500
			     // pixels of chrome leaves 300.
			     lls.height = IMYMEDIA.m_ScreenHeight - height;
			     ll.setLayoutParams(lls);
			            
			     result = pagelinear;
				 
				 HashMap<String,Object> property_map = (HashMap<String,Object>)m_contentList.get(position);	
				 if(property_map == null)
				 	 return null;
			    	
				//主题
				TextView textview1 = (TextView)pagelinear.findViewById(R.id.mainpage_title1);
				String title = (String)property_map.get("text");
				textview1.setText(title);
				 
				//时间 
				TextView textview2 = (TextView)pagelinear.findViewById(R.id.mainpage_title2);
				title = (String)property_map.get("c_time");
				textview2.setText(title);
				 
				//内容简介
				TextView textview3 = (TextView)pagelinear.findViewById(R.id.mainpage_contentdetail);
				title = (String)property_map.get("intr");
				textview3.setText(title);
				 
				//背景阴影和点
				ImageView iv = (ImageView)pagelinear.findViewById(R.id.mainpage_shadow_dot);
					
				// Only the first five pages get a position dot; later pages keep whatever the
				// layout supplies.
				switch (position)
				{
					case 0:
						  iv.setImageDrawable(getResources().getDrawable(R.drawable.mainpage_dot_1));
						  break;
					case 1:
						  iv.setImageDrawable(getResources().getDrawable(R.drawable.mainpage_dot_2));
						  break;
					case 2:
						  iv.setImageDrawable(getResources().getDrawable(R.drawable.mainpage_dot_3));
						  break;
					case 3:
						  iv.setImageDrawable(getResources().getDrawable(R.drawable.mainpage_dot_4));
						  break;
					case 4:
						  iv.setImageDrawable(getResources().getDrawable(R.drawable.mainpage_dot_5));
						  break;
	    					
					default:break;
				}
			
				//主题图片
				ImageView image = (ImageView)pagelinear.findViewById(R.id.mainpage_contentimage);
				      
				String icon = (String)property_map.get("icon1");
				IMYMEDIA_UIMANAGER.m_mgrinstance.Uim_SetImage(m_myApp,image,this,icon,1);
				
				//播放按钮、评论按钮
				CustomizeImageButton cib = (CustomizeImageButton)pagelinear.findViewById(R.id.mainpage_play);
				// The position is stored as text on the button so the shared click handler can
				// find its entry later.
				cib.SetValue(""+position);
				cib.setOnClickListener(new View.OnClickListener()
				{
					 public void onClick(View v)
					 {
					 	HashMap<String,Object> property_map = (HashMap<String,Object>)m_contentList.get(Integer.parseInt(((CustomizeImageButton)v).getValue()));	
					 	
					 	String NodeKey  = (String)property_map.get("NodeKey");
					 	
					 	// Entries admitted by onCreate carry Content_Imgtextintr, so the first
					 	// click moves the list stored under that key to Content_Imgtext and
					 	// rewrites NodeKey. The map is the same object held in m_contentList, so
					 	// later clicks find Content_Imgtext and skip the rename.
					 	if(!NodeKey.equals("Content_Imgtext"))
					 	{
						 	List<Map<String,Object>> contentList  = (List<Map<String,Object>>)property_map.get(NodeKey);	
							property_map.remove(NodeKey);
							property_map.put("Content_Imgtext", contentList);
							property_map.remove("NodeKey");
							property_map.put("NodeKey","Content_Imgtext");
					 	}
					 	
					 	IMYMEDIA_UIMANAGER.Uim_PlayLooktyList(property_map);
					 }
				});
				
				cib.setOnTouchListener(new View.OnTouchListener()
				{			
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Swaps the play background on press and on release or cancel.
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							v.setBackgroundDrawable(m_myApp.getResources().getDrawable(R.drawable.play_btn));
						}
						else if(event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							v.setBackgroundDrawable(m_myApp.getResources().getDrawable(R.drawable.play_btn_click));
						}
							
						// Returning false leaves the event unconsumed, so the click listener still
						// fires.
						return false;
					}
				});		
				
				iv = (ImageView)pagelinear.findViewById(R.id.mainpage_comment);
				iv.setOnClickListener(new View.OnClickListener()
				{
					 public void onClick(View v)
					 {	
						 // Default text, used when push.txt cannot be read.
						 String msg = "最新高清视频、手机剧、节目、电影，手机在线免费观看：mobile.videoportal.example";
						 
						 try{
							byte[] temp = null; 
							ByteArrayOutputStream baos=null;
							try 
							{
								InputStream is = getAssets().open("push.txt");
								int ch = 0;
								baos = new ByteArrayOutputStream();
								while ((ch = is.read()) != -1) 
								{
									// Carriage returns are dropped so CRLF line endings become
									// plain LF.
									if(ch=='\r'){
										continue;  
									}
									baos.write(ch); 
								}
								is.close();
								temp=baos.toByteArray(); 
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
							finally
							{
								if(baos!=null)
								baos.close();
							}
							// If reading failed, temp stays null, this decode throws, and the
							// outer catch keeps the default message.
							msg=new String(temp,"utf-8");
						 }catch(Exception e){}

						 IMYMEDIA_UIMANAGER.Uim_Sms_Comment(m_myApp,msg);
					 }
				});
			}
			
			return result;
		}
	}
}
