/*
 * Shows a full-screen advert whose file path arrives in the "Ad_info" intent extra, sorting it by
 * extension into a still picture or an animation. onCreate sizes the window, then parseAdInfo
 * fills one of the two path fields. An animation file is moved to the fixed m_tmp_gifpath and
 * streamed into the GifView. If that file cannot be opened, the same path is shown as a picture in
 * the ImageView instead. The Back and Search keys are swallowed, so the advert cannot be dismissed
 * with them.
 */
package cn.ALLERO;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class IMYMEDIA_UI_FULLAD extends Activity {
	
	/**
	 * Set to the newest instance in onCreate, so other code can reach the advert screen without a
	 * reference being passed in.
	 */
	static public IMYMEDIA_UI_FULLAD m_instance;
	
	private String ad_pic_path = null;
	private String ad_gif_path = null;
	/**
	 * Fixed location that every animated advert is moved to before it is played.
	 */
	public static String m_tmp_gifpath = "/sdcard/tmp.acti";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_fullad);
		
		Window nowwin = getWindow();
        WindowManager.LayoutParams laypara = nowwin.getAttributes();

        laypara.gravity = Gravity.CENTER;
        // The window is made two pixels taller than the screen size kept by IMYMEDIA, and centred.
        laypara.height = IMYMEDIA.m_ScreenHeight+2;
        laypara.width  = IMYMEDIA.m_ScreenWidth;
        
        nowwin.setAttributes(laypara);
        
		m_instance = this;
		
    	Bundle bundle = getIntent().getExtras();
    	if(bundle != null){
    		String adinfo = bundle.getString("Ad_info");
    		if(adinfo != null)
    			parseAdInfo(adinfo);
    	}
		// If the check on the new file passes, it replaces any earlier copy at m_tmp_gifpath. If
		// the check fails, the path still switches to m_tmp_gifpath, so the copy left there from
		// an earlier advert is played instead.
		if(ad_gif_path != null)
		{
			if(IMYMEDIA_UIMANAGER.Uim_Utils_CheckGifFile(ad_gif_path))
			{
				IMYMEDIA_FILESYS.delete_file(m_tmp_gifpath);
				IMYMEDIA_FILESYS.rename_file(ad_gif_path, m_tmp_gifpath);
				ad_gif_path = m_tmp_gifpath;
			}
			else
			{
				ad_gif_path = m_tmp_gifpath;
			}
		
            File file = new File(ad_gif_path); // 获取指定路径的文件
            if (file == null) {
            	player_log.save("IMYMEDIA_UI_FULLAD", "file="+ file);
                return;
            }
            
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file); // 通过流读取文件
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                player_log.save("IMYMEDIA_UI_FULLAD", "FileNotFoundException="+ e.getMessage());
            }
            // When the stream could not be opened, the path is passed on to the picture branch
            // below, which tries to decode it as a still image.
            if(fis != null)
            {
		        GifView gif_ad = (GifView)findViewById(R.id.fullad_gif);
                gif_ad.showCover();
                gif_ad.setGifImage(fis);
                gif_ad.setGifImageType(GifView.GifImageType.COVER);
                gif_ad.showAnimation();
            }
            else
            {
            	ad_pic_path = ad_gif_path;
            }
		}
		if(ad_pic_path != null)
		{
	        ImageView image_ad = (ImageView)findViewById(R.id.fullad_image);
	        
	        Drawable image = Drawable.createFromPath(ad_pic_path);
	        image_ad.setImageDrawable(image);
	        Handler handle = new Handler(getMainLooper());
			handle.post(new Runnable() {
				public void run() {
					ImageView image_ad = (ImageView)findViewById(R.id.fullad_image);
			        image_ad.postInvalidate();
				}
			});
		}
	}
	
	protected void onPostResume()
	{
		super.onPostResume();
	}
	
	protected void onRestart()
	{
		super.onRestart();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
    	// Returning true for Back and Search consumes them, so neither closes this activity.
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    	{
    		return true;
    	}
    	else
    	if(keyCode==KeyEvent.KEYCODE_SEARCH){
    		return true;
    	}
    	else
    		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes the text after the last dot, case-sensitively: "/x/ad.png" gives "png" and becomes a
	 * picture, while "/x/ad.PNG", "/x/ad.gif" or a path with no dot (lastIndexOf gives -1, so the
	 * whole string is compared) go to the animation path.
	 */
	private void parseAdInfo(String src)
	{
		String ext = src.substring(src.lastIndexOf('.')+1);
		if(ext.equals("png") || ext.equals("jpg"))
		{
			ad_pic_path = src;
		}
		else
		{
			ad_gif_path = src;
		}
	}
	
}
