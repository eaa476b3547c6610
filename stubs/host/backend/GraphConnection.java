// The host's part, as a device gives it: Android's HttpURLConnection leaves chunked streaming
// unused on a request without a body, while the JDK's fails such a GET; the Facebook SDK asks for
// chunked streaming on every Graph request. Here a connection to graph.facebook.com takes that
// mode only once a body is written; all else goes to the JDK's own https connection.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

final class GraphConnection extends HttpURLConnection {

    private static final URL HTTPS = https();

    private final HttpURLConnection delegate;
    private int chunkLength = -1;

    private GraphConnection(URL url, HttpURLConnection delegate) {
        super(url);
        this.delegate = delegate;
    }

    private static URL https() {
        try {
            return new URL("https://localhost/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Once per JVM. */
    static void install() {
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // A URL made in the context of HTTPS keeps the JDK's https handler.
                URLConnection connection = new URL(HTTPS, url.toString()).openConnection();
                return url.getHost().equals("graph.facebook.com") ? new GraphConnection(url, (HttpURLConnection) connection) : connection;
            }
        });
    }

    @Override
    public void setChunkedStreamingMode(int length) {
        chunkLength = length;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (chunkLength >= 0) {
            delegate.setChunkedStreamingMode(chunkLength);
        }
        return delegate.getOutputStream();
    }

    @Override
    public void setRequestProperty(String key, String value) {
        delegate.setRequestProperty(key, value);
    }

    @Override
    public String getRequestProperty(String key) {
        return delegate.getRequestProperty(key);
    }

    @Override
    public void setRequestMethod(String method) throws java.net.ProtocolException {
        delegate.setRequestMethod(method);
    }

    @Override
    public String getRequestMethod() {
        return delegate.getRequestMethod();
    }

    @Override
    public void setConnectTimeout(int timeout) {
        delegate.setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        delegate.setReadTimeout(timeout);
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        delegate.setDoOutput(doOutput);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return delegate.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return delegate.getErrorStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return delegate.getResponseCode();
    }

    @Override
    public void connect() throws IOException {
        delegate.connect();
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return delegate.usingProxy();
    }
}
