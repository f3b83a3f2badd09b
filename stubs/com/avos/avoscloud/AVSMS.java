/* Stand-in for LeanCloud's AVSMS (the real SDK and its text-message service are not served): a code
 * is 6 random digits, written to the log (android.util.Log, tag AVSMS) so a tester can type it in;
 * verify accepts only the code last issued to that phone, once (else 603). */
package com.avos.avoscloud;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AVSMS {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** phone -> pending sign-up / binding code */
    private static final Map<String, String> codes = new HashMap<>();

    /** The app passes null for the options. */
    public static void requestSMSCodeInBackground(String phone, Object option, final RequestMobileCodeCallback callback) {
        synchronized (codes) {
            codes.put(phone, issue(phone, "verification"));
        }
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    public static void verifySMSCodeInBackground(String code, String phone, final AVMobilePhoneVerifyCallback callback) {
        final boolean valid;
        synchronized (codes) {
            valid = code != null && code.equals(codes.get(phone));
            if (valid) {
                codes.remove(phone);
            }
        }
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(valid ? null : new AVException(603, "Invalid SMS code."));
            }
        });
    }

    static String issue(String phone, String purpose) {
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        Log.i("AVSMS", "SMS " + purpose + " code for " + phone + ": " + code);
        return code;
    }
}
