// Stand-in for the upgrade library's UpdateUtils (com.calvidor.mhub.virtual.upgrade.utils, not
// rebuilt): the MD5 of a file, as the upgrade server states it.
package com.calvidor.mhub.virtual.upgrade.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpdateUtils {

    /**
     * Lowercase hex MD5 of the file's bytes; null if the file cannot be read.
     *
     * @throws FileNotFoundException if the file does not exist
     */
    public static String getMd5ByFile(File file) throws FileNotFoundException {
        FileInputStream in = new FileInputStream(file);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
