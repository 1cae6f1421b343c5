// Replacement for FileDownloader's DownloadFileInfo: the downloader's record of one URL and the file it saves to.
package org.wlf.filedownloader;

import java.io.File;

public final class DownloadFileInfo {
    private final String url;
    private final String fileDir;
    private final String fileName;
    volatile long fileSize;
    volatile long downloadedSize;

    DownloadFileInfo(String url, String fileDir, String fileName) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    /** Where the finished file is. */
    public String getFilePath() {
        return new File(fileDir, fileName).getAbsolutePath();
    }

    /** Where the bytes go while downloading; renamed to getFilePath() when complete. */
    public String getTempFilePath() {
        return getFilePath() + ".temp";
    }

    /** The length the server gave, or -1 before it is known. */
    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }
}
