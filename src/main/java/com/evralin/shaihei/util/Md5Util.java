/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex. md5 hashes
 * the bytes, toHex maps each digest byte through byteToHex, and byteToHex looks up two characters
 * in HEX_DIGITS.
 */
package com.evralin.shaihei.util;

import java.security.MessageDigest;

/**
 * MD5计算工具类。
 */
public class Md5Util {
    // 用来将字节转换成 16 进制表示
    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    // 将一个字节转换为两位16进制字符串
    private static String byteToHex(byte b) {
        // A Java byte is signed, so negatives are moved into 0–255: -1 becomes 255, which splits
        // into 15 and 15 and gives "ff", while 10 gives "0a".
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }

        int d1 = n / 16;
        int d2 = n % 16;

        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * 将字节数组转换为16进制的字符串形式。
     *
     * @param b 待转换的字节数组。
     *
     * @return 转换后的字符串。
     */
    public static String toHex(byte[] b) {
        StringBuffer result = new StringBuffer();

        // Each byte gives exactly two characters, so the 16-byte MD5 digest becomes 32 characters.
        for (int i = 0; i < b.length; i++) {
            result.append(byteToHex(b[i]));
        }

        return result.toString();
    }

    /**
     * MD5加密
     *
     * @param origin 原始数据字符串
     *
     * @return 加密后的字符串。
     */
    public static String md5(String origin) {
        String resultString = null;

        // Any exception ends the method early with the value assigned so far: null when origin is
        // null, or the unhashed copy of origin when hashing fails.
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            resultString = toHex(md.digest(resultString.getBytes("UTF-8")));
        } catch (Exception exception) {
            // ignored; the value assigned so far is returned
        }

        return resultString;
    }
}
