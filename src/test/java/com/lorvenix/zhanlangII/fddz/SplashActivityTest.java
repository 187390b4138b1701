/*
 * Launches SplashActivity through its full lifecycle with a local StandInServer running and Bugly
 * pointed at it. It then checks that the user and pay modules are registered and that three
 * plug-ins exist. It also checks that the singleYsdk plug-in reported codes 100 and 205 through
 * the YmnPluginWrapper result callback.
 */
package com.lorvenix.zhanlangII.fddz;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.module.ModuleManager;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StandInServer server;
    /**
     * Each plug-in result recorded as "plugin:code", in arrival order.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        CrashReport.setServerUrl("http://localhost:18765/bugly");
        // The callback is installed before the launch so that results reported during setup are
        // captured.
        YmnPluginWrapper.setResultCallback((plugin, code, msg, extra) -> results.add(plugin + ":" + code));
    }

    @After
    public void tearDown() {
        // The callback is set through a static method, so it is cleared to keep later tests from
        // writing into this list.
        YmnPluginWrapper.setResultCallback(null);
        server.stop();
    }

    @Test
    public void launchLoadsModulesAndInitialisesPlugins() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ModuleManager modules = ModuleManager.getInstance();
        assertNotNull(modules.getModule("user"));
        assertNotNull(modules.getModule("pay"));
        assertEquals(3, activity.plugins.length);
        assertTrue(results.toString(), results.contains("singleYsdk:100"));
        assertTrue(results.toString(), results.contains("singleYsdk:205"));
    }
}
