/*
 * Holds one registry of modules, built lazily from a fixed name-to-class table. loadDefaultModules
 * marks the manager initialized and creates a default set by name. After that, getModule returns a
 * cached module or creates the named one on demand. Creation goes through canLoad, which refuses
 * user_qq, user_wx and pay when their ids are missing. It then instantiates the class by
 * reflection, calls init() and caches the result. startModules later calls start() on the cached
 * modules.
 */
package app.module;

import app.log.AppLogger;
import app.util.StringUtils;
import app.module.antiaddiction.core.AntiAddictionModule;
import app.module.bugly.core.BuglyModule;
import app.module.h5game.H5GameModule;
import app.module.icon.core.IconModule;
import app.module.immersiveicon.core.ImmersiveIconModule;
import app.module.launchgift.core.LaunchGiftModule;
import app.module.msgbox.core.MsgBoxModule;
import pay.module.PayModule;
import app.module.report.core.ReportModule;
import app.module.share.core.ShareModule;
import app.module.stat.core.StatModule;
import app.user.login.UserModule;
import app.user.login.free.FreeLoginModule;
import app.module.user.login.guest.GuestLoginModule;
import app.module.user.login.qq.QqLoginModule;
import app.module.user.login.wx.WxLoginModule;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ModuleManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ModuleManager instance = null;
    /**
     * Name-to-instance cache, written only by putModule; values are cast to BaseModule on read.
     */
    private final HashMap modules = new HashMap();
    /**
     * Names outside the default list, such as report, bugly, share, launchGift and antiAddiction,
     * are created only when getModule asks for them after initialization.
     */
    private static final HashMap moduleClasses = new HashMap();

    static {
        moduleClasses.put("user_qq", QqLoginModule.class);
        moduleClasses.put("user_wx", WxLoginModule.class);
        moduleClasses.put("user_guest", GuestLoginModule.class);
        moduleClasses.put("user_free_login", FreeLoginModule.class);
        moduleClasses.put("user", UserModule.class);
        moduleClasses.put("stat", StatModule.class);
        moduleClasses.put("report", ReportModule.class);
        moduleClasses.put("bugly", BuglyModule.class);
        moduleClasses.put("pay", PayModule.class);
        moduleClasses.put("icon", IconModule.class);
        moduleClasses.put("immersiveIcon", ImmersiveIconModule.class);
        moduleClasses.put("launchGift", LaunchGiftModule.class);
        moduleClasses.put("msgBox", MsgBoxModule.class);
        moduleClasses.put("share", ShareModule.class);
        moduleClasses.put("h5game", H5GameModule.class);
        moduleClasses.put("antiAddiction", AntiAddictionModule.class);
    }

    /**
     * Uses the no-argument constructor. An instance that is not a BaseModule is dropped.
     * Reflection failures are only printed and leave the name uncached, so a later getModule tries
     * again.
     */
    private void createModule(String moduleName, Class cls) {
        try {
            if (canLoad(moduleName)) {
                Object newObject = cls.newInstance();
                if (newObject instanceof BaseModule) {
                    BaseModule newModule = (BaseModule) newObject;
                    // init() runs before storing, so the cache never holds a module whose init()
                    // has not completed.
                    newModule.init();
                    putModule(moduleName, newModule);
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the module's own moduleName when name is null; with neither, nothing is
     * stored. A later put under the same name replaces the earlier one.
     */
    private void putModule(String name, BaseModule module) {
        if (module == null) {
            return;
        }
        if (module.moduleName == null && name == null) {
            return;
        }
        if (name == null) {
            name = module.moduleName;
        }
        modules.put(name, module);
    }

    /**
     * Only three names are gated: each is refused, after calling the matching Doctor method, when
     * its id from the shell is empty; every other name passes.
     */
    private boolean canLoad(String moduleName) {
        if (moduleName.equals("user_qq") && StringUtils.isEmpty(com.tencent.ysdk.shell.framework.ShellManager.getInstance().getQqAppId())) {
            com.tencent.ysdk.shell.framework.n.Doctor.qqAppIdMissing();
            return false;
        }
        if (moduleName.equals("user_wx") && StringUtils.isEmpty(com.tencent.ysdk.shell.framework.ShellManager.getInstance().getWxAppId())) {
            com.tencent.ysdk.shell.framework.n.Doctor.wxAppIdMissing();
            return false;
        }
        if (moduleName.equals("pay") && StringUtils.isEmpty(com.tencent.ysdk.shell.framework.ShellManager.getInstance().getOfferId())) {
            com.tencent.ysdk.shell.framework.n.Doctor.offerIdMissing();
            return false;
        }
        return true;
    }

    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set by loadDefaultModules; until then getModule only returns what is already cached.
     */
    private boolean initialized;

    private ModuleManager() {
    }

    private void loadModuleByName(String moduleName) {
        AppLogger.info("ModuleManager", "loadModuleByName " + moduleName);
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }
        // A cached non-null entry wins, so loading the same name twice keeps one instance.
        if (modules.containsKey(moduleName) && modules.get(moduleName) != null) {
            AppLogger.info("ModuleManager", "moduleName is exist = " + moduleName);
            return;
        }
        Class moduleCls = (Class) moduleClasses.get(moduleName);
        createModule(moduleName, moduleCls);
    }

    public void startModules() {
        // start() and the manifest check run only when the shell reports the test domain;
        // otherwise modules stay unstarted and only a log line is written.
        if (com.tencent.ysdk.shell.framework.ShellManager.getInstance().isTestDomain()) {
            try {
                com.tencent.ysdk.shell.framework.n.Doctor.modulesStarting();
                ManifestChecker.checkAll();
                // HashMap order is unspecified, so modules start in no set order. An exception
                // from one start() skips the rest and the modulesStarted call.
                for (Map.Entry item : (Set<Map.Entry>) modules.entrySet()) {
                    BaseModule module = (BaseModule) item.getValue();
                    module.start();
                }
                com.tencent.ysdk.shell.framework.n.Doctor.modulesStarted();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppLogger.info("YSDK is using release domain");
        }
    }

    public BaseModule getModule(String moduleName) {
        BaseModule ret = (BaseModule) modules.get(moduleName);
        if (ret != null) {
            return ret;
        }
        // Before loadDefaultModules, a cache miss returns null instead of creating the module.
        if (!this.initialized) {
            return null;
        }
        loadModuleByName(moduleName);
        // Still null if canLoad refused the name or instantiation failed.
        return (BaseModule) modules.get(moduleName);
    }

    public void loadDefaultModules() {
        // Set first, so getModule may create further modules from here on.
        initialized = true;

        loadModuleByName("stat");
        loadModuleByName("msgBox");
        // These three can be refused by canLoad, leaving getModule to return null for them.
        loadModuleByName("user_qq");
        loadModuleByName("user_wx");
        loadModuleByName("user_guest");
        loadModuleByName("user");
        loadModuleByName("pay");
        loadModuleByName("immersiveIcon");
        loadModuleByName("h5game");
        loadModuleByName("icon");
    }
}
