/*
 * Declares the static native entry points that the Java side calls into the engine: activity and
 * window lifecycle, storage paths, expansion-file status and download progress, and key and touch
 * input. CWayExpansionDownloader drives the expansion calls, first apkExpansionFilesDownloadStart,
 * then progress reports, then apkExpansionFilesReady.
 */
package com.alvora;

public class CWayEngineLib {

	// App life cycle
	public static native void activityCreated(Object instance);
	public static native void winCreated(int width, int height, float screenDensity);
	public static native void androidStart();
	public static native void androidEnd();
	public static native void update();
	public static native void onStart();
	public static native void onRestart();
	public static native void onStop();
	public static native void onResume();
	public static native void onPause();
	public static native void onMemoryWarning();
	
	// Obb files
	public static native void setPaths(String internalPath, String externalPath, String obbPath);
	/**
	 * errorOccurred true always comes with null names from CWayExpansionDownloader; on success
	 * patchObbFileName can still be null when no patch is registered.
	 */
	public static native void apkExpansionFilesReady(boolean errorOccurred, String mainObbFileName, String patchObbFileName);
	public static native void apkExpansionFilesDownloadStart();
	/**
	 * progress is a percentage, for example 250 of 1000 bytes is sent as 25.0.
	 */
	public static native void apkExpansionFilesDownloadProgress(float progress, float bytesPerSecond, float timeRemaining);
	
	// ESC key
	public static native boolean escWorkAsBack();
	
	// Keys
	public static native boolean keyDown(int keyCode); 
	public static native boolean keyUp(int keyCode);
	
	// Touch events
	public static native void touchesBegin(int touchId, float x, float y, long timestamp);
	public static native void touchesEnd(int touchId, float x, float y, long timestamp);
	/**
	 * The arrays are indexed together, so one call carries several touches, while begin and end
	 * carry a single touch each.
	 */
	public static native void touchesMove(int[] touches, float[] x, float[] y, long[] timestamps);
	public static native void touchesCancel(int[] touches, float[] x, float[] y, long[] timestamps);  
}
