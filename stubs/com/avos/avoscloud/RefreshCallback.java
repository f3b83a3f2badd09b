/* Stand-in for LeanCloud's RefreshCallback (the real SDK is not served): done runs on the main thread with the
 * result and null, or null and the error. */
package com.avos.avoscloud;

public abstract class RefreshCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
