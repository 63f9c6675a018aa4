/*
 * Hosts the game in a single Android activity. onCreate stores itself in a static instance, loads
 * the native libraries, gives CWayEngineLib its storage paths and starts the plug-in managers.
 * Each later lifecycle callback passes the event to those managers and queues the matching engine
 * event on glView. The static helpers report device, memory, locale and version data, open links,
 * schedule local notifications and write PNG files; those that read instance or call getActivity
 * need onCreate to have run first. isInBackground tracks foreground state for NotificationService,
 * and the immersive flags are re-applied on resume and on system UI or focus changes.
 */
package com.alvora;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.velteno.gekiyabarunner.android.gplay.R;
import com.velteno.offersnativeplugin.OffersNative;
import com.velteno.termsnativeplugin.TermsNative;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.regex.Pattern;

public class MainActivity extends Activity
{
    /**
     * Set in onCreate and not cleared in this class; the static helpers reach the activity through
     * it.
     */
    private static MainActivity instance = null;
	private static String TAG = "CWay java";
	/**
	 * Starts true, becomes false only in onResume, and goes back to true in onPause, onStop and
	 * onDestroy; NotificationService posts only while it is true.
	 */
	public static boolean isInBackground = true;


	/**
	 * Set in onCreate from areTranslucentBarsAvailable; restoreTransparentBars does nothing while
	 * it is false.
	 */
	private boolean immersiveSupported = false;
    public GLView glView;
    private Bundle bundle;
    
	public CWayExpansionDownloader expansionDownloader;

	
	public static MainActivity getActivity()
	{
		return instance;
	}
	
	public static String getLanguageCodeShort()
	{
		String langCode = java.util.Locale.getDefault().getLanguage();
		
		return langCode;
	}
	
	public static String getLanguageCodeWithCountryCode()
	{
		String langCode = java.util.Locale.getDefault().getLanguage();
		String countryCode = java.util.Locale.getDefault().getCountry();
		
		// For example "en" and "US" give "en_US"; a locale with no country gives "en_".
		return langCode + "_" + countryCode;
	}
	
	public static long getTotalJavaHeapMemory()
	{
		return Runtime.getRuntime().totalMemory();
	}
	
	public static long getMaxJavaHeapMemory()
	{
		return Runtime.getRuntime().maxMemory();
	}
	
	public static long getFreeJavaHeapMemory()
	{
		return Runtime.getRuntime().freeMemory();
	}
	
	public static long getTotalNativeHeapMemory()
	{
		return android.os.Debug.getNativeHeapAllocatedSize();
	}
	
	public static long getMaxNativeHeapMemory()
	{
		return android.os.Debug.getNativeHeapSize();
	}
	
	public static long getFreeNativeHeapMemory()
	{
		return android.os.Debug.getNativeHeapFreeSize();
	}
	
	public static long getTotalPhysicalMemory() {
		// MemoryInfo.totalMem exists only from API 16, so older releases return -1. The MiB logs
		// print that as 0 because long division truncates.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			// Reads the static instance, so it needs onCreate to have set it.
			ActivityManager activityManager = (ActivityManager)instance.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			long totalMemory = mi.totalMem;
			
			return totalMemory;
		} else {
			return -1;
		}
	}
	
	public static long getAvailablePhysicalMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager)instance.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		return mi.availMem;
	}
	
	public static int getSdkVersionNumber()
	{
		return Build.VERSION.SDK_INT; 
	}
	
	public static String getSdkReleaseVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static int getCpuCoresNumber()
	{
	    class CpuFilter implements FileFilter {
	        @Override
	        public boolean accept(File pathname) {
	            // Counts only entries named cpu followed by digits, so cpu0 through cpu7 gives 8
	            // and siblings such as cpufreq are skipped.
	            if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
	                return true;
	            }
	            return false;
	        }
	    }
	    
	    try {
	        File dir = new File("/sys/devices/system/cpu/");
	        File[] files = dir.listFiles(new CpuFilter());
	        // If the directory cannot be listed, listFiles returns null, and the exception from
	        // reading its length falls through to the default of 1.
	        return files.length;
	    } catch(Exception e) {
	        return 1;
	    }
	}
	
	public static String getAppVersion() {
		String version = "";
		try {
			// Any failure leaves the default "", just as the version code below falls back to 0.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}
	
	public static int getAppVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}
	
	public static double getTimeSince1970() {
		// Dividing by 1000.0 keeps the fraction, so 1500 ms gives 1.5 seconds.
		double secondsSince1970 = System.currentTimeMillis() / 1000.0;
	    return secondsSince1970;
	}
    

    public static void terminateApplication() {
    	getActivity().finish();
    	// finish alone leaves the process alive; System.exit(0) then ends it.
    	System.exit(0);
    }
    
    public static void openURL(String url) {
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	// NO_HISTORY keeps the opened activity out of the back stack once the user leaves it.
    	// NEW_TASK with MULTIPLE_TASK starts it in a separate task from the game.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    	getActivity().startActivity(intent);
    }
    
    public static void registerLocalNotification(String notifId, String text, String title, 
    	int fromSeconds) {
    	
    	AlarmManager am = (AlarmManager)(getActivity().getSystemService(ALARM_SERVICE));
    	Intent intent = new Intent(getActivity(), NotificationReceiver.class);
    	intent.putExtra("text", text);
    	intent.putExtra("title", title);
    	intent.putExtra("notifId", notifId);
    	// The request code comes from notifId. Scheduling the same id again gives an equal
    	// PendingIntent: FLAG_UPDATE_CURRENT replaces its extras and set() replaces its earlier
    	// alarm. Ids with distinct hash codes keep separate alarms.
    	PendingIntent sender = PendingIntent.getBroadcast(getActivity(), notifId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	// The 1000L makes this a long multiply, so large delays do not overflow int; 3600 seconds
    	// becomes now plus 3,600,000 ms. RTC alarms do not wake a sleeping device.
    	am.set(AlarmManager.RTC, System.currentTimeMillis() + (fromSeconds * 1000L), sender); 
    }
    
    public static void saveRGBA8ToPNGFile(String filename, byte[] bytesRGBA, int sizeX, int sizeY)
	
	{
		// bytesRGBA must hold at least sizeX * sizeY * 4 bytes (a 2x2 image needs 16), or
		// copyPixelsFromBuffer throws. That call sits outside the try, so its exception reaches
		// the caller.
		Bitmap bitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytesRGBA));
		FileOutputStream out = null;
		
		try
		{
			out = new FileOutputStream(filename);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// Closing in finally releases the file whether or not compression failed.
			try
			{
				if (out != null)
				{
					out.close();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public boolean areTranslucentBarsAvailable()
	{
		boolean result = false;
		int systemUiTransEnabledId;
		
		try
		{
			// Looks up the platform's own boolean by name. An id of 0 means this build lacks the
			// resource, which leaves the result false.
			systemUiTransEnabledId = getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");
			if (systemUiTransEnabledId != 0)
			{
				result = getResources().getBoolean(systemUiTransEnabledId);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	public void restoreTransparentBars()
	{
		Window wnd = getWindow();
		
		if (immersiveSupported)
		{
			// IMMERSIVE_STICKY lets a swipe reveal the hidden bars for a moment. The LAYOUT_ flags
			// lay out content as if the bars were hidden, so the view is not resized when they
			// appear.
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			
			wnd.getDecorView().setSystemUiVisibility(flags);
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the memory logs below, because those helpers read instance.
        instance = this;
        
        Log.i(TAG, "MainActivity.onCreate");
		Log.i(TAG, "Total memory: " + getTotalPhysicalMemory() / 1024L / 1024L);
		Log.i(TAG, "Free memory: " + getAvailablePhysicalMemory() / 1024L / 1024L);
		
		setContentView(R.layout.cway_layout);
		
		// Create an OpenGL view from xml layout
		glView = (GLView) findViewById(R.id.cwayGLView);
		
		immersiveSupported = areTranslucentBarsAvailable();
		restoreTransparentBars();
		
        // These four libraries load before the first CWayEngineLib call; keep that order if those
        // calls reach native code.
        System.loadLibrary("OpenAL-MOB");
		System.loadLibrary("offersnative");
		System.loadLibrary("termsnative");
		System.loadLibrary("gekiyaba");
		
		CWayEngineLib.activityCreated(this);
		
		Log.i(TAG, "MainActivity Loaded Libraries");
        
		// The external files directory is passed to the engine only while external storage is
		// mounted; otherwise the third path is null.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Log.i(TAG, "MainActivity internal path: " + getFilesDir().getAbsolutePath());
			Log.i(TAG, "MainActivity external path: " + getExternalFilesDir(null).getAbsolutePath());
		
			CWayEngineLib.setPaths(this.getPackageCodePath(), getFilesDir().getAbsolutePath(), getExternalFilesDir(null).getAbsolutePath());
		} else
		{
			Log.i(TAG, "MainActivity internal path: " + getFilesDir().getAbsolutePath());
			CWayEngineLib.setPaths(this.getPackageCodePath(), getFilesDir().getAbsolutePath(), null);
		}

		// Initialize the expansion files downloader.
		expansionDownloader = new CWayExpansionDownloader();
		
		// Re-applies the immersive flags whenever the bars' visibility or the decor view's focus
		// changes, so the game returns to fullscreen after the bars are revealed.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
		{
			@Override
			public void onSystemUiVisibilityChange(int visibility)
			{
				restoreTransparentBars();
			}
		});
		
		getWindow().getDecorView().setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				restoreTransparentBars();
			}
		});

		Log.i(TAG, "MainActivity GL View created");

		TermsNative.setActivity(this);

		OffersNative.setActivity(this);
		
		JavaFacebookManager.onCreate(savedInstanceState);
        JavaIAPManager.initIAP();
        GameServicesManager.init();

        //------------------------------------------------------
        //---- Clear out the notifications
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // NotificationService posts under NOTIF_ID with no tag, so this clears a shown reminder
        // once the game opens; onStart and onStop repeat it.
        mNotificationManager.cancel(NotificationService.NOTIF_ID);

        Log.i(TAG, "MainActivity.onCreate Finished");
		Log.i(TAG, "System language: " + getLanguageCodeWithCountryCode());
    }
   
    @Override
    protected void onStart() { 
    	super.onStart();
    	Log.i(TAG, "MainActivity.onStart");
        expansionDownloader.onStart();
    	GameServicesManager.onStart();
        //------------------------------------------------------
        //---- Clear out the notifications
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NotificationService.NOTIF_ID);

    	// Engine callbacks are handed to glView.queueEvent instead of being called on the UI
    	// thread, so they run where the view handles queued events.
    	glView.queueEvent(new Runnable(){
            public void run() {
				CWayEngineLib.onStart();
            }});
    }
    
    @Override
    protected void onPause() {
    	JavaFuseboxxManager.onPause();
    	JavaFacebookManager.onPause();
        OffersNative.onPause();
		super.onPause();
		Log.i(TAG, "MainActivity.onPause");
		Log.i(TAG, "Total memory: " + getTotalPhysicalMemory() / 1024L / 1024L);
		Log.i(TAG, "Free memory: " + getAvailablePhysicalMemory() / 1024L / 1024L);

        // Pausing the view and setting isInBackground lets scheduled notifications appear while
        // the game is hidden.
        glView.onPause();
        isInBackground = true;
    }
    
    @Override
    protected void onResume() {
		super.onResume();
		Log.i(TAG, "MainActivity.onResume");
    	
        glView.onResume();
        JavaFacebookManager.onResume();
        JavaHasOffersManager.onResume();
        JavaFuseboxxManager.onResume();
		OffersNative.onResume();
		restoreTransparentBars();
        // Cleared only after the view and the plug-ins have resumed.
        isInBackground = false;
    }
    
    @Override
    protected void onStop() { 
    	super.onStop();
    	Log.i(TAG, "MainActivity.onStop");
        expansionDownloader.onStop();
    	JavaFacebookManager.onStop();
    	GameServicesManager.onStop();
        //------------------------------------------------------
        //---- Clear out the notifications
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NotificationService.NOTIF_ID);
    	
    	glView.queueEvent(new Runnable(){
            public void run() {
				CWayEngineLib.onStop();
            }});
        isInBackground = true;
    }
    
    @Override
    protected void onRestart() { 
    	super.onRestart();
    	Log.i(TAG, "MainActivity.onRestart");
    	
    	
    	glView.queueEvent(new Runnable(){
            public void run() {
				CWayEngineLib.onRestart();
            }});
    }

    @Override
    protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "MainActivity.onDestroy");
        // Unlike the other engine callbacks, shutdown is called directly here and is not queued on
        // glView.
        CWayEngineLib.androidEnd();
        JavaFacebookManager.onDestroy();
        JavaIAPManager.onDestroy();
        JavaFuseboxxManager.onDestroy();
        isInBackground = true;
    }
	
	@Override
	public void onLowMemory() {
		Log.i(TAG, "MainActivity.onLowMemory");
		Log.i(TAG, "Total memory: " + getTotalPhysicalMemory() / 1024L / 1024L);
		Log.i(TAG, "Free memory: " + getAvailablePhysicalMemory() / 1024L / 1024L);
		
        glView.queueEvent(new Runnable(){
            public void run() {
				CWayEngineLib.onMemoryWarning();
            }});
	}

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
    	// GameServicesManager sees every result first. Only a result it does not claim (false) is
    	// passed on, to the purchase manager or otherwise to the Facebook manager.
    	if (!GameServicesManager.onActivityResult(requestCode, resultCode, intent))
    	{
	    	// In-app purchase results use request code 1001
	    	if (requestCode == 1001)
	    	{
	    		JavaIAPManager.onActivityResult(requestCode, resultCode, intent);
		    } else	    
	    	{
		    	JavaFacebookManager.onActivityResult(requestCode, resultCode, intent);
	    	}
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	JavaFacebookManager.onSaveInstanceState(outState);
    	// The offers plug-in saves its state here and reads it back in onRestoreInstanceState.
    	OffersNative.onSaveInstanceState(getActivity(), outState);
    	Log.i(TAG, "MainActivity.onSaveInstanceState");
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	OffersNative.onRestoreInstanceState(getActivity(), savedInstanceState);
    	Log.i(TAG, "MainActivity.onRestoreInstanceState");
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	OffersNative.onConfigurationChanged(getActivity(), newConfig);
    	Log.i(TAG, "MainActivity.onConfigurationChanged");
    }
}
