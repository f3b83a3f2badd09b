/*
 * Settings screen. On creation it fetches a help document in the background into helperEntity,
 * shows the image cache size, and loads four stored boolean flags into their switches. A single
 * click handler opens other screens and clears the image cache. Help and About pass helperEntity
 * along, which is still null if the fetch has not succeeded. Feedback opens only for a logged-in
 * user. The handler also flips any of the four flags, writing the field, the stored preference and
 * the switch together so they stay in agreement.
 */
package net.belnelix.magicdisc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.feedback.FeedbackAgent;

import java.util.Locale;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.HelperEntity;
import net.belnelix.magicdisc.tools.HttpTool;
import net.belnelix.magicdisc.tools.ImageCatchUtil;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.PreferencesTool;

public class SettingsActivity extends BaseActivity {

	/**
	 * Filled by ButterKnife.bind in onCreate; every bound field is null before that call.
	 */
	@BindView(R.id.settingsActivity_back)
	TextView settingsActivityBack;
	@BindView(R.id.settingsActivity_load_thumbnail)
	Switch settingsActivityLoadThumbnail;
	@BindView(R.id.settingsActivity_thumbnail)
	LinearLayout settingsActivityThumbnail;
	@BindView(R.id.settingsActivity_clean)
	LinearLayout settingsActivityClean;
    @BindView(R.id.settingsActivity_clean_size)
    TextView settingsActivityCleanSize;
	/**
	 * The row layouts are the click targets listed in onViewClicked; the Switch beside each one
	 * shows the flag's state.
	 */
	@BindView(R.id.settings_player_movie)
	LinearLayout settingsPlayerMovie;
    @BindView(R.id.settings_player_movie_switch)
    Switch settingsPlayerMovieSwitch;
	@BindView(R.id.settings_open_dev_file)
	LinearLayout settingsOpenDevFile;
	@BindView(R.id.settings_open_dev_file_switch)
	Switch settingsOpenDevFileSwitch;
	@BindView(R.id.settings_auto_update)
	LinearLayout settingsAutoUpdate;
	@BindView(R.id.settings_auto_update_switch)
	Switch settingsAutoUpdateSwitch;
	@BindView(R.id.settingsActivity_language)
	LinearLayout settingsActivityLanguage;
	@BindView(R.id.settingsActivity_help)
	LinearLayout settingsActivityHelp;
	@BindView(R.id.settingsActivity_about)
	LinearLayout settingsActivityAbout;
	@BindView(R.id.settingsActivity_feedback)
	LinearLayout settingsActivityFeedback;

	/**
	 * Device snapshot taken in initData; it may be null, and the cache-clear path checks for that
	 * before reading dev_mac.
	 */
	private DevicesEntity deviceInfo;
	/**
	 * Filled asynchronously from the help document; it stays null if the response is null or
	 * parsing fails.
	 */
	private HelperEntity helperEntity;

	/**
	 * 是否加载缩略图
	 */
	private boolean isLoadThumbnail;
    /**
     * 是否每次打开文件 提示选择播放器
     */
    private boolean selectPlayerMovie;
	/**
	 * 是否提示客户使用/查看介绍文件
	 */
	private boolean see_dev_document;
	/**
	 * 自动检测更新
	 */
	private boolean isAutoUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_layout);
		// Must run after setContentView so the views exist, and before initData, which writes to
		// the bound views.
		ButterKnife.bind(this);

        initData();
	}

    private void initData() {
        deviceInfo = MDApplication.getDevicesEntity();
        // The key listener dismisses the dialog it is given on any key event and consumes the
        // event. Back therefore closes the spinner without finishing the activity.
        KTools.showFlowerProgress(this, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                dialogInterface.dismiss();
                return true;
            }
        });
        String url = null;
        // Only the language code is compared, so any Chinese locale, such as zh_TW with language
        // "zh", gets the Chinese document; all others get the English one.
        if (Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage()))
            url = "http://www.helpdocs.example/MagicDisc_bin/HelperDoc/helperhtml.txt";
        else
            url = "http://www.helpdocs.example/MagicDisc_bin/HelperDoc/helperhtml_en.txt";

        // The request returns at once, and the rest of initData runs while it is pending.
        HttpTool.get(url, new HttpTool.ResponseListener() {
            @Override
            public void onResponse(String s) {
                // A null response skips parsing. A parse exception is printed and leaves
                // helperEntity unchanged.
                if (s != null)
                    try {
                        helperEntity = JSON.parseObject(s, HelperEntity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                // The listener is not assumed to run on the UI thread, so the dismissal is posted
                // there once helperEntity is set, so Help and About get it. The spinner closes even
                // when s is null.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KTools.dissmissFlowerPregress();
                    }
                });
            }
        });

        // The cache size is read synchronously here, on the UI thread, before the request has
        // necessarily finished.
        String cacheSize = ImageCatchUtil.getInstance().getCacheSize(this);
        settingsActivityCleanSize.setText(cacheSize);

        // Each of the four flags defaults to true when no value has been stored yet.
        isLoadThumbnail = PreferencesTool.getBoolean("isLoadThumbnail", true);
        settingsActivityLoadThumbnail.setChecked(isLoadThumbnail);

        selectPlayerMovie = PreferencesTool.getBoolean("IS_TIP_SELECT_PLAYER_MOVIE", true);
        settingsPlayerMovieSwitch.setChecked(selectPlayerMovie);

        see_dev_document = PreferencesTool.getBoolean("IS_TIP_SEE_DEV_DOCUMENT", true);
        settingsOpenDevFileSwitch.setChecked(see_dev_document);

        isAutoUpdate = PreferencesTool.getBoolean("IS_AUTO_UPDATE", true);
        settingsAutoUpdateSwitch.setChecked(isAutoUpdate);

    }

	@OnClick({R.id.settingsActivity_about,R.id.settingsActivity_back,R.id.settingsActivity_clean,
			R.id.settingsActivity_feedback,R.id.settingsActivity_help,R.id.settingsActivity_language,
			R.id.settingsActivity_thumbnail,R.id.settings_auto_update,R.id.settings_open_dev_file,
			R.id.settings_player_movie,
	})
	public void onViewClicked(View view) {
		// Only the ids listed in the annotation reach this switch, and each has its own case.
		switch (view.getId()) {
			case R.id.settingsActivity_about:
				Intent about = new Intent(this, AboutActivity.class);
				// The extra is helperEntity as it is at click time, so it may be null.
				about.putExtra("HELPER",helperEntity);
				startActivity(about);
				break;
			case R.id.settingsActivity_back:
				finish();
				break;
			case R.id.settingsActivity_clean:
				// Clearing starts only after the user confirms the dialog.
				KTools.showDialog(this, KTools.getStr8Res(this,R.string.sure_clean_cache), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						KTools.showFlowerProgress(SettingsActivity.this);
						ImageCatchUtil.getInstance().clearImageDiskCache(SettingsActivity.this, new ImageCatchUtil.OoListener() {
							@Override
							public void o() {
                                // Removes two keys per device, built from the MAC and a suffix.
                                // For example, dev_mac "AA" gives the keys "AA_weqq" and
                                // "AA_backup". This is skipped when no device is known.
                                if ( deviceInfo!=null){
                                    PreferencesTool.removeKey(deviceInfo.dev_mac+ "_weqq");
                                    PreferencesTool.removeKey(deviceInfo.dev_mac+ "_backup");
                                }

								// The size is read again after clearing so the label shows the new
								// value; then the spinner closes.
								String cacheSize = ImageCatchUtil.getInstance().getCacheSize(SettingsActivity.this);
								settingsActivityCleanSize.setText(cacheSize);
								KTools.dissmissFlowerPregress();
							}
						});
					}
				});
				break;
			case R.id.settingsActivity_feedback:
				// Without a current AVUser, a message is shown and the method returns before any
				// feedback screen opens.
				if (AVUser.getCurrentUser() == null) {
					KTools.showDialog(this,KTools.getStr8Res(this,R.string.no_login_no_feedback));
					return;
				}
				FeedbackAgent agent = new FeedbackAgent(getApplicationContext());
				agent.startDefaultThreadActivity();
				break;
			case R.id.settingsActivity_help:
				Intent help = new Intent(this, HelperActivity.class);
				help.putExtra("HELPER",helperEntity);
				startActivity(help);
				break;
			case R.id.settingsActivity_language :
				// The language screen is started with no extras.
				startActivity(new Intent(this,InterfaceLanguageActivity.class));
				break;
			case R.id.settingsActivity_thumbnail:
				// Flip the field, store it, then update the switch, so all three agree; the three
				// cases below follow the same order with their own keys.
				isLoadThumbnail = !isLoadThumbnail;
				PreferencesTool.put("isLoadThumbnail", isLoadThumbnail);
				settingsActivityLoadThumbnail.setChecked(isLoadThumbnail);
				break;
            case R.id.settings_auto_update:
                isAutoUpdate = !isAutoUpdate;
                PreferencesTool.put("IS_AUTO_UPDATE", isAutoUpdate);
                settingsAutoUpdateSwitch.setChecked(isAutoUpdate);
                break;
			case R.id.settings_open_dev_file:
                see_dev_document = !see_dev_document;
                PreferencesTool.put("IS_TIP_SEE_DEV_DOCUMENT", see_dev_document);
                settingsOpenDevFileSwitch.setChecked(see_dev_document);
				break;
			case R.id.settings_player_movie :
                selectPlayerMovie = !selectPlayerMovie;
                PreferencesTool.put("IS_TIP_SELECT_PLAYER_MOVIE",selectPlayerMovie);
                settingsPlayerMovieSwitch.setChecked(selectPlayerMovie);
				break;
		}
	}

}
