/* Stand-in for LeanCloud's AVMobilePhoneVerifyCallback (the real SDK is not served): done runs on the main thread with
 * null on success, else the error. */
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
