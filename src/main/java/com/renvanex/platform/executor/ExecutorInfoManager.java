/*
 * Picks which copy of a named executor file to use: the copy recorded in shared preferences, the
 * highest verified version in the app's per-executor folder, or a copy extracted from the APK
 * assets when the assets hold a newer version. getLocalExecutorInfo is the entry point. When no
 * usable record exists, it falls back to getAhistoricalExecutorInfo. Both compare versions
 * returned by ExecutorVerifier.verify, and a tie keeps the local copy. Infos returned from that
 * path have fileName, savePath and suffix filled in. setExecutorHistory stores the chosen file
 * name so the next lookup starts from it.
 */
package com.renvanex.platform.executor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renvanex.ymnsdk.util.ResourceUtil;

import java.io.File;
import java.io.InputStream;

public class ExecutorInfoManager {

    private static final String TAG = "ExecutorInfoManager";

    /**
     * Each key in this preferences file is an executor name, and its value is the file name last
     * recorded by setExecutorHistory.
     */
    private static final String PREFERENCES_NAME = "executor_launch";

    /**
     * Created lazily by getPreferences; release sets it back to null so the next call fetches it
     * again.
     */
    private static SharedPreferences preferences;

    /**
     * Opens name + suffix from assets, so name "core" with suffix ".apk" opens "core.apk". Returns
     * null when the asset cannot be opened, when verify returns null or throws, or when the
     * verified name differs from the requested one. Only suffix is set on the result; fileName and
     * savePath are filled in later by retrieveAssetsExecutor.
     */
    public static ExecutorInfo getAssetsExecutorInfo(Context context, String name, String executorSuffix) {
        // 1 检查assets里的文件是否存在
        String executorFileName = name + executorSuffix;
        InputStream in = null;
        try {
            in = context.getAssets().open(executorFileName);
        } catch (Exception e) {
            Log.w(TAG, "assets not exist Executor " + name);
            return null;
        }
        // 2 去获取文件的版本号
        ExecutorInfo info = null;
        try {
            if (in != null) {
                info = ExecutorVerifier.verify(in);
            }
            if (info != null && !name.equals(info.name)) {
                info = null; // 名字不匹配则视为不存在
            }
            // 后缀统一设置为传入的值
            if (info != null) {
                info.suffix = executorSuffix;
            }
        } catch (Exception e) {
            // A throwing verify never assigns info, so the method returns null after the stack
            // trace.
            e.printStackTrace();
        }
        return info;
    }

    public static String getExecutorFile(Context context, String name, String fileName) {
        return newExecutorFile(context, name, fileName).getAbsolutePath();
    }

    /**
     * For example, ("core", 12, ".apk") gives "core_12.apk", which is the pattern
     * getVerFromFileName parses back.
     */
    public static String getExecutorFileName(String name, long version, String suffix) {
        return name + "_" + version + suffix;
    }

    /**
     * Returns "<app data dir>/ymn/<executorName>/" with a trailing slash, so callers can append a
     * file name by plain concatenation. The directory is created on every call.
     */
    private static String getExecutorFolder(Context context, String executorName) {
        String folder = String.format("%s/ymn/%s/", ResourceUtil.getAppDataDir(context), executorName);
        ResourceUtil.mkFileDirs(folder);
        return folder;
    }

    /**
     * Returns null when no file was ever recorded for this executor.
     */
    public static String getExecutorHistory(Context context, String executorName) {
        return getPreferences(context).getString(executorName, null);
    }

    /**
     * A recorded file is used only if it still exists in the executor folder and verifies.
     * Otherwise the search falls back to folder and assets. The assets are checked even when the
     * record is good.
     */
    public static ExecutorInfo getLocalExecutorInfo(Context context, String name, String executorSuffix) {
        // 1 查看之前启动记录
        // 2 通过启动记录查看文件是否是合法的文件
        // 3 没有合法的启动记录时，在本地目录和assets中查找
        // 4 assets版本比启动记录新时，拷贝资源文件到本地
        String fileName = ExecutorInfoManager.getExecutorHistory(context, name);
        if (fileName == null) {
            return getAhistoricalExecutorInfo(context, name, executorSuffix);
        }
        // 获取之前执行的记录
        File executorFile = ExecutorInfoManager.newExecutorFile(context, name, fileName);
        if (!executorFile.exists()) {
            return getAhistoricalExecutorInfo(context, name, executorSuffix);
        }
        ExecutorInfo localExecutor = null;
        try {
            localExecutor = ExecutorVerifier.verify(executorFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (localExecutor == null) {
            return getAhistoricalExecutorInfo(context, name, executorSuffix);
        }
        // assets不存在或版本不新时使用启动记录，否则从assets拷贝
        ExecutorInfo assetsExecutor = getAssetsExecutorInfo(context, name, executorSuffix);
        // A tie keeps the local copy: local version 5 with assets at 5 stays local, while assets
        // at 6 trigger an extraction.
        if (assetsExecutor == null || localExecutor.version >= assetsExecutor.version) {
            localExecutor.fileName = fileName;
            localExecutor.suffix = executorSuffix;
            localExecutor.savePath = getExecutorFolder(context, name);
            return localExecutor;
        } else {
            return retrieveAssetsExecutor(context, assetsExecutor, executorSuffix);
        }
    }

    /**
     * Synchronized so that two concurrent first calls cannot create two handles.
     */
    private static synchronized SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Reads the text between the last underscore and the last dot: "core_12.apk" yields 12. A name
     * with no dot or with non-digits there throws inside the try and yields -1, which callers
     * treat as "not a versioned file".
     */
    public static long getVerFromFileName(String path) {
        try {
            return Long.parseLong(path.substring(path.lastIndexOf("_") + 1, path.lastIndexOf(".")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private static File newExecutorFile(Context context, String name, String fileName) {
        return new File(getExecutorFolder(context, name), fileName);
    }

    public static void release() {
        preferences = null;
    }

    /**
     * The target is saveDir + name_version + suffix. If that file already exists and verifies with
     * the same name and version, it is reused without copying. Otherwise it is deleted and the
     * asset name + suffix is copied over it. Returns null when the copy fails.
     */
    private static ExecutorInfo retrieveAssetsExecutor(Context context, ExecutorInfo assetsExecutor, String executorSuffix) {
        String saveDir = getExecutorFolder(context, assetsExecutor.name);
        String fileName = assetsExecutor.name + "_" + assetsExecutor.version+ executorSuffix;
        String targetFile = saveDir + fileName;
        // 校验本地
        File file = new File(targetFile);
        if (file.exists()) {
            ExecutorInfo verInfo = null;
            try {
                verInfo = ExecutorVerifier.verify(file);
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }
            if (verInfo != null && verInfo.name.equals(assetsExecutor.name)
                    && verInfo.version == assetsExecutor.version) {
                verInfo.fileName = fileName;
                verInfo.savePath = saveDir;
                verInfo.suffix = executorSuffix;
                Log.d(TAG, "retrieve Executor from assets but local exists " + verInfo.name);
                return verInfo;
            } else {
                file.delete();
            }
        }
        // retrieve
        boolean success = ResourceUtil.retrieveFileFromAssets(context,
                assetsExecutor.name + executorSuffix, targetFile);
        if (success) {
            assetsExecutor.fileName = fileName;
            assetsExecutor.savePath = saveDir;
            assetsExecutor.suffix = executorSuffix;
            Log.d(TAG, "retrieve Executor from assets success " + assetsExecutor.name);
            return assetsExecutor;
        }
        Log.d(TAG, "retrieve Executor from assets fail " + assetsExecutor.name);
        return null;
    }

    /**
     * Among files whose names start with name and end with suffix, takes the highest parsed
     * version and verifies it. If verification fails or its name or version disagrees, it deletes
     * that file and recurses, so the next highest is tried. For example, if core_5.apk is corrupt
     * next to core_3.apk, core_5.apk is deleted and core_3.apk is returned.
     */
    private static ExecutorInfo searchMaxVerExecutorInfo(String saveDir, String name, String executorSuffix) {
        if (saveDir == null) {
            return null;
        }
        // 1 查找最大版本
        File executorFolder = new File(saveDir);
        File[] files = executorFolder.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        long lastVer = -1;
        File lastFile = null;
        for (int i = 0; i < files.length; i++) {
            String fullName = files[i].getName();
            if (!fullName.startsWith(name) || !fullName.endsWith(executorSuffix)) {
                continue;
            }
            long fileVer = getVerFromFileName(fullName);
            // The first file with a parseable version seeds the maximum; files that parse to -1
            // are never chosen.
            if (lastFile == null && fileVer != -1) {
                lastVer = fileVer;
                lastFile = files[i];
            } else if (fileVer != -1) {
                if (fileVer > lastVer) {
                    lastVer = fileVer;
                    lastFile = files[i];
                }
            }
        }
        if (lastFile == null) {
            return null;
        }
        // 2 检查最大版本的正确性，如果不正确删除，并递归调用
        ExecutorInfo info = null;
        try {
            info = ExecutorVerifier.verify(lastFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null || info.version != lastVer || !info.name.equals(name)) {
            // Returning here when the delete fails stops the recursion from picking the same file
            // forever.
            if (!lastFile.delete()) {
                return null;
            }
            return searchMaxVerExecutorInfo(saveDir, name, executorSuffix);
        } else {
            info.fileName = lastFile.getName();
            info.savePath = saveDir;
            info.suffix = executorSuffix;
            return info;
        }
    }

    public static void setExecutorHistory(Context context, ExecutorInfo executor) {
        SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putString(executor.name, executor.fileName); // key = executor name
        // commit writes synchronously, so the record is on disk before this returns.
        ed.commit();
    }

    /**
     * Used when there is no usable launch record. The newest valid local file wins unless the
     * assets hold a strictly higher version. If no valid local file exists, the asset is
     * extracted.
     */
    private static ExecutorInfo getAhistoricalExecutorInfo(Context context, String name, String executorSuffix) {
        ExecutorInfo assetsExecutor = getAssetsExecutorInfo(context, name, executorSuffix);
        String saveDir = getExecutorFolder(context, name);
        ExecutorInfo lastVerExecutor = searchMaxVerExecutorInfo(saveDir, name, executorSuffix);
        if (lastVerExecutor == null && assetsExecutor == null) {
            return null;
        }
        if (lastVerExecutor != null) {
            if (assetsExecutor == null || assetsExecutor.version <= lastVerExecutor.version) {
                return lastVerExecutor; // assets 不存在，或者assets版本不新，则使用本地的
            }
        }
        // 处理assets版本比历史的新, 或者最大版本为null的情况
        return retrieveAssetsExecutor(context, assetsExecutor, executorSuffix);
    }
}
