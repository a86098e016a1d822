/*
 * Launcher activity that goes fullscreen, records the screen size, builds the UI manager and
 * starts a worker thread. The worker opens the login screen. If the UI manager reports an SD card,
 * it then checks the network type and installs a Handler on its own Looper. Next it calls native
 * Start before looping. Messages posted to myAppHandler reach native AppNotification on that
 * worker thread. Static fields share the activity, manager, handler and screen size with other
 * classes.
 */
package cn.ALLERO;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;

public class IMYMEDIA extends Activity 
{
	static 
	{
		// Runs once when the class loads; the native methods below throw UnsatisfiedLinkError
		// unless this library is loaded first.
		System.loadLibrary("imymedia-jni");
	}
	
	/**
	 * Assigned on the worker thread after Looper.prepare, a step that is skipped when m_SDCard is
	 * false.
	 */
	public static Handler myAppHandler;
	public static int m_ScreenWidth;
	public static int m_ScreenHeight;
	public static IMYMEDIA_UIMANAGER m_mgr;
	public static IMYMEDIA myApp;
	public static MyThread m_thread = null;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        m_ScreenWidth = dm.widthPixels;    
        m_ScreenHeight = dm.heightPixels; 
        
        player_log.save("IMYMEDIA","m_ScreenWidth("+m_ScreenWidth+")m_ScreenHeight:("+m_ScreenHeight+")");
        
        m_mgr = new IMYMEDIA_UIMANAGER(this);
        IMYMEDIA_UIMANAGER.Uim_Register_Resume(this);
        myApp = this;

        m_thread = new MyThread();
        m_thread.start();
    }
    
    public static native void AppNotification(int uiaction,int param1,int param2,Object data);
    public static native void TimerHandler(int timerid);
    public static native void Start();
    public static native void NetworkHandler(int nCmdId, int type, int uiaction, int param, byte[] data);
    
    /**
     * schObj must be an IMYMEDIA_TIMER or the cast throws; it runs on a daemon Timer, first after
     * inerval ms and then every inerval ms.
     */
    public static Timer CreateTimer(int nTimerid,int inerval,Object schObj)
    {
    	Timer newtimer = new Timer(true);
    	IMYMEDIA_TIMER tsch = (IMYMEDIA_TIMER)schObj;
    	tsch.SetTimerID(nTimerid);
    	newtimer.schedule(tsch, inerval, inerval);
    	return newtimer;
    }
    
    class MyThread extends Thread
    {
    	public MyThread()
    	{
    		
    	}
    	
    	@Override public void run()
        {
        	Intent intent = new Intent();
    		intent.setClass(myApp.getApplicationContext(), IMYMEDIA_UI_LOGIN.class);
    		startActivity(intent);
    		
    		if( IMYMEDIA_UIMANAGER.m_SDCard == false )
    			return;
    		
        	IMYMEDIA_UIMANAGER.checkNetworkType(myApp);
        	// A Handler built without a Looper argument binds to the current thread's Looper, so
        	// prepare must come before it.
        	Looper.prepare();     		
            myAppHandler = new Handler()
            {
    			public void handleMessage(Message msg)
    			{
    				AppNotification(msg.what,msg.arg1,msg.arg2,msg.obj);
    				super.handleMessage(msg);
    				IMYMEDIA_UIMANAGER.Uim_Msg_Sync(false);
    				System.gc();
    			}
           	};
           	
           	Start();
            Looper.loop();
        }
    	
    }
}
