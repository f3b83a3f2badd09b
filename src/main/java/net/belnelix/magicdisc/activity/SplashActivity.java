/*
 * Launch screen: it plays a three-second fade on the splash image, and when the fade ends it opens
 * the login screen if no user is cached, or the device search screen otherwise. onCreate reads the
 * cached user, drops a stored task table and applies any saved language choice. onResume starts
 * the fade and, for a logged-in user, makes sure the user record has a tunnel ID before starting
 * the tunnel. Back presses are ignored, and three quick taps on the version label kill the
 * process.
 */
package net.belnelix.magicdisc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVUser;

import java.util.Locale;
import java.util.UUID;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.net.PGTunnelStartTool;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LeanCloudTool;
import net.belnelix.magicdisc.tools.LiteOrmTool;
import net.belnelix.magicdisc.tools.MD5;
import net.belnelix.magicdisc.tools.PreferencesTool;

/**
 * 简述：应用启动页面
 */
public class SplashActivity extends BaseActivity {
    private AlphaAnimation animation;
    private AVUser avUser;
    /**
     * Uptime stamps of the last three taps on the version label, oldest first; all start at zero.
     */
    private long[] mHits = new long[3];

    @BindView(R.id.iv_splash)
    ImageView ivSplash;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this launch only brought an existing task to the front, the splash finishes at once
        // instead of running its fade and navigation again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        // initData builds the fade whose end listener reads avUser; avUser is set on the next line
        // and the fade starts only in onResume, so the listener sees it.
        initData();
        avUser = AVUser.getCurrentUser();
        PGTunnelStartTool.setCfgParam();
        //clean work
        someCleanWork();
        /** 手动设置应用语言 **/
        int localeLang = PreferencesTool.getInt("localeLang", -1);
        // Saved value 1 forces Chinese and 2 forces English; the default -1, or any other value,
        // keeps the system locale.
        if (localeLang == 1) {
            KTools.setLocale(this, Locale.CHINA);
        } else if (localeLang == 2) {
            KTools.setLocale(this, Locale.ENGLISH);
        }
    }

    private void someCleanWork() {
        try {
            // The table is dropped on every launch; a failure is only printed, so startup goes on.
            LiteOrmTool.deleteTable("MDTaskUpDownEntity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        MDApplication.part_size = 0;
        tvVersion.setText("v" + KTools.getAPPVersionName(this));
        animation = new AlphaAnimation(0.8f, 1.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(3000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent();
                // No cached user leads to login; a cached one goes to device search and has its
                // info refreshed first.
                if (avUser == null) {
                    intent.setClass(SplashActivity.this, LoginActivity.class);
                } else {
                    intent.setClass(SplashActivity.this, SearchDevicesActivity.class);
                    LeanCloudTool.refreshInfo(avUser);
                }
                startActivity(intent);
                SplashActivity.this.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started here, so each resume restarts the fade with its navigation and re-checks the
        // tunnel.
        ivSplash.startAnimation(animation);
        startPg();
    }

    private void startPg() {
        // Only a logged-in user gets a tunnel; a missing ID is made once as the prefix plus the
        // MD5 of a random UUID, then put on the user and saved in the background.
        if (avUser != null) {
            //开启pg
            String jylPG = avUser.getString("jylPGID");
            if (TextUtils.isEmpty(jylPG)) {
                String uuid = MD5.md5(UUID.randomUUID().toString());
                jylPG = "JYL_PG_" + uuid;
                avUser.put("jylPGID", jylPG);
                avUser.saveInBackground();
            }
            if (!PGTunnelStartTool.getTunnelStatus()) {
                PGTunnelStartTool.getInstance(jylPG).start();
            }
        }
    }

    @Override
    public void onBackPressed() {
    }

    @OnClick(R.id.tv_version)
    public void onViewClicked() {
        // Shifts the stamps left and appends this tap; the process is killed when the oldest of
        // the three is within 500 ms of now. Example: taps at 1000, 1200 and 1400 ms give 1000 >=
        // 1400 - 500, so the third tap exits.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
