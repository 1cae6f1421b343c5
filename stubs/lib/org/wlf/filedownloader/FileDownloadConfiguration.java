// Replacement for FileDownloader's FileDownloadConfiguration: the settings FileDownloader.init takes.
package org.wlf.filedownloader;

import android.content.Context;

public final class FileDownloadConfiguration {
    final String downloadDir;
    final int taskSize;
    final int retryTimes;
    final boolean debugMode;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        downloadDir = builder.downloadDir;
        taskSize = builder.taskSize;
        retryTimes = builder.retryTimes;
        debugMode = builder.debugMode;
        connectTimeout = builder.connectTimeout;
    }

    public static final class Builder {
        private String downloadDir;
        private int taskSize = 2;
        private int retryTimes = 0;
        private boolean debugMode = false;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            downloadDir = context.getFilesDir().getAbsolutePath();
        }

        /** The folder files go to when a call names none. */
        public Builder configFileDownloadDir(String dir) {
            downloadDir = dir;
            return this;
        }

        /** How many downloads run at once. */
        public Builder configDownloadTaskSize(int size) {
            taskSize = Math.max(1, size);
            return this;
        }

        /** How many more tries a failed download gets. */
        public Builder configRetryDownloadTimes(int times) {
            retryTimes = Math.max(0, times);
            return this;
        }

        public Builder configDebugMode(boolean debug) {
            debugMode = debug;
            return this;
        }

        /** Connect and read timeout in milliseconds. */
        public Builder configConnectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
