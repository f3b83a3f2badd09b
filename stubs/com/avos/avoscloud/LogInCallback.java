/* Stand-in for LeanCloud's LogInCallback (the real SDK is not served): done runs on the main thread with the
 * result and null, or null and the error. */
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
