package com.renvanex.libuniverse.appUpdate.download;

/**
 * Progress, success or failure of a FileDownloader.
 */
public interface DownloadListener {
    void onError(int errCode, String msg);

    /**
     * Both are byte counts; size is the whole file's length from the HEAD answer.
     */
    void onProgress(int finishedSize, int size);

    void onSuccess();
}
