/*
 * Shows that the sniffer proxy can read an HTTPS request and report its full URL, including the
 * query string, together with its headers. A local HTTPS server is started with a freshly
 * generated self-signed key, and the sniffer is started on a free port with a callback that
 * collects reported items. A client then sends a request through the sniffer as its proxy. That
 * client trusts only the certificate read from ConfigUtil's caFilePath and not the server's own
 * key. So a successful 204 reply shows that the connection the client saw was signed under that
 * CA, not passed straight through.
 */
package com.obdavex.client.service;

import com.obdavex.client.model.SnifferItemModel;
import com.obdavex.client.util.ConfigUtil;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * HTTPS 经中间人解密后以完整地址和请求头上报，客户端只需信任写到 caFilePath 的根证书
 */
class SnifferServiceTest {

    @Test
    void httpsRequestIsReportedThroughTheCaInCaFilePath(@TempDir File dir) throws Exception {
        File keystore = new File(dir, "server.p12");
        // keytool comes from the running JDK, and waitFor blocks until the keystore file is
        // written. Its exit code is not checked, so a failure surfaces when the store is loaded.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.getPath(),
                "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=localhost", "-alias", "s").start().waitFor();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        // The same password opens the store and the key, since keytool uses the store password for
        // the key when no key password is given.
        kmf.init(KeyStore.getInstance(keystore, "secret".toCharArray()), "secret".toCharArray());
        SSLContext serverSsl = SSLContext.getInstance("TLS");
        // Passing null trust managers means the server does not ask the client for a certificate.
        serverSsl.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverSsl));
        server.createContext("/", exchange -> {
            // A 204 status with length -1 sends headers only, with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        int port;
        // A free port number is taken by opening and closing a socket, because startSniffer needs
        // an explicit port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The callback may run on the sniffer's threads while the test thread reads the list, so a
        // thread-safe list is used.
        List<SnifferItemModel> items = new CopyOnWriteArrayList<>();
        CompletableFuture<Void> future = SnifferService.startSniffer(port, items::add);
        try (FileInputStream ca = new FileInputStream(ConfigUtil.getInstance().getCaFilePath())) {
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) creates an empty store. setCertificateEntry throws on a store that was
            // never loaded.
            trust.load(null);
            trust.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(ca));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext clientSsl = SSLContext.getInstance("TLS");
            clientSsl.init(null, tmf.getTrustManagers(), null);
            // With a proxy set, the client opens HTTPS by tunnelling through the sniffer port, and
            // HTTP/1.1 is forced for that exchange.
            HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).sslContext(clientSsl)
                    .proxy(ProxySelector.of(new InetSocketAddress("127.0.0.1", port))).build();
            // The host is localhost to match the generated CN. The token query parameter must
            // survive into the reported URL.
            String url = "https://localhost:" + server.getAddress().getPort() + "/live/s.m3u8?token=1";
            HttpResponse<Void> response = client.send(HttpRequest.newBuilder(URI.create(url)).header("Referer", "https://live.example/").build(),
                    HttpResponse.BodyHandlers.discarding());
            assertEquals(204, response.statusCode());
            // The check runs right after send returns, so the report must already be in the list
            // by then.
            assertEquals(1, items.size());
            assertEquals(url, items.get(0).getUrl());
            assertEquals("https://live.example/", items.get(0).getRequestHeaders().get("Referer"));
        } finally {
            // The returned future is completed before the server stops with zero delay.
            future.complete(null);
            server.stop(0);
        }
    }
}
