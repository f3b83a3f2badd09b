/*
 * Shows the WAN connection settings of the current device as tabbed pages and asks the device
 * which WAN mode it uses. initData reads the device from MDApplication, builds the pages from
 * dev_pid and attaches them to the ViewPager. getWanInfo then sends a JSON request of type 12
 * through CommonJsonTCPTool. Its reply is handled on the UI thread: the body is parsed into
 * rspwanEntity, which getrspwanEntity exposes, and its WAN_TYPE picks the title text and the page
 * to show. The scan button repeats the same request, so each later reply replaces rspwanEntity.
 */
package net.belnelix.magicdisc.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.litesuits.android.log.Log;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.RSPWANEntity;
import net.belnelix.magicdisc.fragment.DHCPFragment;
import net.belnelix.magicdisc.fragment.PPPOEFragment;
import net.belnelix.magicdisc.fragment.RepeatFragment;
import net.belnelix.magicdisc.fragment.StaticIPFragment;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.KTools;

/**
 * WAN口设置
 */

public class WANSettingsActivity extends BaseActivity {
    @BindView(R.id.WANSettingsActivity_back)
    TextView WANSettingsActivityBack;
    @BindView(R.id.WANSettingsActivity_slidingTabLayout)
    TabLayout WANSettingsActivitySlidingTabLayout;
    @BindView(R.id.WANSettingsActivity_viewPager)
    ViewPager WANSettingsActivityViewPager;
    /**
     * Stays null when dev_pid is none of 1, 2 or 3, which is the case the toast at the end of
     * initData reports.
     */
    private MyPagerAdapter pagerAdapter;
    /**
     * Last parsed WAN reply; null until a reply with a nonempty body has been parsed.
     */
    private RSPWANEntity rspwanEntity;
    /**
     * Read once in initData; its dev_pid decides the pages, and whether the progress indicator and
     * title are used.
     */
    private DevicesEntity deviceInfo;
    @BindView(R.id.PPPOEFragment_title_text)
    TextView PPPOEFragmentTitleText;
    @BindView(R.id.PPPOEFragment_title)
    TextView PPPOEFragmentTitle;
    @BindView(R.id.PPPOEFragment_scan)
    Button PPPOEFragmentScan;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wan_settings);
        ButterKnife.bind(this);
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

    /**
     * For dev_pid 1 or 3 there are four pages (PPPoE, relay, static IP, DHCP), and the page
     * indexes in getWanInfo depend on this order. For dev_pid 2 there is only the relay page. Any
     * other value leaves arr null, so no adapter is attached and a toast is shown.
     */
    private void initData() {
        deviceInfo = MDApplication.getDevicesEntity();

        String[] arr = null;
        Fragment[] fragments = null;
        if (deviceInfo.dev_pid == 1 || deviceInfo.dev_pid == 3) {
            arr = new String[]{KTools.getStr8Res(this, R.string.ppoe_text), KTools.getStr8Res(this, R.string.wireless_relay_text), KTools.getStr8Res(this, R.string.static_ip_text), KTools.getStr8Res(this, R.string.dhcp_text)};
            PPPOEFragment pppoeFragment = new PPPOEFragment();
            RepeatFragment repeatFragment = new RepeatFragment();
            StaticIPFragment staticIPFragment = new StaticIPFragment();
            DHCPFragment dhcpFragment = new DHCPFragment();
            fragments = new Fragment[]{pppoeFragment, repeatFragment, staticIPFragment, dhcpFragment};
            pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments, arr);
            getWanInfo();
        } else if (deviceInfo.dev_pid == 2) {

            // For dev_pid 2 the title row is hidden, and the reply handler skips the progress and
            // title steps for this variant.
            getWanInfo();
            arr = new String[]{KTools.getStr8Res(this, R.string.wireless_relay_text)};
            RepeatFragment repeatFragment = new RepeatFragment();
            Bundle bundle = new Bundle();
            repeatFragment.setArguments(bundle);
            fragments = new Fragment[]{repeatFragment};
            // Hides the whole RelativeLayout that holds the title text, found as the parent of the
            // bound TextView.
            RelativeLayout parent = (RelativeLayout) PPPOEFragmentTitleText.getParent();
            parent.setVisibility(View.GONE);
        }


        if (arr != null) {
            pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments, arr);
            WANSettingsActivityViewPager.setAdapter(pagerAdapter);
            // A limit of 3 keeps pages up to three positions away from the current one alive. With
            // at most four pages none is destroyed; for example, from page 0 the page at index 3
            // is still kept.
            WANSettingsActivityViewPager.setOffscreenPageLimit(3);

        }
        if (pagerAdapter == null)
            KTools.showToastorLong(this, KTools.getStr8Res(this, R.string.fragment_init_error));


    }

    /**
     * Both arrays must have the same length, because getCount uses the fragment array while
     * getPageTitle indexes the title array by the same positions.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        private final Fragment[] fragments;
        private final String[] titles;

        public MyPagerAdapter(FragmentManager supportFragmentManager, Fragment[] fragments, String[] titles) {
            super(supportFragmentManager);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }

    public RSPWANEntity getrspwanEntity() {
        return rspwanEntity;
    }

    /**
     * The listener may run off the UI thread, so all view work is posted with runOnUiThread. The
     * progress indicator is shown and dismissed only when dev_pid is not 2, so the two calls stay
     * paired.
     */
    public void getWanInfo() {

        if (deviceInfo.dev_pid != 2) {
            KTools.showFlowerProgress(this);
        }
        String json = "{\"REQ_TYPE\":12}";
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, json);
        CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(final Object resObj) {
                WANSettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceInfo.dev_pid != 2) {
                            KTools.dissmissFlowerPregress();
                        }
                        if (resObj != null) {
                            CommonTCPResPackage ctcprp = (CommonTCPResPackage) resObj;
                            // Only reply type 769 is parsed. Any other type is logged and shown as
                            // a dialog, and a null reply is only logged.
                            if (ctcprp.type == 769) {
                                // The body bytes are cut to the reply's length and decoded with
                                // the platform default charset before JSON parsing.
                                byte[] content = KTools.copyOfRange(ctcprp.content, ctcprp.length);
                                String json = new String(content);
                                if (!TextUtils.isEmpty(json)) {
                                    rspwanEntity = JSON.parseObject(json, RSPWANEntity.class);

                                    String str = null;

                                    // Maps WAN_TYPE to the tab order built in initData: 0 is DHCP
                                    // at index 3, 1 is static IP at 2, 2 is PPPoE at 0 and 3 is
                                    // relay at 1. Any other value leaves str null and index 0, so
                                    // the title becomes empty and the PPPoE page is chosen.
                                    int wan_TYPE = rspwanEntity.getWAN_TYPE();
                                    int index = 0;
                                    switch (wan_TYPE) {
                                        case 0:
                                            str = KTools.getStr8Res(WANSettingsActivity.this, R.string.dhcp_text);
                                            index = 3;
                                            break;
                                        case 1:
                                            str = KTools.getStr8Res(WANSettingsActivity.this, R.string.static_ip_text);
                                            index = 2;
                                            break;
                                        case 2:
                                            str = KTools.getStr8Res(WANSettingsActivity.this, R.string.ppoe_text);
                                            index = 0;
                                            break;
                                        case 3:
                                            str = KTools.getStr8Res(WANSettingsActivity.this, R.string.wireless_relay_text);
                                            index = 1;
                                            break;
                                    }

                                    // Skipped for dev_pid 2, where the pager has only one page and
                                    // the title row is hidden; an index such as 3 would not exist
                                    // there.
                                    if (deviceInfo.dev_pid != 2) {
                                        PPPOEFragmentTitle.setText(str);
                                        // The page is only changed when it differs, so an
                                        // unchanged reply does not scroll the pager; the page
                                        // already shown is told again, so it fills in the reply.
                                        if (WANSettingsActivityViewPager.getCurrentItem() != index)
                                            WANSettingsActivityViewPager.setCurrentItem(index);
                                        else
                                            pagerAdapter.getItem(index).setUserVisibleHint(true);
                                    }


                                } else {
                                    KTools.showDialog(WANSettingsActivity.this, KTools.getStr8Res(WANSettingsActivity.this, R.string.request_interface_return_null));
                                }
                            } else {
                                Log.i("type != 0x00000301");
                                KTools.showDialog(WANSettingsActivity.this, KTools.getStr8Res(WANSettingsActivity.this, R.string.request_type_no_301));
                            }
                        } else {
                            Log.i("响应发生异常！");
                        }
                    }
                });

            }
        });


    }

    /**
     * Back closes the screen. Scan sends the WAN request again, with the same reply handling.
     */
    @OnClick({R.id.WANSettingsActivity_back, R.id.PPPOEFragment_scan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.WANSettingsActivity_back:
                finish();
                break;
            case R.id.PPPOEFragment_scan:
                getWanInfo();
                break;
        }
    }

}
