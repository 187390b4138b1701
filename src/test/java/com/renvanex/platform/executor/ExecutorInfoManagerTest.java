/*
 * Tests how ExecutorInfoManager picks a local executor jar, judged by the Executor-Name and
 * Executor-Version attributes in the jar's manifest. An asset jar is copied out as
 * name_version.ext, and a remembered history entry beats a newer file already on disk, but not a
 * newer asset. Files that do not match are skipped or deleted. The tests build jars in memory and
 * serve one through a context whose AssetManager holds a single temp apk. Each result is checked
 * at the path getExecutorFile gives.
 */
package com.renvanex.platform.executor;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExecutorInfoManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so a history set with setExecutorHistory in one test cannot
        // decide which file the next test gets.
        ExecutorInfoManager.release();
    }

    /**
     * Builds a jar with no entries and a manifest holding only the name and version, so the
     * manager can tell executors apart only by these attributes.
     */
    private static byte[] executor(String name, String version) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Executor-Name", name);
        manifest.getMainAttributes().putValue("Executor-Version", version);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing right after construction writes a jar that holds only its manifest entry.
        new JarOutputStream(out, manifest).close();
        return out.toByteArray();
    }

    /** The app's context with this one file as its assets. */
    private Context withAsset(String name, byte[] content) throws Exception {
        // Kept in the app's cache dir so the temp apk sits beside the files the manager writes.
        File apk = File.createTempFile("assets", ".apk", app.getCacheDir());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Entries under "assets/" are what the AssetManager lists as asset names, so
            // "core.jar" here is read as asset core.jar.
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(content);
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is overridden, so files and dirs still come from the real app, which is
        // why file() can use app and still see what the manager wrote.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private File file(String name, String fileName) {
        return new File(ExecutorInfoManager.getExecutorFile(app, name, fileName));
    }

    @Test
    public void assetsExecutorIsCopiedRememberedAndReplacedByNewer() throws Exception {
        byte[] v3 = executor("core", "3");
        Context ctx = withAsset("core.jar", v3);
        // Nothing is on disk yet, so the version-3 asset is copied out and named core_3.jar.
        ExecutorInfo info = ExecutorInfoManager.getLocalExecutorInfo(ctx, "core", ".jar");
        assertEquals("core_3.jar", info.fileName);
        assertTrue(file("core", "core_3.jar").getPath().endsWith("/ymn/core/core_3.jar"));
        assertArrayEquals(v3, Files.readAllBytes(file("core", "core_3.jar").toPath()));

        // Once this info is remembered, the version-5 file written next to it does not replace it.
        ExecutorInfoManager.setExecutorHistory(ctx, info);
        Files.write(file("core", "core_5.jar").toPath(), executor("core", "5"));
        assertEquals("core_3.jar", ExecutorInfoManager.getLocalExecutorInfo(ctx, "core", ".jar").fileName);

        // A version-6 asset does win over the remembered version 3 and is copied out as
        // core_6.jar.
        ExecutorInfo newer = ExecutorInfoManager.getLocalExecutorInfo(withAsset("core.jar", executor("core", "6")), "core", ".jar");
        assertEquals(6, newer.version);
        assertTrue(file("core", "core_6.jar").exists());
    }

    @Test
    public void misnamedOrBrokenExecutorsAreSkippedOrDeleted() throws Exception {
        // The asset is named game.jar but its manifest says "other", so it is not used.
        Context ctx = withAsset("game.jar", executor("other", "8"));
        Files.write(file("game", "game_2.jar").toPath(), executor("game", "2"));
        // This file has the right name but is not a jar, and is deleted during the lookup.
        Files.write(file("game", "game_9.jar").toPath(), "broken".getBytes());
        // Its manifest says version 7, yet with no number in its file name it is neither chosen
        // over game_2.jar nor deleted.
        Files.write(file("game", "game_x.jar").toPath(), executor("game", "7"));
        assertEquals("game_2.jar", ExecutorInfoManager.getLocalExecutorInfo(ctx, "game", ".jar").fileName);
        assertFalse(file("game", "game_9.jar").exists());
        assertTrue(file("game", "game_x.jar").exists());

        // The version comes from the part after the underscore: "core_12.jar" gives 12, and a name
        // with no such part gives -1.
        assertEquals(12, ExecutorInfoManager.getVerFromFileName("core_12.jar"));
        assertEquals(-1, ExecutorInfoManager.getVerFromFileName("core.jar"));
    }
}
