/* Stand-in for LeanCloud's SignUpCallback (the real SDK is not served): done runs on the main thread with
 * null on success, else the error. */
package com.avos.avoscloud;

public abstract class SignUpCallback {
    public abstract void done(AVException e);
}
