/*
 * Builds the app's full-screen main screen as a tab host with four tabs (main page, channel,
 * history playlist and more), each running its own child activity through the group's local
 * activity manager. It publishes this instance and the selected tab tag in static fields, which
 * the tab-change listener keeps current while telling IMYMEDIA_UIMANAGER to update ads and
 * register a resume. Activity results, and a resume while m_PlayingVideo is set, all go to
 * IMYMEDIA_UIMANAGER.Uim_Handle_Activity_Result. Destroying this activity exits the application.
 */
package cn.ALLERO;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class IMYMEDIA_UI_MAINTAB extends ActivityGroup
{
	/**
	 * Set in onCreate, so it is null until the first creation; the tab-change listener passes it
	 * to Uim_Register_Resume.
	 */
	public static IMYMEDIA_UI_MAINTAB m_TabInstance = null;
	/**
	 * Holds the tag of the selected tab; tags are the localized tab-name strings, so it matches
	 * the tags given to addTab.
	 */
	public static String m_TabId = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		  super.onCreate(savedInstanceState);
		  // The window feature and fullscreen flags are set before setContentView.
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  setContentView(R.layout.view_maintab);
		  m_TabInstance = this;
		  
		  Resources res = getResources(); 
		  
	  	  // Every tab Intent below uses IMYMEDIA.myApp for its context, so without the application
	  	  // object the app exits and the tab setup is skipped.
	  	  if(IMYMEDIA.myApp == null)
	  	  {
	  		  Log.d("IMYMEDIA_UI_MAINTAB","::::::((((((((((((----------------------IMYMEDIA.myApp == null!!"); 
	  		  player_log.save("IMYMEDIA_UI_MAINTAB","::::::((((((((((((----------------------IMYMEDIA.myApp == null!!"); 
	  		  IMYMEDIA_UIMANAGER.application_exit();	
	  		  return;
	  	  }
	  	  
		  if(IMYMEDIA_UIMANAGER.m_showAdBottom == true)
		  {
		 	 IMYMEDIA_UIMANAGER.Uim_CancelAD_Bottom_Internal();
		 	 // Sets the flag back to true after the cancel call, whatever that call left in it.
		 	 IMYMEDIA_UIMANAGER.m_showAdBottom = true;
		  }   
		
		  TabWidget tagWidget =(TabWidget)findViewById(android.R.id.tabs);
		  TabHost mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		 
		  mTabHost.setup(this.getLocalActivityManager());

		  // Starts as the first tab's tag, so it is valid before any tab change.
		  m_TabId = getResources().getString(R.string.tab_mainpage_name);
		  Intent ItemIntent = new Intent();
		  // Copies this activity's launch extras into the main-page tab.
		  ItemIntent.putExtras(getIntent());
		  ItemIntent.setClass(IMYMEDIA.myApp.getApplicationContext(), IMYMEDIA_UI_MAIN.class);
		  // Passing tagWidget with attachToRoot false gives the indicator layout params from the
		  // widget without adding it; addTab attaches it.
		  RelativeLayout indicator = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.view_tabnavi,tagWidget,false);		  
		  TextView title = (TextView)indicator.findViewById(R.id.nav_title);
		  title.setText(R.string.tab_mainpage_name);
		  mTabHost.addTab(mTabHost.newTabSpec(res.getString(R.string.tab_mainpage_name)).setIndicator(indicator).setContent(ItemIntent));
		  
		  Intent CITIntent = new Intent();
		  Bundle bundle = new Bundle();
		  // The channel tab receives IMYMEDIA_UIMANAGER.m_TabMap as a serializable extra under
		  // "MapData".
		  bundle.putSerializable("MapData",IMYMEDIA_UIMANAGER.m_TabMap);
		  CITIntent.putExtras(bundle);
		  CITIntent.setClass(IMYMEDIA.myApp.getApplicationContext(), IMYMEDIA_UI_CHANNEL.class);
		  indicator = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.view_tabnavi,tagWidget,false);
		  title = (TextView)indicator.findViewById(R.id.nav_title);
		  title.setText(R.string.tab_channel_name);
		  mTabHost.addTab(mTabHost.newTabSpec(res.getString(R.string.tab_channel_name)).setIndicator(indicator).setContent(CITIntent));
	
		  
		  Intent lsthistoryIntent = new Intent();
		  lsthistoryIntent.setClass(IMYMEDIA.myApp.getApplicationContext(),IMYMEDIA_UI_PLAYLIST.class);
		  indicator = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.view_tabnavi,tagWidget,false);		  
		  title = (TextView)indicator.findViewById(R.id.nav_title);
		  title.setText(R.string.tab_history_name);
		  mTabHost.addTab(mTabHost.newTabSpec(res.getString(R.string.tab_history_name)).setIndicator(indicator).setContent(lsthistoryIntent));
		  
		 
		  Intent morelistlIntent = new Intent();
		  morelistlIntent.setClass(IMYMEDIA.myApp.getApplicationContext(),IMYMEDIA_UI_MORE.class);
		  indicator = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.view_tabnavi,tagWidget,false);		  
		  title = (TextView)indicator.findViewById(R.id.nav_title);
		  title.setText(R.string.tab_more_name);
		  mTabHost.addTab(mTabHost.newTabSpec(res.getString(R.string.tab_more_name)).setIndicator(indicator).setContent(morelistlIntent));
		  
		  mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		  {
		  	   public void onTabChanged(String tabId)
		  	   {
		  		  m_TabId = tabId;
		  		
				  // Each tab switch posts an ad-update event with zero arguments and no payload.
				  IMYMEDIA_UIMANAGER.Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_UPDATE_AD,0,0,null);
				  
				  IMYMEDIA_UIMANAGER.Uim_Register_Resume(m_TabInstance);
		  	   }
		  });
		  
		  IMYMEDIA_UIMANAGER.Uim_Register_Create(this);
	}
	
	@Override
	public void onContentChanged()
	{
		
		  // setContentView calls this hook, so the tab host is set up here as soon as the layout
		  // exists; the null check covers content without a tab host.
		  super.onContentChanged();
          TabHost mTabHost = (TabHost)findViewById(android.R.id.tabhost);
          
          if(mTabHost!=null)
          {
             mTabHost.setup(this.getLocalActivityManager());
          }  
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		if(IMYMEDIA_UIMANAGER.m_PlayingVideo == true)
		{
			// While a video plays, resuming is handled as if the play request had returned with
			// result code 0 and no data.
			IMYMEDIA_UIMANAGER.Uim_Handle_Activity_Result(this,IMYMEDIA_CONST.IMYMEDIA_UI_PLAY_REQUESTCODE,0,null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,  Intent data)
	{	
		IMYMEDIA_UIMANAGER.Uim_Handle_Activity_Result(this,requestCode,resultCode,data);
	}
	
 	@Override
    protected void onPause()
 	{ 		
        super.onPause();
        Log.d("IMYMEDIA_UI_MAINTAB","::::::((((((((((((----------------------onPause!!"); 
 	}	
	
	@Override
	protected void  onDestroy() 
	{
		super.onDestroy();
  		Log.d("IMYMEDIA_UI_MAINTAB","::::::((((((((((((----------------------exit my app!!"); 
  		player_log.save("IMYMEDIA_UI_MAINTAB","::::::((((((((((((----------------------exit my app!!"); 
  		// Ending this tab container ends the whole application.
  		IMYMEDIA_UIMANAGER.application_exit();	
	}  	
}
