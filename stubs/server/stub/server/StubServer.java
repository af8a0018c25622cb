// A stand-in for the store's servers (test-side code, not the product): one small HTTP server that
// tests start on a loopback port and point http.proxyHost/http.proxyPort at. It answers
// store.example and account.example (StoreHost), the cloud SDK host (CloudHost), the log hosts and
// the files the catalogue in stubs/data names.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {

    /** One upload that reached a log host. */
    public static class Upload {
        public final String host;
        public final String path;
        public final byte[] body;

        Upload(String host, String path, byte[] body) {
            this.host = host;
            this.path = path;
            this.body = body;
        }

        /**
         * The events of the body as /work/tools/PROTOCOL.md gives it: raw deflate, then Base64, then
         * AES with the uploader's key, then a JSON array of JSON event strings.
         */
        public List<JSONObject> events() throws Exception {
            Inflater inflater = new Inflater(true);
            inflater.setInput(body);
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                text.write(buffer, 0, n);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(text.toString("US-ASCII").trim()));
            List<JSONObject> events = new ArrayList<>();
            for (Object event : JSON.parseArray(new String(plain, StandardCharsets.UTF_8))) {
                events.add(event instanceof JSONObject ? (JSONObject) event : JSON.parseObject(String.valueOf(event)));
            }
            return events;
        }
    }

    private final File dataDir;
    private final StoreHost store;
    private final CloudHost cloud;
    private final List<Upload> logUploads = Collections.synchronizedList(new ArrayList<Upload>());
    private HttpServer server;
    private ServerSocket front;
    // Served files: bytes a second (0 = as fast as the line goes) and the names refused with 403
    private volatile int fileRate;
    private final List<String> refusedFiles = Collections.synchronizedList(new ArrayList<String>());
    // The code the log hosts answer (0 = accepted) and the password of stubs/data/log-tls.p12
    private volatile int logReplyCode;
    private static final char[] TLS_PASSWORD = "stubtls".toCharArray();

    public StubServer() throws IOException {
        this(new File("stubs/data"));
    }

    public StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.store = new StoreHost(this, readJson("store.json"));
        this.cloud = new CloudHost(store, readJson("cloud.json"));
    }

    /**
     * Starts on 127.0.0.1:port (0 = any free port) and returns the bound port.
     */
    public int start(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-handler");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        front = new ServerSocket(port, 50, loopback);
        Thread acceptor = new Thread(this::acceptLoop, "stub-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return front.getLocalPort();
    }

    public void stop() {
        try {
            if (front != null) front.close();
        } catch (IOException ignored) {
        }
        if (server != null) server.stop(0);
    }

    public StoreHost getStore() {
        return store;
    }

    public CloudHost getCloud() {
        return cloud;
    }

    public List<Upload> getLogUploads() {
        return logUploads;
    }

    /** Serves files at about this many bytes a second, as a slow line would; 0 for full speed. */
    public void setFileRate(int bytesPerSecond) {
        fileRate = bytesPerSecond;
    }

    /** Answers 403 for the file of this name from now on, or serves it again. */
    public void refuseFile(String name, boolean refuse) {
        if (refuse) refusedFiles.add(name);
        else refusedFiles.remove(name);
    }

    /** The code the log hosts answer from now on: 0 accepts an upload, any other refuses it. */
    public void setLogReplyCode(int code) {
        logReplyCode = code;
    }

    /**
     * TLS with the stand-in's own certificate (stubs/data/log-tls.p12, made with keytool for the log
     * hosts): the server's side, or the side of a device that trusts that certificate alone.
     */
    private SSLContext tls(boolean serverSide) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(new File(dataDir, "log-tls.p12").toPath())) {
            keys.load(in, TLS_PASSWORD);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        if (serverSide) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, TLS_PASSWORD);
            context.init(kmf.getKeyManagers(), null, null);
        } else {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("stub", keys.getCertificate("stub"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            context.init(null, tmf.getTrustManagers(), null);
        }
        return context;
    }

    /** The socket factory of a device that trusts the stand-in's certificate. */
    public SSLSocketFactory trustingSocketFactory() throws Exception {
        return tls(false).getSocketFactory();
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = args.length > 1 ? new StubServer(new File(args[1])) : new StubServer();
        System.out.println(stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    // The client libraries send request targets such as /x?data={"a":[1]} with '{', '[' and '|'
    // left as they are, which com.sun.net.httpserver refuses. This front percent-encodes those
    // characters in the request line and relays the connection to the HttpServer, one request per
    // connection.
    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                final Socket client = front.accept();
                Thread relay = new Thread(() -> relay(client), "stub-relay");
                relay.setDaemon(true);
                relay.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket backend = new Socket(InetAddress.getByName("127.0.0.1"), server.getAddress().getPort())) {
            final InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            int match = 0;
            while (match < 4 && (b = in.read()) != -1) {
                head.write(b);
                match = (b == (match % 2 == 0 ? '\r' : '\n')) ? match + 1 : (b == '\r' ? 1 : 0);
            }
            String[] lines = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n");
            if (lines.length == 0 || lines[0].isEmpty()) return;
            if (lines[0].startsWith("CONNECT ")) {
                // https through the proxy setting: the tunnel ends here, in TLS with the stand-in's
                // certificate, and the request inside it is relayed like a plain one.
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                SSLSocket tunnel = (SSLSocket) tls(true).getSocketFactory().createSocket(c, null, c.getPort(), true);
                tunnel.setUseClientMode(false);
                relay(tunnel);
                return;
            }
            StringBuilder out = new StringBuilder(encodeRequestLine(lines[0])).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].isEmpty() && !lines[i].toLowerCase(Locale.ROOT).startsWith("connection:")
                        && !lines[i].toLowerCase(Locale.ROOT).startsWith("proxy-connection:")) {
                    out.append(lines[i]).append("\r\n");
                }
            }
            out.append("Connection: close\r\n\r\n");
            final OutputStream toBackend = backend.getOutputStream();
            toBackend.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            toBackend.flush();
            Thread body = new Thread(() -> copy(in, toBackend), "stub-relay-body");
            body.setDaemon(true);
            body.start();
            copy(backend.getInputStream(), c.getOutputStream());
        } catch (Exception ignored) {
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    static String encodeRequestLine(String line) {
        int first = line.indexOf(' ');
        int last = line.lastIndexOf(' ');
        if (first < 0 || last <= first) return line;
        String target = line.substring(first + 1, last);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < target.length(); i++) {
            char ch = target.charAt(i);
            boolean escape = ch == '%' && isHex(target, i + 1) && isHex(target, i + 2);
            if (escape || (ch < 128 && (Character.isLetterOrDigit(ch) || "-._~!$&'()*+,;=:@/?".indexOf(ch) >= 0))) {
                sb.append(ch);
            } else {
                sb.append(String.format("%%%02X", (int) ch & 0xff));
            }
        }
        return line.substring(0, first + 1) + sb + line.substring(last);
    }

    private static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    /** Decodes %XX escapes only ('+' stays), the bytes as UTF-8. */
    static String percentDecode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(ch).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) host = exchange.getRequestURI().getHost();
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (host.equals("store.example") && path.startsWith("/files/")) {
                serveFile(exchange, new File(new File(dataDir, "files"), new File(percentDecode(path.substring(7))).getName()));
            } else if (host.equals("store.example") && path.startsWith("/html/")) {
                String page = store.htmlPage(path.substring(6));
                send(exchange, page == null ? 404 : 200, page == null ? "" : page, "text/html; charset=utf-8");
            } else if (host.equals("store.example") || host.equals("account.example")) {
                String query = exchange.getRequestURI().getRawQuery();
                String data = query != null && query.startsWith("data=") ? query.substring(5) : null;
                String posted = new String(body, StandardCharsets.UTF_8);
                JSONObject request = data != null ? StoreHost.parseData(data) : posted.isEmpty() ? new JSONObject() : JSON.parseObject(posted);
                JSONObject reply = store.answer(host, path, request);
                send(exchange, reply == null ? 404 : 200, reply == null ? "" : reply.toJSONString(), "application/json; charset=utf-8");
            } else if (path.endsWith("/api2")) {
                send(exchange, 200, cloud.answer(exchange.getRequestURI().getRawQuery(), body).toJSONString(), "application/json; charset=utf-8");
            } else if (host.contains("log")) {
                JSONObject ok = new JSONObject();
                ok.put("code", logReplyCode);
                ok.put("msg", logReplyCode == 0 ? "ok" : "refused");
                if (logReplyCode == 0) logUploads.add(new Upload(host, path, body));
                send(exchange, 200, ok.toJSONString(), "application/json; charset=utf-8");
            } else {
                send(exchange, 404, "", "text/plain");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e), "text/plain");
        } finally {
            exchange.close();
        }
    }

    /** Serves a file with Content-Length, honouring "Range: bytes=N-" (and N-M) with 206. */
    private void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "", "text/plain");
            return;
        }
        if (refusedFiles.contains(file.getName())) {
            send(exchange, 403, "refused", "text/plain");
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] spec = range.substring(6).split("-", -1);
            // An empty start, as in the suffix form bytes=-500, is read here as starting at byte
            // 0, so this serves bytes 0 to 500 of the file, whereas HTTP range rules make
            // bytes=-500 ask for the last 500 bytes.
            from = spec[0].isEmpty() ? 0 : Long.parseLong(spec[0].trim());
            if (spec.length > 1 && !spec[1].trim().isEmpty()) to = Math.min(to, Long.parseLong(spec[1].trim()));
            if (from >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        exchange.sendResponseHeaders(partial ? 206 : 200, count == 0 ? -1 : count);
        if (exchange.getRequestMethod().equals("HEAD")) return;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            raf.seek(from);
            int rate = fileRate;
            byte[] buffer = new byte[rate > 0 ? Math.max(1, rate / 10) : 8192];
            while (count > 0) {
                int n = raf.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) break;
                out.write(buffer, 0, n);
                count -= n;
                if (rate > 0) {
                    out.flush();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    File file(String name) {
        return new File(new File(dataDir, "files"), name);
    }

    private JSONObject readJson(String name) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * The paging every list shares: the 1-based page pi of size ps, with pi echoed and the totals
     * the client's PageInfo reads.
     */
    static <T> List<T> page(List<T> all, int pi, int ps, JSONObject reply) {
        int page = Math.max(pi, 1);
        int totalPage = (all.size() + ps - 1) / ps;
        reply.put("pi", page);
        reply.put("ps", ps);
        reply.put("totalNum", all.size());
        reply.put("totalPage", totalPage);
        int from = Math.min((page - 1) * ps, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + ps, all.size())));
    }
}
