package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import keystore.AndroidKeyStoreProvider;

/**
 * The host's part of a run: the device keystore stand-in, and the web API stand-in server
 * (stubs/server) as its own process on 127.0.0.1:443, which the build points api-server.example
 * at. The server is started once and stays up while this JVM runs.
 */
public final class TestHost {
    private static Process server;

    public static synchronized void prepare() throws Exception {
        AndroidKeyStoreProvider.install();
        if (server == null && !listening()) {
            String java = System.getProperty("java.home") + "/bin/java";
            server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "ApiServer", "443",
                    "target/api-server.p12", "stand-in", "stubs/server/news.json")
                    .redirectError(new File("target/api-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
            String line = out.readLine();
            if (line == null || !line.startsWith("ApiServer listening")) {
                throw new IllegalStateException("the web API stand-in did not start: " + line);
            }
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
