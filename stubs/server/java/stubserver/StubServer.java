package stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Stand-in for the school API: http on 127.0.0.1:80, https on :443. Args: PKCS12 keystore path, password. */
public final class StubServer {
    public static void main(String[] args) throws Exception {
        AccountActions.register();
        ClassActions.register();
        TestActions.register();
        OrderActions.register();
        SignActions.register();
        InetSocketAddress lo = new InetSocketAddress("127.0.0.1", 80);
        HttpServer http = HttpServer.create(lo, 50);
        http.createContext("/", Core::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        if (args.length >= 2) {
            char[] pw = args[1].toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(args[0])) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", Core::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
        System.out.println("READY");
    }
}
