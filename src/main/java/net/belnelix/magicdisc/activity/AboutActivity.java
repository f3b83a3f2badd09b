/*
 * Fills an about screen and handles its buttons. On creation it picks a version label by the
 * current device's pid. If the launching intent carried a help-link entity, it scans the entity's
 * about-document list for an entry matching the device type and keeps that entry's path and title.
 * One click handler closes the screen, opens the store listing, opens the help page in
 * WebViewActivity with the kept path and title, or starts an update check. The update check
 * downloads a language-specific JSON description, parses it and hands its fields to UpdateAppUtils
 * on the main thread, or shows an error dialog if the download returned null or parsing failed.
 */
package net.belnelix.magicdisc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;

import java.util.Locale;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.APPUpdateEntity;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.HelperEntity;
import net.belnelix.magicdisc.tools.HttpTool;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisctoollibrary.updatetools.UpdateAppUtils;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity{
    @BindView(R.id.aboutActivity_back)
    TextView aboutActivityBack;
    @BindView(R.id.aboutActivity_tobar)
    RelativeLayout aboutActivityTobar;
    /**软件图标*/
    @BindView(R.id.aboutActivity_icon)
    ImageView aboutActivityIcon;
    /**版本号*/
    @BindView(R.id.aboutActivity_version)
    TextView aboutActivityVersion;

    @BindView(R.id.aboutActivity_info)
    RelativeLayout aboutActivityInfo;
    @BindView(R.id.aboutActivity_score)
    LinearLayout aboutActivityScore;
    @BindView(R.id.aboutActivity_about_line)
    View aboutActivityAboutLine;
    @BindView(R.id.aboutActivity_about)
    LinearLayout aboutActivityAbout;
    @BindView(R.id.aboutActivity_about_txt)
    TextView aboutActivityAboutTxt;

    /**帮助信息的链接*/
    private HelperEntity helperEntity;

    /**设备信息*/
    private DevicesEntity deviceInfo;

    /**
     * Relative path of the help document, appended to the fixed server folder when the help row is
     * clicked; only setData assigns it, so it stays null until an entry matches.
     */
    private String path;
    /**
     * Title of the matched help document, passed to WebViewActivity as the page title; like path,
     * it stays null when setData finds no match.
     */
    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_layout);
        // Binding has to come before initData, which writes to aboutActivityVersion and
        // aboutActivityAboutTxt.
        ButterKnife.bind(this);

        initData();
    }

    private void initData() {
        //获取到帮助文档的链接
        helperEntity = (HelperEntity) getIntent().getSerializableExtra("HELPER");

        // Both initData and setData read dev_pid from this entity without a null check, so a
        // device entity must already be set in the application.
        deviceInfo = MDApplication.getDevicesEntity();

        // A pid of 2 selects the guanyu_dukaqi label and any other pid selects guanyu_modie; both
        // format the app's version name into the string.
        if(deviceInfo.dev_pid == 0x00000002){
            aboutActivityVersion.setText(KTools.getStr8Res2(AboutActivity.this,R.string.guanyu_dukaqi, KTools.getAPPVersionName(this)));
        }else{
            aboutActivityVersion.setText(KTools.getStr8Res2(AboutActivity.this,R.string.guanyu_modie, KTools.getAPPVersionName(this)));
        }

        // Without the help entity no document is matched, so the help text keeps its layout
        // default and path and title stay null.
        if(helperEntity != null)
            setData();
    }

    private void setData() {
        // There is no break, so when several entries match, the last one in list order sets the
        // text, path and title. With pid 2 only DEV_TYPE ZXT_NS_200 matches; with any other pid
        // both ZXT_NS_100 and ZXT_NS_300 match, so a list holding both ends on whichever comes
        // later.
        for (HelperEntity.ABOUTDOCBean aboutDoc : helperEntity.getABOUT_DOC()) {
            if(deviceInfo.dev_pid == 2){
                if("ZXT_NS_200".equals(aboutDoc.getDEV_TYPE())){
                    aboutActivityAboutTxt.setText(aboutDoc.getTITLE());
                    path = aboutDoc.getPATH();
                    title = aboutDoc.getTITLE();
                }
            }else{
                if("ZXT_NS_100".equals(aboutDoc.getDEV_TYPE())
                        || "ZXT_NS_300".equals(aboutDoc.getDEV_TYPE())){
                    aboutActivityAboutTxt.setText(aboutDoc.getTITLE());
                    path = aboutDoc.getPATH();
                    title = aboutDoc.getTITLE();
                }
            }
        }
    }

    @OnClick({R.id.aboutActivity_back, R.id.aboutActivity_score, R.id.aboutActivity_about,R.id.about_update_app})
    public void onViewClicked(View view){
        switch (view.getId()){
            case R.id.aboutActivity_back: //返回
                finish();
                break;
            case R.id.about_update_app: //更新app
                appUpdate();
                break;
            case R.id.aboutActivity_score://评分
                // The market scheme with this package name asks the system for the app's store
                // page; startActivity throws ActivityNotFoundException if no installed app handles
                // it.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.aboutActivity_about://帮助
                Intent intent2 = new Intent(this, WebViewActivity.class);
                // The help URL is the fixed server folder followed by the path chosen in setData.
                intent2.putExtra("IETM","http://www.vendor.example/MagicDisc_bin/"+path);
                intent2.putExtra("TITLE",title);
                startActivity(intent2);
                break;
        }
    }

    /**软件更新*/
    private void appUpdate() {

        // The progress indicator shown here is dismissed in each of the three callback branches
        // below, so every outcome closes it.
        KTools.showFlowerProgress(this);

        final String url;
        //判断当前系统语言
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Locale.CHINA's language is zh, so any Chinese-language locale, whatever its country,
        // gets the Chinese update file; all other languages get the _en file.
        if(language.equals(Locale.CHINA.getLanguage())){
            url = "http://www.vendor.example/MagicDisc_APP/MagicDiscAppUpdate.json";
        }else
            url = "http://www.vendor.example/MagicDisc_APP/MagicDiscAppUpdate_en.json";

        HttpTool.get(url, new HttpTool.ResponseListener() {
            @Override
            public void onResponse(String data) {

                // A null body and a parse failure end the same way, in the no-network dialog.
                if(data != null){
                    try {
                        final APPUpdateEntity updateEntity = JSON.parseObject(data, APPUpdateEntity.class);

                        // The dialog and update work are posted with runOnUiThread so they run on
                        // the main thread, whatever thread delivers the response.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KTools.dissmissFlowerPregress();
                                // The parsed version code, version name, apk URL, note, file name
                                // and force flag are passed unchanged into the update prompt.
                                UpdateAppUtils
                                        .from(AboutActivity.this)
                                        //服务端版本号
                                        .serverVersionCode(updateEntity.aVersion)
                                        //检查更新的方式
                                        .checkBy(1002)
                                        //指定apk更新文件显示在服务端的版本名称
                                        .serverVersionName(updateEntity.aVerName)
                                        //更新包下载地址
                                        .apkPath(updateEntity.aurl)
                                        //弹框更新后的提示信息
                                        .setTipContent(updateEntity.aNote)
                                        //下载保存的文件名
                                        .setFileName(updateEntity.apkName)
                                        //是否强制更新
                                        .isForce(updateEntity.isForced)
                                        //显示最新版本提示：true
                                        .iShowNewestTip(true)
                                        //开始更新
                                        .update();
                            }
                        });
                    } catch (Exception e) {
                        // Any exception thrown while parsing, including one from malformed JSON,
                        // lands here and gets the same dialog as a null response.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KTools.dissmissFlowerPregress();
                                KTools.showDialog2(AboutActivity.this,
                                        KTools.getStr8Res(AboutActivity.this,R.string.check_new_app_no_network));
                            }
                        });
                    }
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KTools.dissmissFlowerPregress();
                            KTools.showDialog2(AboutActivity.this,
                                    KTools.getStr8Res(AboutActivity.this,R.string.check_new_app_no_network));
                        }
                    });
                }
            }
        });
    }
}
