// Stand-in for the Sophix SDK's download callback: the outcome of HttpClient.download.
package com.taobao.sophix.download;

public interface DownloadCallback {
    /** url: what was asked for; errorCode: the HTTP status, or -1 when no answer came. */
    void onDownloadFailed(String url, int errorCode, String message);

    /** fileHmac: hex HmacSHA256 of the saved file's bytes under the app secret. */
    void onDownloadSuccess(String localPath, String fileHmac);
}
