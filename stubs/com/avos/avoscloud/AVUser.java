/* Stand-in for LeanCloud's AVUser (the real SDK is not served): users are rows of "_User" in the local
 * store (see CloudStore) with username, mobilePhoneNumber, a SHA-256 password hash and authData
 * ({platform: {uid, access_token, expires_at}}). The logged-in user's id is kept in the store, so
 * getCurrentUser() gives the same live instance until logOut(), also after an app restart.
 * Codes: 210 wrong password, 211 no user with that phone, 213 no user with that phone for a reset,
 * 214 phone taken, 202 username taken, 137 identity linked to another user, 603 wrong reset code.
 * Reset codes are 6 digits, written to the log (tag AVSMS) in place of a text message. */
package com.avos.avoscloud;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class AVUser extends AVObject {
    private static final String USERS = "_User";
    /** phone -> pending password-reset code */
    private static final Map<String, String> resetCodes = new HashMap<>();
    private static AVUser currentUser;
    private static boolean currentUserLoaded;

    private String password;

    public AVUser() {
        super(USERS);
    }

    public static class AVThirdPartyUserAuth {
        final String accessToken;
        final String expiredAt;
        final String snsType;
        final String userId;

        public AVThirdPartyUserAuth(String accessToken, String expiredAt, String snsType, String userId) {
            this.accessToken = accessToken;
            this.expiredAt = expiredAt;
            this.snsType = snsType;
            this.userId = userId;
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject(true);
            json.put("uid", userId);
            json.put("access_token", accessToken);
            json.put("expires_at", expiredAt);
            return json;
        }
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        put("mobilePhoneNumber", mobilePhoneNumber);
    }

    /**
     * The checks and the write run at once on the calling thread, and only the callback goes to
     * the main thread, as in each callback-taking call here; the real SDK does that work over the
     * network in the background.
     */
    public void signUpInBackground(final SignUpCallback callback) {
        final AVException e;
        if (TextUtils.isEmpty(getUsername())) {
            e = new AVException(200, "Username is missing or empty.");
        } else if (TextUtils.isEmpty(password)) {
            e = new AVException(201, "Password is missing or empty.");
        } else {
            e = save();
        }
        if (e == null) {
            changeCurrentUser(this);
        }
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    /** Reloads the listed keys (comma separated) from the store. */
    public void refreshInBackground(String keys, final RefreshCallback<AVObject> callback) {
        JSONObject row = CloudStore.row(USERS, objectId);
        final AVException e = row == null ? notFound() : null;
        if (row != null) {
            for (String key : keys.split(",")) {
                key = key.trim();
                if (row.containsKey(key)) {
                    fields.put(key, CloudStore.decode(row.get(key)));
                } else {
                    fields.remove(key);
                }
                dirty.remove(key);
            }
        }
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e == null ? AVUser.this : null, e);
            }
        });
    }

    public void updatePasswordInBackground(String oldPassword, String newPassword, final UpdatePasswordCallback callback) {
        final AVException e;
        synchronized (CloudStore.class) {
            JSONObject row = CloudStore.row(USERS, objectId);
            if (row == null) {
                e = notFound();
            } else if (!hash(oldPassword).equals(row.getString("password"))) {
                e = mismatch();
            } else {
                e = setStoredPassword(objectId, newPassword);
            }
        }
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    /**
     * No session token exists here: being logged in is only the user id the store keeps, while the
     * real SDK caches the user together with a session token from the server.
     */
    public static synchronized AVUser getCurrentUser() {
        if (!currentUserLoaded && CloudStore.ready()) {
            currentUserLoaded = true;
            JSONObject row = CloudStore.row(USERS, CloudStore.currentUserId());
            if (row != null) {
                currentUser = new AVUser();
                currentUser.load(row);
            }
        }
        return currentUser;
    }

    public static synchronized void logOut() {
        currentUser = null;
        currentUserLoaded = true;
        CloudStore.setCurrentUserId(null);
    }

    public static void loginByMobilePhoneNumberInBackground(String phone, String password, final LogInCallback<AVUser> callback) {
        JSONObject row = CloudStore.first(USERS, "mobilePhoneNumber", phone);
        AVUser user = null;
        final AVException e;
        if (row == null) {
            e = new AVException(211, "Could not find user.");
        } else if (!hash(password).equals(row.getString("password"))) {
            e = mismatch();
        } else {
            e = null;
            user = new AVUser();
            user.load(row);
            changeCurrentUser(user);
        }
        final AVUser result = user;
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, e);
            }
        });
    }

    /** Logs in as the user linked to this platform identity, or signs up a new one linked to it. */
    public static void loginWithAuthData(AVThirdPartyUserAuth auth, final LogInCallback<AVUser> callback) {
        AVUser user = null;
        AVException error = null;
        if (auth == null) {
            error = noAuthData();
        } else {
            synchronized (CloudStore.class) {
                JSONObject row = findByAuth(auth);
                user = new AVUser();
                if (row != null) {
                    user.load(row);
                } else {
                    JSONObject authData = new JSONObject(true);
                    authData.put(auth.snsType, auth.toJson());
                    user.put("username", CloudStore.newId());
                    user.put("authData", authData);
                    error = user.save();
                }
            }
            if (error == null) {
                changeCurrentUser(user);
            } else {
                user = null;
            }
        }
        final AVUser result = user;
        final AVException e = error;
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, e);
            }
        });
    }

    public static void associateWithAuthData(AVUser user, AVThirdPartyUserAuth auth, SaveCallback callback) {
        if (auth == null) {
            postDone(callback, noAuthData());
            return;
        }
        AVException e;
        synchronized (CloudStore.class) {
            JSONObject holder = findByAuth(auth);
            if (holder != null && !holder.getString("objectId").equals(user.objectId)) {
                e = new AVException(137, "A unique field was given a value that is already taken.");
            } else {
                JSONObject authData = authData(user);
                authData.put(auth.snsType, auth.toJson());
                user.put("authData", authData);
                e = user.save();
            }
        }
        postDone(callback, e);
    }

    public static void dissociateAuthData(AVUser user, String platform, SaveCallback callback) {
        if (platform == null) {
            postDone(callback, noAuthData());
            return;
        }
        JSONObject authData = authData(user);
        authData.remove(platform);
        user.put("authData", authData);
        postDone(callback, user.save());
    }

    public static void requestPasswordResetBySmsCodeInBackground(String phone, final RequestMobileCodeCallback callback) {
        final AVException e;
        if (CloudStore.first(USERS, "mobilePhoneNumber", phone) == null) {
            e = new AVException(213, "Could not find user with that mobile phone number.");
        } else {
            e = null;
            synchronized (resetCodes) {
                resetCodes.put(phone, AVSMS.issue(phone, "password reset"));
            }
        }
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    public static void resetPasswordBySmsCodeInBackground(String smsCode, String newPassword, final UpdatePasswordCallback callback) {
        String phone = null;
        synchronized (resetCodes) {
            for (Map.Entry<String, String> entry : resetCodes.entrySet()) {
                if (entry.getValue().equals(smsCode)) {
                    phone = entry.getKey();
                }
            }
            if (phone != null) {
                resetCodes.remove(phone);
            }
        }
        JSONObject row = phone == null ? null : CloudStore.first(USERS, "mobilePhoneNumber", phone);
        final AVException e = row == null ? new AVException(603, "Invalid SMS code.")
                : setStoredPassword(row.getString("objectId"), newPassword);
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    /* ---------- stand-in internals ---------- */

    /**
     * A save also checks the unique username and phone, and stores the hash of a newly set password.
     * A value refused as taken goes back to the stored one, so the user stays as saved.
     */
    @Override
    AVException save() {
        synchronized (CloudStore.class) {
            if (dirty.contains("username") && getUsername() != null
                    && CloudStore.taken(USERS, "username", getUsername(), objectId)) {
                revert("username");
                return new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
            }
            if (dirty.contains("mobilePhoneNumber") && getMobilePhoneNumber() != null
                    && CloudStore.taken(USERS, "mobilePhoneNumber", getMobilePhoneNumber(), objectId)) {
                revert("mobilePhoneNumber");
                return new AVException(214, "Mobile phone number has already been taken.");
            }
            AVException e = super.save();
            if (e == null) {
                password = null;
            }
            return e;
        }
    }

    @Override
    JSONObject changes() {
        JSONObject changes = super.changes();
        if (password != null) {
            changes.put("password", hash(password));
        }
        return changes;
    }

    private void revert(String key) {
        JSONObject row = CloudStore.row(USERS, objectId);
        if (row != null && row.containsKey(key)) {
            fields.put(key, CloudStore.decode(row.get(key)));
        } else {
            fields.remove(key);
        }
        dirty.remove(key);
    }

    static synchronized void forgetCurrentUser() {
        currentUser = null;
        currentUserLoaded = false;
    }

    private static synchronized void changeCurrentUser(AVUser user) {
        currentUser = user;
        currentUserLoaded = true;
        CloudStore.setCurrentUserId(user.objectId);
    }

    private static AVException setStoredPassword(String objectId, String password) {
        JSONObject change = new JSONObject();
        change.put("password", hash(password));
        return CloudStore.update(USERS, objectId, change) ? null : notFound();
    }

    private static JSONObject findByAuth(AVThirdPartyUserAuth auth) {
        for (JSONObject row : CloudStore.all(USERS)) {
            JSONObject authData = row.getJSONObject("authData");
            JSONObject identity = authData == null ? null : authData.getJSONObject(auth.snsType);
            if (identity != null && auth.userId != null && auth.userId.equals(identity.getString("uid"))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject authData(AVUser user) {
        Object authData = user.get("authData");
        JSONObject copy = new JSONObject(true);
        if (authData instanceof Map) {
            copy.putAll((Map<String, Object>) authData);
        }
        return copy;
    }

    private static AVException mismatch() {
        return new AVException(210, "The username and password mismatch.");
    }

    private static AVException noAuthData() {
        return new AVException(251, "Invalid authData.");
    }

    private static void postDone(final SaveCallback callback, final AVException e) {
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
