package cn.ALLERO;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Shows only "Content_Imgtext" entries as rows. An "RPage" entry is never a row; its "url2" is
 * kept as the address of the next page.
 */
public class IMYMEDIA_LIST_ADAPTER extends BaseAdapter{	
	/**
	 * Static, so it is shared by every adapter instance, and the latest "RPage" seen wins. It is
	 * set to null once opened, so each page is requested only once.
	 */
	private static String m_strNextUrl = null;
	private List<Map<String, Object>>  mSrc = null; 
	private LayoutInflater mInflater;
	private final ReentrantLock lock = new ReentrantLock();
	private player_button_click play_button_cb;    
	
	
	/**
	 * The context must implement player_button_click and must also be an Activity, since later
	 * casts assume both. Each entry of src must be a HashMap with a "NodeKey". A null src gives an
	 * empty adapter. The caller's list is not kept; only its matching entries are copied into a
	 * new list.
	 */
	public IMYMEDIA_LIST_ADAPTER(Context context, List<Map<String, Object>>  src) {	
		mSrc = new ArrayList<Map<String, Object>>();
		mInflater = LayoutInflater.from(context);
		play_button_cb = (player_button_click)context;
		
		if (src != null)
		{
			for(int i= 0; i< src.size();i++)
			{
				HashMap<String, Object> item = (HashMap<String, Object>)src.get(i);
				if(item.get("NodeKey").equals("RPage"))
				{
					m_strNextUrl = item.get("url2").toString();
				}
				else if(item.get("NodeKey").equals("Content_Imgtext"))
					mSrc.add(src.get(i));
			}
		}
	}
	
	/**
	 * Appends with the same filtering as the constructor, and a later "RPage" replaces the stored
	 * url. src must not be null.
	 */
	public void addSrc(List<Map<String, Object>>  src) {
		lock.lock();
		for(int i= 0; i< src.size();i++)
		{
			Map<String, Object> item = src.get(i);
			if(item.get("NodeKey").equals("RPage"))
			{
				m_strNextUrl = item.get("url2").toString();
			}
			else if(item.get("NodeKey").equals("Content_Imgtext"))
				mSrc.add(src.get(i));
		}
		notifyDataSetChanged();
		Log.d("IMYMEDIA_LIST_ADAPTER","::::::)))))))))))))))))))))----------------------add!!");
		lock.unlock();
	}
	@Override
	public int getCount() {
		lock.lock();
		int nsize = mSrc.size();
		lock.unlock();
		return nsize;
	}

	public void clear()
	{
		lock.lock();
		mSrc.clear();
		notifyDataSetChanged();
		Log.d("IMYMEDIA_LIST_ADAPTER","::::::)))))))))))))))))----------------------clear!!");
		lock.unlock();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		lock.lock();
		Map<String, Object> reMap=mSrc.get(position);		
		lock.unlock();
		return reMap;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		
		// reaching the last row loads the next page
		if ((position == getCount() - 1)&&(m_strNextUrl != null)&& !m_strNextUrl.equals("")&&m_strNextUrl.length() != 0) {
			// The url is cleared right after opening so that redrawing the last row does not
			// request the same page again. A later "RPage" entry sets it again.
			IMYMEDIA_UIMANAGER.Uim_OpenUrl(m_strNextUrl, null);
			m_strNextUrl = null;
		}
		View reView = convertView;
		lock.lock();
		HashMap<String, Object> item = (HashMap<String, Object>)mSrc.get(position);	
		if (item != null)
		{
			String strNodeKey = (String) item.get("NodeKey");
			if (strNodeKey.equals("Content_Imgtext"))
			{
				// mSrc only ever holds "Content_Imgtext" entries, so this branch is always taken.
				reView = Content_Imgtext(position, convertView);
			}
		}
		lock.unlock();
		return reView;
	}
	
	/**
	 * Listeners are attached only when a row is inflated. Because rows are recycled, they read the
	 * row index from the button's value at touch time, not from position.
	 */
	private View Content_Imgtext(final int position, View convertView){
		ViewHolder_Content_Imgtext holder;
				
		if (convertView == null) {
			holder = new ViewHolder_Content_Imgtext();		

			convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
			holder.text = (TextView) convertView.findViewById(R.id.list_item_text_text);
			holder.text.setHorizontallyScrolling(true);			
			holder.textkey = (TextView) convertView.findViewById(R.id.list_item_text_key);
			holder.textAuthor = (TextView) convertView.findViewById(R.id.list_item_text_author);
			holder.textTime = (TextView) convertView.findViewById(R.id.list_item_text_time);	

			holder.butPlay = (CustomizeImageButton)convertView.findViewById(R.id.list_item_icon_play);
			holder.butPlay.setBackgroundDrawable(mInflater.getContext().getResources().getDrawable(R.drawable.play_btn));
			// Swaps the background on DOWN, and back on UP or CANCEL. Only UP reports type 0
			// (play). Nothing happens without an SD card. Returning false leaves the touch to the
			// view's normal handling.
			holder.butPlay.setOnTouchListener(new View.OnTouchListener(){
				@Override  
		        public boolean onTouch(View v, MotionEvent event) {
					IMYMEDIA_UIMANAGER.Uim_Register_Resume((Activity)play_button_cb);
					if(IMYMEDIA_UIMANAGER.m_SDCard==true){
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
				        	v.setBackgroundDrawable(mInflater.getContext().getResources().getDrawable(R.drawable.play_btn_click)); 				        	
				        }else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
				        	v.setBackgroundDrawable(mInflater.getContext().getResources().getDrawable(R.drawable.play_btn));
				        	if (event.getAction() == MotionEvent.ACTION_UP){
				        		play_button_cb.OnClickPlayerButton(0, Integer.valueOf(((CustomizeImageButton)v).getValue()));
				        		}
							}					
				        }
					return false; 
				}		
		    });

			holder.butImage = (CustomizeImageButton)convertView.findViewById(R.id.list_item_back);
			holder.butImage.setBackgroundDrawable(mInflater.getContext().getResources().getDrawable(R.drawable.list_normal));
			// Same press handling as the play button, but UP reports type 1, which opens the
			// detail page.
			holder.butImage.setOnTouchListener(new View.OnTouchListener(){
				@Override
		        public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        	v.setBackgroundDrawable(mInflater.getContext().getResources().getDrawable(R.drawable.list_click)); 
			        }else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
			        	v.setBackgroundDrawable(mInflater.getContext().getResources().getDrawable(R.drawable.list_normal));
			        	if (event.getAction() == MotionEvent.ACTION_UP){
			        		play_button_cb.OnClickPlayerButton(1, Integer.valueOf((((CustomizeImageButton)v).getValue())));			        	
			        	}
			        }
					return false;
				}
			});


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder_Content_Imgtext) convertView.getTag();
		}
		
		HashMap<String, Object> item = (HashMap<String, Object>)mSrc.get(position);	

		String strNodeKey = (String) item.get("NodeKey");
		// "icon" is preferred and "icon1" is the fallback.
		String strIcon = (String) (item.containsKey("icon") ? item.get("icon") : item.get("icon1"));
		String strText = (String) item.get("text");		
		String strKey = (String) item.get("kw");
		String strAuthor = (String) item.get("dor");
		String strTime = (String) item.get("tl");
		
    	IMYMEDIA_UIMANAGER.m_mgrinstance.Uim_SetImage((Activity)play_button_cb, holder.icon, this, strIcon, 2);	    	
		holder.text.setText(strText);		
		holder.textkey.setText(strKey);
		holder.textAuthor.setText(strAuthor);
		holder.textTime.setText(strTime);		
		
		// Set on every bind so a recycled row reports its current index.
		holder.butImage.SetValue(position+"");
		
		// the play button is shown only when the item has a LookType entry
		List<HashMap<String, Object>> nodeKeyList = (List<HashMap<String, Object>>)item.get(strNodeKey);
		boolean bHavePlay = false;
		for(int i=0; i<nodeKeyList.size();i++)
		{
			String strLookType = (String)nodeKeyList.get(i).get("NodeKey");
			if (strLookType != null && strLookType.equals("LookType"))
			{
				bHavePlay = true;
				break;
			}
		}
		if (bHavePlay)
		{
			holder.butPlay.SetValue(position+"");
			holder.butPlay.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.butPlay.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	private class ViewHolder_Content_Imgtext {
		ImageView icon;
		TextView text;
		TextView textkey;
		TextView textAuthor;
		TextView textTime;
		CustomizeImageButton butImage;
		CustomizeImageButton butPlay;
		
	}

	
}
