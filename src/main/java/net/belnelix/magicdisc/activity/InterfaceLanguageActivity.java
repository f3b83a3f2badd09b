/*
 * Shows a two-row screen for picking Chinese or English as the app language. On creation, the
 * stored "localeLang" value decides which radio button starts checked: 1 is Chinese, 2 is English,
 * and when nothing is stored the device language picks one. Tapping the unchecked row opens a
 * confirmation dialog. Its callback applies the locale through KTools.setLocale, flips both
 * buttons and offers a restart, which relaunches SplashActivity in a fresh task and exits the app.
 */
package net.belnelix.magicdisc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Locale;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.PreferencesTool;

/**
 * 功能：切换语言的Activity
 */
public class InterfaceLanguageActivity extends BaseActivity {
    /**
     * These two buttons are checked and unchecked by hand in onViewClicked, never by a radio
     * group, so each change must set both of them.
     */
    @BindView(R.id.set_chinese_switch)
    RadioButton setChineseSwitch;
    @BindView(R.id.set_english_switch)
    RadioButton setEnglishSwitch;
    @BindView(R.id.settingsActivity_back)
    TextView settingsActivityBack;
    /**
     * Clicks arrive on these row layouts, not on the radio buttons inside them.
     */
    @BindView(R.id.language_chinese)
    LinearLayout languageChinese;
    @BindView(R.id.language_english)
    LinearLayout languageEnglish;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interface_language);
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

    /**
     * Picks which button starts checked. It uses the stored "localeLang", or a default from the
     * device language when none is stored. For example, a device set to Traditional Chinese has
     * language "zh", which matches Locale.CHINA's language, so the default is 1. A device set to
     * French gives 2, so English starts checked.
     */
    private void initData() {
        // Never chosen: the phone's own language is the one in use.
        int locale_lang = PreferencesTool.getInt("localeLang",
                Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage()) ? 1 : 2);

        // A stored value other than 1 or 2 leaves both buttons unchecked.
        if (locale_lang == 1) {
            setChineseSwitch.setChecked(true);
        } else if (locale_lang == 2) {
            setEnglishSwitch.setChecked(true);
        }
    }

    @OnClick({R.id.settingsActivity_back, R.id.language_chinese, R.id.language_english})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.settingsActivity_back:
                finish();
                break;
            case R.id.language_chinese:
                // The isChecked guard makes a tap on the active language's row do nothing. The
                // locale change, the button flip and the restart all happen only inside the
                // dialog's callback.
                if (!setChineseSwitch.isChecked()) {
                    KTools.showDialog(this, KTools.getStr8Res(InterfaceLanguageActivity.this, R.string.are_you_sure_chinese), (dialog, which) -> {
                        KTools.setLocale(InterfaceLanguageActivity.this, Locale.CHINA);
                        setChineseSwitch.setChecked(true);
                        setEnglishSwitch.setChecked(false);
                        rebootAPP();
                    });
                }
                break;
            case R.id.language_english:
                if (!setEnglishSwitch.isChecked()) {
                    KTools.showDialog(this, KTools.getStr8Res(InterfaceLanguageActivity.this, R.string.are_you_sure_english), (dialog, which) -> {
                        KTools.setLocale(InterfaceLanguageActivity.this, Locale.ENGLISH);
                        setChineseSwitch.setChecked(false);
                        setEnglishSwitch.setChecked(true);
                        rebootAPP();
                    });
                }
                break;
        }
    }

    /**
     * Runs after the locale has been set and asks the user to restart so every screen picks up the
     * new language.
     */
    private void rebootAPP() {
        KTools.showDialog2(InterfaceLanguageActivity.this, KTools.getStr8Res(InterfaceLanguageActivity.this, R.string.language_switch_ok_reboot), (dialog, which) -> {
            Intent intent = new Intent(MDApplication.getAPPContext(), SplashActivity.class);
            // CLEAR_TASK combined with NEW_TASK drops every activity already in the task. NEW_TASK
            // is also needed here because the start call goes through the application context
            // rather than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            MDApplication.getAPPContext().startActivity(intent);
            // The app is exited only after SplashActivity has been started, so the new task is
            // already queued when the old activities close.
            AppManager.getAppManager().appExit(InterfaceLanguageActivity.this);
        });
    }
}
