/* Stand-in for LeanCloud's AVOSCloud (the real SDK is not served): initialize only opens the local
 * store kept in the app's files (see CloudStore) and reads the current user from it again; the app
 * id and key are not used. */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    public static void initialize(Context context, String applicationId, String clientKey) {
        CloudStore.init(context);
        AVUser.forgetCurrentUser();
    }
}
