// Stand-in for the upgrade library's DownloadProgressListener (com.calvidor.commonupgrade, not
// rebuilt): progress and result of UpdateManager.download, called on the download thread.
package com.calvidor.commonupgrade;

public interface DownloadProgressListener {
    /** percent: 0..100 */
    void getDownloadProgress(Double percent);

    void downloadSuccess(boolean result);

    void downloadError(boolean result);
}
