/*
 * Stand-in for the IAIK TLS library's iaik.protocol.https.Handler (not served by any registry):
 * opens https URLs itself (the JDK's handler cannot be reached once a factory is installed): a
 * JDK SSLSocket checking the server's certificate and name, an HTTP/1.0 request with the
 * request properties, the status line and headers parsed, the body read until the server closes.
 */
package iaik.protocol.https;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public class Handler extends URLStreamHandler {

  protected int getDefaultPort() {
    return 443;
  }

  protected URLConnection openConnection(URL url) throws IOException {
    return new Connection(url);
  }

  static class Connection extends HttpsURLConnection {

    private SSLSocket socket;
    private InputStream in;
    private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

    Connection(URL url) {
      super(url);
    }

    /**
     * Unlike the JDK's https connection, redirects are never followed and no proxy is used. A
     * HostnameVerifier that has been set is never asked, since a name mismatch already fails the
     * handshake.
     */
    public void connect() throws IOException {
      if (connected) {
        return;
      }
      int port = url.getPort() < 0 ? 443 : url.getPort();
      socket = (SSLSocket) getSSLSocketFactory().createSocket(url.getHost(), port);
      SSLParameters params = socket.getSSLParameters();
      params.setEndpointIdentificationAlgorithm("HTTPS");
      socket.setSSLParameters(params);
      socket.startHandshake();
      StringBuilder request = new StringBuilder();
      request.append(getRequestMethod()).append(' ')
          .append(url.getFile().length() == 0 ? "/" : url.getFile()).append(" HTTP/1.0\r\n")
          .append("Host: ").append(url.getHost()).append(url.getPort() < 0 ? "" : ":" + port)
          .append("\r\n");
      for (Map.Entry<String, List<String>> e : getRequestProperties().entrySet()) {
        for (String v : e.getValue()) {
          request.append(e.getKey()).append(": ").append(v).append("\r\n");
        }
      }
      OutputStream out = socket.getOutputStream();
      out.write(request.append("\r\n").toString().getBytes("ISO-8859-1"));
      out.flush();
      in = new BufferedInputStream(socket.getInputStream());
      String status = readLine();
      String[] parts = status.split(" ", 3);
      responseCode = Integer.parseInt(parts[1]);
      responseMessage = parts.length > 2 ? parts[2] : "";
      for (String line; (line = readLine()).length() > 0;) {
        int colon = line.indexOf(':');
        String key = line.substring(0, colon).trim().toLowerCase();
        if (!headers.containsKey(key)) {
          headers.put(key, new ArrayList<String>());
        }
        headers.get(key).add(line.substring(colon + 1).trim());
      }
      connected = true;
    }

    private String readLine() throws IOException {
      ByteArrayOutputStream line = new ByteArrayOutputStream();
      for (int c; (c = in.read()) != '\n';) {
        if (c < 0) {
          throw new IOException("connection closed in the response header");
        }
        if (c != '\r') {
          line.write(c);
        }
      }
      return line.toString("ISO-8859-1");
    }

    /**
     * A status of 400 or more still gives the body here, where the JDK's connection throws an
     * IOException.
     */
    public InputStream getInputStream() throws IOException {
      connect();
      return in;
    }

    public int getResponseCode() throws IOException {
      connect();
      return responseCode;
    }

    public String getHeaderField(String name) {
      List<String> values = headers.get(name.toLowerCase());
      return values == null ? null : values.get(values.size() - 1);
    }

    public Map<String, List<String>> getHeaderFields() {
      return Collections.unmodifiableMap(headers);
    }

    /**
     * Before connect the socket is null, so this throws NullPointerException, where
     * HttpsURLConnection specifies IllegalStateException. The two methods below do the same.
     */
    public String getCipherSuite() {
      return socket.getSession().getCipherSuite();
    }

    public Certificate[] getLocalCertificates() {
      return socket.getSession().getLocalCertificates();
    }

    public Certificate[] getServerCertificates() throws javax.net.ssl.SSLPeerUnverifiedException {
      return socket.getSession().getPeerCertificates();
    }

    public void disconnect() {
      try {
        if (socket != null) {
          socket.close();
        }
      } catch (IOException e) {
        // closing only
      }
    }

    public boolean usingProxy() {
      return false;
    }
  }
}
