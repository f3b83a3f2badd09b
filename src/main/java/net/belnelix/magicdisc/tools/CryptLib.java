/*
 * Gives the rest of the app one entry point for MD5 hashing of text.
 */
package net.belnelix.magicdisc.tools;

/**
 * 加密工具
 */
public class CryptLib {

    private CryptLib() {
    }

    /**
     * 小写十六进制的 MD5
     */
    public static String md5(String text) {
        return MD5.md5(text);
    }
}
