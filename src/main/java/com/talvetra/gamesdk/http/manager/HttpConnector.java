/*
 * Sends one request per call over HttpURLConnection and returns the whole body as bytes. post and
 * get share one path: openConnection builds the URL and headers, post then writes the form, and
 * readResponse checks the status and reads the body, with the connection always disconnected in
 * finally.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.exception.MDKHttpStatusException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 旧策略的 HTTP 请求：直接连接给出的地址。
 * 表单按 UTF-8 提交，有文件时用 multipart/form-data；非 2xx 状态码抛 MDKHttpStatusException，
 * 超时抛 SocketTimeoutException（InterruptedIOException）。
 */
public class HttpConnector {

    /**
     * Connect limit of 15 seconds; the read limit of 30 seconds applies to each wait for data, not
     * to the whole response.
     */
    static final int CONNECT_TIMEOUT = 15 * 1000;
    static final int READ_TIMEOUT = 30 * 1000;

    public static byte[] post(String url, Map<String, String> form, FormFile[] files, Map<String, String> headers) throws Exception {
        HttpURLConnection conn = openConnection(url, null, headers);
        try {
            // The form must be written before readResponse, since asking for the status code sends
            // the request.
            writeForm(conn, form, files);
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    public static byte[] get(String url, Map<String, String> params, Map<String, String> headers) throws Exception {
        // No method is set, so HttpURLConnection's default GET is used.
        HttpURLConnection conn = openConnection(url, params, headers);
        try {
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 返回尚未连接的连接，params 拼到地址的查询串里
     */
    public static HttpURLConnection openConnection(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        return open(new URL(appendParams(url, params)), headers);
    }

    static String appendParams(String url, Map<String, String> params) {
        if (params != null) {
            // Entries are appended in the map's iteration order; null params leave the URL
            // unchanged.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url = URLProcessUtil.appendParameter(url, entry.getKey(), entry.getValue());
            }
        }
        return url;
    }

    static HttpURLConnection open(URL url, Map<String, String> headers) throws IOException {
        // openConnection does not connect yet, so timeouts and headers can still be set.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return conn;
    }

    /**
     * 以 POST 写出表单；值为 null 的字段按空值提交
     */
    static void writeForm(HttpURLConnection conn, Map<String, String> form, FormFile[] files) throws IOException {
        // Method and output must be set before getOutputStream, which starts the request.
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // Only a null files array gives a url-encoded form; an empty array still gives a multipart
        // body.
        if (files == null) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder body = new StringBuilder();
            if (form != null) {
                for (Map.Entry<String, String> entry : form.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                    // For example a map iterating {a: "x y", b: null} becomes a=x+y&b=, since
                    // URLEncoder turns spaces into plus signs.
                    body.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return;
        }
        // Built from the current time; the same string opens every part.
        String boundary = "----MDKFormBoundary" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        if (form != null) {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                // Field names and values go into the part as UTF-8 text without encoding, each
                // part ending with CRLF.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                        + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
            }
        }
        byte[] buffer = new byte[4096];
        for (FormFile file : files) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getFieldName() + "\"; filename=\""
                    + file.getFileName() + "\"\r\nContent-Type: " + file.getContentType() + "\r\n\r\n").getBytes("UTF-8"));
            // Each file is streamed in 4096-byte chunks rather than loaded whole; a missing file
            // throws FileNotFoundException out of post.
            InputStream in = new FileInputStream(file.getFile());
            try {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary carries a trailing -- to end the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    static byte[] readResponse(HttpURLConnection conn) throws IOException, MDKHttpStatusException {
        // getResponseCode sends the request if needed and waits for the status line.
        int status = conn.getResponseCode();
        // Any status outside 200–299, such as 304 or 404, throws before the body is read.
        if (status < 200 || status >= 300) {
            throw new MDKHttpStatusException(status);
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
