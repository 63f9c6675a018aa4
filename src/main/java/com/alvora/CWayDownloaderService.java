package com.alvora;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/** Cway downloader service. */
public class CWayDownloaderService extends DownloaderService {
	// you must use your own public key!!
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";	
	// You should also modify this salt
    private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };    

    /**
     * The downloader library's licensing check reads its key and salt from these overrides.
     */
    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }
    
    @Override
    public byte[] getSALT() {
        return SALT;
    }
    
    @Override
    public String getAlarmReceiverClassName() {
        return CWayAlarmReceiver.class.getName();
    }
}
