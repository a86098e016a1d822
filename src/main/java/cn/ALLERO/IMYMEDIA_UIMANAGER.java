/*
 * Gathers app-wide UI plumbing behind mostly static state. It records the current activity, shows
 * and cancels message and wait dialogs by posting to the main looper, sorts the active connection
 * into a network level, starts external video players by intent, and shows a bottom GIF or image
 * ad. It also opens full-screen ads and loads list images in the background, using a database as a
 * cache. The static methods share mutable fields such as the current activity, dialog handles,
 * play and ad user data and the two ad file streams. So Uim_Register_Create or Uim_Register_Resume
 * must set the current activity before any dialog call, and the constructor must run before the
 * databases or device IDs are used. Events leave the class through Uim_MsgPost, which sends an
 * android Message to IMYMEDIA.myAppHandler.
 */
package cn.ALLERO;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Main view management class: pages, dialogs, video start, ads and image loading.
 */
public class IMYMEDIA_UIMANAGER {
    /**
     * Activity given to the constructor and used for display metrics and telephony IDs. Until the
     * constructor runs it is null: the IMEI and IMSI getters then return fixed strings, and the
     * real screen-size getters would throw.
     */
    private static Activity      m_anyActivity    = null;
    /**
     * Activity that dialogs are built on and whose main looper the posting handlers use.
     * Uim_Register_Create and Uim_Register_Resume replace it, so it tracks the most recently
     * registered screen.
     */
    private static Activity      m_CurActivity    = null;
    /**
     * Handle of the open plain message dialog. Uim_CancelMessage dismisses and clears it under
     * lock_formsg.
     */
    static AlertDialog           m_MessageDialog;
    /**
     * Handle of the open auto-type message dialog, cleared the same way as the plain one.
     */
    static AlertDialog           m_MessageAutoDialog;
    static ProgressDialog        m_WaitDialog;
    /**
     * True while a wait dialog is up. Uim_CancelShowWait acts only when it is set, so extra
     * cancels do nothing.
     */
    static boolean               m_bWaitDialog    = false;
    /**
     * Caller value saved by Uim_ShowMessage under lock_formsg together with the title, text and
     * type of the latest message.
     */
    static int                   m_MessageUserData;
    static int                   m_WaitUserData;
    /**
     * Saved by the three-argument Uim_StartPlayer and sent back as arg1 of
     * SERVICE_EVENT_VIDEO_FINISHED, whether playback ends or the path is not playable.
     */
    private static int           m_PlayUserData;
    /**
     * Play type saved with the user data and sent back as arg2 of the finished event.
     */
    private static int           m_PlayType;
    /**
     * Saved by Uim_ShowAD_Bottom and sent as arg1 of SERVICE_EVENT_TOUCH_BOTTOMAD when the ad view
     * is tapped.
     */
    private static int           m_ADUserData;
    /**
     * APN name of the mobile connection, replaced from the network extra info in checkNetworkType.
     * On a non-Wi-Fi link, the value "cmwap" makes loadImageFromUrl route requests through a fixed
     * HTTP proxy.
     */
    public static String         m_apnname        = "cmwap";
    static {
        m_MessageDialog = null;
        m_MessageAutoDialog = null;
        m_WaitDialog = null;
    }

    /**
     * Stays true on Wi-Fi, on faster mobile types or when there is no connectivity service. It is
     * false only on GPRS or EDGE, which turns on APN selection and the proxy path.
     */
    public static boolean        m_bNetwork_Wifi  = true;

    public static String         m_strInput       = null;
    public static String         m_TitleText      = null;
    public static String         m_Text           = null;
    public static int            m_nMsgType;
    public static HashMap<String, Object> m_TabMap = null;
    public static AsyncImageLoader m_imgLoader    = null;
    public static IMYMEDIA_UIMANAGER m_mgrinstance = null;
    public static  IMYMEDIA_CONNECTBYAP mConnectHelper;
    /**
     * Network level: 0 before any check, 1 for GPRS or EDGE, 2 for other mobile types, 3 for Wi-Fi
     * or a missing connectivity service. It is compared with each item's Networkstatus value when
     * choosing a play URL.
     */
    public static int            m_nNetStatus   = 0;
    /**
     * The ad file is read through two stream slots. Each refresh closes the open slot and opens
     * the other, and showGIF hands the non-null one to the ad view.
     */
    static FileInputStream m_fis1;
    static FileInputStream m_fis2;
    public static String         m_WaitStringText = null;

    /**
     * Whether a bottom ad is wanted. Uim_ShowAD_Bottom sets it even when display is deferred, and
     * Uim_CancelAD_Bottom clears it.
     */
    public static boolean        m_showAdBottom   = false;
    public static boolean        is_search        = false;
    /**
     * Path of the ad file as supplied, before it is renamed.
     */
    public static String         m_showAdPath     = null;
    /**
     * The supplied path with "_" appended. The ad file is renamed to it before it is opened for
     * display.
     */
    public static String         m_showAdPath_    = null;
    /**
     * Renamed path last handed to the ad view, compared in showGIF when neither stream slot is
     * open.
     */
    public static String         m_showAdPath_last= null;
    /**
     * Ad view found in the tab activity on first use and kept for later calls.
     */
    static GifView               adView           = null;
    /**
     * History database, capped at LIST_NUM entries and filled when items are played or opened.
     */
    public static DB_SQL         m_hisdb          = null;
    /**
     * Resource database that AsyncImageLoader reads as an image cache keyed by URL.
     */
    public static DB_SQL         m_resdb          = null;
    /**
     * Page-level switch set by Uim_ShowAD_BottomInPage. While it is false, ad requests only record
     * their state so the ad can be shown later.
     */
    public static boolean        m_PageshowAdBottom = true;
    /**
     * Public network status holder. The network check in this class writes m_nNetStatus, not this
     * field.
     */
    public static int            m_networkstatus  = 0;
    /**
     * Position in the item's look-type list that the user picked, or -1 so that Uim_GetPlayObject
     * chooses by network level.
     */
    public static int            m_looktypeindex  = -1;
    /**
     * Item map of the last Uim_PlayLooktyList call, kept so the dialog buttons can post it after
     * that method has returned.
     */
    private static HashMap<String, Object> m_propertymap;
    /**
     * Guards the message fields and the dismissal of message dialogs, which happen on different
     * threads.
     */
    static ReentrantLock         lock_formsg      = new ReentrantLock();

    public static long times = 0;
    /**
     * Registers this object as the shared instance and opens both databases on the application
     * context. History is capped at LIST_NUM (20), which static initialization sets before any
     * constructor runs.
     */
    public IMYMEDIA_UIMANAGER(Activity anyActivity)
    {
        m_anyActivity = anyActivity;
        m_mgrinstance = this;
        m_hisdb = new DB_SQL(anyActivity.getApplicationContext(), DB_SQL.TABLE_NAME_HIS, DB_SQL.DB_MAP);
        m_hisdb.HistoryDBSetMaxCount(LIST_NUM);
        m_hisdb.OpenDb();
        m_hisdb.OpenTable(DB_SQL.TABLE_NAME_HIS);
        m_resdb  = new DB_SQL(anyActivity.getApplicationContext(), DB_SQL.TABLE_NAME_RES, DB_SQL.DB_MAP);
        m_resdb.OpenDb();
        m_resdb.OpenTable(DB_SQL.TABLE_NAME_RES);
    }

    public static boolean Uim_Utils_CheckGifFile(String filepath)
    {
        try {
            FileInputStream pFileInstance = new FileInputStream(filepath);
            byte[] buffer = new byte[3];
            // One read call may return fewer than three bytes, and that case also yields false.
            int  i_TotalReadCount = pFileInstance.read(buffer, 0, 3);
            pFileInstance.close();
            if( i_TotalReadCount == 3 ) {
                if (buffer[0] == (byte)'G' && buffer[1] == (byte)'I' && buffer[2] == (byte)'F') {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    /**
     * Reads the first ten bytes. PNG is recognised by "PNG" at offsets 1 to 3, after the
     * signature's leading byte, and JPEG by "JFIF" at offsets 6 to 9 of a JFIF header. A short
     * read, a file under ten bytes, any other format, or a JPEG whose header there says Exif all
     * give false.
     */
    public static boolean Uim_Utils_CheckImageFile(String filepath)
    {
        try {
            FileInputStream pFileInstance = new FileInputStream(filepath);
            byte[] buffer = new byte[10];
            int  i_TotalReadCount = pFileInstance.read(buffer, 0, 10);
            pFileInstance.close();
            if( i_TotalReadCount == 10 ) {
                if (buffer[1] == (byte)'P' && buffer[2] == (byte)'N' && buffer[3] == (byte)'G') {
                    return true;
                }

                // Example: a JFIF file starts with marker bytes and a segment length, so offsets 6
                // to 9 hold the letters J, F, I, F.
                if (buffer[6] == (byte)'J' && buffer[7] == (byte)'F' && buffer[8] == (byte)'I' && buffer[9] == (byte)'F') {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    /**
     * Returns the level last set by checkNetworkType, or 0 if it has not run.
     */
    public static int Uim_GetNetStatus()
    {
        return m_nNetStatus;
    }
    /**
     * Real display width from the registered activity, unlike Uim_GetScreenWidth, which returns a
     * fixed 320.
     */
    public static int Uim_get_screenwidth()
    {
        WindowManager windowManager = m_anyActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }
    public static int Uim_get_screenheight()
    {
        WindowManager windowManager = m_anyActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }
    /**
     * Sorts the active connection into m_nNetStatus and m_bNetwork_Wifi, and on a slow mobile link
     * makes sure an APN named m_apnname is set. With no active or available network it shows a
     * message, blocks four seconds and exits the process. ctx is cast to Activity, so it must be
     * one.
     */
    public static void checkNetworkType(Context ctx){    // ctx is the current activity context
        // The APN helper is created once and reused until Uim_Free drops it.
        if(mConnectHelper == null)
            mConnectHelper = new IMYMEDIA_CONNECTBYAP(ctx);      // APN connection helper
        // Check for access to network
        ConnectivityManager connManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Access to network information
        {
            // Without a connectivity service the link is treated as Wi-Fi at the top level.
            if(connManager == null)
            {
                m_bNetwork_Wifi = true;
                m_nNetStatus  = 3;
            }
            else
            {
                NetworkInfo info = connManager.getActiveNetworkInfo();
                if( info == null || !info.isAvailable()){
                    // The activity is registered first because Uim_ShowMessage builds its handler
                    // from m_CurActivity's main looper.
                    Uim_Register_Create((Activity)ctx);
                    Uim_ShowMessage(null, ctx.getResources().getString(R.string.login_status_nonetwork), IMYMEDIA_CONST.MESSAGE_TYPE_AUTO, 0);
                    // Sleeps on the calling thread before exiting. The message is posted to the
                    // main looper, so it can only appear in this window if the caller is not the
                    // main thread.
                    SystemClock.sleep(4000);
                    application_exit();
                }
                else {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {      // Mobile connection
                        // For mobile links the extra info holds the APN name, which may be null.
                        m_apnname = info.getExtraInfo();
                        // The notice is shown only for these two APN names. Its text is the
                        // network_content resource followed by the APN name and a full stop.
                        if ("cmwap".equals(info.getExtraInfo()) || "cmnet".equals(info.getExtraInfo())) {
                            Uim_Register_Create((Activity)ctx);
                            String   nwc        = ctx.getResources().getString(R.string.network_content);
                            if(!m_apnname.equals("cmwap") && !m_apnname.equals("cmnet"))
                                nwc        +=  "未知。";
                            else
                                nwc        +=  m_apnname + "。";
                            Uim_ShowMessage(null, nwc, IMYMEDIA_CONST.MESSAGE_TYPE_AUTO, 0);
                        }
                        player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"m_apnname=="+m_apnname);
                        TelephonyManager telephonymanager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                        int networktype = telephonymanager.getNetworkType();
                        // GPRS and EDGE count as level 1 and clear the Wi-Fi flag. Every other
                        // mobile type counts as level 2 and keeps the flag true, so APN handling
                        // and the proxy are skipped for them.
                        if(networktype == TelephonyManager.NETWORK_TYPE_GPRS || networktype == TelephonyManager.NETWORK_TYPE_EDGE){
                            m_nNetStatus    = 1;
                            m_bNetwork_Wifi = false;
                        } else {
                            m_bNetwork_Wifi = true;
                            m_nNetStatus    = 2;
                        }
                    } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {   // Wifi connections
                        m_bNetwork_Wifi = true;
                        m_nNetStatus    = 3;
                    }

                    // Only slow mobile links get here. An existing APN entry is reused by its id,
                    // and otherwise one is added under the same name.
                    if(!m_bNetwork_Wifi)
                    {
                        int apnid = mConnectHelper.checkAPN(m_apnname);
                        if(apnid != -1)
                            mConnectHelper.SetDefaultAPN(apnid);
                        else
                            mConnectHelper.addApn(m_apnname);
                    }
                }
            }
        }
    }
    /**
     * Records the activity that later dialogs and handlers attach to. Call it before any message
     * or wait method.
     */
    public static void Uim_Register_Create(Activity anyActivity)
    {
        m_CurActivity = anyActivity;
    }
    /**
     * Shows a non-cancelable dialog built on m_CurActivity from the calling thread. Its single
     * button, the Back key and the Search key all end the process through application_exit. If the
     * dialog cannot be built or shown, the exception is logged and the app exits at once.
     */
    public static void SecurityMessage(String alertmsg, String alertbut)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_CurActivity);
            builder.setMessage(alertmsg).setPositiveButton(alertbut,
              new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialoginterface, int i)
                {
                    application_exit();
                }
            }).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        application_exit();
                        return true;
                    }
                    return false;
                }
            }).show();
        }
        catch(Exception e)
        {
            player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),""+e.getMessage());
            application_exit();
        }
    }
    public static boolean m_SDCard = true;
    /**
     * Registers the activity and checks external storage. The unmounted, shared, unmountable and
     * bad-removal states clear m_SDCard, drop pending dialogs and show the exit-only dialog. Any
     * other state, including removed, leaves m_SDCard unchanged, and this method never sets it
     * back to true.
     */
    public static void Uim_Register_Resume(Activity anyActivity)
    {
        m_CurActivity = anyActivity;
        String sdStatus = Environment.getExternalStorageState();
        // These state constants are plain words with no regex metacharacters, so matches here
        // works as an exact comparison.
        if(sdStatus.matches(Environment.MEDIA_UNMOUNTED)
                || sdStatus.matches(Environment.MEDIA_SHARED)
                || sdStatus.matches(Environment.MEDIA_UNMOUNTABLE)
                || sdStatus.matches(Environment.MEDIA_BAD_REMOVAL)){
            m_SDCard = false;
            // Both cancels are posted to the main looper. The security dialog is not stored in any
            // dialog field, so they do not dismiss it.
            Uim_CancelMessage();
            Uim_CancelShowWait();
            SecurityMessage("访问外部SD卡失败，请稍候重试！", "确定");
        }
    }

    /**
     * Runs the same storage check as a resume.
     */
    public static void Usb_BroadcastReceiver(Activity anyActivity)
    {
        Uim_Register_Resume(anyActivity);
    }
    public static void Uim_Create()
    {
    }
    
    /**
     * Ends the APN helper's connection and drops it, so the next checkNetworkType creates a new
     * one.
     */
    public static void Uim_Free()
    {
        if(mConnectHelper != null)
        {
            mConnectHelper.EndConnect();
            mConnectHelper = null;
        }
    }

    /**
     * Parses an XML response into a map and routes it on its "RootKey". IndexResp is stored as the
     * tab map. IndexContents closes the login screen and starts the main tab activity with the map
     * as "MapData". Contents, DetailRsp and SearchContents are appended to the live channel,
     * detail and search pages, whose static instances must already exist. Null input or any other
     * root is only logged, or ignored.
     */
    public static void Uim_ShowXmlPage(String XmlDataString)
    {
        player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"Uim_ShowXmlPage=->"+XmlDataString);
        if (XmlDataString != null){
            // The returned map is used without a null check, so the parser must always return one.
            HashMap<String, Object> xmlmap = IMYMEDIA_XML_Resolve.Resoive(XmlDataString);

            String rootname = (String)xmlmap.get("RootKey");
            if(rootname == null){
                player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"rootname=-end>"+rootname);
            }
            else if(rootname.matches("IndexResp")){     //index
                m_TabMap = xmlmap;
                player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"rootname=-end>"+rootname);
            }
            else if(rootname.matches("IndexContents")){  //main page
                // Finishing the login activity is posted to the main thread, so it may run after
                // the main tab has been started.
                final Handler handle = new Handler(m_CurActivity.getMainLooper());
                handle.post(new Runnable(){
                    @Override
                    public void run() {
                        if(IMYMEDIA_UI_LOGIN.myApp != null) {
                            IMYMEDIA_UI_LOGIN.myApp.finish();
                            IMYMEDIA_UI_LOGIN.myApp = null;
                            }
                    }
                });
                Intent MainTabIntent = new Intent(IMYMEDIA.myApp.getApplicationContext(), IMYMEDIA_UI_MAINTAB.class);
                Bundle bundle = new Bundle();
                // Every value in the map must be serializable for the extras bundle to carry it.
                bundle.putSerializable("MapData", xmlmap);
                MainTabIntent.putExtras(bundle);
                IMYMEDIA.myApp.startActivity(MainTabIntent);
                player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"rootname=-end>"+rootname);
            }
            else if(rootname.matches("Contents")){  //channel
                IMYMEDIA_UI_CHANNEL.m_uibanner.addlist(xmlmap);
                player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"rootname=-end>"+rootname);
            }
            else if(rootname.matches("DetailRsp")){  //program
                IMYMEDIA_UI_DETAIL_PAGE.m_ui_detail_page.addlist(xmlmap);
                player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"rootname=-end>"+rootname);
            }
            else if(rootname.matches("SearchContents")){  //search
                IMYMEDIA_SEARCH.search.addlist(xmlmap);
                player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"rootname=-end>"+rootname);
            }
        }
    }

    /**
     * Starts the login screen with the status and user data as extras, using the main activity as
     * the starter.
     */
    public static void Uim_ShowLogin(int Status, int UserData)
    {
        Intent LoginIntent = new Intent(IMYMEDIA.myApp.getApplicationContext(), IMYMEDIA_UI_LOGIN.class);
        LoginIntent.putExtra("Change_Status", Status);
        LoginIntent.putExtra("Userdata",UserData);
        IMYMEDIA.myApp.startActivity(LoginIntent);
    }

    public static void Uim_RefreshXmlPage()
    {
    }

    /**
     * Stores the user data, then posts ShowWaitRunnable to the registered activity's main looper.
     * It works from any thread once an activity is registered.
     */
    public static void Uim_ShowWait(int UserData) {
        m_WaitUserData = UserData;
        final Handler handle = new Handler(m_CurActivity.getMainLooper());
        handle.post(new ShowWaitRunnable());
    }

    /**
     * The text is stored before posting, so the runnable reads the newest value even after several
     * quick calls. With no wait dialog open the text is only kept. It must not be null, because
     * the runnable reads its length.
     */
    public static void Uim_SetWaitInfo(String WaitStringText) {
        m_WaitStringText = WaitStringText;
        final Handler handle = new Handler(m_CurActivity.getMainLooper());
        handle.post(new Runnable(){
            @Override
            public void run() {
                if(m_WaitDialog != null)
                m_WaitDialog.setMessage(m_WaitStringText.subSequence(0, m_WaitStringText.length()));
            }
        });
    }

    /**
     * Runs on the main thread. When no wait dialog is marked open, nothing happens.
     */
    public static void Uim_CancelShowWait()
    {
        final Handler handle = new Handler(m_CurActivity.getMainLooper());
        handle.post(new Runnable(){
            @Override
            public void run() {
                if(m_bWaitDialog){
                    m_WaitDialog.cancel();
                    m_WaitDialog = null;
                    m_bWaitDialog = false;
                }
            }
        });
    }
    /**
     * Maximum number of history entries, passed to the history database in the constructor.
     */
    private static int LIST_NUM = 20;
    /**
     * Stores title, text, type and user data under the lock, then posts a cancel of any open
     * message dialogs followed by ShowMessageRunnable. Both go to the same looper, so the old
     * dialog is dismissed before the new one is built. It can be called from any thread.
     */
    public static void Uim_ShowMessage(String strTitleText, String strText, int nMsgType, int UserData)
    {
        lock_formsg.lock();
        m_MessageUserData = UserData;
        m_TitleText = strTitleText;
        m_Text = strText;
        m_nMsgType = nMsgType;
        lock_formsg.unlock();
        Uim_CancelMessage();
        final Handler handle = new Handler(m_CurActivity.getMainLooper());
        handle.post(new ShowMessageRunnable());
    }

    /**
     * Dismisses both kinds of message dialog on the main thread and clears their handles. It holds
     * the same lock that Uim_ShowMessage takes while writing the message fields.
     */
    public static void Uim_CancelMessage()
    {
        final Handler handle = new Handler(m_CurActivity.getMainLooper());
        handle.post(new Runnable(){
            @Override
            public void run() {
                lock_formsg.lock();
                if(m_MessageDialog != null)
                {
                    m_MessageDialog.dismiss();
                    m_MessageDialog = null;
                }

                if(m_MessageAutoDialog != null){
                    m_MessageAutoDialog.dismiss();
                    m_MessageAutoDialog = null;
                }
                lock_formsg.unlock();
            }
        });
    }

    /**
     * Hands the URL to any app that views it, started from the main tab activity, which must
     * exist.
     */
    public static void Uim_WapBrowser(String url)
    {
        Intent BrowserIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        BrowserIntent.setData(uri);
        IMYMEDIA_UI_MAINTAB.m_TabInstance.startActivity(BrowserIntent);
    }

    /**
     * Returns a fixed string before the constructor has run. Otherwise it returns the device ID
     * from TelephonyManager, which can be null on devices without telephony.
     */
    public static String  Uim_GetIMEI()
    {
        if(m_anyActivity == null)
        {
            return "imei34";
        }

        TelephonyManager tm = (TelephonyManager) m_anyActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei;
    }
    /**
     * Same pattern as Uim_GetIMEI, returning the subscriber ID.
     */
    public static String  Uim_GetIMSI()
    {
        if(m_anyActivity == null)
        {
            return "imsi78";
        }

        TelephonyManager tm = (TelephonyManager) m_anyActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        return imsi;
    }

    /**
     * Fixed width of 320. For the real display width use Uim_get_screenwidth.
     */
    public static int Uim_GetScreenWidth()
    {
        int ScreenWith = 320;
        return ScreenWith;
    }

    public static int Uim_GetScreenHeight()
    {
        // Fixed height of 533. For the real display height use Uim_get_screenheight.
        int ScreenHeight = 533;
        return ScreenHeight;
    }
    /**
     * Set when a player intent is launched. While true, the three-argument Uim_StartPlayer returns
     * at once and Uim_MsgPost drops VIDEO_OPEN. Uim_Handle_Activity_Result and the
     * unsupported-path branch clear it.
     */
    public static boolean m_PlayingVideo = false;
    /**
     * Starts an external player from the main tab, or does nothing if there is no tab or a video
     * is marked playing. A path containing "rtsp" anywhere, in any case, gets a plain view intent.
     * Otherwise the MIME type comes from the first of "3gp", "mp4" or "avi" found anywhere in the
     * lowercased path: for example "clip.MP4" gets video/mp4. A path matching none posts
     * VIDEO_FINISHED at once with the saved data and type.
     */
    public static void Uim_StartPlayer(String PathStr, int nPlayType, int UserData)
    {
        player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"Uim_StartPlayer 3 value||=->"+IMYMEDIA_UI_MAINTAB.m_TabInstance+"||m_PlayingVideo||=->"+m_PlayingVideo);
        if((IMYMEDIA_UI_MAINTAB.m_TabInstance == null)||(m_PlayingVideo)) {
            return;
        }
        m_PlayType = nPlayType;
        m_PlayUserData = UserData;
        // Lowercasing is only for the substring tests. The intent uses the original PathStr.
        String pathcmp = PathStr.toLowerCase();
        if(pathcmp.indexOf("rtsp", 0) >= 0) {
            Intent PlayIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(PathStr);
            PlayIntent.setData(uri);
            IMYMEDIA_UI_MAINTAB.m_TabInstance.startActivity(PlayIntent);
            m_PlayingVideo = true;
        }
        else{
            Intent PlayIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(PathStr);
            if(pathcmp.indexOf("3gp", 0) >= 0) {
                PlayIntent.setDataAndType(uri, "video/3gpp");
                IMYMEDIA_UI_MAINTAB.m_TabInstance.startActivity(PlayIntent);
                m_PlayingVideo = true;
            }
            else if(pathcmp.indexOf("mp4", 0) >= 0){
                PlayIntent.setDataAndType(uri, "video/mp4");
                IMYMEDIA_UI_MAINTAB.m_TabInstance.startActivity(PlayIntent);
                m_PlayingVideo = true;
            }
            else if(pathcmp.indexOf("avi", 0) >= 0){
                PlayIntent.setDataAndType(uri, "video/avi");
                IMYMEDIA_UI_MAINTAB.m_TabInstance.startActivity(PlayIntent);
                m_PlayingVideo = true;
            }
            else{
                m_PlayingVideo = false;
                // The finished event lets the receiver continue as if playback had ended, since
                // nothing was started.
                Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_VIDEO_FINISHED, m_PlayUserData, m_PlayType, null);
            }
            player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"Uim_StartPlayer 3 value end");
        }

    }
    /**
     * Variant with no tab or playing guard, no rtsp branch and no finished event. It marks
     * playback first and clears the mark if no type matches. The main tab activity must exist.
     */
    public static void Uim_StartPlayer(String PathStr)
    {
        player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"Uim_StartPlayer 1 value");
        m_PlayingVideo = true;
        String pathcmp = PathStr.toLowerCase();
        Intent PlayIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(PathStr);
        if(pathcmp.indexOf("3gp", 0) >= 0) {
            PlayIntent.setDataAndType(uri, "video/3gpp");
            IMYMEDIA_UI_MAINTAB.m_TabInstance.startActivity(PlayIntent);
        }
        else if(pathcmp.indexOf("mp4", 0) >= 0){
            PlayIntent.setDataAndType(uri, "video/mp4");
            IMYMEDIA_UI_MAINTAB.m_TabInstance.startActivity(PlayIntent);
        }
        else if(pathcmp.indexOf("avi", 0) >= 0){
            PlayIntent.setDataAndType(uri, "video/avi");
            IMYMEDIA_UI_MAINTAB.m_TabInstance.startActivity(PlayIntent);
        }
        else
            m_PlayingVideo = false;
    }

    /**
     * Records whether the current page allows the bottom ad, then collapses the ad panel or
     * restores a wanted ad.
     */
    public static void Uim_ShowAD_BottomInPage(boolean bshow)
    {
        m_PageshowAdBottom = bshow;
        if(!m_PageshowAdBottom)
        {
            Uim_CancelAD_Bottom_Internal();
        } else {
            Uim_ShowAD_Bottom_Internal();
        }
    }
    /**
     * The argument is a file path to the ad image. Files that fail both header checks, including a
     * null path, are ignored. When the page forbids ads, the ad is only marked wanted so that
     * Uim_ShowAD_BottomInPage(true) shows it later. Otherwise the rename, stream switch and
     * display are posted to the tab's main looper.
     */
    public static void Uim_ShowAD_Bottom(String XmlDataString, int UserData)
    {
        // The empty branch means "accepted". Any file that is neither GIF nor PNG or JPEG returns
        // here.
        if((Uim_Utils_CheckGifFile(XmlDataString))||(Uim_Utils_CheckImageFile(XmlDataString))) {
        } else
            return;
        m_ADUserData = UserData;
        m_showAdPath = XmlDataString;
        if(!m_PageshowAdBottom){
            m_showAdBottom = true;
            return;
        }
        // Without a tab instance the ad is only recorded as wanted.
        if((IMYMEDIA_UI_MAINTAB.m_TabInstance != null)&&(XmlDataString != null)) {
            final Handler handle = new Handler(IMYMEDIA_UI_MAINTAB.m_TabInstance.getMainLooper());
            handle.post(new Runnable() {
                @Override
                public void run() {
                    // On the main page tab the ad is not drawn but stays wanted for later tabs.
                    if (IMYMEDIA_UI_MAINTAB.m_TabId.matches(IMYMEDIA_UI_MAINTAB.m_TabInstance.getResources().getString(R.string.tab_mainpage_name))) {
                        m_showAdBottom = true;
                        return;
                    }
                    LinearLayout ll2 = (LinearLayout) IMYMEDIA_UI_MAINTAB.m_TabInstance.findViewById(R.id.tabbottom_adlinear);
                    RelativeLayout.LayoutParams lls2 = (RelativeLayout.LayoutParams) ll2.getLayoutParams();
                    // A cancel sets the panel height to 0, so a 53-pixel height is restored before
                    // drawing.
                    if(lls2.height <= 0){
                        lls2.height = 53;
                        ll2.setLayoutParams(lls2);
                    }
                    try {
                        // Renames the supplied file to the same path plus "_" unless that file
                        // already exists. For example, "ad.gif" becomes "ad.gif_". After a
                        // successful rename, createNewFile finds the file present and leaves its
                        // content alone. If the rename failed, it creates an empty file.
                        m_showAdPath_ = m_showAdPath+"_";
                        File adfile = new File(m_showAdPath_);
                        if(adfile.isFile()&&adfile.getPath().equals(m_showAdPath+"_")){
                        }
                        else {
                            File file  = new File(m_showAdPath);
                            file.renameTo(adfile);
                            adfile.createNewFile();
                        }
                        // The stream slots alternate. The first call opens slot 1, the next closes
                        // slot 1 and opens slot 2, and the next closes slot 2 and opens slot 1.
                        // The new stream is open before showGIF reads it.
                        if((m_fis1==null)&&(m_fis2==null)){
                            m_fis1 = new FileInputStream(adfile);
                        } else if((m_fis1==null)&&(m_fis2!=null)) {
                            m_fis2.close();
                            m_fis2 = null;
                            m_fis1 = new FileInputStream(adfile);
                        } else if((m_fis1!=null)&&(m_fis2==null)) {
                            m_fis1.close();
                            m_fis1 = null;
                            m_fis2 = new FileInputStream(adfile);
                        }
                        else {
                            m_fis1.close();
                            m_fis1 = null;
                            m_fis2.close();
                            m_fis2 = null;
                            m_fis2 = new FileInputStream(adfile);
                        }
                        showGIF();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),""+e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),""+e.getMessage());
                    }
                }
            });
        }
        // Set even when no tab exists, so a later internal show can still display the ad.
        m_showAdBottom = true;
    }
    /**
     * Shows the recorded ad again when it is wanted, the page allows it, a tab exists and a path
     * is known. It runs the same main-looper steps as Uim_ShowAD_Bottom, reusing the renamed file
     * if it is already there.
     */
    public static void Uim_ShowAD_Bottom_Internal()
    {
        if((m_showAdBottom)&&(m_PageshowAdBottom)&&(IMYMEDIA_UI_MAINTAB.m_TabInstance != null)&&((m_showAdPath != null)||(m_showAdPath_ != null))) {
            final Handler handle = new Handler(IMYMEDIA_UI_MAINTAB.m_TabInstance.getMainLooper());
            handle.post(new Runnable() {
                @Override
                public void run() {
                    if (IMYMEDIA_UI_MAINTAB.m_TabId.matches(IMYMEDIA_UI_MAINTAB.m_TabInstance.getResources().getString(R.string.tab_mainpage_name))) {
                        m_showAdBottom = true;
                        return;
                    }
                    LinearLayout ll2 = (LinearLayout) IMYMEDIA_UI_MAINTAB.m_TabInstance.findViewById(R.id.tabbottom_adlinear);
                    RelativeLayout.LayoutParams lls2 = (RelativeLayout.LayoutParams) ll2.getLayoutParams();

                    if(lls2.height <= 0){
                        lls2.height = 53;
                        ll2.setLayoutParams(lls2);
                    }
                    try {
                        m_showAdPath_ = m_showAdPath+"_";
                        File adfile = new File(m_showAdPath_);
                        if(adfile.isFile()&&adfile.getPath().equals(m_showAdPath+"_")){
                        }
                        else {
                            File file  = new File(m_showAdPath);
                            file.renameTo(adfile);
                            adfile.createNewFile();
                        }
                        if((m_fis1==null)&&(m_fis2==null)){
                            m_fis1 = new FileInputStream(adfile);
                        } else if((m_fis1==null)&&(m_fis2!=null)) {
                            m_fis2.close();
                            m_fis2 = null;
                            m_fis1 = new FileInputStream(adfile);
                        } else if((m_fis1!=null)&&(m_fis2==null)) {
                            m_fis1.close();
                            m_fis1 = null;
                            m_fis2 = new FileInputStream(adfile);
                        }
                        else {
                            m_fis1.close();
                            m_fis1 = null;
                            m_fis2 = new FileInputStream(adfile);
                        }
                        showGIF();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),""+e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),""+e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Must run on the main thread with the tab activity present. Slot 1 is preferred, then slot 2.
     * The path used is recorded and a click handler is attached that posts TOUCH_BOTTOMAD with the
     * ad user data. The last two branches run only when both slots are null, and mfis exists only
     * for the debug log.
     */
    private static void showGIF()
    {
        int mfis = 0;
        if(adView == null) {
            // The view is found once in the tab layout and reused on every later call.
            adView = (GifView) IMYMEDIA_UI_MAINTAB.m_TabInstance.findViewById(R.id.tabbottom_adimage);
            adView.setGifImageType(GifView.GifImageType.COVER);
        }
        adView.showCover();
        if(m_fis1 != null){
            mfis = 1;
            m_showAdPath_last = m_showAdPath_;
            adView.setGifImage(m_fis1);
            adView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_TOUCH_BOTTOMAD, m_ADUserData, 0, null);
                }
            });
        } else if(m_fis2 != null){
            mfis = 2;
            m_showAdPath_last = m_showAdPath_;
            adView.setGifImage(m_fis2);
            adView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_TOUCH_BOTTOMAD, m_ADUserData, 0, null);
                }
            });
        } else if(!(m_showAdPath_.equals(m_showAdPath_last))) {
            mfis = 3;
            m_showAdPath_last = m_showAdPath_;
            adView.setGifImage(m_fis2);
            adView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_TOUCH_BOTTOMAD, m_ADUserData, 0, null);
                }
            });
        }
        else {
            mfis = 4;
            adView.setGifImage(m_fis2);
            adView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_TOUCH_BOTTOMAD, m_ADUserData, 0, null);
                }
            });
        }
        Log.d("Gifgif", "" + mfis);
        adView.showAnimation();
    }

    /**
     * Collapses the ad panel to height 0 on the main thread and marks the ad unwanted. Internal
     * show calls then do nothing until Uim_ShowAD_Bottom runs again.
     */
    public static void Uim_CancelAD_Bottom()
    {
        if(IMYMEDIA_UI_MAINTAB.m_TabInstance != null) {
            final Handler handle = new Handler(IMYMEDIA_UI_MAINTAB.m_TabInstance.getMainLooper());
            handle.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout ll3 = (LinearLayout) IMYMEDIA_UI_MAINTAB.m_TabInstance.findViewById(R.id.tabbottom_adlinear);
                    RelativeLayout.LayoutParams lls3 = (RelativeLayout.LayoutParams) ll3.getLayoutParams();
                    lls3.height = 0;
                    ll3.setLayoutParams(lls3);
                }
            });
        }
        // Cleared even without a tab, so a pending ad will not be restored.
        m_showAdBottom = false;
    }

    /**
     * Collapses the panel but keeps the ad wanted, so re-enabling the page restores it through
     * Uim_ShowAD_Bottom_Internal. It acts only when an ad is wanted and a tab exists.
     */
    public static void Uim_CancelAD_Bottom_Internal()
    {
        if((m_showAdBottom)&&(IMYMEDIA_UI_MAINTAB.m_TabInstance != null)) {
            final Handler handle = new Handler(IMYMEDIA_UI_MAINTAB.m_TabInstance.getMainLooper());
            handle.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout ll3 = (LinearLayout) IMYMEDIA_UI_MAINTAB.m_TabInstance.findViewById(R.id.tabbottom_adlinear);
                    RelativeLayout.LayoutParams lls3 = (RelativeLayout.LayoutParams) ll3.getLayoutParams();
                    lls3.height = 0;
                    ll3.setLayoutParams(lls3);
                }
            });
        }
    }
    public static void UI_close_SoftInput()
    {
        IMYMEDIA_SEARCH.close_SoftInput();
    }

    /**
     * Starts the full-screen ad activity from the main tab. The ad string goes in as "Ad_info" and
     * the user data as "UserData" in a bundle, and the tab activity must exist.
     */
    public static void Uim_ShowAD_FullScreen(String XmlDataString, int UserData)
    {
        player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"Show_FULLAD=="+IMYMEDIA_UI_FULLAD.m_instance);
        Intent FullAdIntent = new Intent(IMYMEDIA.myApp.getApplicationContext(), IMYMEDIA_UI_FULLAD.class);
        FullAdIntent.putExtra("Ad_info", XmlDataString);
        Bundle bundle = new Bundle();
        bundle.putInt("UserData", UserData);
        FullAdIntent.putExtras(bundle);
        IMYMEDIA_UI_MAINTAB.m_TabInstance.startActivity(FullAdIntent);
        player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"Show_FULLAD end");
    }

    /**
     * Finishes the tracked full-screen ad activity and clears the reference. When none is tracked
     * this only logs.
     */
    public static void Uim_CancelAD_FullScreen()
    {
        player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"Cancel_FULLAD=="+IMYMEDIA_UI_FULLAD.m_instance);
        if(IMYMEDIA_UI_FULLAD.m_instance != null){
            IMYMEDIA_UI_FULLAD.m_instance.finish();
            IMYMEDIA_UI_FULLAD.m_instance = null;
        }
        player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"Cancel_FULLAD end");
    }

    /**
     * A result carrying the play request code means the external player returned. The playing mark
     * is cleared and VIDEO_FINISHED is posted with the saved data and type. Other request codes
     * are only logged.
     */
    public static void Uim_Handle_Activity_Result(Activity Activity, int requestCode, int resultCode, Intent data)
    {
        player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"Uim_Handle_Activity_Result"+requestCode+"==IMYMEDIA_CONST.IMYMEDIA_UI_PLAY_REQUESTCODE=="+IMYMEDIA_CONST.IMYMEDIA_UI_PLAY_REQUESTCODE);
        if(requestCode == IMYMEDIA_CONST.IMYMEDIA_UI_PLAY_REQUESTCODE)
        {
            m_PlayingVideo = false;
            Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_VIDEO_FINISHED, m_PlayUserData, m_PlayType, null);
        }
        player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),"Uim_Handle_Activity_Result end");
    }

    /**
     * Opens the SMS composer with the comment text pre-filled in "sms_body", using the given
     * activity.
     */
    public static void Uim_Sms_Comment(Activity Activity, String strComments)
    {
        Intent it = new Intent(Intent.ACTION_VIEW);
        //Add the input data to send to concrete application.
        it.putExtra("sms_body", strComments);
        it.setType("vnd.android-dir/mms-sms");
        Activity.startActivity(it);
    }

    /**
     * Asks for confirmation before exiting. OK posts EXITAPP to the app handler instead of exiting
     * here, Cancel only closes, and the Search key is consumed. The dialog from create() is
     * discarded and show() builds a new one, so the key listener set afterwards still applies.
     */
    public static void Uim_Ask_Exit(Activity Activity)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(Activity);
        builder.setTitle("提示");
        builder.setMessage("是否退出客户端？");
        builder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_EXITAPP, 0, 0, null);
                    }
                });
                builder.setNeutralButton(R.string.button_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.setCancelable(true);
                builder.create();
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if(keyCode == KeyEvent.KEYCODE_SEARCH)
                            return true;
                        return false;
                    }
                });
                builder.show();
    }
    /**
     * Set by every Uim_MsgPost. While true, VIDEO_OPEN posts are dropped. Only Uim_Msg_Sync(false)
     * clears it.
     */
    public static boolean m_MsgSyncFlags = false;
    /**
     * Packs the event id, two ints and an object into a Message for the app handler. VIDEO_OPEN is
     * dropped while the sync flag is set or a video is playing, which stops duplicate opens. Every
     * event that is sent sets the flag. The caller's thread waits in 100 ms sleeps until the app
     * handler exists.
     */
    static void Uim_MsgPost(int a_iMsg,int a_wpara,int a_lpara, Object obj)
    {
        if((a_iMsg == IMYMEDIA_CONST.SERVICE_EVENT_VIDEO_OPEN)&&(Uim_Msg_InSync() || m_PlayingVideo))
            return;

        Uim_Msg_Sync(true);
        Message message= new Message();
        message.what=a_iMsg;
        message.arg1=a_wpara;
        message.arg2=a_lpara;
        message.obj = obj;
        while(IMYMEDIA.myAppHandler == null) {
            SystemClock.sleep(100);
        }
        IMYMEDIA.myAppHandler.sendMessage(message);
    }
    /**
     * Finishes the login, tab and main activities, closes both databases, clears their references
     * and then ends the process with System.exit(0). Each step is skipped when its reference is
     * already null.
     */
    public static void  application_exit()
    {
        if(IMYMEDIA_UI_LOGIN.myApp != null) {
            IMYMEDIA_UI_LOGIN.myApp.finish();
            IMYMEDIA_UI_LOGIN.myApp = null;
        }
        if(IMYMEDIA_UI_MAINTAB.m_TabInstance != null) {
            IMYMEDIA_UI_MAINTAB.m_TabInstance.finish();
            IMYMEDIA_UI_MAINTAB.m_TabInstance = null;
        }
        if(m_hisdb != null) {
            m_hisdb.CloseDb();
            m_hisdb = null;
        }
        if(m_resdb != null) {
            m_resdb.CloseDb();
            m_resdb = null;
        }
        if(IMYMEDIA.myApp != null)
        {
            IMYMEDIA.myApp.finish();
            IMYMEDIA.myApp = null;
        }
        System.exit(0);
    }



    /**
     * Sets or clears the flag that makes Uim_MsgPost drop VIDEO_OPEN.
     */
    public static void Uim_Msg_Sync(boolean bStartSync)
    {
        if(bStartSync)
        {
            m_MsgSyncFlags = true;
        }
        else
        {
            m_MsgSyncFlags = false;
        }
    }

    public static boolean Uim_Msg_InSync()
    {
        return m_MsgSyncFlags;
    }

    /**
     * Looks up the image for Url through the shared loader, created on first use. A cache hit is
     * shown at once. On a miss the loader returns null and starts a fetch, and a placeholder is
     * shown meanwhile: type 1 gets mainpage, type 2 gets list_img, and any other type clears the
     * image.
     */
    public void Uim_SetImage(Activity act, ImageView view, BaseAdapter bseadp, String Url, int type) {
        if (m_imgLoader == null)
            m_imgLoader = new AsyncImageLoader();
            ImageCallback imgback = new ImageCallback(act, view, bseadp);
            Drawable da = m_imgLoader.loadDrawable(Url, imgback);
        if (da == null) {
                if (type == 1) {
                    da = act.getResources().getDrawable(R.drawable.mainpage);
                } else if (type == 2) {
                    da = act.getResources().getDrawable(R.drawable.list_img);
                }
            }
        view.setImageDrawable(da);
    }

    /**
     * Holds the activity, view and adapter of one image request. A delivered image is posted to
     * that activity's main looper as an ImageRunable. Nothing happens when the activity is null.
     */
    public class ImageCallback {
        public Activity  m_activity = null;
        public ImageView m_view     = null;
        public BaseAdapter m_baseadp= null;
        public ImageCallback(Activity activity, ImageView view, BaseAdapter basea)
        {
            m_activity = activity;
            m_view     = view;
            m_baseadp = basea;
        }
        /**
         * The soft reference may already be cleared, in which case a null drawable is delivered.
         */
        public void imageLoaded(SoftReference<Drawable> softReference, String imageUrl) {
            if (m_activity != null) {
                final Handler handle = new Handler(m_activity.getMainLooper());
                handle.post(new ImageRunable(m_view, softReference.get(), m_baseadp, m_activity));
            }
        }
        public void imageLoaded(Drawable da, BaseAdapter image) {
            if (m_activity != null) {
                final Handler handle = new Handler(m_activity.getMainLooper());
                handle.post(new ImageRunable(m_view, da, image, m_activity));
            }
        }
    }
    /**
     * Applies a loaded drawable on the main thread. A visible view is set directly. Otherwise the
     * drawable is not applied: the adapter is asked to rebind its rows, or, without an adapter,
     * the view is invalidated on a later loop turn.
     */
    public class ImageRunable implements Runnable{
        private Drawable  m_da = null;
        private ImageView m_view = null;
        private BaseAdapter m_baseadapter = null;
        public Activity  m_activity = null;
        public ImageRunable(ImageView view, Drawable da, BaseAdapter bad, Activity activity)
        {
            m_view = view;
            m_da   = da;
            m_baseadapter = bad;
            m_activity = activity;
        }

        @Override
        public void run() {
            if (m_view.isShown()){
                m_view.setImageDrawable(m_da);
                return;
            } else {
                if (m_baseadapter != null) {
                    m_baseadapter.notifyDataSetChanged();
                }
                else{
                    final Handler handle = new Handler(m_activity.getMainLooper());
                    handle.post(new Runnable(){
                        @Override
                        public void run() {
                            m_view.postInvalidate();
                        }
                    });
                }

            }
        }
    }
    /**
     * Fetches images not found in the resource database. It keeps one pending callback per URL, so
     * a repeated request for a pending URL replaces the callback instead of starting a second
     * fetch.
     */
    public static class AsyncImageLoader {
        public HashMap<String, ImageCallback>     callbackCache = null;
        static AsyncImageLoader m_instance = null;
        public AsyncImageLoader() {
            // Map of URL to waiting callback. It is used on the calling thread without a lock.
            callbackCache = new HashMap<String, ImageCallback>();
            m_instance = this;
        }

        public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
            // The resource database is the cache, keyed by URL. Its stored object is cast to
            // Bitmap and wrapped on a hit.
            Bitmap image = (Bitmap) m_resdb.getDb(imageUrl);
            if (image !=null) {
                return new BitmapDrawable(image);
            }
            // Example: two rows ask for the same URL before it arrives. The first starts one fetch
            // thread, and the second only replaces the stored callback, so the result goes to the
            // second row.
            ImageCallback imageCallbackold = callbackCache.get(imageUrl);
            if(imageCallbackold != null) {
                callbackCache.remove(imageUrl);
                callbackCache.put(imageUrl, imageCallback);
                return null;
            } else {
                // The first request for a URL stores its callback and goes on to start the fetch
                // thread, then returns null.
                callbackCache.put(imageUrl, imageCallback);
            }
                // Not cached yet: load it from the server in the background
                new AsyncImageLoaderThread(this, imageUrl).start();
            return null;
        }

        /**
         * Runs a blocking HTTP GET. On a non-Wi-Fi link with the "cmwap" APN the request goes
         * through a fixed proxy, and connect and read timeouts are 40 seconds each. Any failure to
         * execute, read or buffer is logged and gives null. The whole body is buffered in memory
         * before being decoded into a drawable.
         */
        public BitmapDrawable loadImageFromUrl(String url) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            if (!m_bNetwork_Wifi) {
                if("cmwap".equals(m_apnname) ) {
                    HttpHost proxy = new HttpHost("10.0.0.172", 80);
                    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            }
            // Both timeouts are in milliseconds, so 40000 is 40 seconds.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 40000);
            HttpConnectionParams.setSoTimeout(    httpClient.getParams(), 40000);
            HttpGet request = new HttpGet(url);

            request.setHeader("Accept", "*/*");
            request.setHeader("Accept-Encoding", "gzip,deflate");
            request.setHeader("User-Agent", "NokiaN73-1/4.0736.3.2.1 Series60/3.0 Profile/MIDP-2.0 Configuration/CLDC-1.1");
            request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

            HttpResponse response = null;
            try {
                //request interface
                response = httpClient.execute(request);
            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
                player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),""+e.getMessage());
            }
            catch (IOException e) {
                e.printStackTrace();
                player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),""+e.getMessage());
            }
            if(response == null)
                return null;
            HttpEntity httpentity = response.getEntity();
            if (httpentity == null)
                return null;

            BufferedHttpEntity bufferedhttpentity = null;
            try {
                bufferedhttpentity = new BufferedHttpEntity(httpentity);
            } catch (IOException e) {
                e.printStackTrace();
                player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),""+e.getMessage());
            }
            if (bufferedhttpentity == null)
                return null;

            InputStream content = null;
            try {
                content = bufferedhttpentity.getContent();
            }
            catch (IOException e) {
                e.printStackTrace();
                player_log.save(IMYMEDIA_UIMANAGER.class.getSimpleName(),""+e.getMessage());
            }

            if (content == null)
                return null;
            // Decodes the buffered stream into a drawable. The stream is not closed here.
            BitmapDrawable drawable = new BitmapDrawable(content);
            return drawable;
        }
    }
    /**
     * Plays an item with the recommended look type. The index is reset to -1 so Uim_GetPlayObject
     * chooses by network level, and VIDEO_OPEN is posted, which is dropped while busy. A null map
     * is ignored.
     */
    public static void Uim_PlayLooktyList(HashMap<String, Object> propertymap)
    {
        m_looktypeindex = -1;
        if(propertymap != null) {
            Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_VIDEO_OPEN, 0, 0, propertymap);
        }
    }
    /**
     * Wraps the URL and text in an IMYMEDIA_DATA_AD, with the text in m_OpenAddUrl and the URL in
     * m_PlayLookUrl, and posts OPENURL. A null URL is ignored.
     */
    public static void Uim_OpenUrl(String url, String addstr)
    {
        if(url != null){
            IMYMEDIA_DATA_AD urlobj = new IMYMEDIA_DATA_AD();
            urlobj.m_OpenAddUrl = addstr;
            urlobj.m_PlayLookUrl = url;
            IMYMEDIA_UIMANAGER.Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_OPENURL, 0, 0, urlobj);
        }

    }
    /**
     * Handles the user picking one look-type entry. The map's "NodeKey" names its entry list, and
     * the entry at looktypeindex supplies the type, the required network level and the URL. Types
     * 1 to 3 are played, with a prompt if the network is too slow. Types 4 and 5 are saved to
     * history and opened as a URL. Any other type, including an index out of range, which leaves
     * type 0, does nothing.
     */
    public static void Uim_PlayLooktyList(HashMap<String, Object> propertymap, int looktypeindex)
    {
        if(propertymap != null) {
            m_propertymap = propertymap;

            String NodeKey = (String) propertymap.get("NodeKey");
            List<Map<String, Object>> looktypeList = (List) propertymap.get(NodeKey);
            int type = 0;
            int networkstatus = 0;
            String url = "";
            String name = (String)propertymap.get("text");
            // The loop only locates the chosen index. Type and Networkstatus must be numeric
            // strings or parseInt throws.
            for(int i=0; i<looktypeList.size(); i++){
                if(i == looktypeindex){
                    HashMap<String, Object> hashmap = (HashMap<String, Object>) looktypeList.get(i);
                    type = Integer.parseInt((String) hashmap.get("type"));
                    networkstatus = Integer.parseInt((String) hashmap.get("Networkstatus"));
                    url = (String) hashmap.get("LookType");
                    m_looktypeindex = looktypeindex;
                }
            }
            switch (type) {
                case 1:
                case 2:
                case 3:
                    // Example: an entry needs level 3 and the current level is 2, so a prompt
                    // appears. OK clears the chosen index so playback uses the recommended entry,
                    // and Cancel plays the chosen entry anyway.
                    if(networkstatus > Uim_GetNetStatus()) {
                        // The dialog is built on the calling thread with m_CurActivity, so this
                        // must run on a thread with a looper, normally the main thread.
                        AlertDialog.Builder builder = new AlertDialog.Builder(m_CurActivity);
                        builder.setTitle("提示");
                        builder.setMessage("当前网络不适合您选择的方式，请设置更高速的网络链接。\n是否使用推荐的方式进行播放？");
                        builder.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    m_looktypeindex = -1;
                                    Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_VIDEO_OPEN, 0, 0, m_propertymap);
                                }
                            });
                            builder.setNeutralButton(R.string.button_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_VIDEO_OPEN, 0, 0, m_propertymap);
                                    }
                                });
                            builder.setCancelable(true);
                            builder.create();
                            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if(keyCode == KeyEvent.KEYCODE_SEARCH)
                                        return true;
                                    return false;
                                }
                            });
                            builder.show();
                    } else {
                        Uim_MsgPost(IMYMEDIA_CONST.SERVICE_EVENT_VIDEO_OPEN, 0, 0, m_propertymap);
                    }
                    break;
                case 4:
                case 5:
                {
                    // The item is added to history before its URL is opened.
                    m_hisdb.AddDb(null, propertymap);
                    Uim_OpenUrl(url, name);
                }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Builds the play request for an item map. The child list comes from the first present key
     * among five fixed names, and null is returned if none is present. The item is added to
     * history. LookType entries supply the URL and type, and GetAD entries supply the ad URL,
     * position and monitor position.
     */
    public static Object Uim_GetPlayObject(Object property) {
        HashMap<String, Object> propertymap = (HashMap<String, Object>) property;
        List<Map<String, Object>> looktypeList = (List) propertymap.get("Content_Imgtextintr");
        if (looktypeList == null) {
            looktypeList = (List) propertymap.get("Content_Imgtext");
        }
        if (looktypeList == null) {
            looktypeList = (List) propertymap.get("Content_Text");
        }
        if (looktypeList == null) {
            looktypeList = (List)propertymap.get("Content_Dimg");
        }
        if (looktypeList == null) {
            looktypeList = (List) propertymap.get("Info");
        }
        if (looktypeList == null)
            return null;

        m_hisdb.AddDb(null,  propertymap);
        IMYMEDIA_DATA_AD play = new IMYMEDIA_DATA_AD();
        play.m_OpenAddUrl = (String) propertymap.get("text");
        int nCurrentNetStatus = Uim_GetNetStatus();
        if (looktypeList != null) {
            boolean bGetPlayUrl = false;
            for (int i = 0; i < looktypeList.size(); i++) {
                HashMap<String, Object> property_map = (HashMap<String, Object>) looktypeList.get(i);
                String nodename = (String) property_map.get("NodeKey");
                // The NodeKey of each child entry selects how it is read. An entry without NodeKey
                // throws here.
                if (nodename.matches("LookType")) {
                    if (bGetPlayUrl)
                        continue;
                    String networkstatus = (String) property_map.get("Networkstatus");
                    String value = (String) property_map.get("type");
                    // With a user-chosen index, only the entry at that position is used, and the
                    // network matching below is skipped. The position counts every entry in this
                    // list, GetAD ones included.
                    if( m_looktypeindex != -1)
                    {
                        if(m_looktypeindex == i)
                        {
                            play.m_PlayLookUrl = (String) property_map.get("LookType");
                            play.m_nLookTypeType = Integer.parseInt(value);
                        }
                    }
                    else {
                    // Automatic choice: types 4 and 5 are skipped. Each other entry overwrites the
                    // URL until one's Networkstatus equals the current level, and later LookType
                    // entries are then skipped. Example: levels 1, 3, 2 with current level 3 pick
                    // the second entry. If none matches, the last eligible entry's URL remains.
                    if (value != null) {
                        play.m_nLookTypeType = Integer.parseInt(value);

                        if (play.m_nLookTypeType == 4 || play.m_nLookTypeType == 5)
                            continue;
                        int nNetStatus = Integer.parseInt(networkstatus);
                        if (nNetStatus == nCurrentNetStatus) {
                            play.m_PlayLookUrl = (String) property_map.get("LookType");
                            bGetPlayUrl = true;
                        } else
                            play.m_PlayLookUrl = (String) property_map.get("LookType");
                    }
                    }


                }
                else if(nodename.matches("GetAD")){  // AD
                    // The ad list sits under "GetAD". Each child's NodeKey names the field it
                    // fills, and the position values must be numeric strings or parseInt throws.
                    List<Map<String, Object>> adList = (List) property_map.get("GetAD");
                    if(adList != null){
                        for(int n=0; n<adList.size(); n++) {
                            HashMap<String, Object> admap = (HashMap<String, Object>) adList.get(n);
                            String adnodename = (String) admap.get("NodeKey");
                            if (adnodename.matches("GetADUrl")) {
                                play.m_PlayADUrl = (String) admap.get("GetADUrl");  // ad url
                            }
                            else if (adnodename.matches("GetADPos")) {
                                play.m_nAdPos = Integer.parseInt((String) admap.get("GetADPos"));  // ad position
                            }
                            else if (adnodename.matches("GetMonPos")){
                                play.m_nAdMonPos = Integer.parseInt((String) admap.get("GetMonPos")); //ad monitor
                            }
                        }
                    }
                }
            }
        }
        return play;
    }
}
