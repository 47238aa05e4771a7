/*
 * Prepares what the app expects outside the JVM and answers test requests like the app's HTTP
 * client would. prepare installs the keystore provider and makes sure the local web API server
 * runs. startProviders does what the manifest's Firebase provider does at process start. http
 * sends one HTTPS request and returns the status with either the body or the redirect target. The
 * server process belongs to the JVM that started it and ends through a shutdown hook.
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import keystore.AndroidKeyStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a run: the device keystore stand-in, and the web API stand-in server
 * (stubs/server) as its own process on 127.0.0.1:443, which the build points api-server.example
 * at. The server is started once and stays up while this JVM runs.
 */
public final class TestHost {
    private static Process server;

    /**
     * Synchronized so two test classes preparing at once cannot both start a server.
     */
    public static synchronized void prepare() throws Exception {
        // The keystore provider is installed on every call; only the server start is guarded.
        AndroidKeyStoreProvider.install();
        // A server already listening, for example one started by another JVM, is reused and no
        // second process starts.
        if (server == null && !listening()) {
            String java = System.getProperty("java.home") + "/bin/java";
            // The server runs from this JVM's own java binary and class path, so it needs no
            // separate build.
            server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "ApiServer", "443",
                    "target/api-server.p12", "stand-in", "stubs/server/news.json")
                    .redirectError(new File("target/api-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
            // Blocks until the server prints its first line or closes stdout; null means it exited
            // before it was ready.
            String line = out.readLine();
            if (line == null || !line.startsWith("ApiServer listening")) {
                throw new IllegalStateException("the web API stand-in did not start: " + line);
            }
        }
    }

    /**
     * What a device does when the app's process starts and Robolectric does not: the manifest's
     * Firebase init provider runs (once per JVM, as Firebase keeps its apps).
     */
    public static void startProviders() {
        // The check skips setup on later calls, since Firebase keeps its apps for the life of the
        // JVM.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "jp.co.bridetra.NANICOLENS.firebaseinitprovider");
        }
    }

    /**
     * One request to the web API stand-in, as the app makes it: {status, body}, or {status,
     * Location} for a redirect.
     */
    public static String[] http(String method, String path, String appUserId, String body) throws Exception {
        // The path is appended as given, so it must start with a slash and carry any query string
        // already encoded.
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api-server.example" + path).openConnection();
        connection.setRequestMethod(method);
        // Redirects are not followed, so a 3xx reaches the caller with its Location, as the
        // sign-in flow needs.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (appUserId != null) {
            connection.setRequestProperty("AppUserId", appUserId);
        }
        if (body != null) {
            // setDoOutput must be set before getOutputStream, which also turns the request into
            // one with a body.
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // Integer division groups the statuses: 302 / 100 is 3, so every 3xx returns Location
        // instead of a body.
        if (status / 100 == 3) {
            return new String[]{String.valueOf(status), connection.getHeaderField("Location")};
        }
        // getInputStream throws for 4xx and 5xx, so those bodies are read from the error stream.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new String[]{String.valueOf(status), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // A 500 ms connect timeout keeps the check short when nothing is listening; any
            // failure counts as not listening.
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
