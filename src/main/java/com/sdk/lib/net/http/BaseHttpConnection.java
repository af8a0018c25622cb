/*
 * Sends an HTTP request over HttpURLConnection and turns the reply into a ParsedResponse, with
 * subclasses deciding through validate whether the response headers are acceptable. Every verb
 * method funnels into execute. It opens a connection (through a proxy on WAP networks, with a
 * hostname verifier on https), sets the method, timeouts and headers, writes the body, then
 * collects the response headers before reading the body. The single connection field is shared
 * state: open replaces it, and getResponseHeaders, cancel and the read and write helpers act on
 * whichever connection was opened last, so calls on one instance must not overlap. An exception in
 * any step becomes a ParsedResponse with status 502.
 */
package com.sdk.lib.net.http;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.lib.method.Method;
import com.sdk.lib.net.callback.ParsedResponse;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.request.HttpRequest;
import com.sdk.lib.request.RequestSender;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public abstract class BaseHttpConnection<T> implements RequestSender<T> {
    private static final String TAG = "c";
    private HttpURLConnection connection;
    /**
     * Milliseconds, applied to both the connect and read timeouts in configureConnection, so 60 *
     * 1000 gives one minute each.
     */
    private int timeout = 60 * 1000;

    /**
     * Delegates to the platform's default verifier, so https hosts are checked as they would be
     * without it; open attaches it to each https connection it creates directly.
     */
    static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostName, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
        }
    };

    /**
     * Upper bound on attempts in execute; only a GET whose headers fail validate uses more than
     * one.
     */
    private int retryCount = 3;


    /**
     * A null body is passed, and writeRequestBody writes nothing for a GET anyway.
     */
    @Override
    public ParsedResponse<T> get(Context context, String url, HttpRequest request) {
        return execute(context, url, null, request);

    }

    /**
     * put, delete and post differ only in the body they pass; the HTTP verb actually sent comes
     * from request.getMethod() in configureConnection.
     */
    @Override
    public ParsedResponse<T> put(Context context, String url, String postData, HttpRequest request) {
        return execute(context, url, postData, request);
    }

    @Override
    public ParsedResponse<T> delete(Context context, String url, String postData, HttpRequest request) {
        return execute(context, url, postData, request);
    }

    @Override
    public ParsedResponse<T> post(Context context, String url, String postData, HttpRequest request) {
        return execute(context, url, postData, request);
    }

    /**
     * Lines are joined without separators, so line breaks are dropped; for example "a\nb" becomes
     * "ab". Closing the BufferedReader also closes the underlying stream.
     */
    public String readStream(InputStream is) throws IOException {
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            line = new String(line.getBytes(), "utf-8");
            builder.append(line);
        }

        bufferedReader.close();
        return builder.toString();
    }

    /**
     * Walks header fields by index until getHeaderField returns null, lowercasing keys so lookups
     * such as "content-encoding" match whatever casing the server used. Reading headers on an
     * unconnected HttpURLConnection sends the request, which is how execute gets headers before
     * the body. Returns an empty map before open.
     */
    public Map<String, String> getResponseHeaders() {
        Map<String, String> map = new LinkedHashMap<>();
        if (connection != null) {
            for (int i = 0; ; i++) {
                String value = connection.getHeaderField(i);
                if (value == null)
                    break;
                String key = connection.getHeaderFieldKey(i);

                // The status line has no key and is skipped
                if (key != null)
                    map.put(key.toLowerCase(Locale.CHINA), value);
            }
        }

        return map;

    }

    /**
     * Disconnects only this instance's current connection and does nothing before open.
     */
    @Override
    public void cancel(Context context, HttpRequest request) {
        if (connection != null)
            connection.disconnect();
    }

    /**
     * Receives lowercased response headers; false makes execute retry a GET and end any other
     * method with a null result.
     */
    protected abstract boolean validate(Map<String, String> headers);

    /**
     * The WAP check comes first, so on a WAP network even https goes through the proxy path and
     * HOSTNAME_VERIFIER is not set. Nothing is sent yet; the request goes out when output or
     * headers are first accessed.
     */
    public void open(Context context, String url) throws IOException {
        URL u = new URL(url);
        if (NetworkUtil.isWapConnection(context)) {
            connection = NetworkUtil.openProxyConnection(url);
        } else if (u.getProtocol().toLowerCase().equals("https")) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) u.openConnection();
            httpsURLConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
            connection = httpsURLConnection;

        } else {
            connection = (HttpURLConnection) u.openConnection();
        }
    }

    /**
     * Copies in 100 KB chunks and closes the source stream, but leaves dos open for the file parts
     * that follow.
     */
    public void writeStream(DataOutputStream dos, InputStream is) throws IOException {

        int count = 0;
        byte[] bytes = new byte[100 * 1024];

        while ((count = is.read(bytes)) != -1) {
            dos.write(bytes, 0, count);
        }
        is.close();
    }

    /**
     * Null or empty data writes nothing; otherwise the bytes use the platform default charset.
     */
    public void writeString(DataOutputStream dos, String data)
            throws IOException {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        dos.write(data.getBytes());
    }


    /**
     * Writes each path as a multipart part named file0, file1 and so on, then a closing boundary;
     * for example "/sdcard/a.jpg" at index 0 gives name "file0" and filename "a.jpg".
     */
    public void writeFiles(DataOutputStream ds, String[] keys) throws IOException {
        if (keys == null || keys.length <= 0) {
            return;
        }
        String tagFormat = "Content-Disposition: form-data; name=" + '"'
                + "file%d" + '"' + ";filename=" + '"' + "%s" + '"' + "\r\n";
        String boundary = "*****";
        for (int i = 0; i < keys.length; i++) {
            String file = keys[i];
            // Without "/" in the path, lastIndexOf gives -1 and the whole path becomes the file
            // name.
            String fileName = file.substring(file.lastIndexOf("/") + 1);
            ds.writeBytes("--" + boundary + "\r\n");
            ds.writeBytes(String.format(Locale.US, tagFormat, i, fileName));
            ds.writeBytes("\r\n");
            FileInputStream fStream = new FileInputStream(file);
            try {
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                while ((length = fStream.read(buffer)) != -1) {
                    ds.write(buffer, 0, length);
                }
                ds.writeBytes("\r\n");
            } finally {
                fStream.close();
            }
        }
        ds.writeBytes("--" + boundary + "--" + "\r\n");
    }


    /**
     * Null keys are skipped and the other keys are lowercased; this needs an opened connection
     * that has not yet connected.
     */
    public void setRequestHeaders(HashMap<String, String> headers) {
        if (connection != null && headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }

                connection.setRequestProperty(entry.getKey().toLowerCase(Locale.CHINA), entry.getValue());
            }
        }
    }

    /**
     * Must run after open and before any write or read, since HttpURLConnection rejects method and
     * property changes once connected. Output is enabled only for methods other than GET and
     * download.
     */
    public void configureConnection(HashMap<String, String> headers, Method method) throws ProtocolException {
        connection.setRequestMethod(method.value());
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setInstanceFollowRedirects(true);
        if (!(method.isGet() || method.isDownload())) {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
        }
        setRequestHeaders(headers);
    }


    /**
     * Returns null when every attempt fails validation, for example a GET rejected three times or
     * a non-GET rejected once; any exception yields the 502 response instead.
     */
    public ParsedResponse<T> execute(Context context, String action, String body, HttpRequest request) {

        ParsedResponse<T> response = null;
        try {
            // Only GET requests are retried when the response headers fail validation
            for (int i = 0; i < retryCount; i++) {
                open(context, action);
                configureConnection(request.getHeaders(), request.getMethod());

                writeRequestBody(request, body);
                // Reading the headers sends the request and waits for the server's reply headers.
                Map<String, String> cookies = getResponseHeaders();
                boolean isValid = validate(cookies);
                if (isValid) {
                    response = readResponse(request, cookies);
                    break;
                } else if (!request.getMethod().isGet()) {
                    break;
                }
                // Closes the rejected connection before the next iteration reopens, so each retry
                // starts on a fresh connection.
                connection.disconnect();
            }

        } catch (Exception e) {
            response = new ParsedResponse<T>("Get Data Fail", 502);
            e.printStackTrace();
        }
        return response;

    }

    /**
     * A stream body takes precedence over the string body. Files are appended after either one,
     * then the stream is flushed and closed so the request can complete.
     */
    private void writeRequestBody(HttpRequest request, String body) throws IOException {
        if (!request.getMethod().isGet()) {
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            if (request.getBody() != null) {
                writeStream(dos, request.getBody());
            } else {
                writeString(dos, body);
            }
            writeFiles(dos, request.getTags());
            finishWrite(dos);
        }
    }

    /**
     * Outside downloads, only status 200 is parsed, using the request's response type and its
     * getTimeout value; any other status gives a failure response carrying that status. For
     * downloads the open stream goes to the caller, who must close it, and the status field holds
     * the content length. length ends up as the response code on every path.
     */
    private ParsedResponse<T> readResponse(HttpRequest r, Map<String, String> cookies) throws IOException {
        int length = -1;
        InputStream is = getResponseStream(cookies);
        ParsedResponse response;
        length = connection.getResponseCode();
        if (!r.getMethod().isDownload()) {
            if (length == 200) {
                String ret = readStream(is);
                response = new ParsedResponse<T>().parse(r.getResponseType(), ret, r.getTimeout());
            } else {
                response = new ParsedResponse<T>("Get Data Fail", length);
                is.close();
                connection.disconnect();
            }
        } else {
            response = new ParsedResponse<T>();
            response.setStream(is);
            response.setStatus(connection.getContentLength());
        }
        response.setLength(length);
        return response;
    }

    private void finishWrite(DataOutputStream dos) throws IOException {
        if (dos == null) {
            return;
        }
        dos.flush();
        dos.close();

    }

    /**
     * Wraps the stream in GZIPInputStream when Content-Encoding contains "gzip"; the map needs the
     * lowercased keys that getResponseHeaders produces.
     */
    public InputStream getResponseStream(Map<String, String> cookies)
            throws IOException {
        InputStream is = connection.getInputStream();
        String encoding = cookies.get("content-encoding");
        if (encoding != null && encoding.indexOf("gzip") >= 0) {
            return new GZIPInputStream(is);
        }
        return is;
    }
}
