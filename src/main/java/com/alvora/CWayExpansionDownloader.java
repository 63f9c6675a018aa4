/*
 * Checks whether the registered APK expansion files are on storage and, if not, starts the Play
 * downloader service and relays its progress and final state to the native engine. Callers
 * register each file first with registerXAPKFile, then call startDownloadExpansionFilesIfRequired.
 * Every engine notification is queued through the activity's glView rather than made on the
 * caller's thread. When the files check out, they are opened as a ZipResourceFile kept in
 * zipResurceFile.
 */
package com.alvora;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.util.ArrayList;

public class CWayExpansionDownloader implements IDownloaderClient {

	private static final String LOG_TAG = "CWay java";
	/**
	 * Static, so registrations are shared by every instance and last for the process; duplicates
	 * are kept.
	 */
	private static ArrayList<XAPKFile> xAPKS = new ArrayList<XAPKFile>();

	/**
	 * Register APK extension file.
	 * 
	 * @param isMain
	 *            - If it is main file or patch.
	 * @param fileVersion
	 *            - Version of file.
	 * @param fileSize
	 *            - Size of XAPK file.
	 */
	public static void registerXAPKFile(boolean isMain, int fileVersion, long fileSize) {
		xAPKS.add(new XAPKFile(isMain, fileVersion, fileSize));
	}

	/**
	 * Get the full path of registered XAPK file
	 * 
	 * @param isMain
	 *            - If it is main file or patch
	 * @return full path of registered XAPK file or {@code null} if not found.
	 */
	public static String getRegisteredXAPKFilePath(boolean isMain) {
		// When several entries share the same isMain value, only the first one found is used.
		String ans = null;

		for (XAPKFile xf : xAPKS) {
			if (xf.mIsMain == isMain) {
				String fileName = Helpers.getExpansionAPKFileName(MainActivity.getActivity(), xf.mIsMain, xf.mFileVersion);
				ans = Helpers.generateSaveFileName(MainActivity.getActivity(), fileName);
				break;
			}
		}

		return ans;
	}
	
	/**
     * Go through each of the registered APK Expansion files and determine if
     * the files are present and match the required size.
     * 
     * @return true if they are present.
     */
	boolean expansionFilesDelivered() {
		// An empty registration list skips the loop and reports true.
		boolean ans = false;
		
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(MainActivity.getActivity(), xf.mIsMain, xf.mFileVersion);
			if (!Helpers.doesFileExist(MainActivity.getActivity(), fileName, xf.mFileSize, false)) {
				Log.i(LOG_TAG, "Expansion File Not Delivered: " + Helpers.generateSaveFileName(MainActivity.getActivity(), fileName));
				// Stops at the first missing or wrongly sized file, so later files are not checked
				// or logged.
				return ans;
			}
			else {
				Log.i(LOG_TAG, "Expansion File Exist: " + Helpers.generateSaveFileName(MainActivity.getActivity(), fileName));
			}
		}
		ans = true;
		return ans;
	}
	
	private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;
        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
	
	public ZipResourceFile zipResurceFile;
	
	private void downloadComplete(final boolean success) {
		// Queued so the engine hears the result through glView's event queue, in order with the
		// other queued notifications.
		MainActivity.getActivity().glView.queueEvent(new Runnable() {
			public void run() {
				try {
					if (success) {
						String mainFile = getRegisteredXAPKFilePath(true);	// Get main APK expansion file.
						String patchFile = getRegisteredXAPKFilePath(false);	// Get patch of APK.
						String[] files = null;
						
						// A patch without a main file leaves files null, so no zip is opened but
						// success is still reported with a null main name.
						if (mainFile != null && patchFile != null) {
							files = new String[] {
								mainFile,
								patchFile
							};
						}
						else if (mainFile != null) {
							files = new String[] {
								mainFile
							};
						}
						if (files != null) {
							// Main comes first in the array, followed by patch.
							zipResurceFile = APKExpansionSupport.getResourceZipFile(files);
						}
						
						CWayEngineLib.apkExpansionFilesReady(false, mainFile, patchFile);
					}
					else {
						CWayEngineLib.apkExpansionFilesReady(true, null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The files could not be opened, so the engine is told they failed.
					CWayEngineLib.apkExpansionFilesReady(true, null, null);
				}
			}
		});
	}
	
	/**
	 * Starts at -1 so the first state reported always counts as a change.
	 */
	private int downloadState = -1;
	void validateXAPKZipFiles() {
		Log.i(LOG_TAG, "validateXAPKZipFiles");
		if (!expansionFilesDelivered()) {
			downloadComplete(false);
		}
		else {
			downloadComplete(true);
		}
	}

	/**
	 * Check and start download if required. 
	 * 
	 * @return true if a download was started or the files could not be delivered, false otherwise.
	 */
	public boolean startDownloadExpansionFilesIfRequired() {
		// Stays false when the files were already present or the package lookup failed; only the
		// two branches that queue a download-start notification return true.
		boolean ans = false;
		
		if (!expansionFilesDelivered()) {
			Log.i(LOG_TAG, "CWayExpansionDownloader Expansion files not delivered.");
			
			try {
				Intent launchIntent = MainActivity.getActivity().getIntent();
				// Rebuilds the activity's own launch intent, with the same action and categories,
				// so the download notification can bring the app back to the front.
				Intent intentToLaunchThisActivityFromNotification = new Intent(MainActivity.getActivity(), MainActivity.getActivity().getClass());
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
				
				if (launchIntent.getCategories() != null) {
					for (String category : launchIntent.getCategories()) {
						intentToLaunchThisActivityFromNotification.addCategory(category);
					}
				}
				
				// FLAG_UPDATE_CURRENT with request code 0 replaces the extras of any earlier
				// pending intent for this activity.
				PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.getActivity(), 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
				
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(MainActivity.getActivity(), pendingIntent, CWayDownloaderService.class);
			
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					Log.i(LOG_TAG, "CWayExpansionDownloader Starting download.");
					
					// The stub is created only here, so onStart, onStop and onServiceConnected
					// depend on this branch having run first.
					mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, CWayDownloaderService.class);
					mDownloaderClientStub.connect(MainActivity.getActivity());
					
					MainActivity.getActivity().glView.queueEvent(new Runnable() {						
						public void run() {
							CWayEngineLib.apkExpansionFilesDownloadStart();
						}
					});
					return true;
				}			
				else {
					// The service saw no need to download, yet the files still fail the check, so
					// the start notification and a failure are both sent.
					if (!expansionFilesDelivered()) {
						MainActivity.getActivity().glView.queueEvent(new Runnable() {							
							public void run() {
								CWayEngineLib.apkExpansionFilesDownloadStart();
								// Called inside the queued task, so its own queued failure report
								// runs after apkExpansionFilesDownloadStart.
								downloadComplete(false);
							}
						});
						return true;
					}
					else {
						downloadComplete(true);
					}
				}
			}
			catch (PackageManager.NameNotFoundException e) {
				Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}		
		}	
		else {
			validateXAPKZipFiles();
		}
		return ans;
	}
	
	private IStub mDownloaderClientStub;
	/**
	 * Reconnects the client stub only if a download was started earlier; otherwise it does
	 * nothing.
	 */
	protected void onStart() {
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.connect(MainActivity.getActivity());
		}
	}

	public void onStop() {
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.disconnect(MainActivity.getActivity());
		}
	}
	
	private IDownloaderService mRemoteService;

	@Override
	public void onServiceConnected(Messenger m) {
		Log.i(LOG_TAG, "CWayExpansionDownloader service connected.");
		// Passing the stub's messenger to the service is what directs later state and progress
		// callbacks to this object.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		Log.i(LOG_TAG, "CWayExpansionDownloader download state: " + newState + " oldState " + downloadState);
		switch (newState) {
			// Failure states
			case STATE_FAILED_UNLICENSED:
			case 16:
			case 17:
			case 18:
			case 19:
				// Reacts only on a transition, so a state repeated by the service does not notify
				// the engine twice.
				if (downloadState != newState) {
					downloadComplete(false);
				}
				break;
			// Download completed
			case 5:
				if (downloadState != newState) {
					validateXAPKZipFiles();
				}
				break;
		}
		// Updated for every state, including ones the switch ignores, so a later return to a
		// handled state counts again.
		downloadState = newState;
	}
	
	final static private float SMOOTHING_FACTOR = 0.005f;
	
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Done in double: with mOverallTotal of 0 the result is NaN or Infinity and no exception
		// is thrown.
		final float progressPercent = (float)(progress.mOverallProgress * 100.0 / progress.mOverallTotal);
		final float speed = progress.mCurrentSpeed;
		final float timeRemaining = progress.mTimeRemaining;
		
		// The values are copied into final locals first so the queued task reads a fixed snapshot.
		MainActivity.getActivity().glView.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				CWayEngineLib.apkExpansionFilesDownloadProgress(progressPercent, speed, timeRemaining);
			}
		});		
	}
}
