package com.android.vending.expansion.zipfile;

import java.io.IOException;

/** Stand-in for the Play expansion zip library's entry point: opens expansion files as one zip. */
public class APKExpansionSupport {
    /** Files in order (main, then patch): an entry of a later file stands over one of an earlier. */
    public static ZipResourceFile getResourceZipFile(String[] expansionFiles) throws IOException {
        ZipResourceFile zip = new ZipResourceFile();
        for (String file : expansionFiles) {
            zip.addPatchFile(file);
        }
        return zip;
    }
}
