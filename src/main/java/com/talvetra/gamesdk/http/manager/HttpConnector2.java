/*
 * Sends GET and POST requests on a connection from openConnection, which can point the request at
 * a backup IP for the URL's host, and then runs the request with execute. openConnection registers
 * every connection with RefereeService as active, and execute removes it with a result code once
 * the status is known or the connection fails. A caller that uses the public openConnection
 * directly takes on that removal itself. Building the URL, opening, form writing and reading are
 * done by HttpConnector.
 */
package com.talvetra.gamesdk.http.manager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 新策略的 HTTP 请求：按 RefereeService 的域名表连接（域名连续失败后轮换到备用IP），
 * 并把每个连接的成败记回 RefereeService。表单、状态码和超时的处理同 HttpConnector。
 */
public class HttpConnector2 {

    public static byte[] post(String url, Map<String, String> form, FormFile[] files, Map<String, String> headers) throws Exception {
        // A POST carries the form and files in the body, so the URL gets no extra query
        // parameters.
        return execute(openConnection(url, null, headers), form, files, true);
    }

    public static byte[] get(String url, Map<String, String> params, Map<String, String> headers) throws Exception {
        // A GET puts params in the query string and writes no body.
        return execute(openConnection(url, params, headers), null, null, false);
    }

    /**
     * 表中有该域名且当前轮到备用IP时连接该IP，Host 头和 https 证书校验仍用原域名
     */
    public static HttpURLConnection openConnection(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        URL target = new URL(HttpConnector.appendParams(url, params));
        final String host = target.getHost();
        ApiHost apiHost = RefereeService.getInstance().getApiHost(host);
        HttpURLConnection conn;
        // A host missing from the table, or one whose current host is the domain itself, is
        // connected directly; otherwise only the host part of the URL changes, and protocol, port
        // and path stay as given.
        if (apiHost != null && !host.equals(apiHost.getCurrentHost())) {
            conn = HttpConnector.open(new URL(target.getProtocol(), apiHost.getCurrentHost(), target.getPort(), target.getFile()), headers);
            // The server still sees the original domain in the Host header even though the socket
            // goes to the IP.
            conn.setRequestProperty("Host", host);
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String ip, SSLSession session) {
                        // The ip argument is ignored, and the certificate is checked against the
                        // domain, so a certificate for the domain passes on a connection made to
                        // an IP.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                    }
                });
            }
        } else {
            conn = HttpConnector.open(target, headers);
        }
        // apiHost is null here for a direct connection to a host the table lacks.
        RefereeService.getInstance().addActiveConnection(conn, apiHost);
        return conn;
    }

    /**
     * 连不上（拿不到状态码）记为失败(2)，拿到状态码记为成功(1)
     */
    private static byte[] execute(HttpURLConnection conn, Map<String, String> form, FormFile[] files, boolean post) throws Exception {
        try {
            if (post) {
                HttpConnector.writeForm(conn, form, files);
            }
            // getResponseCode sends the request and waits for the status line, so an IOException
            // up to this point counts as a failure of the host.
            conn.getResponseCode();
        } catch (IOException e) {
            RefereeService.getInstance().removeActiveConnection(conn, 2);
            conn.disconnect();
            // The connection is closed before the exception goes on to the caller.
            throw e;
        }
        // Success is recorded before the body is read, so a failure while reading does not count
        // against the host.
        RefereeService.getInstance().removeActiveConnection(conn, 1);
        try {
            return HttpConnector.readResponse(conn);
        } finally {
            // The connection is closed whether reading succeeds or throws.
            conn.disconnect();
        }
    }
}
