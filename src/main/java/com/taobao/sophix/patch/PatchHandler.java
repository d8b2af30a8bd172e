/*
 * Asks a hotfix server for patch updates, checks and downloads the patch file, decrypts it, hands
 * it to the patch manager, and reports the outcome back to the server. testPatch fetches a URL,
 * parseUpdateResponse turns the reply into a PatchInfo, and dealPatchInfo either maps errors to
 * callback codes or starts downloadPatch. On a finished download, handleDownloadPatch runs
 * decryptPatchFile and then loadPatch, and doReport sends "100" or "101". The clientTimestamp
 * field is shared state: buildRequest signs each request with it, and it is replaced by the
 * server's x-hotfix-cur-time after a 403 reply.
 */
package com.taobao.sophix.patch;

import android.text.TextUtils;
import android.util.Pair;

import com.taobao.sophix.model.PatchInfo;
import com.taobao.sophix.model.PatchQuery;
import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.net.HeaderUtils;
import com.taobao.sophix.net.HttpClient;
import com.taobao.sophix.net.HttpRequest;
import com.taobao.sophix.net.HttpResponse2;
import com.taobao.sophix.util.Log2;
import com.taobao.sophix.util.PatchCrypto;
import com.taobao.sophix.util.SignUtils;
import com.taobao.sophix.util.StatsUtils;
import com.taobao.sophix.util.ThreadUtils;
import com.taobao.sophix.download.DownloadCallback;
import com.taobao.sophix.Sophix;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PatchHandler {

    /**
     * A yyyyMMdd string, or a time string taken from the server. getClientTimestamp fills it
     * lazily, and a 403 reply can replace it. buildRequest folds it into both the token and the
     * x-hotfix-ext header.
     */
    private String clientTimestamp;

    /**
     * Builds a PatchInfo from the update reply. It starts as PatchInfo(false), and hasUpdate is
     * set only after the status, the retcode header, the HMAC and the JSON body all pass. Status
     * codes other than 200 and 403 return that starting object unchanged.
     */
    private PatchInfo parseUpdateResponse(HttpResponse2 httpResponse) {
        PatchInfo info = new PatchInfo(false);
        if (httpResponse == null) {
            return info;
        }
        if (200 == httpResponse.statusCode) {
            Map<String, List<String>> headers = httpResponse.headers;
            int errorCode = 0;
            // If the retcode header is missing or not numeric, the exception is caught and
            // errorCode stays 0, so the body is still processed.
            try {
                String retCode = HeaderUtils.getHeader(headers, "x-hotfix-retcode");
                errorCode = Integer.parseInt(retCode);
            } catch (Exception e) {
                Log2.warn("PatchHandler", "parsePatchUpdateResponse parseInt x-hotfix-retcode has exception");
            }
            info.errorCode = errorCode;
            if (info.errorCode != 0) {
                Log2.error("PatchHandler", "parsePatchUpdateResponse x-hotfix-retcode!=0", "code", errorCode);
                return info;
            }
            if (httpResponse.body == null) {
                Log2.debug("PatchHandler", "parsePatchUpdateResponse", "bytedata is null");
                return info;
            }
            //verify sign
            try {
                // The HMAC is computed over the exact UTF-8 body text with appSecret and must
                // equal the x-hotfix-hmac header. A wrong APPSECRET therefore shows up as error
                // -102, which dealPatchInfo reports as an invalid token.
                String responseStr = new String(httpResponse.body, "utf-8");
                String localHmac = SignUtils.hmac(responseStr, appSecret);
                String remoteHmac = HeaderUtils.getHeader(headers, "x-hotfix-hmac");
                if (TextUtils.isEmpty(localHmac) || !localHmac.equals(remoteHmac)) {
                    Log2.error("PatchHandler", "parsePatchUpdateResponse api response sign verify error, please check APPSECRET.",
                            "remoteHmac", remoteHmac, "localHmac", localHmac);
                    info.errorCode = -102;
                    return info;
                }
                //parse body response
                JSONObject json = new JSONObject(responseStr);
                // getLong and getInt throw when file_size or patch_version is absent. The catch
                // below then returns a fresh PatchInfo(false), dropping any fields already set.
                info.fileSize = json.getLong("file_size");
                info.fileToken = json.optString("file_token");
                info.fileUrl = json.optString("file_url");
                info.patchVersion = json.getInt("patch_version");
                info.fileHmac = json.optString("file_hmac");
                // A patch counts as available only when both the token (needed later to derive the
                // decryption key) and the download URL are non-empty.
                if (!TextUtils.isEmpty(info.fileToken) && !TextUtils.isEmpty(info.fileUrl)) {
                    info.hasUpdate = true;
                }
                Log2.debug("PatchHandler", "parsePatchUpdateResponse", "api response detail", info);
            } catch (Exception e) {
                Log2.debug("PatchHandler", "parsePatchUpdateResponse parse api response body error", e);
                return new PatchInfo(false);
            }
        } else if (403 == httpResponse.statusCode) {
            try {
                // A 403 reply carries the server's current time. If that time is empty or already
                // equals the stored timestamp, updating would not change the signature, so the
                // reply is treated as token error -102.
                String curTime = httpResponse.headers.get("x-hotfix-cur-time").get(0);
                if (TextUtils.isEmpty(curTime) || curTime.equals(clientTimestamp)) {
                    info.errorCode = -102;
                } else {
                    // Stores the server's time so the next signed request uses it.
                    // timestampUpdated tells the caller that a new signature is now possible.
                    clientTimestamp = curTime;
                    Log2.info("PatchHandler", "parsePatchUpdateResponse", "update clientTimestamp", curTime);
                    info.timestampUpdated = true;
                }
            } catch (Throwable e) {
                Log2.debug("PatchHandler", "parsePatchUpdateResponse 403 handle exception", e);
            }
        }
        return info;
    }



    /**
     * Sends a report with a command string, such as "100" after a successful download or "101"
     * after a failed one. It runs only in the main process and on a background thread via
     * ThreadUtils, so callers are not blocked.
     */
    public void doReport(final String cmd, final int patchVersion) {
        if (!Sophix.getInstance().getPatchManager().isMainProcess()) {
            Log2.warn("PatchHandler", "skip doReport as not in main process");
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 1.5 seconds before building the query. An interrupt only logs and then
                    // continues with the report.
                    Thread.sleep(1500L);
                } catch (InterruptedException e) {
                    Log2.warn("PatchHandler", "doReport", "InterruptedException in sleep");
                }
                PatchQuery patchQuery = Sophix.getInstance().getPatchManager().buildQuery(patchVersion);
                HttpResponse2 httpResponse = execReport(patchQuery, cmd);
                if (httpResponse == null) {
                    return;
                }
                // On a 403 reply whose x-hotfix-cur-time differs from the stored timestamp, it
                // adopts that time and retries exactly once. The second reply is not inspected, so
                // there are no loops.
                if (403 == httpResponse.statusCode) {
                    try {
                        String curTime = httpResponse.headers.get("x-hotfix-cur-time").get(0);
                        if (!TextUtils.isEmpty(curTime) && !curTime.equals(getClientTimestamp())) {
                            setClientTimestamp(curTime);
                            Log2.info("PatchHandler", "doReport", "update clientTimestamp", curTime);
                            execReport(patchQuery, cmd);
                        }
                    } catch (Throwable e) {
                        Log2.debug("PatchHandler", "doReport 403 handle exception", e);
                    }
                }
            }
        });
    }

    /**
     * Returns the absolute path of the decrypted patch, or null if the key pair cannot be derived
     * from fileToken with the RSASECRET value, if unzipping fails, or if decryption fails. The
     * downloaded archive is unzipped into its own directory first, and the decrypted file is then
     * moved into the storage patch directory under the unzipped entry's name.
     */
    private String decryptPatchFile(String patchZipFile, PatchInfo patchInfo) {
        String newPatch = null;
        String side = "sophix server";
        Pair<String, String> keyPair = PatchCrypto.decryptKeyPair(patchInfo.fileToken, secret);
        if (keyPair != null) {
            String aesKey = keyPair.first;
            String iv = keyPair.second;
            File patchFile = new File(patchZipFile);
            String patchDir = patchFile.getParent();
            String name = patchFile.getAbsolutePath();
            File zipFile = PatchCrypto.unzip(name, patchDir);
            if (zipFile == null) {
                return null;
            }
            Log2.debug("PatchHandler", "begin aes pair decrypt", "side", side);
            File decryptedPatchFile = PatchCrypto.decrypt(zipFile, aesKey, iv);
            if (decryptedPatchFile != null) {
                File file = new File(Sophix.getInstance().getPatchManager().getStorage().getPatchDir(), zipFile.getName());
                decryptedPatchFile.renameTo(file);
                newPatch = file.getAbsolutePath();
            }
        }
        return newPatch;
    }

    /**
     * Downloads patchInfo.fileUrl into downloadDir under a version-tagged name. Both outcomes
     * reach the caller only through the DownloadCallback below.
     */
    private void downloadPatch(final PatchInfo patchInfo, final PatchCallback callback, String downloadDir) {
        if (patchInfo == null) {
            Log2.error("PatchHandler", "downloadPatch patchInfo is null.");
            return;
        }
        DownloadCallback downloadCallback = new DownloadCallback() {
            @Override
            public void onDownloadFailed(String localPath, int errorCode, String message) {
                String msg = new StringBuilder().append("patch download failed, url:")
                        .append(localPath).append(" errorCode:").append(errorCode).append(" msg:")
                        .append(message).toString();
                Log2.warn("PatchHandler", msg);
                // Failure notifies code 8 with the URL, error code and message, then reports
                // "101".
                CallbackHelper.notifyResult(callback, 8, msg, patchInfo.patchVersion);
                doReport("101", patchInfo.patchVersion);
            }

            @Override
            public void onDownloadSuccess(String localPath, String fileMD5) {
                Log2.debug("PatchHandler", "patch download success", "patchVersion", patchInfo.patchVersion);
                // An empty fileHmac from the server skips the check and counts as verified.
                // Otherwise the value the downloader passes must match exactly.
                if (TextUtils.isEmpty(patchInfo.fileHmac) || patchInfo.fileHmac.equals(fileMD5)) {
                    patchInfo.verified = true;
                } else {
                    Log2.error("PatchHandler", "patch file verify hmac error as", "localmac", fileMD5, "remotemac", patchInfo.fileHmac);
                    patchInfo.verified = false;//hmac mismatch
                }
                // The order is notify 9, then handleDownloadPatch, then report "100". The success
                // report is sent even when verification failed and handleDownloadPatch reports
                // code 10.
                CallbackHelper.notifyResult(callback, 9, "patch download success.", patchInfo.patchVersion);
                handleDownloadPatch(callback, localPath, patchInfo);
                doReport("100", patchInfo.patchVersion);
            }

        };
        String fileName = buildPatchFileName(patchInfo.fileUrl, patchInfo.patchVersion);
        HttpRequest.RequestBuilder requestBuilder = new HttpRequest.RequestBuilder();
        requestBuilder.url(patchInfo.fileUrl);
        requestBuilder.savePath(downloadDir);
        requestBuilder.fileName(fileName);
        HttpClient.download(requestBuilder.build(), downloadCallback, appSecret);
    }

    /**
     * Inserts the patch version before the extension of the URL's last path segment. For example,
     * ".../fix.zip" with version 7 gives "fix_7.zip", and ".../fix" gives "fix_7.patch". Only the
     * first two dot-separated parts are kept. An empty URL yields null.
     */
    private String buildPatchFileName(String fileUrl, int patchVersion) {
        String prefixFileName = null;
        try {
            if (!TextUtils.isEmpty(fileUrl)) {
                prefixFileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                String[] nameParts = prefixFileName.split("\\.");
                if (nameParts == null || nameParts.length < 2) {
                    return new StringBuilder().append(prefixFileName).append("_")
                            .append(patchVersion).append(".patch").toString();
                }
                prefixFileName = new StringBuilder().append(nameParts[0]).append("_")
                        .append(patchVersion).append(".").append(nameParts[1]).toString();
            }
        } catch (Exception e) {
        }
        return prefixFileName;
    }

    /**
     * Both values are read from app meta-data when the handler is constructed, so the global
     * instance must already exist at that point. secret feeds key-pair decryption, while appSecret
     * signs requests, checks response HMACs and is passed to downloads.
     */
    private String secret = Sophix.getInstance().getMetaData("RSASECRET");
    private String appSecret = Sophix.getInstance().getMetaData("APPSECRET");

    /**
     * Verification and decryption failures notify the callback here, with code 10 for a broken
     * file and 11 for a decrypt or unzip failure. On success it returns early and leaves result
     * notification to loadPatch, which receives the callback.
     */
    public void handleDownloadPatch(PatchCallback callback, String localPatchZip, PatchInfo patchInfo) {
        int errorCode = 11;
        String msg;
        if (!patchInfo.verified) {
            errorCode = 10;//broken
            msg = "patch file is broken.";
            Log2.error("PatchHandler", "handleDownloadPatch", msg);
        } else {
            String unzippedDecryptedFile = decryptPatchFile(localPatchZip, patchInfo);
            if (!TextUtils.isEmpty(unzippedDecryptedFile)) {
                // The stored patch version is advanced only in PATCH_NORMAL mode. This is the same
                // value dealPatchInfo compares against to skip patches that are not newer.
                if (Sophix.getInstance().getPatchManager().getPatchMode() == PatchState.Mode.PATCH_NORMAL) {
                    Sophix.getInstance().getPatchManager().setPatchVersion(patchInfo.patchVersion);
                }
                StatsUtils.putInt(Sophix.getInstance().getPatchManager().context, "hpatch_version", patchInfo.patchVersion);
                Sophix.getInstance().getPatchManager().loadPatch(unzippedDecryptedFile, patchInfo.patchVersion, callback, true);
                return;
            } else {
                msg = "unzip patch file error, please check value of AndroidMenifest.xml " +
                        "RSASECRET or initialize param aesKey.";
                Log2.error("PatchHandler", "handleDownloadPatch", msg);
            }
        }
        CallbackHelper.notifyResult(callback, errorCode, msg, patchInfo.patchVersion);
    }

    /**
     * Returns null when buildRequest cannot produce a token, and doReport treats that as "nothing
     * to do".
     */
    private HttpResponse2 execReport(PatchQuery patchQuery, String cmd) {
        HttpResponse2 result;
        Log2.debug("PatchHandler", "start doReport");
        HttpRequest request = buildRequest(patchQuery, cmd);
        if (request == null) {
            result = null;
        } else {
            result = HttpClient.execute(request, "doReport");
        }
        return result;
    }

    /**
     * Maps a parsed PatchInfo to a callback result or starts a download. Server error codes -101,
     * -102, 11 and 12 become callback codes 15 to 18, and any other nonzero code becomes 5.
     */
    private void dealPatchInfo(PatchInfo patchInfo, PatchCallback callBack) {
        int code;
        String msg;
        if (patchInfo.errorCode != 0) {
            Log2.debug("PatchHandler", "dealPatchInfo", "detail", patchInfo, "errorCode", patchInfo.errorCode);
            if (patchInfo.errorCode == -101) {
                code = 15;//invaild appid
                msg = "appid is not found.";
            } else if (patchInfo.errorCode == -102) {
                code = 16;//invaild token
                msg = "token is invaild, please check APPSECRET.";
            } else if (patchInfo.errorCode == 11) {
                code = 17;//arrearage
                msg = "req is unavailable as has already been in arrearage.";
            } else if (patchInfo.errorCode == 12) {
                // Server code 12 removes the client's current patch before reporting code 18.
                Sophix.getInstance().getPatchManager().cleanPatch();
                code = 18;//clear patch cmd
                msg = "clean client patch as server publish clear cmd.";
            } else {
                code = 5;
                msg = "pull patch info detail fail, please check log.";
            }
        } else {
            if (patchInfo.hasUpdate) {
                //parse patch info OK
                if (Sophix.getInstance().getPatchManager().getPatchMode() == PatchState.Mode.PATCH_NORMAL
                        && patchInfo.patchVersion <= Sophix.getInstance().getPatchManager().getPatchVersion()) {
                    Log2.warn("PatchHandler", "dealPatchInfo", "the query patchversion equals or less than current patchversion, stop download.");
                    CallbackHelper.notifyResult(callBack, 7, "the query patchversion equals or less than current patchversion, stop download.", patchInfo.patchVersion);
                    return;
                }
                ResPatch resPatch = (ResPatch) Sophix.getInstance().getResPatch();
                // While a resource patch is loaded, the current patch is cleaned instead of
                // downloading, and code 12 asks for a restart. The log notes the new patch is
                // picked up on a later start.
                if (resPatch != null && resPatch.loaded) {//require app restart
                    Sophix.getInstance().getPatchManager().cleanPatch();
                    CallbackHelper.notifyResult(callBack, 12, "already loading a res patch, require restarting...", patchInfo.patchVersion);
                    Log2.debug("PatchHandler", "dealPatchInfo", "new patch found! download it next starting...");
                    return;
                }
                //start download patch
                Log2.debug("PatchHandler", "dealPatchInfo start download patch file");
                try {
                    // The canonical patch directory is used as the download target. If resolving
                    // it throws IOException, only the stack trace is printed and no callback
                    // fires.
                    String storePath = Sophix.getInstance().getPatchManager().getStorage().getPatchDir().getCanonicalPath();
                    downloadPatch(patchInfo, callBack, storePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                return;
            } else {
                Log2.debug("PatchHandler", "dealPatchInfo", "there is not update.");
                code = 6;
                msg = "there is not update.";
            }
        }
        // This path notifies without a patch version, unlike the download-related notifications.
        CallbackHelper.notifyResult(callBack, code, msg);
    }


    /**
     * Appends the timestamp to the sign path, when present, before HMAC-ing with appSecret. The
     * server therefore validates both the path and the date.
     */
    private String computeToken(String signPath, String clientTimestamp, String appSecret) {
        String path = signPath;
        if (!TextUtils.isEmpty(clientTimestamp)) {
            path += clientTimestamp;
        }
        return SignUtils.hmac(path, appSecret);
    }

    // Reports use the /r/ path with the command, update queries the /u/ path
    private HttpRequest buildRequest(PatchQuery patchQuery, String cmd) {
        // The same path string is both signed and used as the URL path. For example, appId "a1",
        // appVersion "2.0", patchVersion 3 and deviceId "d9" give "/u/a1/2.0/3/d9/" for an update
        // query. With cmd "100" they give "/r/a1/2.0/100/3/d9/".
        boolean isRealtime = false;
        String clientTimestamp = getClientTimestamp();
        StringBuilder signPath = new StringBuilder();
        if (!TextUtils.isEmpty(cmd)) {
            signPath.append("/r/");
            isRealtime = true;
        } else {
            signPath.append("/u/");//normal request
        }
        signPath.append(patchQuery.appId).append("/").append(patchQuery.appVersion);
        if (isRealtime) {
            signPath.append("/").append(cmd);
        }
        signPath.append("/").append(patchQuery.patchVersion).append("/")
                .append(patchQuery.deviceId)
                .append("/");
        Log2.debug("PatchHandler", "getRequestObj", "sign path", signPath);
        String token = computeToken(signPath.toString(), clientTimestamp, appSecret);
        // An empty HMAC means no request is built, and callers get null.
        if (TextUtils.isEmpty(token)) {
            Log2.warn("PatchHandler", "getRequestObj", "token is null");
            return null;
        }
        StringBuilder url = new StringBuilder()
                .append(ServerConfig.scheme).append(ServerConfig.host).append(signPath);
        Log2.debug("PatchHandler", "getRequestObj", "req url", url);
        HttpRequest request = new HttpRequest.RequestBuilder()
                .url(url.toString())
                .build();
        request.addHeader("x-hotfix-token", token);
        request.addHeader("x-hotfix-sdk-version", "3.1.3");
        request.addHeader("x-hotfix-os", "android");
        // Only update queries, where cmd is empty, carry the query info and the
        // "cdate=<timestamp>" extension header. Reports send just the token, SDK version and OS
        // headers.
        if (TextUtils.isEmpty(cmd)) {
            request.addHeader("x-hotfix-info", patchQuery.info);
            request.addHeader("x-hotfix-ext", "cdate" + "=" + clientTimestamp);
        }
        return request;
    }

    public void setClientTimestamp(String clientTimestamp) {
        this.clientTimestamp = clientTimestamp;
    }

    /**
     * Fetches an arbitrary full URL without a token header, then sends the reply through the
     * normal parse and dispatch path. An empty URL still reaches dealPatchInfo, as a
     * PatchInfo(false).
     */
    public void testPatch(String fullURL, PatchCallback callback) {
        Log2.debug("PatchHandler", "doTest", "full url", fullURL);
        PatchInfo info;
        if (TextUtils.isEmpty(fullURL)) {
            info = new PatchInfo(false);
        } else {
            HttpRequest request = new HttpRequest.RequestBuilder().url(fullURL).build();
            request.addHeader("x-hotfix-sdk-version", "3.1.3");
            request.addHeader("x-hotfix-os", "android");
            HttpResponse2 response = HttpClient.execute(request, "doTest");
            info = parseUpdateResponse(response);
        }
        dealPatchInfo(info, callback);
    }

    /**
     * Falls back to today's date in GMT formatted as yyyyMMdd, and caches it, whenever no
     * timestamp is stored. A server-supplied value set via setClientTimestamp or a 403 reply takes
     * precedence until it is cleared.
     */
    public String getClientTimestamp() {
        if (TextUtils.isEmpty(clientTimestamp)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            clientTimestamp = dateFormat.format(new Date());
        }
        return clientTimestamp;
    }

}
