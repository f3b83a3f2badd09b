/*
 * Lets the user set a PPPoE account and password for the device's WAN link. When the fragment
 * becomes visible, it reads the current WAN config from its host WANSettingsActivity. If the WAN
 * type is 2, it fills both edit boxes and stores the same values as their tags. The settings
 * button checks that neither trimmed field is empty and that at least one differs from its tag.
 * saveWanNet then sends a type 14 JSON request through CommonJsonTCPTool to the device read from
 * MDApplication in onViewCreated, and handles the reply on the UI thread.
 */
package net.belnelix.magicdisc.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.litesuits.android.log.Log;

import net.belnelix.magicdisc.BaseFragment;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.activity.SearchDevicesActivity;
import net.belnelix.magicdisc.activity.WANSettingsActivity;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.RSPWANEntity;
import net.belnelix.magicdisc.entity.ResBaseJsonEntity;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.view.ClearableEditText;

/*
 * PPPOE    WAN_TYPE  2
 */
public class PPPOEFragment extends BaseFragment {

    /**
     * ButterKnife.bind in onCreateView fills these views, and unbind in onDestroyView sets them
     * back to null.
     */
    @BindView(R.id.PPPOEFragment_account_text)
    TextView PPPOEFragmentAccountText;
    @BindView(R.id.PPPOEFragment_account_EditText)
    ClearableEditText PPPOEFragmentAccountEditText;
    @BindView(R.id.PPPOEFragment_password_text)
    TextView PPPOEFragmentPasswordText;
    @BindView(R.id.PPPOEFragment_password_Edit)
    ClearableEditText PPPOEFragmentPasswordEdit;
    @BindView(R.id.PPPOEFragment_settingsButton)
    Button PPPOEFragmentSettingsButton;
    /**
     * Result of bind; it is used once in onDestroyView, because a second unbind throws.
     */
    Unbinder unbinder;

    /**
     * Set in onViewCreated; saveWanNet addresses its request to this device.
     */
    private DevicesEntity deviceInfo;
    /**
     * Reloaded from the host activity each time the fragment becomes visible.
     */
    private RSPWANEntity rspwanEntity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pppoe_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deviceInfo = MDApplication.getDevicesEntity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive while the fragment has no host, and the cast below needs
        // one.
        if (getActivity() == null) {
            return;
        }
        if (isVisibleToUser) {
            // The cast assumes the host is a WANSettingsActivity.
            rspwanEntity = ((WANSettingsActivity) getActivity()).getrspwanEntity();
            // Only a config of type 2 fills the boxes; any other type leaves them as they are.
            if (rspwanEntity != null
                    && rspwanEntity.getWAN_TYPE() == 2) {
                PPPOEFragmentAccountEditText.setText(rspwanEntity.getWAN_CFG().getUSERNAME());
                // The tag keeps the loaded value so onViewClicked can spot an unchanged
                // submission; loading user1/pw1 and pressing the button without edits shows
                // change_same_old.
                PPPOEFragmentAccountEditText.setTag(rspwanEntity.getWAN_CFG().getUSERNAME());
                PPPOEFragmentPasswordEdit.setText(rspwanEntity.getWAN_CFG().getPASSWORD());
                PPPOEFragmentPasswordEdit.setTag(rspwanEntity.getWAN_CFG().getPASSWORD());
            }
        }

    }

    /**
     * 根据用户自行设置设置外网
     *
     * @param account
     * @param password
     */
    public void saveWanNet(final String account, final String password) {
        // Captured now so the callback can post to this activity even if the fragment detaches in
        // the meantime.
        final Activity hostActivity = getActivity();
        // The progress indicator stays up until the response callback runs.
        KTools.showFlowerProgress(hostActivity);
        // JSON.toJSONString quotes and escapes each value, so a password such as a"b becomes
        // "a\"b" and the request stays valid JSON.
        String reqJson = "{\"REQ_TYPE\":14"
                + ",\"WAN_TYPE\":2"
                +
                //PPPOE
                ",\"WAN_CFG\":{" +
                "\"USERNAME\":" + JSON.toJSONString(account) +
                ",\"PASSWORD\":" + JSON.toJSONString(password) +
                "}" +
                "}";
        final CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, reqJson);
        CommonJsonTCPTool.request(deviceInfo, tcpReqPackage,
                new CommonJsonTCPTool.TCPRequestListener() {
                    @Override
                    public void response(final Object resObj) {
                        // Dialogs and the progress indicator are changed through runOnUiThread.
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissed before the attachment check, so the indicator does not
                                // stay up when the fragment has left its activity.
                                KTools.dissmissFlowerPregress();
                                if (getActivity() == null) {
                                    return;
                                }
                                // A null response is only logged; the user sees no dialog.
                                if (resObj != null) {
                                    CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                                    // Only a packet of type 0x301 carries the JSON reply.
                                    if (ctcprp.type == 0x301) {
                                        // Builds the reply text with the platform default charset
                                        // from the bytes KTools.copyOfRange returns for content
                                        // and length.
                                        String resStr = new String(KTools.copyOfRange(ctcprp.content, ctcprp.length));
                                        if (!TextUtils.isEmpty(resStr)) {
                                            ResBaseJsonEntity rbje = JSON.parseObject(resStr, ResBaseJsonEntity.class);
                                            // RSP_CODE 0 means the device accepted the settings.
                                            // Confirming the dialog closes every activity in
                                            // AppManager and starts SearchDevicesActivity.
                                            if (rbje.getRSP_CODE() == 0) {
                                                KTools.showDialog2(getActivity(), KTools.getStr8Res(acontext, R.string.networK_settting_suc), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        AppManager.getAppManager().finishAllActivity();
                                                        startActivity(new Intent(getActivity(), SearchDevicesActivity.class));
                                                    }
                                                });
                                            } else {
                                                // Any nonzero code gets the same failure message.
                                                KTools.showDialog2(getActivity(), KTools.getStr8Res(acontext, R.string.network_set_faile));
                                            }
                                        } else {
                                            KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.request_interface_return_null));
                                        }
                                    } else {
                                        Log.i("type != 0x00000301");
                                        KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.request_type_no_301));
                                    }
                                } else {
                                    Log.i("响应发生异常！");
                                }
                            }
                        });
                    }
                });


    }

    @OnClick(R.id.PPPOEFragment_settingsButton)
    public void onViewClicked() {
        // Trimming makes a value of only spaces count as empty.
        if (TextUtils.isEmpty(PPPOEFragmentAccountEditText.getText().toString().trim())
                || TextUtils.isEmpty(PPPOEFragmentPasswordEdit.getText().toString().trim())) {
            KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.account_pwd_no_empty));
            return;
        } else if (PPPOEFragmentAccountEditText.getText().toString().trim().equals(PPPOEFragmentAccountEditText.getTag())
                &&
                PPPOEFragmentPasswordEdit.getText().toString().trim().equals(PPPOEFragmentPasswordEdit.getTag())) {
            KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.change_same_old));
            return;
        } else {
            // The trimmed values are sent, not the raw text.
            saveWanNet(PPPOEFragmentAccountEditText.getText().toString().trim(),
                    PPPOEFragmentPasswordEdit.getText().toString().trim()
            );
        }


    }

}
