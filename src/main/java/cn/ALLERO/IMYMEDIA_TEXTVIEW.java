/*
 * Shows a full-screen, untitled page whose body text is filled from the "more_content" extra of
 * the current intent, and reaches that page's shared back action from both the hardware back key
 * and an on-screen button. paintView redraws the header images, resets the scroll position and
 * sets the text; it runs on create, on a new intent, on restart and after each resume. A static
 * field keeps the latest instance reachable from other classes.
 */
package cn.ALLERO;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

public class IMYMEDIA_TEXTVIEW extends Activity{
	public static Activity m_ui_textview=null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.view_text);
        
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The static reference is set on each creation, so it points at the most recently created
		// instance.
		m_ui_textview=this;
		paintView(bundle);
    }
	protected void onNewIntent(Intent intent){
		// Storing the new intent makes later getIntent calls in onRestart and onPostResume repaint
		// with the newest extras, not the launch ones.
		setIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null){
			paintView(bundle);
		}
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
       	// Returning true consumes back and search; any other key returns false and is left
       	// unhandled here.
       	boolean ret = false;
       	if (keyCode == KeyEvent.KEYCODE_BACK) {
       		ret = true;
       		IMYMEDIA_UI_MORE.do_go_back();
       	}
       	else if(keyCode == KeyEvent.KEYCODE_SEARCH){
       		ret = true;
       	}
       	return ret;
   	}
    protected void onPostResume() {
    	super.onPostResume();
		// Each resume registers this page with the UI manager and asks for the bottom ad to be
		// shown.
		IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);	
		IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);	
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		paintView(bundle);
    }
    protected void onRestart() {
    	super.onRestart();
		IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);	
		IMYMEDIA_UIMANAGER.Uim_ShowAD_BottomInPage(true);	
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		paintView(bundle);
    }
	private void paintView(Bundle bundle){
		ImageView img=(ImageView) findViewById(R.id.text_sec_header);
		img.setImageDrawable(this.getResources().getDrawable(R.drawable.sec_header));
		ImageButton btn=(ImageButton)findViewById(R.id.text_back_btn);
		btn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.back_btn));
		img=(ImageView) findViewById(R.id.text_header_logo);
		img.setImageDrawable(this.getResources().getDrawable(R.drawable.more_logo));
		img=(ImageView) findViewById(R.id.text_line_yellow);
		img.setImageDrawable(this.getResources().getDrawable(R.drawable.line_yellow));
		ScrollView sc=(ScrollView)findViewById(R.id.text_scrollView);
		// Resetting to the top means each new text starts at its first line.
		sc.scrollTo(0,0);
		TextView text=(TextView)findViewById(R.id.text_content);
		// The string resource is used as a format pattern with the extra as its argument.
		text.setText(String.format(getResources().getString(R.string.ui_more_other_content),bundle.getString("more_content")));
		
		btn=(ImageButton)findViewById(R.id.text_back_btn);
        // Listeners are set again on each paint, replacing the earlier ones; returning false lets
        // the click still fire after the pressed image swap.
        btn.setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
				   if (event.getAction() == MotionEvent.ACTION_DOWN) {
					   ImageButton btn=(ImageButton)v;
					   btn.setBackgroundDrawable(IMYMEDIA_TEXTVIEW.this.getResources().getDrawable(R.drawable.back_btn_click));	
				   }
				   else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() ==MotionEvent.ACTION_CANCEL) {
					   ImageButton btn=(ImageButton)v;
					   btn.setBackgroundDrawable(IMYMEDIA_TEXTVIEW.this.getResources().getDrawable(R.drawable.back_btn));	
				   }
				   return false;
        	}
        });
        
        btn.setOnClickListener(
        	new View.OnClickListener() {
       			public void onClick(View v) {
       				IMYMEDIA_UI_MORE.do_go_back();
       			}
    		}
        );
	}
}
