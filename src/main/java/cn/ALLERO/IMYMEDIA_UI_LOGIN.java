/*
 * Login screen that hands its lifecycle and input events to IMYMEDIA_UIMANAGER. It creates the
 * register state on create, resumes it on resume and restart, and passes activity results on
 * unchanged. New intents can switch the status text to the register message and store a Userdata
 * value in the static m_Userdata. myApp holds the latest instance so other code can reach it.
 */
package cn.ALLERO;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class IMYMEDIA_UI_LOGIN extends Activity {
	static int LOGINSTATUS_CONNECTING = 1;
	static int LOGINSTATUS_REGISTER   = 2;
	static int LOGINSTATUS_DOWNLOAD   = 3;
	
	static IMYMEDIA_UI_LOGIN myApp = null;
	static int m_Userdata;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.view_login);
		
		myApp = this;

		IMYMEDIA_UIMANAGER.Uim_Register_Create(this);
		
	}
	
	protected void onResume()
	{
		super.onResume();
		// Coming back from the stopped state runs onRestart and then onResume, so
		// Uim_Register_Resume runs in both callbacks.
		IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);
		
	}
	
	protected void onRestart()
	{
		super.onRestart();
		IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);

	}
	
	protected void onNewIntent(Intent intent)
	{
		// Replaces the stored intent so that later getIntent calls see this one and not the launch
		// intent.
		setIntent(intent);
		
    	Bundle bundle = intent.getExtras();
    	
    	if ( bundle != null )
    	{
    		if ( bundle.getInt("Change_Status") == 1 )
    		{
    			((TextView)findViewById(R.id.login_status)).setText(R.string.login_status_register);
    		}
    		
    		// Bundle.getInt returns 0 when the key is missing, so an intent without "Userdata"
    		// resets m_Userdata to 0.
    		m_Userdata = bundle.getInt("Userdata");
    	}
    	
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back opens the manager's exit prompt instead of finishing. Search is swallowed, and
		// every other key returns false without reaching the default Activity handling.
		if( keyCode==KeyEvent.KEYCODE_BACK )
		{
			IMYMEDIA_UIMANAGER.Uim_Ask_Exit(this);
			return true;
		}else
        if( keyCode==KeyEvent.KEYCODE_SEARCH )
    	{ 
    		return true;
    	}else{
    		return false;
    	}    	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result is handed to the manager, which tells the requests apart by requestCode.
		IMYMEDIA_UIMANAGER.Uim_Handle_Activity_Result( this, requestCode, resultCode, data);

	}
	

}
