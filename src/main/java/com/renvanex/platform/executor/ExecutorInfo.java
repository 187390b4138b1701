package com.renvanex.platform.executor;

/**
 * One executor file: name and version from its manifest, and where it is kept.
 */
public class ExecutorInfo {
    public String name;
    /**
     * verify fills only name and version from the manifest.
     */
    public long version;
    public String fileName;
    public String savePath;
    public String suffix;
}
