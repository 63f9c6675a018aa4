package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Stand-in for the Play expansion zip library's ZipResourceFile: reads the central directory of
 * each zip and hands out stored (uncompressed) entries as descriptors on the zip file itself, at
 * the entry's data offset and length, as a media player wants them.
 */
public class ZipResourceFile {
    private static class Entry {
        File file;
        long offset;
        long length;
        boolean stored;
    }

    private final HashMap<String, Entry> entries = new HashMap<String, Entry>();

    ZipResourceFile() {
    }

    /** Adds the entries of one zip, over any entries of the same name already there. */
    void addPatchFile(String zipFileName) throws IOException {
        File file = new File(zipFileName);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            // End of central directory: signature, then the directory's entry count and offset.
            long end = in.length() - 22;
            long stop = Math.max(0, end - 65535);
            while (end >= stop && readInt(in, end) != 0x06054b50) {
                end--;
            }
            if (end < stop) {
                throw new IOException("not a zip file: " + zipFileName);
            }
            int count = readShort(in, end + 10);
            long pos = readInt(in, end + 16) & 0xffffffffL;
            for (int i = 0; i < count; i++) {
                if (readInt(in, pos) != 0x02014b50) {
                    throw new IOException("bad central directory in " + zipFileName);
                }
                Entry e = new Entry();
                e.file = file;
                e.stored = readShort(in, pos + 10) == 0;
                e.length = readInt(in, pos + 20) & 0xffffffffL;
                int nameLength = readShort(in, pos + 28);
                long header = readInt(in, pos + 42) & 0xffffffffL;
                byte[] name = new byte[nameLength];
                in.seek(pos + 46);
                in.readFully(name);
                // The data follows the local header, whose name and extra field lengths are its own.
                e.offset = header + 30 + readShort(in, header + 26) + readShort(in, header + 28);
                entries.put(new String(name, "UTF-8"), e);
                pos += 46 + nameLength + readShort(in, pos + 30) + readShort(in, pos + 32);
            }
        } finally {
            in.close();
        }
    }

    /** The entry's bytes within its zip file; null for a missing or compressed entry. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        Entry e = entries.get(assetPath);
        if (e == null || !e.stored) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(e.file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, e.offset, e.length);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static int readShort(RandomAccessFile in, long at) throws IOException {
        in.seek(at);
        return in.readUnsignedByte() | in.readUnsignedByte() << 8;
    }

    private static int readInt(RandomAccessFile in, long at) throws IOException {
        return readShort(in, at) | readShort(in, at + 2) << 16;
    }
}
