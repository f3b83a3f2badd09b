/*
 * Shows one settings button that, after a confirmation dialog, sends the connected device a fixed
 * JSON request through CommonJsonTCPTool and reports the outcome in dialogs. The device comes from
 * MDApplication in onViewCreated; the click handler shows the dialog, its listener calls
 * saveWanNet, and the response callback moves to the UI thread before touching any views. A reply
 * of type 0x00000301 whose JSON has RSP_CODE 0 counts as success, after which AppManager is asked
 * to finish all activities and SearchDevicesActivity is started. Any other reply shows an error
 * dialog instead.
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

public class DHCPFragment extends BaseFragment {
    @BindView(R.id.DHCPFragment_settingsButton)
    Button DHCPFragmentSettingsButton;
    Unbinder unbinder;
	/**
	 * Set in onViewCreated from MDApplication and used as the target of the request built in
	 * saveWanNet.
	 */
	private DevicesEntity deviceInfo;
	/**
	 * Copied from the hosting WANSettingsActivity each time this page becomes visible; the
	 * response handler in saveWanNet declares its own local of the same name, so it never changes
	 * this field.
	 */
	private RSPWANEntity rspwanEntity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dhcp_layout, container, false);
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
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Visibility hints can arrive before the fragment is attached, so the host is queried only
		// once getActivity() is non-null; the cast requires the host to be a WANSettingsActivity.
		if (getActivity() != null){
			if (isVisibleToUser){
				rspwanEntity = ((WANSettingsActivity)getActivity()).getrspwanEntity();
			}else {
				Log.d("else.................");
			}
		}
	}

	/**
	 * Shows a progress indicator, then sends a request with a fixed JSON body (REQ_TYPE 14,
	 * WAN_TYPE 0, empty WAN_CFG) to deviceInfo; the reply arrives in the listener below.
	 */
	public void saveWanNet(){
		KTools.showFlowerProgress(getActivity());
		CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, "{\"REQ_TYPE\":14,\"WAN_TYPE\":0,\"WAN_CFG\":{}}");
		CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {

			@Override
			public void response(final Object resObj) {
				// The callback may run after the fragment has been detached; with no activity
				// there is nothing to post to, so the reply is dropped.
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Dismissed first so that every branch below, including a null reply,
						// clears the progress indicator.
						KTools.dissmissFlowerPregress();
						// A null reply produces only a log entry, with no dialog shown to the
						// user.
						if (resObj != null){
							CommonTCPResPackage ctcprp = (CommonTCPResPackage)resObj;
							if (ctcprp.type == 0x00000301) {//返回接口0x00000301
								// The content field, together with its length, is turned into the
								// JSON text; an empty string skips parsing and shows the "returned
								// null" dialog.
								String s = new String(KTools.copyOfRange(ctcprp.content, ctcprp.length));
								if (!TextUtils.isEmpty(s)){
									ResBaseJsonEntity rspwanEntity =  JSON.parseObject(s, ResBaseJsonEntity.class);
									// RSP_CODE 0 is the only success value; any other code shows
									// the failure dialog.
									if (rspwanEntity.getRSP_CODE() == 0){
										KTools.showDialog2(getActivity(), KTools.getStr8Res(acontext,
												R.string.networK_settting_suc), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Confirming the success dialog has AppManager
												// finish all activities, then opens
												// SearchDevicesActivity.
												AppManager.getAppManager().finishAllActivity();
												startActivity(new Intent(getActivity(), SearchDevicesActivity.class));
											}
										});
									}else {
										KTools.showDialog2(getActivity(), KTools.getStr8Res(acontext,
												R.string.network_set_faile));
									}
								}else {
									KTools.showDialog(getActivity(), KTools.getStr8Res(acontext,
											R.string.request_interface_return_null));
								}
							} else {
								Log.i("type != 0x00000301");
								KTools.showDialog(getActivity(), KTools.getStr8Res(acontext,
										R.string.request_type_no_301));
							}
						}else {
							Log.i("响应发生异常！");
						}
					}
				});
			}
		});
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView, which clears the button field;
        // calling unbind a second time throws IllegalStateException.
        unbinder.unbind();
    }

    @OnClick(R.id.DHCPFragment_settingsButton)
    public void onViewClicked() {
	    // Asks for confirmation first; only the supplied click listener calls saveWanNet, so
	    // nothing is sent without it.
	    KTools.showDialog(getActivity(), KTools.getStr8Res(acontext,
			    R.string.sure_set_dynamic_ip_mode), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			    saveWanNet();
		    }
	    });
    }
}
