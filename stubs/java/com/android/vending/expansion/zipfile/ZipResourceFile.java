/*
 * Stand-in for the APK expansion zip library (zip_file, which no registry serves): reads the
 * entries of a real zip file through java.util.zip.
 */
package com.android.vending.expansion.zipfile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    public static final class ZipEntryRO {
        public final String mFileName;
        public final long mUncompressedLength;

        ZipEntryRO(String fileName, long uncompressedLength) {
            mFileName = fileName;
            mUncompressedLength = uncompressedLength;
        }
    }

    private final ZipFile zipFile_;

    public ZipResourceFile(String zipFileName) throws IOException {
        zipFile_ = new ZipFile(zipFileName);
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zipFile_.getEntry(assetPath);
        if (entry == null) {
            // An unknown path throws FileNotFoundException in this stub, whereas the library's
            // ZipResourceFile returns null.
            throw new FileNotFoundException(assetPath);
        }
        return zipFile_.getInputStream(entry);
    }

    public ZipEntryRO[] getAllEntries() {
        List<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
        for (Enumeration<? extends ZipEntry> e = zipFile_.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            entries.add(new ZipEntryRO(entry.getName(), entry.getSize()));
        }
        return entries.toArray(new ZipEntryRO[entries.size()]);
    }
}
