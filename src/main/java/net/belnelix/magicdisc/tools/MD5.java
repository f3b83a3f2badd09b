/*
 * Computes MD5 digests of a whole file or of a string's UTF-8 bytes and renders them through
 * toHexString as 32 lowercase hex characters. A missing algorithm or encoding is rethrown as a
 * RuntimeException, while file I/O errors reach the caller as IOException.
 */
package net.belnelix.magicdisc.tools;

import com.alibaba.fastjson.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

    private final static char[] hexDigits = "0123456789abcdef".toCharArray();

    private MD5() {}

    public static String toHexString(byte[] b) {
        if(b == null){
            return "";
        }

        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Each byte yields two characters, high nibble first, and masking with 0x0f undoes
            // sign extension, so byte -1 gives "ff" and byte 10 gives "0a".
            sb.append(hexDigits[(b[i] >> 4) & 0x0f]);
            sb.append(hexDigits[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    public static String md5(File file) throws IOException {
        MessageDigest digest = null;
        FileInputStream in = null;
        FileChannel ch = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            ch = in.getChannel();
            // The whole file is mapped read-only from 0 to its length, so one update call covers
            // every byte without a read loop.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            digest.update(byteBuffer);
            return toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.close(in);
            IOUtils.close(ch);
        }
    }

    public static String md5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        return toHexString(digest);
    }

}
