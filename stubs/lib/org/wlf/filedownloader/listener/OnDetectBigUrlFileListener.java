// Replacement for FileDownloader's OnDetectBigUrlFileListener: the answer to FileDownloader.detect.
package org.wlf.filedownloader.listener;

public interface OnDetectBigUrlFileListener {
    /** The URL is new: the name from its path, the folder it would go to and its length (-1 unknown). */
    void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize);

    /** The downloader already has a record for the URL. */
    void onDetectUrlFileExist(String url);

    void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason);

    class DetectBigUrlFileFailReason extends Exception {
        private final String url;

        public DetectBigUrlFileFailReason(String url, String message, Throwable cause) {
            super(message, cause);
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
