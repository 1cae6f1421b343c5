// Replacement for the FileDownloader library's FileDownloader: downloads over HTTP (java.net.HttpURLConnection, so the
// JVM's proxy settings apply) on worker threads into the given folder and name, retries as configured, keeps in memory
// which URLs it has records for, and tells the registered listeners on the main thread.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener.DetectBigUrlFileFailReason;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class FileDownloader {
    private static final String TAG = "FileDownloader";

    private static volatile FileDownloadConfiguration sConfig;
    private static ExecutorService sExecutor;
    /**
     * Records live only in this map, so they are gone when the process ends or init runs again,
     * unlike the library, which keeps them in a database and finds them again on the next start.
     */
    private static final Map<String, DownloadFileInfo> sFiles = new ConcurrentHashMap<>();
    private static final Set<String> sRunning = ConcurrentHashMap.newKeySet();
    private static final List<OnFileDownloadStatusListener> sStatusListeners = new CopyOnWriteArrayList<>();
    private static final List<OnDownloadFileChangeListener> sChangeListeners = new CopyOnWriteArrayList<>();

    private FileDownloader() {
    }

    /** Told when delete has removed a record. */
    public interface OnDeleteListener {
        void onDeleted(DownloadFileInfo deleted);
    }

    /** Starts the downloader afresh with this configuration: no records, no listeners, a new pool of worker threads. */
    public static synchronized void init(FileDownloadConfiguration configuration) {
        if (sExecutor != null) {
            sExecutor.shutdownNow();
        }
        final AtomicInteger count = new AtomicInteger();
        sExecutor = Executors.newFixedThreadPool(configuration.taskSize, r -> {
            Thread t = new Thread(r, "FileDownloader-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        sFiles.clear();
        sRunning.clear();
        sStatusListeners.clear();
        sChangeListeners.clear();
        sConfig = configuration;
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !sStatusListeners.contains(listener)) {
            sStatusListeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        sStatusListeners.remove(listener);
    }

    public static void registerDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        if (listener != null && !sChangeListeners.contains(listener)) {
            sChangeListeners.add(listener);
        }
    }

    public static void unregisterDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        sChangeListeners.remove(listener);
    }

    /**
     * A URL with a record is answered "exists" at once; otherwise the server is asked for its length and the answer
     * is "new", with the name from the URL's path and the configured folder, or "failed" when it cannot be reached.
     */
    public static void detect(final String url, final OnDetectBigUrlFileListener listener) {
        final FileDownloadConfiguration config = config();
        if (sFiles.containsKey(url)) {
            onMain(() -> listener.onDetectUrlFileExist(url));
            return;
        }
        submit(() -> {
            HttpURLConnection connection = null;
            try {
                connection = open(url, config);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                final long length = connection.getContentLengthLong();
                String path = new URL(url).getPath();
                String name = path.substring(path.lastIndexOf('/') + 1);
                final String fileName = name.isEmpty() ? "download" : name;
                onMain(() -> listener.onDetectNewDownloadFile(url, fileName, config.downloadDir, length));
            } catch (Exception e) {
                final DetectBigUrlFileFailReason reason = new DetectBigUrlFileFailReason(url, e.toString(), e);
                onMain(() -> listener.onDetectUrlFileFailed(url, reason));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /** Makes a record for the URL, to be saved as saveDir/fileName (the configured folder when saveDir is null), and starts it. */
    public static void createAndStart(String url, String saveDir, String fileName) {
        FileDownloadConfiguration config = config();
        final DownloadFileInfo info = new DownloadFileInfo(url, saveDir != null ? saveDir : config.downloadDir, fileName);
        info.fileSize = -1;
        sFiles.put(url, info);
        onMain(() -> {
            for (OnDownloadFileChangeListener l : sChangeListeners) {
                l.onDownloadFileCreated(info);
            }
        });
        start(url);
    }

    /** Downloads the URL's record again unless it is already downloading; a URL without a record is ignored. */
    public static void start(String url) {
        final FileDownloadConfiguration config = config();
        final DownloadFileInfo info = sFiles.get(url);
        if (info == null || !sRunning.add(url)) {
            return;
        }
        status(l -> l.onFileDownloadStatusWaiting(info));
        submit(() -> {
            try {
                download(info, config);
            } finally {
                sRunning.remove(info.getUrl());
            }
        });
    }

    /** Forgets the URL's record and, when asked, deletes its file and partial file. */
    public static void delete(String url, boolean deleteDownloadedFile, final OnDeleteListener listener) {
        final DownloadFileInfo info = sFiles.remove(url);
        if (info == null) {
            return;
        }
        if (deleteDownloadedFile) {
            new File(info.getFilePath()).delete();
            new File(info.getTempFilePath()).delete();
        }
        onMain(() -> {
            for (OnDownloadFileChangeListener l : sChangeListeners) {
                l.onDownloadFileDeleted(info);
            }
            if (listener != null) {
                listener.onDeleted(info);
            }
        });
    }

    private static void download(final DownloadFileInfo info, FileDownloadConfiguration config) {
        for (int attempt = 0; ; attempt++) {
            try {
                fetch(info, config);
                onMain(() -> {
                    for (OnDownloadFileChangeListener l : sChangeListeners) {
                        l.onDownloadFileUpdated(info, OnDownloadFileChangeListener.Type.DOWNLOAD_STATUS);
                    }
                });
                status(l -> l.onFileDownloadStatusCompleted(info));
                return;
            } catch (Exception e) {
                final FileDownloadStatusFailReason reason = reasonFor(info.getUrl(), e);
                String type = reason.getType();
                boolean retryable = !FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(type)
                        && !FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(type);
                if (config.debugMode) {
                    Log.d(TAG, "try " + (attempt + 1) + " of " + info.getUrl() + " failed: " + reason.getMessage());
                }
                if (retryable && attempt < config.retryTimes && !Thread.currentThread().isInterrupted()) {
                    final int retry = attempt + 1;
                    status(l -> l.onFileDownloadStatusRetrying(info, retry));
                    continue;
                }
                onMain(() -> {
                    for (OnDownloadFileChangeListener l : sChangeListeners) {
                        l.onDownloadFileUpdated(info, OnDownloadFileChangeListener.Type.DOWNLOAD_STATUS);
                    }
                });
                status(l -> l.onFileDownloadStatusFailed(info.getUrl(), info, reason));
                return;
            }
        }
    }

    /** One try: GET the URL into the temp file, then rename it to the file's name. */
    private static void fetch(final DownloadFileInfo info, FileDownloadConfiguration config) throws Exception {
        status(l -> l.onFileDownloadStatusPreparing(info));
        File target = new File(info.getFilePath());
        File temp = new File(info.getTempFilePath());
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create folder " + dir);
        }
        HttpURLConnection connection = open(info.getUrl(), config);
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new FileDownloadStatusFailReason(info.getUrl(), "HTTP " + code,
                        FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE, null);
            }
            long length = connection.getContentLengthLong();
            if (dir != null && length > 0 && dir.getUsableSpace() < length) {
                throw new FileDownloadStatusFailReason(info.getUrl(), "no room for " + length + " bytes in " + dir,
                        FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL, null);
            }
            info.fileSize = length;
            info.downloadedSize = 0;
            status(l -> l.onFileDownloadStatusPrepared(info));
            long start = System.currentTimeMillis();
            long lastReport = start;
            // The temp file is written from byte zero and the GET sends no Range header, so each
            // try, and each later start of the same URL, fetches the whole file again, unlike the
            // library, which resumes from the bytes already saved.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    info.downloadedSize += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 200) {
                        lastReport = now;
                        final float speed = info.downloadedSize / 1024f / Math.max(1, now - start) * 1000f;
                        final long remaining = length > 0 && speed > 0
                                ? (long) ((length - info.downloadedSize) / 1024f / speed) : -1;
                        status(l -> l.onFileDownloadStatusDownloading(info, speed, remaining));
                    }
                }
            }
            if (length > 0 && info.downloadedSize != length) {
                throw new IOException("got " + info.downloadedSize + " of " + length + " bytes");
            }
            info.fileSize = info.downloadedSize;
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                throw new IOException("cannot move " + temp + " to " + target);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url, FileDownloadConfiguration config) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new MalformedURLException("not an http url: " + url);
        }
        connection.setConnectTimeout(config.connectTimeout);
        connection.setReadTimeout(config.connectTimeout);
        return (HttpURLConnection) connection;
    }

    private static FileDownloadStatusFailReason reasonFor(String url, Exception e) {
        if (e instanceof FileDownloadStatusFailReason) {
            return (FileDownloadStatusFailReason) e;
        }
        String type;
        String message = String.valueOf(e.getMessage());
        if (e instanceof MalformedURLException || e instanceof IllegalArgumentException) {
            type = FileDownloadStatusFailReason.TYPE_URL_ILLEGAL;
        } else if (e instanceof SocketTimeoutException) {
            type = FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT;
        } else if (e instanceof UnknownHostException || e instanceof ConnectException || e instanceof NoRouteToHostException) {
            type = FileDownloadStatusFailReason.TYPE_NETWORK_DENIED;
        } else if (message.contains("ENOSPC") || message.contains("No space left")) {
            type = FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL;
        } else {
            type = FileDownloadStatusFailReason.TYPE_UNKNOWN;
        }
        return new FileDownloadStatusFailReason(url, e.toString(), type, e);
    }

    private static FileDownloadConfiguration config() {
        FileDownloadConfiguration config = sConfig;
        if (config == null) {
            throw new IllegalStateException("FileDownloader.init was not called");
        }
        return config;
    }

    private static synchronized void submit(Runnable task) {
        sExecutor.execute(task);
    }

    private interface StatusCall {
        void call(OnFileDownloadStatusListener listener);
    }

    private static void status(final StatusCall call) {
        onMain(() -> {
            for (OnFileDownloadStatusListener l : sStatusListeners) {
                call.call(l);
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
