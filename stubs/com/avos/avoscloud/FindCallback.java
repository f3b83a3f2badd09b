/* Stand-in for LeanCloud's FindCallback (the real SDK is not served): done runs on the main thread with the
 * result and null, or null and the error. */
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
