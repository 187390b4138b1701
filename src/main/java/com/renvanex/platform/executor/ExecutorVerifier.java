/*
 * Reads an executor jar's manifest and turns its Executor-Name and Executor-Version main
 * attributes into an ExecutorInfo. Only name and version are filled in; fileName, savePath and
 * suffix stay null for the caller to set. A missing manifest or attribute throws.
 * Try-with-resources closes the stream, and the File overload opens the file and delegates to the
 * stream version.
 */
package com.renvanex.platform.executor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * Checks an executor file: a jar whose manifest main attributes Executor-Name and
 * Executor-Version give its name and version. Anything else throws.
 */
public class ExecutorVerifier {

    public static ExecutorInfo verify(InputStream in) throws Exception {
        try (JarInputStream jar = new JarInputStream(in)) {
            Manifest manifest = jar.getManifest();
            if (manifest == null) {
                throw new Exception("executor has no manifest");
            }
            Attributes attributes = manifest.getMainAttributes();
            String name = attributes.getValue("Executor-Name");
            String version = attributes.getValue("Executor-Version");
            if (name == null || version == null) {
                throw new Exception("executor manifest lacks Executor-Name or Executor-Version");
            }
            ExecutorInfo info = new ExecutorInfo();
            info.name = name;
            // The version has to parse as a long after trimming: " 12 " gives 12, while "1.2"
            // throws NumberFormatException, which reaches the caller like the other failures.
            info.version = Long.parseLong(version.trim());
            return info;
        }
    }

    public static ExecutorInfo verify(File file) throws Exception {
        // JarInputStream's close also closes this FileInputStream when verify(InputStream)
        // finishes.
        return verify(new FileInputStream(file));
    }
}
