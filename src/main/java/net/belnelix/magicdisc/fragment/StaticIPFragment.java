/*
 * Shows and submits a device's static-IP WAN settings: IP, subnet mask, gateway and two DNS
 * servers. When the fragment becomes visible, it copies the host activity's WAN config into the
 * edit fields, but only if the WAN type is 1. It also stores each loaded value as the field's tag.
 * On the settings button, the input is checked for emptiness, IPv4 format and change against those
 * tags. It is then sent as a JSON TCP request to the device from MDApplication. The reply is
 * handled on the UI thread, and a success reply clears the activity stack and reopens device
 * search.
 */
package net.belnelix.magicdisc.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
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

public class StaticIPFragment extends BaseFragment {


    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which nulls
     * every bound view field.
     */
    Unbinder unbinder;
    @BindView(R.id.staticIPFragment_ip_text)
    TextView staticIPFragmentIpText;
    @BindView(R.id.staticIPFragment_ip_Edit)
    ClearableEditText staticIPFragmentIpEdit;
    @BindView(R.id.staticIPFragment_mask_text)
    TextView staticIPFragmentMaskText;
    @BindView(R.id.staticIPFragment_mask_Edit)
    ClearableEditText staticIPFragmentMaskEdit;
    @BindView(R.id.staticIPFragment_Gateway_text)
    TextView staticIPFragmentGatewayText;
    @BindView(R.id.staticIPFragment_Gateway_Edit)
    ClearableEditText staticIPFragmentGatewayEdit;
    @BindView(R.id.staticIPFragment_dns1_text)
    TextView staticIPFragmentDns1Text;
    @BindView(R.id.staticIPFragment_dns1_Edit)
    ClearableEditText staticIPFragmentDns1Edit;
    @BindView(R.id.staticIPFragment_dns2_text)
    TextView staticIPFragmentDns2Text;
    @BindView(R.id.staticIPFragment_dns2_Edit)
    ClearableEditText staticIPFragmentDns2Edit;
    @BindView(R.id.StaticIPFragment_settingsButton)
    Button StaticIPFragmentSettingsButton;
    /**
     * WAN state fetched from WANSettingsActivity each time the fragment becomes visible; stays
     * null until then.
     */
    private RSPWANEntity rspwanEntity;
    /**
     * Target device for the save request; read once in onViewCreated, so saveWanNet relies on that
     * having run.
     */
    private DevicesEntity deviceInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mview = inflater.inflate(R.layout.fragment_staticip_layout, container, false);
        // Must run before any bound view is touched, since it assigns all @BindView fields and
        // wires the button to onViewClicked.
        unbinder = ButterKnife.bind(this, mview);
        return mview;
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getActivity() == null) {
            // 避免NullPointException。在onActivityCreated之前，Activity尚未实例化。
            return;
        }

        if (isVisibleToUser) {

            // Assumes the host is always WANSettingsActivity; any other host throws
            // ClassCastException here.
            rspwanEntity = ((WANSettingsActivity) getActivity()).getrspwanEntity();
            if (rspwanEntity != null) {
                // WAN_TYPE 1 = static IP
                if (rspwanEntity.getWAN_TYPE() == 1){
                    // Each tag holds the value as loaded and is the baseline for the "no changes"
                    // check in onViewClicked; if WAN_TYPE is not 1 the tags stay null.
                    staticIPFragmentIpEdit.setText(rspwanEntity.getWAN_CFG().getIP());
                    staticIPFragmentIpEdit.setTag(rspwanEntity.getWAN_CFG().getIP());
                    staticIPFragmentMaskEdit.setText(rspwanEntity.getWAN_CFG().getMASK());
                    staticIPFragmentMaskEdit.setTag(rspwanEntity.getWAN_CFG().getMASK());
                    staticIPFragmentGatewayEdit.setText(rspwanEntity.getWAN_CFG().getGATEWAY());
                    staticIPFragmentGatewayEdit.setTag(rspwanEntity.getWAN_CFG().getGATEWAY());
                    staticIPFragmentDns1Edit.setText(rspwanEntity.getWAN_CFG().getDNS1());
                    staticIPFragmentDns1Edit.setTag(rspwanEntity.getWAN_CFG().getDNS1());
                    staticIPFragmentDns2Edit.setText(rspwanEntity.getWAN_CFG().getDNS2());
                    staticIPFragmentDns2Edit.setTag(rspwanEntity.getWAN_CFG().getDNS2());

                }
            }



        } else {
            Log.d("else......");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null, so code reaching them after the view is destroyed
        // would fail.
        unbinder.unbind();
    }

    @OnClick(R.id.StaticIPFragment_settingsButton)
    public void onViewClicked() {

        // Trimmed values are what get validated, compared with the tags and sent, so surrounding
        // spaces never reach the device.
        final String ipStr =staticIPFragmentIpEdit.getText().toString().trim();
        final String maskStr = staticIPFragmentMaskEdit.getText().toString().trim();
        final String gatewayStr = staticIPFragmentGatewayEdit.getText().toString().trim();
        final String dns1Str = staticIPFragmentDns1Edit.getText().toString().trim();
        final String dns2Str = staticIPFragmentDns2Edit.getText().toString().trim();


        // DNS2 is left out of this check because it is optional; the other four must be non-empty.
        if (TextUtils.isEmpty(ipStr) || TextUtils.isEmpty(maskStr) || TextUtils.isEmpty(gatewayStr)
                || TextUtils.isEmpty(dns1Str)) {


            KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.ip_subnet_gateway_dns_no_empty));
        } else {

            if(!Patterns.IP_ADDRESS.matcher(ipStr).matches()) {

                KTools.showDialog(getActivity(), KTools.getStr8Res(acontext,R.string.ip_format_error));

               return;
            }
            if(!Patterns.IP_ADDRESS.matcher(maskStr).matches()) {
                KTools.showDialog(getActivity(),  KTools.getStr8Res(acontext,R.string.subnet_format_error));
                return;
            }
            if(!Patterns.IP_ADDRESS.matcher(gatewayStr).matches()) {
                KTools.showDialog(getActivity(),  KTools.getStr8Res(acontext,R.string.gateway_format_error));
                return;
            }
            if(!Patterns.IP_ADDRESS.matcher(dns1Str).matches()) {
                KTools.showDialog(getActivity(),  KTools.getStr8Res(acontext,R.string.dns1_format_error));
                return;
            }
            // An empty DNS2 skips validation and is still sent, as "DNS2":"".
            if(!TextUtils.isEmpty(dns2Str)) {
                if (!Patterns.IP_ADDRESS.matcher(dns2Str).matches()) {

                    KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.dns2_format_error));

                    return;
                }
            }
            // The request is blocked only if all five fields equal their loaded tags. When nothing
            // was loaded, the tags are null and equals returns false, so the submit always
            // proceeds.
            if(   ipStr.equals(staticIPFragmentIpEdit.getTag())&& maskStr.equals(staticIPFragmentMaskEdit.getTag()) &&
            gatewayStr.equals(staticIPFragmentGatewayEdit.getTag()) &&dns1Str.equals(staticIPFragmentDns1Edit.getTag()) && dns2Str.equals(staticIPFragmentDns2Edit.getTag())){

                KTools.showDialog(getActivity(),KTools.getStr8Res(acontext, R.string.without_any_changes));

             return;
            }
            saveWanNet(ipStr,maskStr, gatewayStr, dns1Str, dns2Str);
        }


    }


    public void saveWanNet(final String ipStr ,final String maskStr,final String gatewayStr,final String dns1Str,final String dns2Str) {

        // Progress shown here is dismissed only inside the response callback, so a request that
        // never calls back leaves it showing.
        KTools.showFlowerProgress(getActivity());

        String str="{\"REQ_TYPE\":14,\"WAN_TYPE\":1,\"WAN_CFG\":{\"IP\":\""+ipStr+"\",\"MASK\":\""+maskStr+"\",\"GATEWAY\":\""+gatewayStr+"\",\"DNS1\":\""+dns1Str+"\",\"DNS2\":\""+dns2Str+"\"}}";
        final CommonTcpReqPackage tcpReqPackage=CommonJsonTCPTool.getTcpReqPackage(deviceInfo,str);

        CommonJsonTCPTool.request(deviceInfo, tcpReqPackage,new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(final Object resObj) {
                // The callback may arrive after the fragment is detached, when getActivity returns
                // null; the reply is then dropped and the progress indicator is not dismissed.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Dialogs and the progress indicator are UI work, so handling moves to the main
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        KTools.dissmissFlowerPregress();
                        // Checked again because the fragment can detach between posting the
                        // Runnable and running it; the indicator is dismissed first either way.
                        if (getActivity() == null) {
                            return;
                        }
                        if (resObj != null) {
                            CommonTCPResPackage resPackage= (CommonTCPResPackage)resObj;
                            // Only a reply whose type equals 0x00000301 is parsed; any other type
                            // only logs and shows an error dialog.
                            if ( resPackage.type == 0x00000301) {

                                // Only the first resPackage.length bytes of the content buffer
                                // become the JSON text.
                                String json = new String(KTools.copyOfRange(resPackage.content, resPackage.length));
                                if (!TextUtils.isEmpty(json)) {

                                    ResBaseJsonEntity resBaseJsonEntity = JSON.parseObject(json, ResBaseJsonEntity.class);
                                    // RSP_CODE 0 counts as success; any other code shows the
                                    // failure dialog.
                                    if (resBaseJsonEntity.getRSP_CODE() == 0) {
                                        KTools.showDialog2(getActivity(), KTools.getStr8Res(acontext, R.string.networK_settting_suc), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // On confirming success, every activity tracked by
                                                // AppManager is finished and SearchDevicesActivity
                                                // is started fresh.
                                                AppManager.getAppManager().finishAllActivity();
                                                startActivity(new Intent(getActivity(), SearchDevicesActivity.class));
                                            }

                                        });
                                    } else {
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
                            // A null response is only logged; the user sees no dialog, though the
                            // progress indicator was already dismissed above.
                            Log.i("响应发生异常！");
                        }

                    }
                });
            }
        });
    }

}
