package net.belnelix.magicdisc.tools;

import android.util.Base64;

import com.litesuits.android.log.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 认证码与分享二维码内容的加解密
 */
public class ChallegeUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * The app's fixed AES-128 key for share codes; every copy of the app reads the codes of every
     * other.
     */
    private static final byte[] APP_KEY = "MagicDisc2Code#K".getBytes(UTF_8);
    private static final int IV_LEN = 16;
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /**
     * 认证码：帐户与密码的MD5，16字节。设备用同样的方法校验登录
     */
    public static byte[] getChallege(String account, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest((account + ":" + password).getBytes(UTF_8));
        } catch (Exception e) {
            // Every Java platform has MD5.
            throw new RuntimeException(e);
        }
    }

    /**
     * AES/CBC with a random IV put before the cipher text, then URL-safe Base64 with no padding,
     * so the result can follow "?" in a URL. Null on failure.
     */
    public static String aesEncrypt(String content) {
        try {
            byte[] iv = new byte[IV_LEN];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(APP_KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(content.getBytes(UTF_8));
            byte[] out = new byte[IV_LEN + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LEN);
            System.arraycopy(encrypted, 0, out, IV_LEN, encrypted.length);
            return Base64.encodeToString(out, BASE64_FLAGS);
        } catch (Exception e) {
            Log.e("aesEncrypt failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reverses aesEncrypt. Null when the text is not one of its results.
     */
    public static String aesDecrypt(String content) {
        try {
            byte[] in = Base64.decode(content, BASE64_FLAGS);
            if (in.length <= IV_LEN) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(APP_KEY, "AES"), new IvParameterSpec(in, 0, IV_LEN));
            return new String(cipher.doFinal(in, IV_LEN, in.length - IV_LEN), UTF_8);
        } catch (Exception e) {
            Log.e("aesDecrypt failed: " + e.getMessage());
            return null;
        }
    }
}
