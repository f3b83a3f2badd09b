/*
 * Works on an AVUser: one method reloads the userPortrait and username fields from the server in
 * the background and only logs the outcome, and the other reads the locally held userPortrait file
 * field and returns its URL.
 */
package net.belnelix.magicdisc.tools;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RefreshCallback;
import com.litesuits.android.log.Log;

public class LeanCloudTool {

    /**
     * 刷新用户
     * @param currentUser 当前用户
     */
    public static void refreshInfo(AVUser currentUser){
        // Only these two keys are reloaded, and errors are logged and printed but not passed back,
        // so callers can't learn whether the refresh worked.
        currentUser.refreshInBackground("userPortrait,username", new RefreshCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    Log.i("刷新用户信息成功~");
                }else{
                    Log.i("刷新用户信息失败~");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取头像
     * @param user 当前用户
     * @return 头像地址
     */
    public static String getUserPortrait(Context context,AVUser user){
        //头像
        AVFile aVFIle = user.getAVFile("userPortrait");
        // A user with no portrait file yields null.
        if(aVFIle != null){
            return aVFIle.getUrl();
        }else{
            return null;
        }
    }
}
