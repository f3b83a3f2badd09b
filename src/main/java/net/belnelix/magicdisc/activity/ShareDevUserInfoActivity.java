/*
 * Shows one user's request or membership for a shared device and lets the owner rename them,
 * change their authority, approve, reject, blacklist or remove them. The entity arrives as the
 * serializable extra "shareDevEntity". initData fills the header from it and uses applyStatus to
 * choose which actions appear: an approved member gets authority editing and a remove button,
 * while a pending request gets reject, blacklist and an approve button. Every change is written in
 * the background to the matching "ShareDevces" row by objectId, behind a progress indicator, and
 * each successful write sets isEdit. Leaving through the back view, the system back key or a
 * finishing action returns result code 200 with isEdit in an extra of the same name.
 */
package net.belnelix.magicdisc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.Date;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.ShareDeviceEntity;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.view.ClearableEditText;
import net.belnelix.magicdisctoollibrary.tools.GlideTool;

public class ShareDevUserInfoActivity extends BaseActivity {
    /**
     * Back arrow. Its click, like the system back key, goes through finishThis so the isEdit
     * result is set before finishing.
     */
    @BindView(R.id.wIFISettingsActivity_back)
    TextView wIFISettingsActivityBack;
    @BindView(R.id.iv_share_portrait)
    ImageView ivSharePortrait;
    @BindView(R.id.tv_share_name)
    TextView tvShareName;
    @BindView(R.id.tv_share_phonte)
    TextView tvSharePhonte;
    @BindView(R.id.tv_share_edit_name)
    TextView tvShareEditName;
    /**
     * Shows the member's current authority. It is only filled in when applyStatus is 0; otherwise
     * its container is hidden.
     */
    @BindView(R.id.tv_share_edit_authority)
    TextView tvShareEditAuthority;
    @BindView(R.id.tv_share_add_blacklist)
    TextView tvShareAddBlacklist;
    /**
     * The reject and blacklist views are hidden for approved members, so their handlers only run
     * for pending requests.
     */
    @BindView(R.id.btn_share_reject)
    TextView btnShareReject;
    /**
     * Serves as approve for a pending request and as remove for an approved member. initData
     * switches the label, and onViewClicked checks applyStatus again to pick the branch.
     */
    @BindView(R.id.btn_share_okay)
    TextView btnShareOkay;
    @BindView(R.id.container_authority)
    LinearLayout containerAuthority;

    /**
     * Local copy of the row. showName and authority are updated here after successful saves, so
     * the labels match the server without reloading.
     */
    private ShareDeviceEntity shareDevEntity;
    /**
     * Becomes true after any successful write and is never reset to false. finishThis hands it
     * back in the result.
     */
    private boolean isEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_dev_userinfo);
        // Binding must follow setContentView because the annotated fields are found in the content
        // view, and initData needs them bound.
        ButterKnife.bind(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        // Null when the extra is absent. In that case only a message dialog is shown and none of
        // the labels are filled in.
        shareDevEntity = (ShareDeviceEntity) getIntent().getSerializableExtra("shareDevEntity");
        if (shareDevEntity == null) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.device_share_obj_null));
            return;
        }
        // The portrait is loaded only when the entity has a non-empty value for it; otherwise the
        // layout's default image stays.
        if (!TextUtils.isEmpty(shareDevEntity.uPortrait)) {
            GlideTool.showRoundPortrait(this, shareDevEntity.uPortrait, ivSharePortrait,
                    R.drawable.icon_head_fenxiang);
        }
        tvShareName.setText(shareDevEntity.showName);
        tvSharePhonte.setText(shareDevEntity.uPhone);
        tvShareEditName.setText(shareDevEntity.showName);
        // applyStatus 0: share already approved; authority 2: general user
        if (shareDevEntity.applyStatus == 0) {
            tvShareEditAuthority.setText(
                    shareDevEntity.authority == 2 ? KTools.getStr8Res(this,
                            R.string.general_user) : KTools.getStr8Res(this, R.string.root_user));
            tvShareAddBlacklist.setVisibility(View.GONE);
            btnShareReject.setVisibility(View.GONE);
            btnShareOkay.setText(KTools.getStr8Res(this, R.string.remove_share_user));
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the views below do not move.
            containerAuthority.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The exit path for this screen's handlers and the back key. It puts isEdit under the key
     * "isEdit" and sets result code 200 before finishing, whether or not anything changed.
     */
    private void finishThis() {
        Intent intent = new Intent();
        intent.putExtra("isEdit", isEdit);
        setResult(200, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishThis();
    }

    @OnClick({R.id.wIFISettingsActivity_back, R.id.tv_share_edit_name, R.id.tv_share_edit_authority, R.id.tv_share_add_blacklist, R.id.btn_share_reject, R.id.btn_share_okay})
    public void onViewClicked(View view) {
        // One handler for the six ids in the annotation. Each action except back and authority
        // editing first asks through a dialog, and the write happens only in that dialog's
        // positive callback.
        switch (view.getId()) {
            case R.id.wIFISettingsActivity_back:
                finishThis();
                break;
            case R.id.tv_share_edit_name:
                View customizeView = LayoutInflater.from(this).inflate(R.layout.layout_rename_file_alertdialog, null);
                final ClearableEditText file_name = customizeView.findViewById(R.id.et_file_name);
                file_name.setText(shareDevEntity.showName);
                // The whole current name is preselected, so typing replaces it.
                file_name.setSelection(0, shareDevEntity.showName.length());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(customizeView);
                // Not cancelable, so the dialog closes only through its two buttons.
                builder.setCancelable(false);
                builder.setTitle(KTools.getStr8Res(this, R.string.change_show_name));
                builder.setPositiveButton(KTools.getStr8Res(this, R.string.ok_text_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        final String sname = file_name.getText().toString();
                        // An empty name is refused with a message. The rename dialog has already
                        // closed by then, so the user must open it again.
                        if (TextUtils.isEmpty(sname)) {
                            KTools.showDialog(ShareDevUserInfoActivity.this, KTools.getStr8Res(ShareDevUserInfoActivity.this,
                                    R.string.show_name_not_empty));
                            return;
                        }

                        // createWithoutData refers to the existing row by objectId without
                        // fetching it first.
                        AVObject user = AVObject.createWithoutData("ShareDevces", shareDevEntity.objectId);
                        user.put("showName", sname);
                        KTools.showFlowerProgress(ShareDevUserInfoActivity.this);
                        user.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                // The progress indicator is dismissed first in the callback, so it
                                // goes away on both success and failure.
                                KTools.dissmissFlowerPregress();
                                if (e == null) {
                                    isEdit = true;
                                    KTools.showToastorLong(ShareDevUserInfoActivity.this, KTools.getStr8Res(ShareDevUserInfoActivity.this, R.string.show_name_change_success));
                                    // On success, the local entity and both name labels are
                                    // updated together, so the next rename dialog starts from the
                                    // new name.
                                    shareDevEntity.showName = sname;
                                    tvShareName.setText(shareDevEntity.showName);
                                    tvShareEditName.setText(shareDevEntity.showName);

                                } else {
                                    e.printStackTrace();
                                    KTools.showDialog(ShareDevUserInfoActivity.this, KTools.getStr8Res(ShareDevUserInfoActivity.this, R.string.show_name_change_faile));
                                }
                            }
                        });


                    }
                });
                builder.setNegativeButton(KTools.getStr8Res(this, R.string.cancel_text), null);
                builder.create().show();
                KTools.toggleSoftInput(this);
                break;
            case R.id.tv_share_edit_authority:
                editAuthority(false);
                break;
            case R.id.tv_share_add_blacklist:
                KTools.showDialog(this, KTools.getStr8Res(this, R.string.add_to_blacklist), KTools.getStr8Res(this,
                        R.string.add_to_blacklist_no_apply), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blacklisting sets applyStatus to 2 and, on success, leaves the screen
                        // through finishThis.
                        AVObject user = AVObject.createWithoutData("ShareDevces", shareDevEntity.objectId);
                        // applyStatus 2: blacklisted
                        user.put("applyStatus", 2);
                        KTools.showFlowerProgress(ShareDevUserInfoActivity.this);
                        user.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                KTools.dissmissFlowerPregress();
                                if (e == null) {
                                    isEdit = true;
                                    KTools.showToastorLong(ShareDevUserInfoActivity.this, KTools.getStr8Res(ShareDevUserInfoActivity.this, R.string.add_to_bl_suc));
                                    finishThis();
                                } else {
                                    e.printStackTrace();
                                    KTools.showDialog(ShareDevUserInfoActivity.this, KTools.getStr8Res(ShareDevUserInfoActivity.this, R.string.add_to_bl_fai));
                                }
                            }
                        });
                    }
                });
                break;
            case R.id.btn_share_reject:
                KTools.showDialog(this, KTools.getStr8Res(this, R.string.rejection_apply),
                        KTools.getStr8Res(this, R.string.rejection_apply_not_apply),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Rejecting deletes the row outright rather than changing its
                                // status.
                                AVObject user = AVObject.createWithoutData("ShareDevces", shareDevEntity.objectId);
                                KTools.showFlowerProgress(ShareDevUserInfoActivity.this);
                                user.deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        KTools.dissmissFlowerPregress();
                                        if (e == null) {
                                            isEdit = true;
                                            KTools.showToastorLong(ShareDevUserInfoActivity.this,
                                                    KTools.getStr8Res(ShareDevUserInfoActivity.this, R.string
                                                            .rejection_apply_success));
                                            finishThis();
                                        } else {
                                            e.printStackTrace();
                                            KTools.showDialog(ShareDevUserInfoActivity.this,
                                                    KTools.getStr8Res(ShareDevUserInfoActivity.this,
                                                            R.string.rejection_apply_faile));
                                        }
                                    }
                                });
                            }
                        });

                break;
            case R.id.btn_share_okay:
                // Re-checks the status because the same button means remove for approved members
                // and approve for pending ones.
                if (shareDevEntity.applyStatus == 0) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.remove_user_title),
                            KTools.getStr8Res(this, R.string.remove_user_not_conn), new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removal keeps the row: it stamps disapplyTime with the current time
                            // and sets status 3, then finishes on success.
                            AVObject user = AVObject.createWithoutData("ShareDevces", shareDevEntity.objectId);
                            user.put("disapplyTime", new Date());
                            // applyStatus 3: removed from the share
                            user.put("applyStatus", 3);

                            KTools.showFlowerProgress(ShareDevUserInfoActivity.this);
                            user.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    KTools.dissmissFlowerPregress();
                                    if (e == null) {
                                        isEdit = true;
                                        KTools.showToastorShort(ShareDevUserInfoActivity.this, KTools.getStr8Res
                                                (ShareDevUserInfoActivity.this, R.string.remove_usre_success));
                                        finishThis();
                                    } else {
                                        e.printStackTrace();
                                        KTools.showDialog(ShareDevUserInfoActivity.this, KTools.getStr8Res
                                                (ShareDevUserInfoActivity.this, R.string.remove_usre_faile));
                                    }
                                }
                            });
                        }
                    });


                } else {
                    // A pending request is approved through the authority dialog, which also
                    // writes status 0 and passTime.
                    editAuthority(true);
                }
                break;
        }
    }

    /**
     * Shows the authority chooser. With isOKay true it approves a pending request with the chosen
     * authority and finishes; with false it only changes an approved member's authority and stays
     * on screen with the label updated.
     */
    private void editAuthority(final boolean isOKay) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        final View customize_view = LayoutInflater.from(this).inflate(R.layout.share_device_confirm_alert, null);
        builder.setView(customize_view);

        // The dialog is created before the button listeners are set, because cancel and okay need
        // this final reference to dismiss it.
        final AlertDialog dialog = builder.create();

        final View authority_super = customize_view.findViewById(R.id.iv_authority_super);
        final View authority_comm = customize_view.findViewById(R.id.iv_authority_comm);
        // authority 1: root user, otherwise general user
        if (shareDevEntity.authority == 1) {
            authority_super.setSelected(true);
        } else {
            authority_comm.setSelected(true);
        }

        customize_view.findViewById(R.id.container_authority_super).setOnClickListener(new
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The two markers act as a radio pair. Each row's click selects its own
                        // marker and clears the other, so from here on exactly one is selected.
                        authority_super.setSelected(true);
                        authority_comm.setSelected(false);
                    }
                });
        customize_view.findViewById(R.id.container_authority_common).setOnClickListener(new
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        authority_super.setSelected(false);
                        authority_comm.setSelected(true);
                    }
                });
        customize_view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        customize_view.findViewById(R.id.tv_okay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser is dismissed before the save starts. On failure it is not reopened;
                // only an error dialog is shown.
                dialog.dismiss();
                final int authority;
                // Example: for a member with authority 1 who taps the common row, the super marker
                // is cleared, so authority becomes 2.
                if (authority_super.isSelected()) {
                    authority = 1;
                } else {
                    authority = 2;
                }
                AVObject user = AVObject.createWithoutData("ShareDevces", shareDevEntity.objectId);
                user.put("authority", authority);
                // For approval, passTime and applyStatus 0 go into the same save as the authority,
                // so all three change together.
                if (isOKay) {
                    user.put("passTime", new Date());
                    user.put("applyStatus", 0);
                }
                KTools.showFlowerProgress(ShareDevUserInfoActivity.this);
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        KTools.dissmissFlowerPregress();
                        if (e == null) {
                            isEdit = true;
                            if (isOKay) {
                                KTools.showToastorLong(ShareDevUserInfoActivity.this, KTools.getStr8Res
                                        (ShareDevUserInfoActivity.this, R.string.device_share_authori_success));
                                finishThis();
                            } else {
                                KTools.showToastorShort(ShareDevUserInfoActivity.this,
                                            KTools.getStr8Res(ShareDevUserInfoActivity.this,
                                                    R.string.right_edit_success));
                                // The local entity changes only after the save succeeds. The label
                                // uses the same rule as initData: 2 shows general user and
                                // anything else shows root user.
                                shareDevEntity.authority = authority;
                                tvShareEditAuthority.setText(
                                        shareDevEntity.authority == 2 ?
                                                KTools.getStr8Res
                                                        (ShareDevUserInfoActivity.this, R.string.general_user) :
                                                KTools.getStr8Res(ShareDevUserInfoActivity.this, R.string.root_user));
                            }

                        } else {
                            e.printStackTrace();
                            // The failure message depends on the path. In both cases the screen
                            // stays open and isEdit keeps its previous value.
                            if (isOKay) {
                                KTools.showDialog(ShareDevUserInfoActivity.this, KTools.getStr8Res
                                        (ShareDevUserInfoActivity.this, R.string.device_share_authori_faile));
                            } else {
                                KTools.showDialog(ShareDevUserInfoActivity.this, KTools.getStr8Res
                                        (ShareDevUserInfoActivity.this, R.string.edit_permission_faile));
                            }
                        }
                    }
                });
            }
        });
        dialog.show();
    }
}
