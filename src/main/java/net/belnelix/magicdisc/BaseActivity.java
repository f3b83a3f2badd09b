/*
 * Registers each activity with AppManager when it is created and removes it when it is destroyed,
 * so every subclass is tracked automatically.
 */
package net.belnelix.magicdisc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.belnelix.magicdisc.tools.AppManager;

/**
 * 所有界面的基类：在 AppManager 中登记
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The activity is removed from AppManager before super.onDestroy runs.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
