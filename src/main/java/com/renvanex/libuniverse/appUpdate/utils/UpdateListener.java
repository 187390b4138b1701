package com.renvanex.libuniverse.appUpdate.utils;

/**
 * Events of the app update for the host.
 */
public interface UpdateListener {
    void onButtonClick(int button);

    void onPatchApkStatus(String version, int status);
}
