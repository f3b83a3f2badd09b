/* Stand-in for LeanCloud's AVException (the real SDK is not served): an error code plus a message
 * that is never null. Codes the stand-in gives: 101 object not found, 137 identity already linked to
 * another user, 200/201 username/password missing, 202 username taken, 210 wrong password,
 * 211 no user with that phone, 213 no user with that phone (reset), 214 phone taken, 251 no authData,
 * 300 unsupported CQL, 603 wrong SMS code, -1 local I/O failure. */
package com.avos.avoscloud;

public class AVException extends Exception {
    public static final int USERNAME_TAKEN = 202;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
