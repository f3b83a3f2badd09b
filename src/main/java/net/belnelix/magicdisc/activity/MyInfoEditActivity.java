/*
 * Lets the signed-in user edit nickname, sex and portrait, or change the password, in two panels
 * that the two tab views switch between. Every click arrives in onViewClicked. Saving the profile
 * runs saveInfo, then updateUserPhoto uploads any newly picked portrait, then updateInfo writes
 * the user record; the progress spinner is shown first and dismissed in the last save callback.
 * Portraits come from the TakePhoto helper: cameraPullPhoto or galleryPullPhoto configure and
 * start it, onActivityResult feeds it the result, and takeSuccess, takeFail or takeCancel set
 * camearPicPath, which decides whether an upload happens. A password change is checked locally,
 * sent to the server, and on success ends the session and restarts at SplashActivity.
 */
package net.belnelix.magicdisc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.litesuits.android.log.Log;

import java.io.File;
import java.io.FileNotFoundException;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.net.PGTunnelStartTool;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.CryptLib;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LeanCloudTool;
import net.belnelix.magicdisc.tools.PreferencesTool;
import net.belnelix.magicdisc.view.ClearableEditText;
import net.belnelix.magicdisctoollibrary.tools.GlideTool;

/**
 * 用户个人信息编辑界面
 */
public class MyInfoEditActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {
    @BindView(R.id.tv_go_back)
    TextView tvGoBack;
    @BindView(R.id.tv_title_text)
    TextView tvTitleText;
    @BindView(R.id.iv_user_protrait)
    ImageView ivUserProtrait;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.nichen)
    ClearableEditText nichen;
    @BindView(R.id.xingbie)
    TextView xingbie;
    @BindView(R.id.tv_change_user_info)
    TextView tvChangeUserInfo;
    @BindView(R.id.tv_change_user_pwd)
    TextView tvChangeUserPwd;
    @BindView(R.id.old_pwd)
    ClearableEditText oldPwd;
    @BindView(R.id.new_pwd)
    ClearableEditText newPwd;
    @BindView(R.id.pwd_btn_ok)
    Button pwdBtnOk;
    @BindView(R.id.layout_user_info)
    LinearLayout layoutUserInfo;
    @BindView(R.id.layout_user_pwd)
    LinearLayout layoutUserPwd;
    /**
     * Created lazily by getTakePhoto; onCreate calls that first, so cameraPullPhoto and
     * galleryPullPhoto can use the field directly.
     */
    private TakePhoto takePhoto;
    /**
     * Stored by invoke only when a permission request is pending, then handed back to
     * PermissionManager in onRequestPermissionsResult.
     */
    private InvokeParam invokeParam;
    /**
     * Compressed path of the newly picked portrait; null or empty means no new portrait, so saving
     * skips the upload.
     */
    private String camearPicPath;
    //默认宽高,如果你需要，请自己指定
    private int width = 220;
    //默认宽高,如果你需要，请自己指定
    private int height = 220;
    //内部登陆，还是第三方登陆
    private int loginType;
    /**
     * Current user loaded in initData; updateInfo writes the edits into this object and saves it,
     * and changePWD sends the password change through it.
     */
    private AVUser avUser;
    /**
     * Sex code loaded from "sex" and changed by the picker; 0 is female, 1 is male, and any other
     * value shows the confidentiality text.
     */
    private int xb;

    /**
     * Views are bound before initVIew and initData touch them, and the photo helper restores its
     * saved state here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_edit);
        ButterKnife.bind(this);
        getTakePhoto().onCreate(savedInstanceState);
        initVIew();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initVIew() {
        // With no stored key this is -1, which blocks the password panel just as a third-party
        // login does.
        loginType = PreferencesTool.getInt("login_type", -1);
        selectedUserInfo();
    }

    /**
     * 选中个人基本信息的显示界面
     */
    private void selectedUserInfo() {
        // The title is copied from the tab's own text, so it always matches the selected tab.
        tvTitleText.setText(tvChangeUserInfo.getText().toString());
        tvChangeUserInfo.setSelected(true);
        tvChangeUserPwd.setSelected(false);
        // INVISIBLE rather than GONE keeps the hidden panel's space in the layout.
        layoutUserInfo.setVisibility(View.VISIBLE);
        layoutUserPwd.setVisibility(View.INVISIBLE);
    }

    /**
     * 选中修改密码界面
     */
    private void selectedUserPWD() {
        // Only loginType 0 may change the password; for example 1 or -1 shows a dialog and leaves
        // the info panel selected.
        if (loginType != 0) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.sso_login_not_change_pwd));
            return;
        }
        tvTitleText.setText(tvChangeUserPwd.getText().toString());
        tvChangeUserInfo.setSelected(false);
        tvChangeUserPwd.setSelected(true);

        layoutUserInfo.setVisibility(View.INVISIBLE);
        layoutUserPwd.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The helper's state goes into the same bundle that onCreate later passes back to
        // getTakePhoto().onCreate.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化需要的数据
     */
    private void initData() {
        avUser = AVUser.getCurrentUser();
        String portrait = LeanCloudTool.getUserPortrait(this, avUser);
        GlideTool.showRoundPortrait(this, portrait, ivUserProtrait, R.drawable.icon_portrait_edit);

        // Example: sex 1 shows the male text, 0 the female text, and 2 keeps the confidentiality
        // text.
        xb = avUser.getInt("sex");
        String confidentialityStr = KTools.getStr8Res(this, R.string.confidentiality_text);
        if (xb == 0) {
            confidentialityStr = KTools.getStr8Res(this, R.string.gender_female);
        } else if (xb == 1) {
            confidentialityStr = KTools.getStr8Res(this, R.string.gender_male);
        }
        xingbie.setText(confidentialityStr);
        nichen.setText(avUser.getUsername());
        // Puts the cursor after the loaded nickname so typing appends to it.
        nichen.setSelection(nichen.getText().length());
    }

    @OnClick({R.id.tv_go_back, R.id.btn_ok, R.id.xingbie, R.id.iv_user_protrait, R.id.pwd_btn_ok, R.id.tv_change_user_info, R.id.tv_change_user_pwd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //返回
            case R.id.tv_go_back:
                finish();
                break;
            //点击修改头像
            case R.id.iv_user_protrait:
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setItems(new String[]{KTools.getStr8Res(this, R.string.take_picture), KTools.getStr8Res(this, R.string.photo_album)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 is the camera entry; every other index opens the album.
                                if (which == 0) {
                                    cameraPullPhoto();
                                } else {
                                    galleryPullPhoto();
                                }
                            }
                        })
                        .create();
                alertDialog.show();
                break;
            //点击选择性别
            case R.id.xingbie:
                final String[] items = {KTools.getStr8Res(this, R.string.gender_male), KTools.getStr8Res(this, R.string.gender_female), KTools.getStr8Res(this, R.string.confidentiality_text)};
                AlertDialog alertDialog2 = new AlertDialog.Builder(this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                xingbie.setText(items[which]);
                                // The list is {male, female, secret}, stored as 1, 0 and 2; the value
                                // is only written to the server when btn_ok saves.
                                xb = which == 2 ? 2 : 1 - which;
                            }
                        })
                        .create();
                alertDialog2.show();
                break;
            //显示用户基本信息修改界面
            case R.id.tv_change_user_info:
                selectedUserInfo();
                break;
            //显示修改密码界面
            case R.id.tv_change_user_pwd:
                selectedUserPWD();
                break;
            //保存用户信息
            case R.id.btn_ok:
                // Leading and trailing spaces are dropped before both checks, so "  abc  " counts
                // as three characters.
                String nichenStr = nichen.getText().toString().trim();
                if (TextUtils.isEmpty(nichenStr)) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.nickname_not_empty));
                    return;
                }
                // A 20-character nickname passes; 21 characters is rejected and nothing is saved.
                if (nichenStr.length() > 20) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.nickname_not_than_20));
                    return;
                }
                saveInfo(nichenStr);
                break;
            //修改密码--保存
            case R.id.pwd_btn_ok:
                changePWD();
                break;
        }
    }

    /**
     * Runs the checks in order (old password empty, local hash mismatch, new password empty, new
     * equals old, format); the first one that fails shows a dialog and returns, so no request is
     * sent.
     */
    private void changePWD() {
        //原密码
        String oldPWDStr = oldPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPWDStr)) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.old_pwd_not_empty));
            return;
        }
        // Null when no hash is stored, in which case the local check is skipped and only the
        // server verifies the old password.
        String localHistoryLeanCloudPwd = PreferencesTool.getString("LeanCloudPWD", null);
        // When an MD5 is stored, the old password is checked locally against it before any network
        // request is made.
        if (localHistoryLeanCloudPwd != null && !localHistoryLeanCloudPwd.equals(CryptLib.md5(oldPWDStr))) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.old_pwd_error_re));
            return;
        }
        //新密码
        String newPwdStr = newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwdStr)) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.new_pwd_not_empty));
            return;
        }
        // Both values are compared after trimming, so "abc123" and " abc123 " count as the same.
        if (oldPWDStr.equals(newPwdStr)) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.input_old_new_pwd_same));
            return;
        }
        //格式（6-16）
        if (!newPwdStr.matches("\\w{6,16}")) {
            // Reached when the new password is not 6 to 16 word characters (letters, digits,
            // underscore): "abc12" fails on length, "abc-1234" on the hyphen, "abc_1234" passes.
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.pwd_no_less_6_and_than_16));
            return;
        }

        //开始更新密码
        KTools.showFlowerProgress(this);
        // The spinner shown just before is dismissed first in the callback on both the success and
        // the error path.
        avUser.updatePasswordInBackground(oldPWDStr, newPwdStr, new UpdatePasswordCallback() {
            @Override
            public void done(AVException e) {
                KTools.dissmissFlowerPregress();
                if (null == e) {
                    //成功
                    //断开VPN
                    PGTunnelStartTool.tunnelStop();

                    // The session is only ended after the user confirms this dialog.
                    KTools.showDialog2(MyInfoEditActivity.this, KTools.getStr8Res(MyInfoEditActivity.this, R.string.pwd_change_success_tip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The user is logged out and the tracked activities are finished
                            // before the splash screen is started.
                            AVUser.logOut();
                            AppManager.getAppManager().finishAllActivity();
                            Intent intent = new Intent(MyInfoEditActivity.this, SplashActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    //失败
                    e.printStackTrace();
                    // Code 210 gets the same message as the local old-password mismatch; any other
                    // error shows the server's message.
                    if (e.getCode() == 210) {
                        KTools.showDialog(MyInfoEditActivity.this, KTools.getStr8Res(MyInfoEditActivity.this, R.string.old_pwd_error_re));
                    } else {
                        KTools.showDialog(MyInfoEditActivity.this, KTools.getStr8Res2(MyInfoEditActivity.this, R.string.change_pwd_exception, e.getMessage()));
                    }

                }
            }
        });
    }

    /**
     * 修改用户基本信息
     */
    private void saveInfo(final String nichen) {
        // The spinner stays up until updateInfo's save callback; each path through updateUserPhoto
        // ends in updateInfo, so it is always dismissed.
        KTools.showFlowerProgress(this);
        updateUserPhoto(nichen);
    }

    /**
     * 更新用户基本信息
     */
    private void updateInfo(String nichenStr, AVFile file) {
        // With no file the stored portrait field is left unchanged.
        if (null != file) {
            avUser.put("userPortrait", file);
        }
        avUser.setUsername(nichenStr);
        // xb is always written, so an unchanged sex is saved again with the value loaded in
        // initData.
        avUser.put("sex", xb);
        avUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                KTools.dissmissFlowerPregress();
                if (null == e) {
                    KTools.showToastorShort(MyInfoEditActivity.this, KTools.getStr8Res(MyInfoEditActivity.this, R.string.svae_info_success));
                    // RESULT_OK tells the calling screen the profile was saved before this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    KTools.showDialog(MyInfoEditActivity.this, KTools.getStr8Res2(MyInfoEditActivity.this, R.string.svae_info_failure, e.getMessage()));
                }
            }
        });
    }

    /**
     * 更新用户头像和基本信息
     */
    private void updateUserPhoto(final String niname) {
        // No portrait was picked, or a pick failed or was cancelled, so only name and sex are
        // saved.
        if (TextUtils.isEmpty(camearPicPath)) {
            //没修改过头像
            updateInfo(niname, null);
        } else {
            //上传图片到leandCloud，并和用户关联
            try {
                // The remote file is named from the user's object id plus ".png", whatever the
                // format of the local file; a missing local path throws FileNotFoundException.
                final AVFile file = AVFile.withAbsoluteLocalPath(avUser.getObjectId() + ".png", camearPicPath);
                file.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            updateInfo(niname, file);
                        } else {
                            // A failed upload does not stop the save: name and sex are still
                            // written, without a new portrait.
                            Log.i("user photo up failure，头像上传失败");
                            e.printStackTrace();
                            updateInfo(niname, null);
                        }
                    }
                });
            } catch (FileNotFoundException ex) {
                Log.i("待上传头像文件不存在");
                ex.printStackTrace();
                updateInfo(niname, null);
            }
        }
    }

    /**
     * 拍照获取
     */
    public void cameraPullPhoto() {
        // configTakePhoto and getCropOptions run before the pick starts, so the helper is
        // configured before it opens the camera.
        takePhoto.onPickFromCaptureWithCrop(configTakePhoto(), getCropOptions());
    }

    /**
     * 图库选择获取
     */
    public void galleryPullPhoto() {
        takePhoto.onPickFromGalleryWithCrop(configTakePhoto(), getCropOptions());
    }

    /**
     * 拍照配置
     */
    private Uri configTakePhoto() {
        // 开启文件缓存地址
        File file = this.getExternalFilesDir("CardPhoto");
        // Creates the cache directory on first use so the camera has somewhere to write.
        if (!file.exists()) {
            file.mkdirs();
        }
        //记录开机到目前为止的时间，包括深度睡眠的时间
        long l = SystemClock.elapsedRealtime();
        // 文件命名方式
        Uri imageUri = Uri.fromFile(new File(file, l + "_card.jpg"));

        // Compression and gallery options are set on the helper each time, just before the pick
        // uses them.
        configCompress();
        configTakePhotoOption();
        // The file is named from the time since boot, for example 123456789 gives
        // "123456789_card.jpg", so each pick gets a new name.
        return imageUri;
    }

    /**
     * 裁剪配置
     */
    private CropOptions getCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        // Using width and height, both 220, as the aspect values gives a square 1:1 crop.
        builder.setAspectX(width).setAspectY(height);
        builder.setWithOwnCrop(true);//true:使用自带裁剪  false:调用系统裁剪
        return builder.create();
    }

    /**
     * 配置相册功能：是否使用自带相册 / 是否纠正拍摄照片的角度
     */
    private void configTakePhotoOption() {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);//true:使用自带相册  false:调用系统相册
        builder.setCorrectImage(true);//true:纠正拍摄照片的角度  false:不纠正拍摄照片的角度
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * 配置压缩功能
     */
    private void configCompress() {
        CompressConfig config;
        //鲁班扩展压缩
        config = CompressConfig.ofLuban(new LubanOptions.Builder().setMaxHeight(this.height).setMaxWidth(this.width).setMaxSize(10 * 1024 * 1024).create());
        //保留原图
        config.enableReserveRaw(true);
        // Luban limits the output to 220 by 220 pixels and 10 * 1024 * 1024 = 10,485,760 bytes,
        // and the raw file is kept beside the compressed one.
        takePhoto.onEnableCompress(config, true);//显示进度条
    }

    /**
     * 相机、相册返回裁切的图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper handles the result first and reports it through takeSuccess, takeFail or
        // takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //处理动态权限申请结果
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // invokeParam is the call that invoke stored while the permission was pending.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public void takeSuccess(TResult result) {
        Log.i("takeSuccess：" + result.getImage().getCompressPath());
        // The compressed file, not the original, is what updateUserPhoto later uploads.
        camearPicPath = result.getImage().getCompressPath();
        // The image view is updated through runOnUiThread so it is touched on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlideTool.showRoundPortrait(MyInfoEditActivity.this, camearPicPath, ivUserProtrait, R.drawable.icon_portrait_edit);
            }
        });
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Log.i("takeFail:" + msg);
        // A failed pick discards any earlier picked path, so saving skips the upload, and the stored
        // portrait is shown again.
        camearPicPath = null;
        showStoredPortrait();
    }

    @Override
    public void takeCancel() {
        Log.i(getResources().getString(R.string.msg_operation_canceled));
        // Cancelling also discards any earlier picked path and shows the stored portrait again.
        camearPicPath = null;
        showStoredPortrait();
    }

    /**
     * Reloads the portrait saved on the user record, undoing any preview from an earlier
     * successful pick.
     */
    private void showStoredPortrait() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlideTool.showRoundPortrait(MyInfoEditActivity.this, LeanCloudTool.getUserPortrait(MyInfoEditActivity.this, avUser), ivUserProtrait, R.drawable.icon_portrait_edit);
            }
        });
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Returns the helper's permission state; only WAIT keeps invokeParam for the later result.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * The implementation is wrapped by a handler built from this InvokeListener, and this activity
     * is passed as the result listener, so the take* callbacks arrive here.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }
}
