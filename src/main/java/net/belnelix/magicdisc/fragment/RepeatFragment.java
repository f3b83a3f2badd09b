/*
 * Lists the access points the device reports and lets the user pick one for the device to relay
 * to, as a page of WANSettingsActivity. scanWifi sends a REQ_TYPE 15 TCP request and fills the
 * adapter's list, sorted by descending RSSI; tapping a row opens a reused dialog with that SSID
 * filled in. submitInfo checks the dialog input, then saveWanNet sends a REQ_TYPE 14, WAN_TYPE 3
 * request built from the chosen entry. The host's current WAN settings mark the relayed row and
 * fill the dialog, and one automatic scan runs from onActivityCreated or on first visibility.
 */
package net.belnelix.magicdisc.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.litesuits.android.log.Log;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.belnelix.magicdisc.BaseFragment;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.activity.SearchDevicesActivity;
import net.belnelix.magicdisc.activity.WANSettingsActivity;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.RSPRepeatWIFIEntity;
import net.belnelix.magicdisc.entity.RSPWANEntity;
import net.belnelix.magicdisc.entity.ResBaseJsonEntity;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.view.ClearableEditText;

public class RepeatFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {


    /**
     * Set in onCreateView and released in onDestroyView, which nulls lvList and refresh.
     */
    Unbinder unbinder;
    @BindView(R.id.lv_list)
    ListView lvList;
    @BindView(R.id.refresh)
    SwipyRefreshLayout refresh;


    /**
     * This and passwordEdit live in the dialog view, not the fragment layout, so ButterKnife does
     * not bind them; their tags hold the currently relayed SSID and key for the no-change check in
     * submitInfo.
     */
    private TextView accountEditText;
    private ClearableEditText passwordEdit;
    /**
     * Guards the single automatic scan: set by onActivityCreated when arguments exist, otherwise
     * by the first visible call of setUserVisibleHint.
     */
    private boolean isfirst;

    /**
     * Target device for both TCP requests, read once in onViewCreated.
     */
    private DevicesEntity deviceInfo;

    /**
     * The same list instance is handed to the adapter, so scan results are applied by clear,
     * addAll and notifyDataSetChanged instead of building a new adapter.
     */
    private List<RSPRepeatWIFIEntity.APCLILISTSBean> aWifi_LISTS;

    private CommonAdapter adapter;

    private AlertDialog alertDialog;
    private RSPWANEntity rspwanEntity;
    /**
     * Row last chosen from the list; saveWanNet takes SSID, BSSID, auth, encryption and channel
     * from it rather than from the dialog text.
     */
    private RSPRepeatWIFIEntity.APCLILISTSBean apclilistsBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repeat_layout, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        deviceInfo = MDApplication.getDevicesEntity();


        // Inflated with no parent because the view is handed to the dialog builder.
        View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_repeat_layout_alert, null);
        accountEditText = (TextView) dialogContent.findViewById(R.id.RepeatFragment_account_EditText);
        passwordEdit = (ClearableEditText) dialogContent.findViewById(R.id.RepeatFragment_password_Edit);
        dialogContent.findViewById(R.id.RepeatFragment_settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInfo();
            }
        });
        // The dialog is built once and reused by every row click; only its field contents change.
        alertDialog = new AlertDialog.Builder(getActivity()).setView(dialogContent).create();


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        aWifi_LISTS = new ArrayList<>();
        adapter = new CommonAdapter<RSPRepeatWIFIEntity.APCLILISTSBean>(getContext(), R.layout.repeatfragment_repeatlist_item, aWifi_LISTS) {
            @Override
            protected void convert(ViewHolder holder, RSPRepeatWIFIEntity.APCLILISTSBean item, int position) {

                holder.setText(R.id.repeatfragment_repeatlist_item_name, item.getAPCLI_SSID());
                holder.setText(R.id.repeatfragment_repeatlist_item_mac, item.getAPCLI_BSSID());

                // Rows map RSSI to an icon by range: up to 30, 31 to 70, above 70; for example 50
                // gives icon_wifi_2.
                int q = item.getAPCLI_RSSI();
                if (q <= 30) {
                    holder.setImageResource(R.id.repeatfragment_repeatlist_item_icon, R.drawable.icon_wifi_3);
                } else if (q <= 70) {
                    holder.setImageResource(R.id.repeatfragment_repeatlist_item_icon, R.drawable.icon_wifi_2);
                } else {
                    holder.setImageResource(R.id.repeatfragment_repeatlist_item_icon, R.drawable.icon_wifi_1);
                }

                // Rows are recycled, so each branch below sets this view's visibility explicitly;
                // INVISIBLE keeps its space so row layout stays the same.
                View now_relay = holder.getView(R.id.tv_now_relay);

                if (rspwanEntity != null) {
                    //当为中继模式
                    if (rspwanEntity.getWAN_TYPE() == 3) {
                        //比对当前中继的SSID，如果一样，就显示 now
                        String APCLI_SSID = rspwanEntity.getWAN_CFG().getAPCLI_SSID();
                        // SSID match alone decides the marker, so several rows with the relayed
                        // SSID would all show it.
                        if (item.getAPCLI_SSID().equals(APCLI_SSID)) {
                            now_relay.setVisibility(View.VISIBLE);
                        } else {
                            now_relay.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        now_relay.setVisibility(View.INVISIBLE);
                    }
                } else {
                    now_relay.setVisibility(View.INVISIBLE);
                }

            }
        };

        lvList.setAdapter(adapter);

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Tapping the network already relayed to only shows a toast; the dialog is not
                // opened.
                if (rspwanEntity != null && rspwanEntity.getWAN_TYPE() == 3
                        && aWifi_LISTS.get(position).getAPCLI_SSID().equals(rspwanEntity.getWAN_CFG().getAPCLI_SSID())) {
                    //当前中继的是这个路由器
                    KTools.showToastorLong(getContext(), KTools.getStr8Res(acontext, R.string.curr_relayed_wifi_does));
                } else {

                    apclilistsBean = aWifi_LISTS.get(position);
                    accountEditText.setText(apclilistsBean.getAPCLI_SSID());
                    // Clears any password left from an earlier row so a new choice starts empty.
                    passwordEdit.setText(null);
                    alertDialog.show();
                }


            }
        });

        // Pull to refresh repeats the scan through onRefresh.
        refresh.setOnRefreshListener(this);


        // With arguments present the scan starts here, and isfirst stops setUserVisibleHint from
        // starting a second one.
        if (getArguments() != null) {
            isfirst = true;
            scanWifi();
        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only while attached and becoming visible; the cast requires the host to be
        // WANSettingsActivity, and the dialog fields filled below must already exist from
        // onViewCreated.
        if (getActivity() != null && isVisibleToUser) {

            rspwanEntity = ((WANSettingsActivity) getActivity()).getrspwanEntity();


            //界面对上参数
            if (rspwanEntity != null) {
                //当为中继模式
                if (rspwanEntity.getWAN_TYPE() == 3) {

                    // The tags record the saved SSID and key so submitInfo can reject a
                    // resubmission that changes neither.
                    accountEditText.setText(rspwanEntity.getWAN_CFG().getAPCLI_SSID());
                    accountEditText.setTag(rspwanEntity.getWAN_CFG().getAPCLI_SSID());
                    passwordEdit.setText(rspwanEntity.getWAN_CFG().getAPCLI_KEY());
                    passwordEdit.setTag(rspwanEntity.getWAN_CFG().getAPCLI_KEY());

                    // Focus and a cursor at the end let the user edit the saved key straight away.
                    passwordEdit.requestFocus();
                    passwordEdit.setSelection(passwordEdit.getText().length()); //将光标移至文字末尾

                }
            }


            // Only the first visible call scans; later visits keep the shown list until a pull to
            // refresh.
            if (!isfirst) {
                isfirst = true;
                scanWifi();
            }


        }
    }

    /**
     * Shows the progress indicator, asks the device for nearby access points and replaces the list
     * contents with the sorted reply; errors are reported as dialogs or log lines.
     */
    public void scanWifi() {

        KTools.showFlowerProgress(getActivity());

        CommonTcpReqPackage reqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, "{\"REQ_TYPE\":15}");

        CommonJsonTCPTool.request(deviceInfo, reqPackage, new CommonJsonTCPTool.TCPRequestListener() {

            @Override
            public void response(Object responsePackage) {
                //最好这里加一下空判断，针对activity已经destory的情况

                if (getActivity() == null) {
                    // A reply arriving after the fragment detached is dropped, as there is no
                    // activity to post UI work to.
                    return;
                }

                // Views and dialogs are touched only inside runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        KTools.dissmissFlowerPregress();
                        // After onDestroyView the unbinder has set refresh to null, so a late
                        // reply skips it here.
                        if (refresh != null) {
                            refresh.setRefreshing(false);
                        }

                        if (responsePackage == null) {
                            Log.i("响应发生异常！");
                        } else {

                            CommonTCPResPackage resPackage = (CommonTCPResPackage) responsePackage;
                            // Any other response type is reported with the request_type_no_301
                            // dialog.
                            if (resPackage.type == 0x00000301) {
                                String jsonStr = new String(KTools.copyOfRange(resPackage.content, resPackage.length));
                                if (!TextUtils.isEmpty(jsonStr)) {
                                    RSPRepeatWIFIEntity rspRepeatWIFIEntity = JSON.parseObject(jsonStr, RSPRepeatWIFIEntity.class);
                                    final List<RSPRepeatWIFIEntity.APCLILISTSBean> ALL_APCLI_LISTS_s = rspRepeatWIFIEntity.getAPCLI_LISTS();

                                    // aWifi_LISTS is cleared only in the else branch, so an empty
                                    // scan leaves the previous rows shown.
                                    if (ALL_APCLI_LISTS_s.isEmpty()) {
                                        KTools.showToastorLong(getActivity(), KTools.getStr8Res(acontext, R.string.curr_no_relay_wifi_air));
                                    } else {

                                        //先排序
                                        aWifi_LISTS.clear();
                                        Collections.sort(ALL_APCLI_LISTS_s, new Comparator<RSPRepeatWIFIEntity.APCLILISTSBean>() {

                                            @Override
                                            public int compare(RSPRepeatWIFIEntity.APCLILISTSBean o1, RSPRepeatWIFIEntity.APCLILISTSBean o2) {
                                                // Compares o2 to o1 for descending RSSI, for example
                                                // 20, 80, 55 becomes 80, 55, 20.
                                                return Integer.valueOf(o2.getAPCLI_RSSI()).compareTo(Integer.valueOf(o1.getAPCLI_RSSI()));
                                            }
                                        });

                                        // When the scan started from onActivityCreated the
                                        // visibility hint may not have read the host settings yet,
                                        // so the same prefill is done here.
                                        if (getArguments() != null) {

                                            rspwanEntity = ((WANSettingsActivity) getActivity()).getrspwanEntity();
                                            //界面对上参数
                                            if (rspwanEntity != null) {
                                                //当为中继模式
                                                if (rspwanEntity.getWAN_TYPE() == 3) {

                                                    accountEditText.setText(rspwanEntity.getWAN_CFG().getAPCLI_SSID());
                                                    accountEditText.setTag(rspwanEntity.getWAN_CFG().getAPCLI_SSID());
                                                    passwordEdit.setText(rspwanEntity.getWAN_CFG().getAPCLI_KEY());
                                                    passwordEdit.setTag(rspwanEntity.getWAN_CFG().getAPCLI_KEY());

                                                    passwordEdit.requestFocus();
                                                    passwordEdit.setSelection(passwordEdit.getText().length()); //将光标移至文字末尾

                                                }
                                            }


                                        }


                                        // The sorted entries are copied into the adapter's own
                                        // list, then the adapter is told to redraw.
                                        aWifi_LISTS.addAll(ALL_APCLI_LISTS_s);


                                        adapter.notifyDataSetChanged();
                                    }


                                } else {
                                    KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.request_interface_return_null));
                                }


                            } else {
                                Log.i("type != 0x00000301");
                                KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.request_type_no_301));
                            }


                        }

                    }
                });
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    /**
     * Validates the dialog and, if every check passes, hands the password to saveWanNet; the
     * account text is used only in the no-change check.
     */
    public void submitInfo() {


        String account = accountEditText.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();

        // Values are trimmed first, so a password of spaces counts as empty.
        if (TextUtils.isEmpty(password)) {
            KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.wifi_pwd_no_empty));
            return;
        }

        // For example "abc1234" has 7 characters and is rejected.
        if (password.length() < 8) {
            KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.wifi_pwd_less_8));
            return;
        }


        // The tags stay null unless relay settings were loaded, and then this check never matches.
        if (account.equals(accountEditText.getTag()) && password.equals(passwordEdit.getTag())) {
            KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.relay_wifi_no_change));
            return;
        }

        // A selection must exist and still be found in the current list, so a row that a rescan
        // removed cannot be submitted.
        if (apclilistsBean == null || !aWifi_LISTS.contains(apclilistsBean)) {
            KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.click_list_relay_wifi));
            return;

        }

        saveWanNet(password);
    }

    //转义JSON字符串中的反斜杠和双引号
    private static String escapeJson(String value) {
        // Null passes through and is then concatenated into the request as the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, otherwise the backslash added for
        // each quote would be doubled too; for example ab"c\ becomes ab\"c\\.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Sends the relay configuration for the selected row with the given password and reports the
     * outcome in a dialog.
     */
    public void saveWanNet(String password) {

        KTools.showFlowerProgress(getActivity());


        // The JSON is built by concatenation; only SSID, BSSID and key pass through escapeJson,
        // and the channel is written as a bare number.
        String reqJson = "{\"REQ_TYPE\":14,\"WAN_TYPE\":3,\"WAN_CFG\":" +
                "{\"APCLI_SSID\" : \"" + escapeJson(apclilistsBean.getAPCLI_SSID()) + "\"," +
                "\"APCLI_BSSID\" : \"" + escapeJson(apclilistsBean.getAPCLI_BSSID()) + "\"," +
                "\"APCLI_KEY\" : \"" + escapeJson(password) + "\"," +
                "\"APCLI_AUTH\" : \"" + apclilistsBean.getAPCLI_AUTH() + "\"," +
                "\"APCLI_ENCRY\" : \"" + apclilistsBean.getAPCLI_ENCRY() + "\"," +
                "\"APCLI_CHANNEL\":" + apclilistsBean.getAPCLI_CHANNEL() + "}}";


        CommonTcpReqPackage reqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, reqJson);

        CommonJsonTCPTool.request(deviceInfo, reqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(Object responsePackage) {

                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        KTools.dissmissFlowerPregress();

                        if (responsePackage == null) {
                            Log.i("响应发生异常！");
                        } else {
                            CommonTCPResPackage resPackage = (CommonTCPResPackage) responsePackage;
                            if (resPackage.type == 0x00000301) {
                                String jsonStr = new String(KTools.copyOfRange(resPackage.content, resPackage.length));
                                if (!TextUtils.isEmpty(jsonStr)) {
                                    ResBaseJsonEntity resbase = JSON.parseObject(jsonStr, ResBaseJsonEntity.class);
                                    // An RSP_CODE of 0 is treated as success; any other code shows
                                    // the failure dialog.
                                    if (resbase.getRSP_CODE() == 0) {

                                        KTools.showDialog2(getActivity(), KTools.getStr8Res(acontext, R.string.networK_settting_suc), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // On confirming the success dialog, AppManager's
                                                // finishAllActivity is called and then
                                                // SearchDevicesActivity is started.
                                                AppManager.getAppManager().finishAllActivity();

                                                Intent in = new Intent(getActivity(), SearchDevicesActivity.class);
                                                startActivity(in);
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


                        }

                    }
                });
            }
        });


    }

    /**
     * Triggered by the refresh gesture in any direction; scanWifi turns the spinner off when the
     * reply arrives.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        scanWifi();
    }
}
