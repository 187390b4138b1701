/*
 * onCreate sets things up in a fixed order: full screen, Universe's hook, the activity for
 * ShellManager, ModuleManager's default modules and their start, then the three plug-ins with
 * onInit before onCreate, and last the update check. The other lifecycle callbacks forward to the
 * same plug-in array or to helpers: resume and activity results go to every plug-in, permission
 * results go to BfDataPermissionUtils, and destroy goes to Universe.
 */
package com.lorvenix.zhanlangII.fddz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvanex.bugly.BuglyInterface;
import com.renvanex.gongxiang.screenlib.ScreenSdk;
import com.renvanex.libuniverse.Universe;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.single.ysdk.SingleYsdkInterface;
import com.renvanex.ymnsdk.utilslib.permission.BfDataPermissionUtils;
import com.renvanex.ysdkad.YSDKAdInterface;
import com.tencent.ysdk.shell.framework.ShellManager;

import app.module.ModuleManager;

/**
 * The launcher: starts the engine library, the YSDK shell modules and the three plug-ins, then the
 * full update check.
 */
public class SplashActivity extends Activity {
    static {
        // Loads the native universe library when the class is first loaded, before any Universe
        // call in onCreate.
        System.loadLibrary("universe");
    }

    /**
     * Filled in onCreate; onResume and onActivityResult loop over it, so they rely on onCreate
     * having run first.
     */
    YmnPluginWrapper[] plugins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R$layout.activity_splash);
        ScreenSdk.setFullScreen(this);
        Universe.onCreate(this);
        // Set before the modules start, because shell code such as MsgBoxManager reads the
        // activity back from ShellManager.
        ShellManager.getInstance().setActivity(this);
        // Modules are loaded before they are started, and both happen before the plug-ins are
        // created.
        ModuleManager.getInstance().loadDefaultModules();
        ModuleManager.getInstance().startModules();
        plugins = new YmnPluginWrapper[]{new BuglyInterface(), new SingleYsdkInterface(), new YSDKAdInterface()};
        for (YmnPluginWrapper plugin : plugins) {
            // Each plug-in gets onInit and then onCreate before the next plug-in is touched.
            plugin.onInit(this);
            plugin.onCreate(this);
        }
        Universe.initAppUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenSdk.onResume(this);
        for (YmnPluginWrapper plugin : plugins) {
            plugin.onResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (YmnPluginWrapper plugin : plugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go only to BfDataPermissionUtils, not to the plug-ins.
        BfDataPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Universe is told before super.onDestroy runs.
        Universe.onDestroy();
        super.onDestroy();
    }
}
