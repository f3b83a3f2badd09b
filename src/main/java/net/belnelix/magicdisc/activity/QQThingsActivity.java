/*
 * Shows a QR code for a URL that the connected device reports, and can open that URL in an
 * embedded WebView. On creation the activity registers on the EventBus and calls init(), which
 * reuses a saved URL and its cached QR image when preferences hold one. init() then asks the
 * device for the current URL through received(). The TCP callback parses the reply and posts a
 * QQThingsEvent, which onMessageEvent handles on the main thread; it redraws and re-caches the
 * code only when the URL has changed. remoteURL is the state shared by these paths, and saveQRcode
 * stores both the image file and the preference.
 */
package net.belnelix.magicdisc.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.IOUtils;
import com.litesuits.android.log.Log;

import java.io.File;
import java.io.FileOutputStream;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.ResQQURLEntity;
import net.belnelix.magicdisc.evententity.QQThingsEvent;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;
import net.belnelix.magicdisc.tools.PreferencesTool;
import net.belnelix.magicdisc.tools.QRCode;
import net.belnelix.magicdisctoollibrary.tools.GlideTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QQThingsActivity extends BaseActivity {

    @BindView(R.id.QQThingsActivity_back)
    TextView QQThingsActivityBack;
    @BindView(R.id.QQThingsActivity_QECODE)
    ImageView QQThingsActivityQECODE;
    @BindView(R.id.qqThingsActivity_webView)
    WebView qqThingsActivityWebView;
    @BindView(R.id.qqThingsActivity_settings)
    Button qqThingsActivitySettings;
    /**
     * Null until either the saved preference or a device reply supplies a URL.
     */
    private String remoteURL;
    /**
     * Cache of the rendered QR code, kept in the app's private files directory.
     */
    private File qrCodeFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qqthings_layout);
        ButterKnife.bind(this);
        // Registration comes before init() because init() starts the request whose reply arrives
        // as an event; onDestroy unregisters so the bus stops delivering to this activity.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        qrCodeFile = new File(this.getFilesDir(), "remoteURL.webp");
        //支持javascript
        WebSettings webSettings = qqThingsActivityWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        String localRemoteURL = PreferencesTool.getString("remoteURL", null);
        // With a saved URL the code is shown at once, from the cached file if present or freshly
        // rendered and cached if not. In both cases the device is still queried so a changed URL
        // can replace it.
        if (!TextUtils.isEmpty(localRemoteURL)) {
            remoteURL = localRemoteURL;
            if (qrCodeFile.exists()) {
                GlideTool.showImageBig(this, qrCodeFile.getAbsolutePath(), QQThingsActivityQECODE);
            } else {
                Bitmap qrcode = QRCode.createQRCode(localRemoteURL);
                QQThingsActivityQECODE.setImageBitmap(qrcode);
                saveQRcode(qrcode);
            }
            Log.i("本地二维码图片！");
            // true skips the progress indicator because a code is already on screen; the false
            // branch below shows it while waiting.
            received(true);
        } else {
            received(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void saveQRcode(final Bitmap bm) {
        // The Runnable reads remoteURL when it runs, so the preference stores the field's value at
        // that moment.
        LiteGoTool.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(qrCodeFile);
                    bm.compress(Bitmap.CompressFormat.WEBP, 100, fos);
                    // The preference is written only if opening and compressing raised no
                    // exception, after the image has been written at WEBP quality 100.
                    PreferencesTool.put("remoteURL", remoteURL); //保存当前url
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing sits in finally so the stream is released on failure as well.
                    IOUtils.close(fos);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(QQThingsEvent event) {
        // Runs for every flag, including refreshes started with received(true) that never showed
        // the indicator.
        KTools.dissmissFlowerPregress();
        // The flags match those posted in received(): 0x01 carries a parsed reply, 0xFF a reply of
        // the wrong type, and 0xEF an empty body.
        switch (event.flag) {
            case 0x01:
                ResQQURLEntity res = (ResQQURLEntity) event.obj;
                // Example: a reply with the URL already held changes nothing, while a different
                // URL replaces remoteURL, redraws the image and overwrites the cached file and
                // preference.
                if (!res.getURL().equals(remoteURL)) {
                    remoteURL = res.getURL();
                    Bitmap qrcode = QRCode.createQRCode(remoteURL);
                    QQThingsActivityQECODE.setImageBitmap(qrcode);
                    saveQRcode(qrcode);
                }
                break;
            case 0xFF:
                Log.i("请求接口，type != 0x00000301");
                break;
            case 0xEF:
                Log.i("请求接口，返回Json content==null");
                break;
        }
    }

    @OnClick({R.id.QQThingsActivity_back, R.id.qqThingsActivity_settings})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.QQThingsActivity_back:
                this.finish();
                break;
            case R.id.qqThingsActivity_settings:
                // Opens the current remoteURL in the WebView, which init() set up with JavaScript
                // enabled.
                qqThingsActivityWebView.loadUrl(remoteURL);
                break;
        }
    }

    /**
     * Sends the device a request with body {"REQ_TYPE":16}; the reply is turned into a
     * QQThingsEvent rather than handled directly.
     */
    public void received(boolean onlyLoad) {
        if (!onlyLoad) {
            KTools.showFlowerProgress(this);
        }
        DevicesEntity devicesEntity = MDApplication.getDevicesEntity();
        CommonJsonTCPTool.request2(devicesEntity,
                CommonJsonTCPTool.getTcpReqPackage(devicesEntity, "{\"REQ_TYPE\":16}"),
                new CommonJsonTCPTool.TCPRequestListener() {
                    @Override
                    public void response(Object responseBean) {
                        //处理回包数据
                        if (responseBean != null) {
                            // Only a non-null reply gets this far; a null reply posts no event.
                            CommonTCPResPackage resp = (CommonTCPResPackage) responseBean;
                            // Only a package of type 0x00000301 is treated as carrying the URL
                            // JSON.
                            if (resp.type == 0x00000301) {
                                //取出json
                                String json = new String(KTools.copyOfRange(resp.content, resp.length));
                                // The body is the first resp.length bytes of content, decoded with
                                // the platform default charset; an empty result posts 0xEF instead
                                // of being parsed.
                                if (!TextUtils.isEmpty(json)) {
                                    //解析数据
                                    ResQQURLEntity resQRURLEntity = JSON.parseObject(json, ResQQURLEntity.class);
                                    // Posting hands the parsed entity to onMessageEvent, which the
                                    // bus runs on the main thread whatever thread this callback is
                                    // on.
                                    QQThingsEvent myEvent = new QQThingsEvent(0x01);
                                    myEvent.obj = resQRURLEntity;
                                    EventBus.getDefault().post(myEvent);
                                } else {
                                    //空回包
                                    EventBus.getDefault().post(new QQThingsEvent(0xEF));
                                }
                            } else {
                                Log.i("type != 0x00000301");
                                EventBus.getDefault().post(new QQThingsEvent(0xFF));
                            }
                        }
                    }
                });
    }
}
