/*
 * Shows and manages the users who share one device, grouped into four on-screen sections by each
 * share record's applyStatus. initData() reads the device id and calls queryShareDevData(), which
 * loads every "ShareDevces" record for that device and hands the list to addShareDevices() to
 * rebuild all four sections. Each row's buttons confirm, reject, remove or restore a record
 * through LeanCloud, then either run the query again or drop just that row. Tapping a pending or
 * authorized row opens ShareDevUserInfoActivity, and onActivityResult reloads the list when that
 * screen or the QR code screen returns.
 */
package net.belnelix.magicdisc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.ShareDeviceEntity;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisctoollibrary.tools.GlideTool;

/**
 * Section layouts and placeholders are rebuilt from scratch on each reload, so the rows always
 * mirror the last successful query.
 */
public class ShareDeviceManageActivity extends BaseActivity {

    @BindView(R.id.wIFISettingsActivity_back)
    TextView wIFISettingsActivityBack;
    @BindView(R.id.tv_share_text)
    ImageView tvShareText;
    @BindView(R.id.layou_title)
    RelativeLayout layouTitle;
    @BindView(R.id.llayout_tobe_confirmed)
    LinearLayout llayoutTobeConfirmed;
    @BindView(R.id.llayout_authorized)
    LinearLayout llayoutAuthorized;
    @BindView(R.id.llayout_blacklist)
    LinearLayout llayoutBlacklist;
    @BindView(R.id.llayout_history_binding)
    LinearLayout llayoutHistoryBinding;

    /**
     * Set once in initData(); if no user is logged in, it stays null and no query runs.
     */
    private AVUser avUser;
    /**
     * Filled by the find callback; cleared at the start of every query so the rows are never built
     * from duplicate entries.
     */
    private ArrayList<ShareDeviceEntity> deviceEntities;
    /**
     * The device whose share records are listed; taken from the "devId" intent extra and also
     * passed on to the QR code screen.
     */
    private String devId;
    /**
     * One placeholder per section, indexed 0 to-be-confirmed, 1 authorized, 2 blacklist, 3
     * history; the switch in addShareDevices() hides a section's placeholder once it adds a row
     * there.
     */
    private TextView[] textViews;
    /**
     * Placeholder text size in pixels.
     */
    private int dimension;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device_manage);
        ButterKnife.bind(this);
        // Converts 9 sp to pixels using the font scale; for example, at a scaled density of 2.625
        // this gives 23.625, which the cast truncates to 23.
        dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9f, getResources().getDisplayMetrics());
        // Sized for the four sections that addnoSUTipView fills.
        textViews = new TextView[4];
        // Runs after ButterKnife.bind, because the query result ends up in the bound section
        // layouts.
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

    // Clears the section and puts in the "none" placeholder text, remembered per section.
    private void addnoSUTipView(LinearLayout layout) {
        // Removing all children also throws away the rows from the previous load, which is what
        // lets addShareDevices() rebuild a section without duplicates.
        layout.removeAllViews();
        TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
        textView.setTextColor(getResources().getColor(R.color.transparence_half_disable));
        textView.setText(KTools.getStr8Res(this, R.string.wu_text));
        layout.addView(textView);
        // The slot is chosen by comparing references, so only the four bound section layouts get a
        // placeholder slot.
        if (layout == llayoutTobeConfirmed) {
            textViews[0] = textView;
        } else if (layout == llayoutAuthorized) {
            textViews[1] = textView;
        } else if (layout == llayoutBlacklist) {
            textViews[2] = textView;
        } else if (layout == llayoutHistoryBinding) {
            textViews[3] = textView;

        }
    }

    /**
     * Rebuilds the four sections from deviceEntities; it must run after the find callback has
     * filled the list, and on the main thread, since it adds views.
     */
    private void addShareDevices() {
        // Resets every section, with its placeholder visible, before any rows are added; a section
        // that receives no rows keeps showing its placeholder.
        addnoSUTipView(llayoutTobeConfirmed);
        addnoSUTipView(llayoutAuthorized);
        addnoSUTipView(llayoutBlacklist);
        addnoSUTipView(llayoutHistoryBinding);
        for (final ShareDeviceEntity sdeviceEntity : deviceEntities) {
            // A fresh row is inflated for each record, and every listener below captures that
            // record and row.
            final View share_device_manage_item = LayoutInflater.from(this).inflate(R.layout.share_device_manage_item, null);
            final ImageView iv_share_portrait = (ImageView) share_device_manage_item.findViewById(R.id.iv_share_portrait);
            TextView tv_share_name = (TextView) share_device_manage_item.findViewById(R.id.tv_share_name);
            TextView widget_auth = (TextView) share_device_manage_item.findViewById(R.id.tv_show_authority);
            TextView btn_share_okay = (TextView) share_device_manage_item.findViewById(R.id.btn_share_okay);
            TextView btn_share_reject = (TextView) share_device_manage_item.findViewById(R.id.btn_share_reject);
            TextView btn_share_delte = (TextView) share_device_manage_item.findViewById(R.id.btn_share_delte);
            TextView btn_share_reauthority = (TextView) share_device_manage_item.findViewById(R.id.btn_share_reauthority);

            // Fetches the sharing user's profile in the background; the row is already shown by
            // then, so the portrait and phone fill in later, and on a fetch error the row keeps
            // its default look.
            AVObject.createWithoutData("_User", sdeviceEntity.UserObjectId).fetchInBackground(new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (e == null) {
                        // With no "userPortrait" file, the portrait and stored URL are left as
                        // they were.
                        AVFile avFile = avObject.getAVFile("userPortrait");
                        sdeviceEntity.setuPhone(avObject.getString("mobilePhoneNumber"));
                        if (avFile != null) {
                            GlideTool.showRoundPortrait(ShareDeviceManageActivity.this, avFile.getUrl(), iv_share_portrait, R.drawable.icon_head_fenxiang);
                            sdeviceEntity.uPortrait = avFile.getUrl();
                        }
                    }
                }
            });
            // The name comes from the record itself, so it shows at once, unlike the portrait.
            tv_share_name.setText(sdeviceEntity.showName);

            // Confirm: the dialog lets the owner pick super (authority 1) or common (authority 2)
            // before approving.
            btn_share_okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShareDeviceManageActivity.this);
                    builder.setCancelable(false);
                    View inflate1 = LayoutInflater.from(ShareDeviceManageActivity.this).inflate(R.layout.share_device_confirm_alert, null);
                    builder.setView(inflate1);
                    final AlertDialog dialog = builder.create();
                    final View authority_super = inflate1.findViewById(R.id.iv_authority_super);
                    final View authority_comm = inflate1.findViewById(R.id.iv_authority_comm);
                    // Preselects from the record, so any authority other than 1 starts on common.
                    if (sdeviceEntity.authority == 1) {
                        authority_super.setSelected(true);
                    } else {
                        authority_comm.setSelected(true);
                    }
                    // The two option rows act as a radio pair: selecting one always deselects the
                    // other.
                    inflate1.findViewById(R.id.container_authority_super).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            authority_super.setSelected(true);
                            authority_comm.setSelected(false);
                        }
                    });
                    inflate1.findViewById(R.id.container_authority_common).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            authority_super.setSelected(false);
                            authority_comm.setSelected(true);
                        }
                    });
                    inflate1.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    inflate1.findViewById(R.id.tv_okay).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Defaults to 2 and becomes 1 only when the super option is selected,
                            // so exactly one of the two values is saved.
                            int authority = 2;
                            if (authority_super.isSelected()) {
                                authority = 1;
                            }
                            // Builds a reference object from the stored objectId, so the save
                            // updates only the fields put below and not the whole record.
                            AVObject shareDevces = AVObject.createWithoutData("ShareDevces", sdeviceEntity.objectId);
                            shareDevces.put("authority", authority);
                            shareDevces.put("passTime", new Date());
                            // applyStatus 0 is what the switch below puts into the authorized
                            // section, so the reload moves the row there.
                            shareDevces.put("applyStatus", 0);
                            KTools.showFlowerProgress(ShareDeviceManageActivity.this);
                            shareDevces.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    KTools.dissmissFlowerPregress();
                                    if (e == null) {
                                        KTools.showToastorShort(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.device_share_authori_success));
                                        // Reloads everything instead of moving the row, because
                                        // the row's section and visible buttons depend on
                                        // applyStatus.
                                        queryShareDevData();
                                    } else {
                                        e.printStackTrace();
                                        KTools.showDialog(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.authori_faile_text));
                                    }
                                }
                            });
                        }
                    });
                    dialog.show();
                }
            });
            // Reject deletes the pending record outright after the user confirms.
            btn_share_reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KTools.showDialog(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.rejection_apply), KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.rejection_apply_not_apply), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AVObject shareDevces = AVObject.createWithoutData("ShareDevces", sdeviceEntity.objectId);
                            KTools.showFlowerProgress(ShareDeviceManageActivity.this);
                            shareDevces.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(AVException e) {
                                    KTools.dissmissFlowerPregress();
                                    if (e == null) {
                                        KTools.showToastorShort(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.rejection_apply_success));
                                        // Only this row is removed, with no reload, so the rest of
                                        // the screen stays as it was.
                                        llayoutTobeConfirmed.removeView(share_device_manage_item);
                                    } else {
                                        e.printStackTrace();
                                        KTools.showDialog(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.rejection_apply_faile));
                                    }
                                }
                            });
                        }
                    });
                }
            });
            // The same button does different things by section: status 0 moves the user to
            // history, status 2 and 3 delete the record, and status 1 rows have this button
            // hidden.
            btn_share_delte.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An authorized user is not deleted: the record gets applyStatus 3 and a
                    // disapplyTime, and the reload moves the row into history.
                    if (sdeviceEntity.applyStatus == 0) {
                        KTools.showDialog(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.remove_user_title), KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.remove_user_not_conn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AVObject shareDevces = AVObject.createWithoutData("ShareDevces", sdeviceEntity.objectId);
                                shareDevces.put("disapplyTime", new Date());
                                shareDevces.put("applyStatus", 3);
                                KTools.showFlowerProgress(ShareDeviceManageActivity.this);
                                shareDevces.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        KTools.dissmissFlowerPregress();
                                        if (e == null) {
                                            KTools.showToastorShort(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.remove_usre_success));
                                            queryShareDevData();
                                        } else {
                                            e.printStackTrace();
                                            KTools.showDialog(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.remove_usre_faile));
                                        }
                                    }
                                });
                            }
                        });
                    } else if (sdeviceEntity.applyStatus == 2) {
                        KTools.showDialog(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.remove_black_list), KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.remove_black_list_apply), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removing from the blacklist deletes the record, so the user
                                // disappears from every section rather than moving elsewhere.
                                AVObject shareDevces = AVObject.createWithoutData("ShareDevces", sdeviceEntity.objectId);
                                KTools.showFlowerProgress(ShareDeviceManageActivity.this);
                                shareDevces.deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        KTools.dissmissFlowerPregress();
                                        if (e == null) {
                                            KTools.showToastorShort(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.remove_black_list_success));
                                            // The row is dropped from the blacklist layout only,
                                            // with no reload.
                                            llayoutBlacklist.removeView(share_device_manage_item);
                                        } else {
                                            e.printStackTrace();
                                            KTools.showDialog(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.remove_black_list_faile));
                                        }
                                    }
                                });
                            }
                        });
                    } else if (sdeviceEntity.applyStatus == 3) {
                        KTools.showDialog(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.remove_history_title), KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.remove_history_delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AVObject shareDevces = AVObject.createWithoutData("ShareDevces", sdeviceEntity.objectId);
                                KTools.showFlowerProgress(ShareDeviceManageActivity.this);
                                shareDevces.deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        KTools.dissmissFlowerPregress();
                                        if (e == null) {
                                            KTools.showToastorShort(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.remove_history_success));
                                            // Deleting a history entry removes the record for good
                                            // and drops only this row.
                                            llayoutHistoryBinding.removeView(share_device_manage_item);
                                        } else {
                                            e.printStackTrace();
                                            KTools.showDialog(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.remove_history_faile));
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });
            // Restore from history: sets applyStatus back to 0 with a new passTime, so after the
            // reload the user appears as authorized again with the authority they had.
            btn_share_reauthority.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KTools.showDialog(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.restore_history_user), KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.restore_history_user_), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AVObject shareDevces = AVObject.createWithoutData("ShareDevces", sdeviceEntity.objectId);
                            shareDevces.put("passTime", new Date());
                            shareDevces.put("applyStatus", 0);
                            KTools.showFlowerProgress(ShareDeviceManageActivity.this);
                            shareDevces.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    KTools.dissmissFlowerPregress();
                                    if (e == null) {
                                        KTools.showToastorShort(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.restore_history_success));
                                        queryShareDevData();
                                    } else {
                                        e.printStackTrace();
                                        KTools.showDialog(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.restore_history_faile));
                                    }
                                }
                            });
                        }
                    });
                }
            });
            // Tapping the row itself opens the user detail screen with the record passed as the
            // "shareDevEntity" extra.
            share_device_manage_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only pending (1) and authorized (0) rows open the detail screen; blacklist
                    // and history rows ignore the tap.
                    if (sdeviceEntity.applyStatus == 0 || sdeviceEntity.applyStatus == 1) {
                        Intent intent = new Intent(ShareDeviceManageActivity.this, ShareDevUserInfoActivity.class);
                        intent.putExtra("shareDevEntity", sdeviceEntity);

                        // Request code 199 is matched in onActivityResult, which reloads only when
                        // that screen returns resultCode 200 with isEdit true.
                        startActivityForResult(intent, 199);
                    }
                }
            });
            // Each status shows only the buttons it uses and goes into one section; a status
            // outside 0 to 3 matches no case, so its row is never added.
            switch (sdeviceEntity.applyStatus) {
                // Authorized: only delete remains. The authority label is rewritten only for
                // authority 2; any other value keeps the layout's own text.
                case 0:
                    btn_share_okay.setVisibility(View.GONE);
                    btn_share_reject.setVisibility(View.GONE);
                    btn_share_reauthority.setVisibility(View.GONE);
                    if (sdeviceEntity.authority == 2) {
                        widget_auth.setText(KTools.getStr8Res(this, R.string.general_permissions));
                    }

                    llayoutAuthorized.addView(share_device_manage_item);
                    // A section's placeholder is hidden as soon as one row is added to it.
                    textViews[1].setVisibility(View.GONE);
                    break;
                // Pending: confirm and reject remain, and the authority label is hidden because no
                // authority has been granted yet.
                case 1:
                    btn_share_delte.setVisibility(View.GONE);
                    btn_share_reauthority.setVisibility(View.GONE);
                    widget_auth.setVisibility(View.GONE);

                    llayoutTobeConfirmed.addView(share_device_manage_item);
                    textViews[0].setVisibility(View.GONE);
                    break;
                // Blacklist: only delete remains.
                case 2:
                    btn_share_okay.setVisibility(View.GONE);
                    btn_share_reject.setVisibility(View.GONE);

                    btn_share_reauthority.setVisibility(View.GONE);
                    widget_auth.setVisibility(View.GONE);

                    llayoutBlacklist.addView(share_device_manage_item);
                    textViews[2].setVisibility(View.GONE);
                    break;
                // History: delete and restore remain.
                case 3:
                    btn_share_okay.setVisibility(View.GONE);
                    btn_share_reject.setVisibility(View.GONE);

                    widget_auth.setVisibility(View.GONE);

                    llayoutHistoryBinding.addView(share_device_manage_item);
                    textViews[3].setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void initData() {
        // Created before the login check, so later calls to queryShareDevData() never see a null
        // list.
        deviceEntities = new ArrayList<>();
        avUser = AVUser.getCurrentUser();
        // Without a logged-in user, the screen shows a message and stops, leaving every section
        // empty with no placeholders.
        if (avUser == null) {
            KTools.showDialog(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.login_null_or_no));
            return;
        }
        // A missing extra leaves devId null, and the query then filters on that null value.
        devId = getIntent().getStringExtra("devId");
        queryShareDevData();
    }

    private void queryShareDevData() {
        // The progress indicator is dismissed as the first step of the callback, on both success
        // and failure.
        KTools.showFlowerProgress(this);
        // Clearing here, before the query, means the list stays empty if the query fails, while
        // the rows on screen keep showing the last load.
        deviceEntities.clear();
        AVQuery<AVObject> query = new AVQuery<>("ShareDevces");
        // Matches share records by the "DeviceObjID" field, so only this device's users are
        // listed.
        query.whereEqualTo("DeviceObjID", devId);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                KTools.dissmissFlowerPregress();
                if (e == null) {
                    // Each record is converted in query order, which is also the order rows are
                    // added within each section.
                    for (AVObject av : list) {
                        ShareDeviceEntity shareDevObj = ShareDeviceEntity.getShareDevObj(av);
                        deviceEntities.add(shareDevObj);
                    }
                    // The rebuild happens only on success; on failure the sections are left
                    // untouched and an error dialog is shown.
                    addShareDevices();

                } else {
                    e.printStackTrace();
                    KTools.showDialog(ShareDeviceManageActivity.this, KTools.getStr8Res(ShareDeviceManageActivity.this, R.string.request_share_data_faile));
                }
            }
        });
    }


    /**
     * Receives clicks from both bound views; tv_share_text opens the QR code screen for this
     * device.
     */
    @OnClick({R.id.wIFISettingsActivity_back, R.id.tv_share_text})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.wIFISettingsActivity_back:
                finish();
                break;
            case R.id.tv_share_text:
                Intent intent = new Intent(this, GenerateTwocodeActivity.class);
                intent.putExtra("devId", devId);
                // Request code 999 makes onActivityResult reload on return, whatever the result
                // code.
                startActivityForResult(intent, 999);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass: the detail screen has to return resultCode 200, pass data,
        // and set isEdit, or nothing reloads.
        if (requestCode == 199 && resultCode == 200 && data != null) {
            boolean isEdit = data.getBooleanExtra("isEdit", false);
            if (isEdit) {
                queryShareDevData();
            }
        }
        // Runs separately from the block above, so returning from the QR code screen always
        // reloads the list.
        if (999 == requestCode) {
            queryShareDevData();
        }
    }
}
