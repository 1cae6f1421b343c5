// Replacement for FileDownloader's OnDownloadFileChangeListener: told when a download record is created, updated or deleted.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnDownloadFileChangeListener {
    void onDownloadFileCreated(DownloadFileInfo downloadFileInfo);

    void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type);

    void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo);

    /** What changed in an updated record. */
    enum Type {
        /** The download completed or failed. */
        DOWNLOAD_STATUS
    }
}
