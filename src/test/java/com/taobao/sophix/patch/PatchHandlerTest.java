/*
 * Exercises PatchHandler against a MockWebServer, with ServerConfig's scheme and host pointed at
 * it in setUp and restored in tearDown. The callback records each outcome as "code:version" in
 * order. The info and hmac helpers build query answers signed with HMAC-SHA256 keyed by the app
 * secret, written as 64 lowercase hex digits. The tests cover the code reported for each kind of
 * query answer, the full download, decrypt and load flow with its reports, and doReport's
 * main-process check, token signing and retry on a server time.
 */
package com.taobao.sophix.patch;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Base64;

import com.taobao.sophix.PatchManager;
import com.taobao.sophix.Sophix;
import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.model.PatchQuery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatchHandlerTest {
    // The manifest's APPSECRET, and the private half of its RSASECRET (both made for this app only)
    private static final String APP_SECRET = "f8f792b51b695392c75a9bf79a2f35b4";
    /**
     * Base64 PKCS#8 key used only in the download test, to RSA-encrypt the AES key and IV that the
     * handler must recover.
     */
    private static final String RSA_PRIVATE = "MIIBVQIBADANBgkqhkiG9w0RXDJXMNEEOK0csrY1AhQLLcGGeVMT6DjyCUXyNGXKjw3nXpLsNgCndxS3+80AtsFWV5In1bqCl104hd/x/B/6fMrmyQTVqVPOBGQQEfEabGEGOJBNICHVDcLVfIEU5IqyRgrzXx4EGhjqQqEdgs+1KS3kQ9L9jmlHuLY+j0ph3+RVJ/I897JHDRXwHkA7HS5HDJ2qiMmtalBRdKJlNF1gNJDRQVdJzjljK/uq9b8dWr1NEj7Zf0Nhci4ElT3eNfZUnvMVOSH+eupipcqhSEFGmYJpGsgUhCMzuYdS2rkTgS7PIKGNr09V2vfByUFRAzOzZMvbJxiq+ttup2YI6dRACAaK3QCzQ2A76h5f/PsOQrbEwpH6n6qcNtQT/DJIyB98URvsanKJJWgyosozDZEnBAkafjngHGMbX8HZpVuj/zhn2ziFXqrc";

    private final MockWebServer server = new MockWebServer();
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * The message is dropped, so assertions compare short strings like "7:3".
     */
    private final PatchCallback callback = (code, msg, version) -> results.add(code + ":" + version);
    private PatchManager manager;
    private PatchHandler handler;

    @Before
    public void setUp() throws Exception {
        server.start();
        ServerConfig.scheme = "http://";
        ServerConfig.host = server.getHostName() + ":" + server.getPort();
        Sophix.getInstance().setContext(RuntimeEnvironment.getApplication());
        manager = Sophix.getInstance().getPatchManager();
        handler = new PatchHandler();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        ServerConfig.scheme = "https://";
        ServerConfig.host = "hotfix.app.example";
    }

    @Test
    public void testPatchReportsEachQueryOutcome() {
        SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMdd");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Before any server time is seen, the client timestamp is today's date in GMT as yyyyMMdd.
        assertEquals(gmt.format(new Date()), handler.getClientTimestamp());
        // Traced outcomes: an empty URL gives 6:0, retcode -101 gives 15:0, retcode 0 with a
        // mismatched hmac "00" gives 16:0, and a 403 gives 6:0.
        handler.testPatch("", callback);
        server.enqueue(new MockResponse().addHeader("x-hotfix-retcode", "-101"));
        handler.testPatch(server.url("/t").toString(), callback);
        server.enqueue(new MockResponse().addHeader("x-hotfix-retcode", "0").addHeader("x-hotfix-hmac", "00").setBody("{}"));
        handler.testPatch(server.url("/t").toString(), callback);
        // The 403 carries a server time, which the handler adopts as its client timestamp, as the
        // next assertion shows.
        server.enqueue(new MockResponse().setResponseCode(403).addHeader("X-Hotfix-Cur-Time", "20300102"));
        handler.testPatch(server.url("/t").toString(), callback);
        assertEquals("20300102", handler.getClientTimestamp());
        // The installed version equals the offered version 3, so this query reports 7:3 instead of
        // downloading; a bare retcode 12 then gives 18:0.
        manager.setPatchVersion(3);
        server.enqueue(info(3, "x", "/p/fix.zip", ""));
        handler.testPatch(server.url("/t").toString(), callback);
        server.enqueue(new MockResponse().addHeader("x-hotfix-retcode", "12"));
        handler.testPatch(server.url("/t").toString(), callback);
        assertEquals(Arrays.asList("6:0", "15:0", "16:0", "6:0", "7:3", "18:0"), results);
    }

    @Test
    public void testPatchDownloadsDecryptsAndLoadsNewerPatch() throws Exception {
        // 32 random bytes: the first 16 are the AES key and the last 16 the CBC IV.
        byte[] pair = new byte[32];
        new SecureRandom().nextBytes(pair);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pair, 0, 16, "AES"), new IvParameterSpec(pair, 16, 16));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("fix.jar"));
            // Only the jar's contents are AES-encrypted; the zip container itself stays plain.
            out.write(aes.doFinal("patched code".getBytes("UTF-8")));
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, 0))));
        String token = Base64.encodeToString(rsa.doFinal(pair), Base64.NO_WRAP);
        // file_hmac signs the exact zip bytes served, so any change to them fails the check.
        String zipHmac = hmac(zip.toByteArray());

        server.enqueue(info(2, token, "/p/fix.zip", zipHmac));
        // The first attempt's download gets a 404; the second gets the real zip. Together they
        // yield 8:2, 9:2 and 1:2.
        server.enqueue(new MockResponse().setResponseCode(404));
        handler.testPatch(server.url("/t").toString(), callback);
        server.enqueue(info(2, token, "/p/fix.zip", zipHmac));
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(zip.toByteArray())));
        handler.testPatch(server.url("/t").toString(), callback);

        assertEquals(Arrays.asList("8:2", "9:2", "1:2"), results);
        // Two empty answers serve the two report requests sent after loading.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Removes a trailing 32-hex segment and slash so report paths compare the same
            // whatever the device.
            paths.add(server.takeRequest(10, SECONDS).getPath().replaceAll("/[0-9a-f]{32}/$", ""));
        }
        // The two reports may arrive in either order, so only that tail of the list is sorted.
        Collections.sort(paths.subList(4, 6));
        String report = "/r/cn.norrador.app/" + manager.buildQuery(2).appVersion;
        // Report paths take the form /r/package/appVersion/code/patchVersion; version 2 gets codes
        // 100 and 101.
        assertEquals(Arrays.asList("/t", "/p/fix.zip", "/t", "/p/fix.zip", report + "/100/2", report + "/101/2"), paths);
        File patch = new File(manager.getStorage().getPatchDir(), "fix.jar");
        assertEquals("patched code", new String(Files.readAllBytes(patch.toPath()), "UTF-8"));
        assertEquals(2, manager.getPatchVersion());
        // Offering version 3 after version 2 is loaded adds 12:3 as the fourth result.
        server.enqueue(info(3, token, "/p/fix.zip", zipHmac));
        handler.testPatch(server.url("/t").toString(), callback);
        assertEquals("12:3", results.get(3));
    }

    @Test
    public void doReportSendsSignedReportFromMainProcessOnly() throws Exception {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // A process name with a suffix is not the main process, so this first doReport sends
        // nothing.
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("cn.norrador.app:push", Process.myPid(), null)));
        handler.doReport("100", 2);
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("cn.norrador.app", Process.myPid(), null)));
        // The 403 carries a server time; the handler resends once, signing with that time.
        server.enqueue(new MockResponse().setResponseCode(403).addHeader("x-hotfix-cur-time", "20300102"));
        server.enqueue(new MockResponse());
        handler.doReport("100", 2);

        PatchQuery q = manager.buildQuery(2);
        String path = "/r/cn.norrador.app/" + q.appVersion + "/100/2/" + q.deviceId + "/";
        String today = handler.getClientTimestamp();
        RecordedRequest first = server.takeRequest(10, SECONDS);
        RecordedRequest second = server.takeRequest(10, SECONDS);
        assertEquals(path, first.getPath());
        // The token is the HMAC of the request path concatenated with the timestamp.
        assertEquals(hmac((path + today).getBytes("UTF-8")), first.getHeader("x-hotfix-token"));
        assertEquals(path, second.getPath());
        assertEquals(hmac((path + "20300102").getBytes("UTF-8")), second.getHeader("x-hotfix-token"));
        // Only two requests were sent: none from the non-main process, and a single retry.
        assertNull(server.takeRequest(1, SECONDS));
    }

    /**
     * Builds a successful query answer whose x-hotfix-hmac header signs the exact body bytes;
     * file_size is fixed at 12.
     */
    private MockResponse info(int version, String token, String file, String fileHmac) {
        String body = "{\"file_size\":12,\"file_token\":\"" + token + "\",\"file_url\":\"" + server.url(file)
                + "\",\"patch_version\":" + version + ",\"file_hmac\":\"" + fileHmac + "\"}";
        try {
            return new MockResponse().addHeader("x-hotfix-retcode", "0")
                    .addHeader("x-hotfix-hmac", hmac(body.getBytes("UTF-8"))).setBody(body);
        } catch (Exception e) {
            // Turns the checked exceptions of hmac into an error so callers need not declare them.
            throw new AssertionError(e);
        }
    }

    private static String hmac(byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(APP_SECRET.getBytes("UTF-8"), "HmacSHA256"));
        // BigInteger with sign 1 reads the digest as positive, and %064x restores leading zeros,
        // so a 32-byte digest always gives 64 hex digits.
        return String.format("%064x", new BigInteger(1, mac.doFinal(data)));
    }
}
