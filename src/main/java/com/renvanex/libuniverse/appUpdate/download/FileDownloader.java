/*
 * Downloads one patch file from the first of several mirror URLs into saveDir/version.patch and
 * reports progress, success or failure to a DownloadListener. The constructor does blocking
 * network I/O: it sends HEAD requests until one answers 200 and records that URL and its content
 * length. startDownload compares the bytes already on disk with that length and then skips the
 * request, resumes with a Range header, or starts over when the server answers with the whole
 * file. Listener callbacks run on whatever thread calls startDownload.
 */
package com.renvanex.libuniverse.appUpdate.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the first URL that answers into the save folder as version + ".patch", resuming a
 * partial file with a Range header.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    /** No URL answered, or the server answered with an HTTP error. */
    private static final int ERR_HTTP = 1;
    /** Reading the answer or writing the file failed. */
    private static final int ERR_IO = 2;

    private final ArrayList<String> urls;
    private final DownloadListener listener;
    private final File saveFile;
    private String url;
    private int fileSize;
    /**
     * Volatile so that getDownLoadSize, when called from another thread, sees the count as the
     * copy loop advances it.
     */
    private volatile int downloadSize;
    private long totalTime;

    /** Finds the first URL that answers a HEAD request and its size. */
    public FileDownloader(Context ctx, ArrayList<String> urls, File saveDir, DownloadListener listener, String version) {
        this.urls = urls;
        this.listener = listener;
        saveDir.mkdirs();
        saveFile = new File(saveDir, version + ".patch");
        // Starting from the existing file's length lets a partial download from an earlier run be
        // resumed; File.length gives 0 when no file exists.
        downloadSize = (int) saveFile.length();
        for (String u : urls) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(u).openConnection();
                conn.setRequestMethod("HEAD");
                // Only a 200 counts. Any other code, or an IOException, moves on to the next URL.
                // If none answers, url stays null and download reports ERR_HTTP.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    url = u;
                    // getContentLength returns -1 when the server sends no length.
                    fileSize = conn.getContentLength();
                    break;
                }
            } catch (IOException e) {
                Log.e(TAG, "HEAD " + u + " failed: " + e);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
    }

    public void startDownload() {
        long start = System.currentTimeMillis();
        try {
            download();
        } finally {
            // The finally adds this call's time even when download returns early or throws, so
            // repeated calls add up.
            totalTime += System.currentTimeMillis() - start;
        }
    }

    private void download() {
        if (url == null) {
            listener.onError(ERR_HTTP, "no url answered: " + urls);
            return;
        }
        // A file longer than the server's size cannot be a prefix of it. For example, 1200 bytes
        // on disk against 1000 on the server: the file is deleted and the count goes back to 0.
        if (downloadSize > fileSize) {
            saveFile.delete();
            downloadSize = 0;
        }
        // The file is already complete (e.g. 1000 of 1000), so no request is made; one progress
        // event and onSuccess are reported.
        if (downloadSize == fileSize) {
            listener.onProgress(downloadSize, fileSize);
            listener.onSuccess();
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (downloadSize > 0) {
                // Asks only for the rest; with 400 bytes on disk this sends "bytes=400-".
                conn.setRequestProperty("Range", "bytes=" + downloadSize + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                listener.onError(ERR_HTTP, "http " + code + " from " + url);
                return;
            }
            // A 200 answer is the whole file, so start over.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            // A 206 means the server honoured the Range, so bytes are appended. A 200 truncates
            // the file (append is false) and the count restarts at 0.
            if (!append) {
                downloadSize = 0;
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(saveFile, append);
            try {
                byte[] buf = new byte[8192];
                int n;
                // Progress is reported after each chunk of up to 8192 bytes, with fileSize as the
                // total.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    downloadSize += n;
                    listener.onProgress(downloadSize, fileSize);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            listener.onError(ERR_IO, e.toString());
            return;
        } finally {
            if (conn != null) conn.disconnect();
        }
        // Reached only after the stream ended without an exception; every error path has already
        // returned.
        listener.onSuccess();
    }

    /** Bytes already in the save file. */
    public int getDownLoadSize() {
        return downloadSize;
    }

    /** The whole file's size as the server gave it. */
    public int getFileSize() {
        return fileSize;
    }

    /** Milliseconds spent in startDownload. */
    public long getTotalTime() {
        return totalTime;
    }

    public File getSaveFile() {
        return saveFile;
    }
}
