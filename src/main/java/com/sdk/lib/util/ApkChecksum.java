/*
 * Returns, as lowercase hex, the stored CRC-32 of the first non-directory zip entry whose name
 * contains both "META-INF" and ".SF", such as an APK signature file.
 */
package com.sdk.lib.util;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkChecksum {

    public static String getApkCrc(String inputPath)
    {
        long checkSum = -1;
        try
        {
            File file = new File(inputPath);
            ZipFile localZipFile = new ZipFile(file);
            Enumeration enumeration = localZipFile.entries();
            while (enumeration.hasMoreElements())
            {
                ZipEntry localZipEntry = (ZipEntry) enumeration.nextElement();
                if ((!localZipEntry.isDirectory())
                        && (0 <= localZipEntry.getName().toString()
                        .indexOf("META-INF"))
                        && (0 <= localZipEntry.getName().toString()
                        .indexOf(".SF")))
                {
                    checkSum = localZipEntry.getCrc();
                    break;
                }

            }
            localZipFile.close();
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }

        // If no entry matches or opening fails, checkSum stays -1 and the result is
        // "ffffffffffffffff". A match with CRC 0x1a2b returns "1a2b", with no zero padding.
        return Long.toHexString(checkSum);
    }

}
