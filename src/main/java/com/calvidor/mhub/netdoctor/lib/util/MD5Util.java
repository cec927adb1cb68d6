/*
 * Computes the lowercase hexadecimal MD5 of a file's contents by streaming it through
 * MessageDigest, then formats the 16-byte digest in toMD5String.
 */
package com.calvidor.mhub.netdoctor.lib.util;

import com.calvidor.mhub.netdoctor.lib.log.LogConsts;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class MD5Util {

    private static final String TAG = LogConsts.TAG_PREFIX + "MD5Util";

    // md5计算时使用的16进制字符
    private static char hexidgits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e','f'
    };

    public static String getMD5(File file)
    {
        String result = "";
        // A null, missing or non-regular file skips hashing and returns the empty string.
        if(file!=null&&file.exists()&&file.isFile()) {
            FileInputStream in=null;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                // Reads 2048 bytes at a time so the file is never loaded whole; only the first
                // length bytes of each read are fed to the digest.
                byte buffer[] = new byte[2048];
                int length = 0;

                while ((length = in.read(buffer)) != -1) {
                    md.update(buffer, 0, length);
                }
                // 获取实际的md5值
                byte[] b = md.digest();
                result = toMD5String(b);
            } catch (Exception e) {
                // Any failure is logged, and the method still returns "" instead of throwing.
                Logcat.e(TAG, "Failed to get file's md5.", e);
            } finally{
                // Closing in finally releases the stream on success and failure alike.
                if(in!=null){
                    try {
                        in.close();
                    } catch (IOException e) {
                        Logcat.e(TAG, "", e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 把原始的Md5字节数组， 转换成有意义的字符串
     */
    private static String toMD5String(byte[] data) {
        // Input shorter than 16 bytes yields null; only the first 16 bytes are formatted.
        if (data != null && data.length >= 16) {
            char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte digestByte = data[i];
                // The byte is sign-extended to int before >>> 4, so the & 0xf mask is what keeps
                // just the high nibble; byte 0xAB (-85) yields 'a' then 'b'.
                str[k++] = hexidgits[digestByte >>> 4 & 0xf];
                str[k++] = hexidgits[digestByte & 0xf];
            }
            return new String(str);
        } else {
            return null;
        }
    }

}
