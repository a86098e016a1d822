/*
 * Shows a full-screen detail page for one entry: an image, five text views, up to five star
 * images, a play button and up to four buttons, all filled from instance fields. The views start
 * hidden, and paintView shows only those whose data is non-empty. addlist takes a data map, copies
 * the entry whose NodeKey is "Info" into those fields and into info on the main thread, then calls
 * onNewIntent, which repaints. paintView also runs from onCreate, onPostResume and onRestart. Each
 * paint stores this instance in static fields, which do_go_back compares to choose which screen's
 * back routine to call.
 */
package cn.ALLERO;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMYMEDIA_UI_DETAIL_PAGE extends Activity  {
	
	/**
	 * Null until addlist runs. It then holds the Info entry's keys plus its nested list under
	 * "Content_Imgtext", and NodeKey names that key. paintView shows the buttons only when info is
	 * set.
	 */
	public HashMap<String, Object> info;
	/**
	 * Each of these three statics holds the last instance painted with the matching "parent"
	 * extra. They are shared by all instances, and do_go_back compares them by identity.
	 */
	public static Activity m_channel = null;
	public static Activity m_playlist = null;
	public static Activity m_search = null;
	/**
	 * Set to this on every paint, so it refers to the most recently painted instance.
	 */
	public static IMYMEDIA_UI_DETAIL_PAGE m_ui_detail_page;
	
	public String url;
	public String name;
	public String dor;
	public String tl;
	public String ct;
	public String rec;
	/**
	 * The number of star views to show, parsed from the single character just before the marker
	 * character in rec.
	 */
	public int i_rec;
	public String intr;
	
	/**
	 * Four buttons. ib[0] gets a fixed label and a share action, and ib[1] to ib[3] take entries
	 * from the list in info.
	 */
	public Button[] ib;
	public ImageView details_sec_header_img;
	public ImageButton details_back_btn_img;
	public ImageView url_img;
	public TextView details_name;
	public TextView details_dor;
	public TextView details_tl;
	public TextView details_ct;
	public TextView details_rec;
	public ImageView iv_star[];
	public TextView details_intr;
	public ImageButton details_play_btn_img;
	public HashMap<String, Object> m_NewDataMap;


	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		// The layout must be set before any findViewById call, or every lookup returns null.
		setContentView(R.layout.view_details_page); 


		Intent data = getIntent();
		Bundle bundle = data.getExtras();
 
 	
        info = null;
        ib = new Button[4];
        for ( int i=0; i<ib.length; i++ )
        {
        	// Adding i to the first button's id relies on the four generated ids being consecutive
        	// integers; the same holds for the star ids below.
        	ib[i] = (Button)findViewById(R.id.details_buttons_blank_btn1 + i);
        	ib[i].setVisibility(View.INVISIBLE);
        }
     	details_sec_header_img = (ImageView)findViewById(R.id.details_sec_header);
         	
     	details_back_btn_img = (ImageButton)findViewById(R.id.details_back_btn);
     	details_back_btn_img.setVisibility(View.INVISIBLE);
     	url_img = (ImageView)findViewById(R.id.details_img);
     	
     	details_name = (TextView)findViewById(R.id.details_title_text_name);
     	details_dor = (TextView)findViewById(R.id.details_title_text_name_Director);
     	details_tl = (TextView)findViewById(R.id.details_title_text_name_times);
     	details_ct = (TextView)findViewById(R.id.details_title_text_name_The_number_of);
     	details_rec = (TextView)findViewById(R.id.details_title_text_name_Recommend_index);
        iv_star = new ImageView[5];
        for ( int i=0; i<iv_star.length; i++ )
        {
        	iv_star[i] = (ImageView)findViewById(R.id.details_star1 + i);
        	iv_star[i].setVisibility(View.INVISIBLE);
        }
    	
     	details_intr = (TextView)findViewById(R.id.details_text_content);
     	details_play_btn_img = (ImageButton)findViewById(R.id.details_play_btn);
     	details_play_btn_img.setVisibility(View.INVISIBLE);
     	
        // Called with false on create, post-resume and restart, and with true only in do_go_back.
        IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(false);
        
        // On a fresh create the data fields are still null, so this first paint shows only the
        // header and the back button.
        paintView(bundle);

	}

	/**
	 * The new intent is stored so that later getIntent calls in onPostResume and onRestart see its
	 * extras. Null extras skip the repaint.
	 */
	protected void onNewIntent(Intent intent)
	{
		setIntent(intent);
		
		Bundle bundle = intent.getExtras();
		if ( bundle != null )
		{
	        paintView(bundle);
		}
    }
	/**
	 * Looks up the same views in the given activity, rebinds this instance's fields to them and
	 * hides each one. Later paints on this instance then act on that activity's views.
	 */
	public void free(Activity activity)
	{
        ib = new Button[4];
        for ( int i=0; i<ib.length; i++ )
        {
        	ib[i] = (Button)activity.findViewById(R.id.details_buttons_blank_btn1 + i);
        	ib[i].setVisibility(View.INVISIBLE);
        }
     	details_sec_header_img = (ImageView)activity.findViewById(R.id.details_sec_header);
         	
     	details_back_btn_img = (ImageButton)activity.findViewById(R.id.details_back_btn);
     	details_back_btn_img.setVisibility(View.INVISIBLE);
     	url_img = (ImageView)activity.findViewById(R.id.details_img);
     	
     	details_name = (TextView)activity.findViewById(R.id.details_title_text_name);
     	details_dor = (TextView)activity.findViewById(R.id.details_title_text_name_Director);
     	details_tl = (TextView)activity.findViewById(R.id.details_title_text_name_times);
     	details_ct = (TextView)activity.findViewById(R.id.details_title_text_name_The_number_of);
     	details_rec = (TextView)activity.findViewById(R.id.details_title_text_name_Recommend_index);
        iv_star = new ImageView[5];
        for ( int i=0; i<iv_star.length; i++ )
        {
        	iv_star[i] = (ImageView)activity.findViewById(R.id.details_star1 + i);
        	iv_star[i].setVisibility(View.INVISIBLE);
        }
    	
     	details_intr = (TextView)activity.findViewById(R.id.details_text_content);
     	details_play_btn_img = (ImageButton)activity.findViewById(R.id.details_play_btn);
     	details_back_btn_img.setVisibility(View.INVISIBLE);

        for ( int i=0; i<ib.length; i++ )
        {
        	ib[i].setVisibility(View.INVISIBLE);
        }
		
		url_img.setVisibility(View.INVISIBLE);
     	
			
		details_name.setVisibility(View.INVISIBLE);

		details_dor.setVisibility(View.INVISIBLE);

		details_tl.setVisibility(View.INVISIBLE);

		
		details_ct.setVisibility(View.INVISIBLE);

		details_rec.setVisibility(View.INVISIBLE);

		
        for ( int i=0; i<iv_star.length; i++ )
        {
	        iv_star[i].setVisibility(View.INVISIBLE);
        }

		
		details_intr.setVisibility(View.INVISIBLE);

		
		details_play_btn_img.setVisibility(View.INVISIBLE);

		
	}
	
	private void paintView(Bundle bundle)
	{

		details_sec_header_img.setImageDrawable( getResources().getDrawable(R.drawable.sec_header) );
		details_back_btn_img.setBackgroundDrawable( getResources().getDrawable(R.drawable.back_btn) );
		details_back_btn_img.setVisibility(View.VISIBLE);
		

		// Set before the parent check so that every paint, with or without a bundle, records this
		// instance.
		m_ui_detail_page = this;
		
	     if ( bundle != null )
	     {
	     	 // A non-null bundle must carry a "parent" extra, or the equals call throws. Any other
	     	 // value leaves all three statics unchanged.
	     	 if(bundle.get("parent").equals("channel_dpage"))
	    		 m_channel = this;
	    	 else if(bundle.get("parent").equals("playlist_dpage"))
	    		 m_playlist = this;
	    	 else if(bundle.get("parent").equals("search_dpage"))
	    		 m_search = this;
	     }
		
		// With no url the image is cleared, but its visibility is left as it was.
		if ( url != null)
		{
			IMYMEDIA_UIMANAGER.m_mgrinstance.Uim_SetImage(m_ui_detail_page, url_img, null, url, 0 );
			url_img.setVisibility(View.VISIBLE);
		}
		else
		{
			url_img.setImageDrawable(null);
		}
		
		// A null or empty field leaves its view in whatever state it already had; it is never
		// hidden here.
		if ( name!=null && !name.equals("") )
		{
			details_name.setText(name);
			details_name.setVisibility(View.VISIBLE);
		}

		if ( dor!=null && !dor.equals("") )
		{
			details_dor.setText(dor);
			details_dor.setVisibility(View.VISIBLE);
		}

		if ( tl!=null && !tl.equals("") )
		{
			details_tl.setText(tl);
			details_tl.setVisibility(View.VISIBLE);
		}

		if ( ct!=null && !ct.equals("") )
		{
			details_ct.setText(ct);
			details_ct.setVisibility(View.VISIBLE);
		}

		if ( rec!=null && !rec.equals("") )
		{
			details_rec.setText(rec);
			details_rec.setVisibility(View.VISIBLE);
			// Shows the first i_rec stars; for example, i_rec = 3 reveals iv_star[0] through
			// iv_star[2].
			for ( int i=0; i<i_rec; i++ )
			{
				iv_star[i].setImageDrawable(getResources().getDrawable(R.drawable.star));
				iv_star[i].setVisibility(View.VISIBLE);
			}
		}

		if ( intr!=null && !intr.equals("") )
		{
			details_intr.setText(intr);
			details_intr.setVisibility(View.VISIBLE);
		}


		if ( info != null )
		{
            ib[0].setVisibility(View.VISIBLE);
            ib[0].setText("分享");
            ib[0].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// If reading the asset fails, content stays empty and the message call still
					// runs with it.
					String content = "";
					try {
						byte[] datas = null;
						try {
							InputStream in = getAssets().open("push.txt");
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							int c = 0;
							// Bytes are copied one at a time with every carriage return dropped,
							// so CRLF line ends become LF before the UTF-8 decode.
							while((c = in.read()) != -1)
							{
								if(c != '\r')
									baos.write(c);
							}
							in.close();
							datas = baos.toByteArray();
							baos.close();
							content = new String(datas, "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e1) {
					}
					IMYMEDIA_UIMANAGER.Uim_Sms_Comment(IMYMEDIA_UI_DETAIL_PAGE.m_ui_detail_page,content);
				}
            });
            
            // NodeKey inside info names the key that holds the entry list. addlist sets it to
            // "Content_Imgtext".
            String looktype_tab = (String)info.get("NodeKey");
            List<HashMap<String, Object>> list=(List<HashMap<String, Object>>)info.get(looktype_tab);
            boolean bHavePlay = false;
            // The play button appears only if some list entry has NodeKey "LookType"; a null list
            // hides it.
            for( int i=0; list!=null && i<list.size(); i++ )
            {
            	String strLookType = (String)list.get(i).get("NodeKey");
            	if ( strLookType != null && strLookType.equals("LookType") )
            	{
            		bHavePlay = true;
            		break;
            	}
            }
            if ( bHavePlay )
            {
            	details_play_btn_img.setBackgroundDrawable( getResources().getDrawable(R.drawable.play_btn) );
            	details_play_btn_img.setVisibility(View.VISIBLE);
            }
            else
            {
            	details_play_btn_img.setVisibility(View.INVISIBLE);
            }
            
            // i walks the list while j fills ib[1] to ib[3], skipping entries keyed "InfoUrl" or
            // "GetAD". For the list [InfoUrl, A, GetAD, B, C, D], ib[1]=A with tag "1", ib[2]=B
            // with tag "3", ib[3]=C with tag "4", and D is dropped once j reaches 4. The tag
            // stores the list index, not the button index.
            for ( int i=0, j=1; (list!=null && j<ib.length && i<list.size()); i++ )
            {
            	// Every entry reached here must have a NodeKey, because equals is called on it.
            	if ( ! list.get(i).get("NodeKey").equals("InfoUrl") )
            	{
            		if ( ! list.get(i).get("NodeKey").equals("GetAD") )
            		{
		                ib[j].setVisibility(View.VISIBLE);
		                ib[j].setText((String)list.get(i).get("name"));
		                ib[j].setTag(String.valueOf(i));
		                ib[j].setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								IMYMEDIA_UIMANAGER.Uim_PlayLooktyList(info ,Integer.parseInt((String)v.getTag()) );
							}
		                });

		                j++;
            		}
            	}
            }
		}
        
		// Listeners are set again on every paint, each replacing the one before.
		details_back_btn_img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				do_go_back();
			}
		});
		details_play_btn_img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				IMYMEDIA_UIMANAGER.Uim_PlayLooktyList(info);
			}
		});
		details_back_btn_img.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the click listener still receive the tap after the pressed
				// background is swapped.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_click));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn));
				}
				return false;
			};
		});
		details_play_btn_img.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_btn_click));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_btn));
				}
				return false;
			};
		});
	}
	@Override
	protected void onPostResume()
	{

		super.onPostResume();
		
		IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);
		
		
        IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(false);
        
        Intent intent = getIntent();
        
        Bundle bundle = intent.getExtras();
		// Android also runs onResume and onPostResume after onRestart, so a restart paints twice.
		paintView(bundle);
		
		
	}
	protected void onRestart()
	{
		super.onRestart();

		IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);

		
        IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(false);

        Intent intent = getIntent();
        
        Bundle bundle = intent.getExtras();
		paintView(bundle);
		
		
	}
	
	/**
	 * May be called from any thread, because the work is posted to the main looper, which owns the
	 * views. The map is kept in a field, so two calls made before the first Runnable runs both
	 * read the second map.
	 */
	public void addlist(HashMap<String, Object> NewDataMap)
	{
		if(NewDataMap != null) {
			m_NewDataMap = NewDataMap;
			
			Handler handle = new Handler(this.getMainLooper());
			handle.post(new Runnable() {
				public void run() {
					String RootKey = (String)m_NewDataMap.get("RootKey");
					// The list is looked up under the key that RootKey names, and it must be
					// non-null for the loop to run.
					List<Map<String, Object>> list = (List<Map<String, Object>>)m_NewDataMap.get(RootKey);
					for(int i=0; i<list.size(); i++)
					{
						if (((String)((HashMap<String,Object>)list.get(i)).get("NodeKey")).equals("Info"))
						{
							url = (String)(((HashMap<String,Object>)list.get(i)).get("icon1"));
							name = (String)(((HashMap<String,Object>)list.get(i)).get("text"));
							dor = (String)(((HashMap<String,Object>)list.get(i)).get("dor"));
							tl = (String)(((HashMap<String,Object>)list.get(i)).get("tl"));
							ct = (String)(((HashMap<String,Object>)list.get(i)).get("ct"));
							rec = (String)(((HashMap<String,Object>)list.get(i)).get("rec"));
							if ( rec != null && !rec.equals("") )
							{
								// If rec is "abc4" followed by the marker character, then x = 4,
								// i_rec = 4 and rec becomes "abc". Any text after the marker is
								// dropped.
								int x = rec.indexOf("星");
								if ( x != -1 )
								{
									i_rec = Integer.parseInt(rec.substring(x-1, x));
									rec = rec.substring(0, x-1);
								}
							}
							intr = (String)(((HashMap<String,Object>)list.get(i)).get("intr"));
							
							String Info_NodeKey = (String)(((HashMap<String,Object>)list.get(i)).get("NodeKey"));
							// Created once and reused, so later addlist calls merge into it and
							// overwrite keys that already exist.
							if(info == null)
								info = new HashMap<String, Object>();
							List<Map<String, Object>> ltlist = null;
							try{
								// A failed cast leaves ltlist null, and null is stored.
								ltlist = (List<Map<String, Object>>)(((HashMap<String,Object>)list.get(i)).get(Info_NodeKey));
							}catch(Exception ex){}
							info.put("Content_Imgtext", ltlist);
							((HashMap<String,Object>)list.get(i)).remove(Info_NodeKey);
							info.putAll((HashMap<String,Object>)list.get(i));
							// Written after putAll so that paintView finds the list under
							// "Content_Imgtext" rather than "Info".
							info.put("NodeKey", "Content_Imgtext");
						}
					}
					// Repaints through the last painted instance's current intent. If that intent
					// has no extras, nothing is redrawn.
					onNewIntent(IMYMEDIA_UI_DETAIL_PAGE.m_ui_detail_page.getIntent());
				}
			});
		}
	}	
	

	/**
	 * Static, and it acts on the last painted instance. If that instance matches none of the three
	 * parents, only the final ad call runs.
	 */
	public static void do_go_back()
	{
		if(m_ui_detail_page == m_channel){
			IMYMEDIA_UI_CHANNEL.channel_mode = 1;
			IMYMEDIA_UI_CHANNEL.do_go_back();
		}
		else if(m_ui_detail_page == m_playlist){
			IMYMEDIA_UI_PLAYLIST.playlist_mode = 1;
			IMYMEDIA_UI_PLAYLIST.do_go_back();
		}
		else if(m_ui_detail_page == m_search){
			IMYMEDIA_SEARCH.search_mode = 1;
			IMYMEDIA_SEARCH.do_go_back();
		}

        IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
	}


	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so the default finish does not run, and the search key is
		// swallowed. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			do_go_back();
			return true;
		} else
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else
			return false;
	}

}
