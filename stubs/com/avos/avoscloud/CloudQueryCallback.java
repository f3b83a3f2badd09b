/* Stand-in for LeanCloud's CloudQueryCallback (the real SDK is not served): done runs on the main thread with the
 * result and null, or null and the error. */
package com.avos.avoscloud;

public abstract class CloudQueryCallback<T extends AVCloudQueryResult> {
    public abstract void done(T result, AVException e);
}
