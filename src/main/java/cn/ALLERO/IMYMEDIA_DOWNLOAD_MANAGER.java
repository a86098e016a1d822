/*
 * Shows the files in a download folder as a list in which each row can play or delete its file,
 * and a header button can clear them all. The folder path and the file names arrive in the
 * launching Intent's extras, and getData turns them into row maps in mData. The adapter, the click
 * handlers and the confirmation dialog all read and change mData. After a delete, repaintdelFile
 * rescans the files and feeds the new names back through onNewIntent, which repaints the list.
 */
package cn.ALLERO;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*下载内容界面*/
public class IMYMEDIA_DOWNLOAD_MANAGER extends Activity 
{
	/**
	 * Set to the live instance in onCreate. The adapter inflates its rows from it, and the play
	 * handler and repaintdelFile also use it, so it is only usable after onCreate has run.
	 */
	public static Activity download_manager = null;
	/**
	 * Row data, rebuilt by each paintView call; each map holds a file name and two drawable ids. A
	 * delete removes its row here directly before the rescan repaints the list.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * Folder taken from the "file_path" extra; the play, delete and clear actions all resolve
	 * files against it.
	 */
	private String path;
	/**
	 * Row index of the last play or delete press, parsed from the pressed button's stored value.
	 * showInfo(1) reads it when the user confirms, so it must be set before that dialog is shown.
	 */
	private int i_position;
	/*记录已选择的ITEM*/
	private View preceding;
	
	/**
	 * Caches the three child views of a row so that getView can rebind a recycled row without
	 * searching its views again.
	 */
	final class ViewHolder 
	{
		public TextView name ;
		public CustomizeImageButton play;
		public CustomizeImageButton delete;
	}		
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
 		
        setContentView(R.layout.view_more_next_list);

 		Intent intent = getIntent();
 		Bundle bundle = intent.getExtras();
 		// Must be set before paintView, because paintView passes it to the adapter.
 		download_manager = this;
 		/*视图加载*/
 		paintView(bundle);
	}
	
	/**
	 * Besides the system, repaintdelFile calls this directly; an Intent with no extras bundle
	 * leaves the current list unchanged.
	 */
	protected void onNewIntent(Intent intent) 
	{
		setIntent(intent);  
		Bundle bundle = intent.getExtras();

        if (bundle != null)
		{
        	/*重新关注MAINUI*/
            IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);
            /*底部提示广告机制开启*/
    		IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
    		/*视图加载*/
    		paintView(bundle);
        }
    }  
	
	/*返回键关闭下载界面，搜索键屏蔽*/
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes through IMYMEDIA_UI_MORE.do_go_back instead of finishing here, search is
		// swallowed, and every other key returns false without reaching the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			IMYMEDIA_UI_MORE.do_go_back();
			return true;
		}
		
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Repaints on every resume from the current Intent, so a list changed by onNewIntent or
	 * repaintdelFile is what shows again.
	 */
	protected void onPostResume()
	{
		super.onPostResume();
	    Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		 /*重新关注MAINUI*/
        IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);
        /*底部提示广告机制开启*/
		IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
		/*视图加载*/
		paintView(bundle);
	}
	
	/**
	 * Also repaints; a restart goes on to onResume and onPostResume, so on that path the list is
	 * built twice.
	 */
	protected void onRestart()
	{
		super.onRestart();
	    Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		 /*重新关注MAINUI*/
        IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);
        /*底部提示广告机制开启*/
		IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);
		/*视图加载*/
		paintView(bundle);
	}
	
	/*视图信息重载*/
	private void paintView(Bundle bundle)
	{
		// Each call rebuilds mData and creates a new adapter, and sets every button drawable and
		// listener again, so repeated calls replace them rather than adding more.
		mData = getData(bundle);
		ImageView flag_imageview = (ImageView)findViewById(R.id.download_manager_sec_header);
		flag_imageview.setImageDrawable(getResources().getDrawable(R.drawable.sec_header));
		ImageButton back_btn = (ImageButton)findViewById(R.id.download_manager_back_btn);  
		back_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn));
		ImageButton clear_btn = (ImageButton)findViewById(R.id.download_manager_clear_btn);  
		clear_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.history_clear));
		
		DOWNLOAD_MANAGER_Adapter adapter = new DOWNLOAD_MANAGER_Adapter(download_manager);
		
		ListView listView = (ListView)findViewById(R.id.more_next_list);
		listView.setAdapter(adapter);
			
		back_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				IMYMEDIA_UI_MORE.do_go_back();
			}
		});	
		
		clear_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				showInfo(0);
			}
		});	
		
		// Swaps the back drawable while the button is pressed; returning false lets the click
		// listener still fire.
		back_btn.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn_click));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{	
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn));
				}
				return false;
			}	
		});	
		
		clear_btn.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Highlights only when there are rows, which matches showInfo doing nothing on
					// an empty list.
					if(mData != null && mData.size() != 0)
					{
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.history_clear_click));
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{	
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.history_clear));
				}
				return false;
			}	
		});	
	}
	
	/*构建视图数据*/
	private List<Map<String, Object>> getData(Bundle bundle) 
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Requires a bundle that carries both "file_path" and "file_name_list".
		path = bundle.getString("file_path");
		String [] file_name_list= bundle.getStringArray("file_name_list");
		
		for(int i = 0 ; i < file_name_list.length ; i ++)
		{
			// Null or empty names are skipped, and this is how repaintdelFile's gaps for deleted
			// or non-.3gp entries disappear; for example, ["a.3gp", null, "b.3gp"] gives two rows.
			if(file_name_list[i] ==null || file_name_list[i].equals(""))
				continue;
			else
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("download_manager_name", file_name_list[i]);
				map.put("download_manager_play", R.drawable.play_btn);
				map.put("download_manager_delete", R.drawable.history_delete);
				list.add(map);
			}
		}

		return list;
	}	
	
	/*提示扩展接口*/
	public void showInfo(int type)
	{
		/*如果没有插入SDCARD就不用操作了*/
		IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);
		// Without an SD card or with an empty list, no dialog opens.
		if(IMYMEDIA_UIMANAGER.m_SDCard == false || mData == null || mData.size() == 0)
			return ;
		
		// The dialog is built on IMYMEDIA_UI_MORE.m_ui_more rather than on this activity.
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(IMYMEDIA_UI_MORE.m_ui_more);  
		alertbBuilder.setTitle("提示");
		switch(type)
		{
			case 0:
				alertbBuilder.setMessage("您确定要清空数据吗？\n" +"将无法恢复！");
				alertbBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						// Clear deletes every entry in the folder, not only the listed names. It
						// then empties mData and rescans using the array taken before the deletes.
						File files = new File(path);
	   	   	       		File[] filelist = files.listFiles();
	   	   	       		
	   	   	       		for(File f : filelist)
	   	   	       			f.delete();
	   	   	       		
	   	   	       		mData.clear();
		            	repaintdelFile(filelist);
		            }
		        });	

				break;
			case 1:
				alertbBuilder.setMessage("您确定要删除数据吗？\n" +"将无法恢复！");
				alertbBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
				{
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	File files = new File(path);
	   	   	       		File[] filelist = files.listFiles();
	   	   	       		
	   	   	       		// Finds the file whose name equals the name in row i_position. The row is
	   	   	       		// removed only when that delete succeeds, and the loop stops at the first
	   	   	       		// match.
	   	   	       		for(File f : filelist)
	   	   	       			if(mData.get(i_position).get("download_manager_name").equals(f.getName().toString()))
	   		   	       			if(f.delete() == true)
	   		   	       			{
	   		   	       				mData.remove(i_position);
	   		   	       				break;
	   		   	       			}
	   	   	       		repaintdelFile(filelist);
		            }
		        });	
				
				break;
			default:
				break;
		}
		
		// Cancel needs no action because closing the dialog is enough.
		alertbBuilder.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int which) 
            {
            }
        });      
		
		alertbBuilder.setCancelable(true);
		alertbBuilder.create();
		
		alertbBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Consumes the search key so it does nothing while the dialog is open.
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
				{
					return true;
				}
				return false;
			}
		});
		
		alertbBuilder.show();
	}
	
	/**
	 * Rescans the array it is given, not the folder. Deleted files now fail isFile, and non-.3gp
	 * files add an item without "filename", so both become null names that getData drops. For
	 * {deleted a.3gp, b.3gp, c.txt} the new array is [null, "b.3gp", null].
	 */
	private void repaintdelFile(File[] filelist)
	{
		List<Map<String, Object>> index = new ArrayList<Map<String, Object>>();
		// When external storage is not mounted, index stays empty and an empty list is shown.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    	{
			for(File f : filelist)
			{
				Map<String, Object> item = new HashMap<String, Object>();
	    		if(f.isFile() == true)
	   	       	{
					String filename = f.getName().toString();
					int dot = filename.lastIndexOf('.');
		   	       		if(dot >= 0 && filename.substring(dot).equals(".3gp"))
		   	       			item.put("filename", filename);
		    	}
	    		index.add(item);
			}
    	}
		
		String [] file_name_list = new String[index.size()];
    	for(int i = 0 ; i < file_name_list.length ; i ++)
    		file_name_list[i] =(String) index.get(i).get("filename");
		
    	Bundle bundle = new Bundle();
		bundle.putStringArray("file_name_list", file_name_list);
		
		// putExtras merges into the existing extras, so the "file_path" from the launch is kept
		// and only the name list is replaced.
		Intent intent = download_manager.getIntent();
		intent.putExtras(bundle);
		
		// Calls onNewIntent directly so the new names go through the same repaint path as a fresh
		// Intent.
		onNewIntent(intent);
	}
	
	/**
	 * Reads mData directly, so the row count always follows the outer list without any copy.
	 */
	class DOWNLOAD_MANAGER_Adapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;

		public DOWNLOAD_MANAGER_Adapter(Context context) 
		{

			mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return mData.size();

		}

		public Object getItem(int position)
		{

			return mData.get(position);
		}

		public long getItemId(int position) 
		{
			// The row position doubles as the item id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered; otherwise its cached holder
			// is reused.
			if (convertView == null) 
			{
				holder = new ViewHolder();
			    convertView = mInflater.inflate(R.layout.view_download_manager, null);
			    convertView.setMinimumHeight(60);
				
				holder.name = (TextView) convertView.findViewById(R.id.download_manager_name);
				holder.play = (CustomizeImageButton) convertView.findViewById(R.id.download_manager_play);
				holder.delete = (CustomizeImageButton) convertView.findViewById(R.id.download_manager_delete);
					
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText((String) mData.get(position).get("download_manager_name"));
			holder.play.setBackgroundResource((Integer) mData.get(position).get("download_manager_play"));
			// The row index is stored as a string on each button so the shared click handlers know
			// which row was pressed. It is rewritten on every bind because rows are recycled.
			holder.play.SetValue("" + position);
			holder.delete.setBackgroundResource((Integer) mData.get(position).get("download_manager_delete"));
			holder.delete.SetValue("" + position);
			
			// Keeps one selected row in preceding: touching another row moves the selection there,
			// and touching the selected row clears it. Returning false leaves the touch to the
			// list.
			convertView.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(preceding != null)
					{
						if(preceding.equals(v))
						{
							preceding.setSelected(false);
							return false;
						}
						preceding.setSelected(false);	
					}
					
					preceding  = v;
					preceding.setSelected(true);
					return false;
				}

			});	
			
			holder.play.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					IMYMEDIA_UIMANAGER.Uim_Register_Resume(download_manager);
		    		if(IMYMEDIA_UIMANAGER.m_SDCard == false)
		    			return ;
		    		
		    		// The path is the folder, a separator and the row name; for example, folder /x
		    		// and name a.3gp give /x/a.3gp.
		    		i_position = Integer.parseInt(((CustomizeImageButton)v).getValue());
					File files = new File(path);
					String PathStr =  files.getPath() + File.separator +
					mData.get(i_position).get("download_manager_name");
					
					IMYMEDIA_UIMANAGER.Uim_StartPlayer(PathStr);
				}
			});	
			
			holder.delete.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
		    		// Only records the row; the file is deleted after the user confirms in
		    		// showInfo(1).
		    		i_position = Integer.parseInt(((CustomizeImageButton)v).getValue());
		    		showInfo(1);
				}
			});	
			
			// Same pressed and released drawable swap as the back button, applied to the play and
			// delete buttons.
			holder.play.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_btn_click));
					}
					else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					{	
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_btn));
					}
					return false;
				}	
			});	
			holder.delete.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.history_delete_click));
					}
					else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					{	
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.history_delete));
					}
					return false;
				}	
			});			
			return convertView;
		}
	}

}
