/*
 * Shows the devices bound to the signed-in user and lets the user unbind them. On creation it
 * clears the application-wide device list, calls UDPSearchDevices.reqDevices(true) and fills the
 * ListView when a SearchDeviceEvent arrives with flag 1. Unbinding takes one of two paths. A
 * shared device is removed only by deleting its ShareDevces cloud record. An owned device must be
 * the one currently connected and must confirm the unbind over TCP; it is then deleted from
 * DevicesTable along with its share records. devicesEntities is the list behind the adapter, so
 * each change is followed by notifyDataSetChanged and a check of the empty hint.
 */
package net.belnelix.magicdisc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVCloudQueryResult;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CloudQueryCallback;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.litesuits.android.log.Log;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.ResBindingEntity;
import net.belnelix.magicdisc.evententity.DevicePartinfoEvent;
import net.belnelix.magicdisc.evententity.SearchDeviceEvent;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.net.UDPSearchDevices;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.KTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已经绑定设备界面.
 */
public class MyBindDevicesActivity extends BaseActivity {

  @BindView(R.id.tv_go_back) TextView tvGoBack;

  @BindView(R.id.tv_title_text) TextView tvTitleText;

  @BindView(R.id.iv_add_icon) ImageView ivAddIcon;

  @BindView(R.id.lv_my_devices) ListView lvMyDevices;

  @BindView(R.id.tv_no_dev) TextView tvNoDev;

  /**
   * Rows shown by commonAdapter; search results are appended and unbound items are removed in
   * place, each change followed by notifyDataSetChanged.
   */
  private ArrayList<DevicesEntity> devicesEntities;

  private CommonAdapter commonAdapter;

  /**
   * Object id of the current cloud user, sent to the device as OBJECT_ID in the unbind request.
   */
  private String userObjectId;

  /**
   * The connected device, read once in initData; null means no connection, which blocks unbinding
   * owned devices. Its dev_mac is compared with each row's, and unBinding sends its TCP request to
   * it.
   */
  private DevicesEntity deviceInfo;


  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mybind_devices);
    ButterKnife.bind(this);
    // Registered here and unregistered in onDestroy; onSearchDeviceEvent only receives results
    // while registered.
    EventBus.getDefault().register(this);
    initData();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Empties the application-wide device list so it holds nothing from this screen once the
    // screen is gone.
    MDApplication.clearDevicesList();
    EventBus.getDefault().unregister(this);
  }

  // 搜索到设备
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSearchDeviceEvent(SearchDeviceEvent searchEvent) {
    // On flag 1 the results are read from MDApplication.devicesLists; on -1 an error toast is
    // shown; any flag value dismisses the progress started in initData.
    int flag = searchEvent.flag;
    if (flag == 1) {
      // Appends rather than replaces, so the rows become whatever devicesEntities held plus the
      // shared list.
      devicesEntities.addAll(MDApplication.devicesLists);
      commonAdapter.notifyDataSetChanged();
      // The empty-list hint is hidden here and shown again when an unbind empties the list.
      if (!devicesEntities.isEmpty()) {
        if (tvNoDev.getVisibility() == View.VISIBLE) {
          tvNoDev.setVisibility(View.GONE);
        }
      }
    } else if (flag == -1) {
      KTools.showToastorShort(MyBindDevicesActivity.this,
          KTools.getStr8Res(MyBindDevicesActivity.this, R.string.get_device_error));
    }
    KTools.dissmissFlowerPregress();
  }

  /**
   * Reads the connection and the user, then shows the spinner that onSearchDeviceEvent dismisses.
   * A signed-in user is required, since getObjectId is called on getCurrentUser() directly.
   */
  private void initData() {
    deviceInfo = MDApplication.getDevicesEntity();
    userObjectId = AVUser.getCurrentUser().getObjectId();
    KTools.showFlowerProgress(MyBindDevicesActivity.this);
    // The search screen below may have left its cloud results there; the list is fetched anew.
    MDApplication.devicesLists.clear();
    UDPSearchDevices.reqDevices(true);
    // The adapter below is given this same list, and rows change by editing the list and then
    // calling notifyDataSetChanged.
    devicesEntities = new ArrayList<>();
    commonAdapter = new CommonAdapter<DevicesEntity>(this, R.layout.item_mybind_devices,
        devicesEntities) {
      // The background depends on two flags: for example isMagicDisc true with isShareDevice false
      // gives bg_m1_blue, while isMagicDisc false with isShareDevice true gives bg_d2_share.
      @Override protected void convert(ViewHolder viewHolder, DevicesEntity item, int position) {
        if (item.isMagicDisc) {
          if (item.isShareDevice) {
            viewHolder.setBackgroundRes(R.id.rlayout_device_bg, R.drawable.bg_m2_share);
          } else {
            viewHolder.setBackgroundRes(R.id.rlayout_device_bg, R.drawable.bg_m1_blue);
          }
        } else {
          if (item.isShareDevice) {
            viewHolder.setBackgroundRes(R.id.rlayout_device_bg, R.drawable.bg_d2_share);
          } else {
            viewHolder.setBackgroundRes(R.id.rlayout_device_bg, R.drawable.bg_m2_blue);
          }
        }
        viewHolder.setText(R.id.tv_device_name, item.host_name);
        viewHolder.setOnClickListener(R.id.tv_unbind_device, new View.OnClickListener() {
          @Override public void onClick(View view) {
            // Shared devices can be dropped without a connection; owned devices need one.
            if (item.isShareDevice) {
              tipUnBind2(item);
            } else {
              // An owned device is unbound by a request sent to the connected device, so with no
              // connection the user only gets a notice.
              if (deviceInfo == null) {
                KTools.showDialog(MyBindDevicesActivity.this,
                    KTools.getStr8Res(MyBindDevicesActivity.this, R.string.not_conn_this_device));
                return;
              }
              // Only the connected device itself can be unbound; a row whose dev_mac differs gets
              // a refusal dialog. The row's dev_mac must be non-null here, as equals is called on
              // it.
              if (item.dev_mac.equals(deviceInfo.dev_mac)) {
                // When isPeergine is set, a warning dialog comes first and its listener leads to
                // the normal confirmation.
                if (deviceInfo.isPeergine) {
                  KTools.showDialog(MyBindDevicesActivity.this, KTools.getStr8Res(
                      MyBindDevicesActivity.this, R.string.this_device_curr_login),
                      new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                          tipUnBind(item);
                        }
                      });
                } else {
                  tipUnBind(item);
                }
              } else {
                KTools.showDialog(MyBindDevicesActivity.this,
                    KTools.getStr8Res(MyBindDevicesActivity.this,
                        R.string.not_conn_this_not_unbind));
              }
            }
          }
        });
      }
    };
    lvMyDevices.setAdapter(commonAdapter);
  }

  /**
   * Asks for confirmation naming the host, then runs unBinding; this is reached only after the
   * row's dev_mac has matched the connected device.
   */
  private void tipUnBind(final DevicesEntity item) {
    KTools.showDialog(MyBindDevicesActivity.this,
        KTools.getStr8Res2(MyBindDevicesActivity.this, R.string.sure_to_unbind_this_device,
            item.host_name), new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            unBinding(item);
          }
        });
  }

  /**
   * Picks the message by whether the shared device is the connected one, and passes that as
   * isLogCurr so unBinding2 knows whether to restart at the search screen afterwards.
   */
  private void tipUnBind2(final DevicesEntity item) {
    if (deviceInfo != null && item.dev_mac.equals(deviceInfo.dev_mac)) {
      KTools.showDialog(MyBindDevicesActivity.this,
          KTools.getStr8Res2(MyBindDevicesActivity.this, R.string.sure_to_unbind_share_device,
              item.host_name), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              unBinding2(item, true);
            }
          });
    } else {
      KTools.showDialog(MyBindDevicesActivity.this,
          KTools.getStr8Res2(MyBindDevicesActivity.this, R.string.sure_unbind_shared, item.host_name),
          new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              unBinding2(item, false);
            }
          });
    }
  }

  /**
   * Bound to two views by MyBindDevicesActivity_ViewBinding; the back view finishes the activity.
   */
  @OnClick({ R.id.tv_go_back, R.id.iv_add_icon }) public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.tv_go_back:
        MyBindDevicesActivity.this.finish();
        break;
    }
  }

  /**
   * 解绑分享的设备
   */
  private void unBinding2(final DevicesEntity item, final boolean isLogCurr) {
    // Only a shared row has a ShareDevces record to delete, found by shareObjId; other rows just
    // get a toast.
    if (item.isShareDevice) {
      // createWithoutData makes a reference from the id alone, so the delete needs no prior fetch.
      AVObject testObject = AVObject.createWithoutData("ShareDevces", item.shareObjId);
      KTools.showFlowerProgress(MyBindDevicesActivity.this);
      testObject.deleteInBackground(new DeleteCallback() {
        @Override public void done(AVException e) {
          KTools.dissmissFlowerPregress();
          if (e == null) {
            devicesEntities.remove(item);
            commonAdapter.notifyDataSetChanged();
            if (devicesEntities.isEmpty()) {
              tvNoDev.setVisibility(View.VISIBLE);
            }
            // Unbinding the connected shared device ends, once the dialog is answered, in
            // finishing all activities and starting SearchDevicesActivity; otherwise a toast is
            // enough.
            if (isLogCurr) {
              KTools.showDialog2(MyBindDevicesActivity.this,
                  KTools.getStr8Res(MyBindDevicesActivity.this, R.string.unbind_share_devcie_success),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      AppManager.getAppManager().finishAllActivity();
                      MyBindDevicesActivity.this.startActivity(
                          new Intent(MyBindDevicesActivity.this, SearchDevicesActivity.class));
                    }
                  });
            } else {
              KTools.showToastorLong(MyBindDevicesActivity.this,
                  KTools.getStr8Res(MyBindDevicesActivity.this,
                      R.string.unbind_share_devcie_success));
            }
          } else {
            e.printStackTrace();
            KTools.showDialog(MyBindDevicesActivity.this,
                KTools.getStr8Res(MyBindDevicesActivity.this, R.string.unbind_share_failure));
          }
        }
      });
    } else {
      KTools.showToastorLong(MyBindDevicesActivity.this,
          KTools.getStr8Res(MyBindDevicesActivity.this, R.string.not_share_device));
    }
  }

  /**
   * 解绑自己的设备
   */
  private void unBinding(final DevicesEntity item) {
    // Three steps run in sequence, each only if the previous one succeeded: the device confirms
    // over TCP, the DevicesTable row is deleted in the cloud, then the share records are deleted.
    KTools.showFlowerProgress(MyBindDevicesActivity.this);
    // REQ_TYPE 29 must come back as RSP_TYPE 29; for example with user id abc the body is
    // {"REQ_TYPE":29,"OBJECT_ID":"abc"}.
    String reqDevInfoStr = "{\"REQ_TYPE\":" + 29 + ",\"OBJECT_ID\":\"" + userObjectId + "\"}";
    CommonTcpReqPackage tcpReqPackage =
        CommonJsonTCPTool.getTcpReqPackage(deviceInfo, reqDevInfoStr);
    CommonJsonTCPTool.request(deviceInfo, tcpReqPackage,
        new CommonJsonTCPTool.TCPRequestListener() {
          @Override public void response(final Object resObj) {
            // Moves to the UI thread before touching the list, the adapter, the spinner and
            // dialogs.
            MyBindDevicesActivity.this.runOnUiThread(new Runnable() {
              @Override public void run() {
                // A null response and a response type other than 0x00000301 are both failures;
                // each dismisses the spinner and shows its own dialog.
                if (resObj != null) {
                  CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                  if (ctcprp.type == 0x00000301) {
                    // The bytes are turned into a String with the platform default charset before
                    // fastjson parses them into ResBindingEntity.
                    byte[] resByte = KTools.copyOfRange(ctcprp.content, ctcprp.length);
                    String resJson = new String(resByte);
                    ResBindingEntity entity = JSON.parseObject(resJson, ResBindingEntity.class);
                    // Success needs both the matching type and code 0; any other pair leaves the
                    // cloud record in place.
                    if (entity.getRSP_TYPE() == 29 && entity.getRSP_CODE() == 0) {
                      // 先从云端删除
                      String hql = "delete from DevicesTable where objectId=?";
                      AVQuery.doCloudQueryInBackground(hql,
                          new CloudQueryCallback<AVCloudQueryResult>() {
                            @Override public void done(AVCloudQueryResult avCloudQueryResult,
                                AVException e) {
                              if (e == null) {
                                // The spinner is dismissed before clearAllShareUser runs, so share
                                // deletion happens with no progress shown and its outcome is not
                                // awaited.
                                KTools.dissmissFlowerPregress();
                                devicesEntities.remove(item);
                                commonAdapter.notifyDataSetChanged();
                                if (devicesEntities.isEmpty()) {
                                  tvNoDev.setVisibility(View.VISIBLE);
                                }
                                // 先清空本数此设备下所有的分享用户
                                clearAllShareUser();
                                KTools.showDialog2(MyBindDevicesActivity.this,
                                    KTools.getStr8Res(MyBindDevicesActivity.this,
                                        R.string.unbind_device_success),
                                    new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                        // Runs only after the success dialog is answered:
                                        // isOkShared is reset and DevicePartinfoEvent(6) is posted
                                        // for other subscribers.
                                        MDApplication.isOkShared = false;
                                        EventBus.getDefault()
                                            .post(new DevicePartinfoEvent(6));
                                        // For an isPeergine connection the app restarts at
                                        // SearchDevicesActivity with all activities finished; the
                                        // mac test always holds on this path, given how tipUnBind
                                        // is reached.
                                        if (deviceInfo.isPeergine) {
                                          if (item.dev_mac.equals(deviceInfo.dev_mac)) {
                                            AppManager.getAppManager().finishAllActivity();
                                            MyBindDevicesActivity.this.startActivity(
                                                new Intent(MyBindDevicesActivity.this,
                                                    SearchDevicesActivity.class));
                                          }
                                        }
                                      }
                                    });
                              } else {
                                e.printStackTrace();
                                KTools.dissmissFlowerPregress();
                                KTools.showDialog(MyBindDevicesActivity.this, KTools.getStr8Res(
                                    MyBindDevicesActivity.this,
                                    R.string.cancel_server_bind_failure));
                              }
                            }

                            // Finds every ShareDevces record whose DeviceObjID is the unbound
                            // device's objectId and deletes each one without a callback.
                            private void clearAllShareUser() {
                              AVQuery<AVObject> query = new AVQuery<>("ShareDevces");
                              query.whereEqualTo("DeviceObjID", item.objectId);
                              query.findInBackground(new FindCallback<AVObject>() {
                                @Override
                                public void done(List<AVObject> avObjects, AVException e) {
                                  // An error shows a dialog but does not return; deletion still
                                  // goes ahead if a list was delivered.
                                  if (e != null) {
                                    e.printStackTrace();
                                    KTools.showDialog(MyBindDevicesActivity.this, KTools.getStr8Res(
                                        MyBindDevicesActivity.this,
                                        R.string.cancel_server_bind_failure));
                                  }
                                  if (avObjects != null) {
                                    for (AVObject obj : avObjects) {
                                      Log.i("绑定设备删除分享，" + obj.getString("UserObjectId"));
                                      obj.deleteInBackground();
                                    }
                                  }
                                }
                              });
                            }
                          }, item.objectId);
                    } else {
                      KTools.dissmissFlowerPregress();
                      KTools.showDialog(MyBindDevicesActivity.this, KTools.getStr8Res(
                          MyBindDevicesActivity.this, R.string.device_unbind_failure));
                    }
                  } else {
                    Log.i("type != 0x00000301");
                    KTools.dissmissFlowerPregress();
                    KTools.showDialog(MyBindDevicesActivity.this, KTools.getStr8Res(
                        MyBindDevicesActivity.this, R.string.unbind_failure_not301));
                  }
                } else {
                  Log.i("响应发生异常！");
                  KTools.dissmissFlowerPregress();
                  KTools.showDialog(MyBindDevicesActivity.this,
                      KTools.getStr8Res(MyBindDevicesActivity.this,
                          R.string.unbind_failure_exception));
                }
              }
            });
          }
        });
  }
}
