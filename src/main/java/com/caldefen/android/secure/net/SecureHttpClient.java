package com.caldefen.android.secure.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The SDK's Apache HTTP client: a DefaultHttpClient with the same connect and read time-outs as
 * SecureHttpUrlConnection. Its https scheme uses the platform's TLS sockets and checks the server's
 * host name (the platform keeps an older org.apache.http.conn.ssl.SSLSocketFactory of its own,
 * which the client's default https scheme cannot use).
 */
public final class SecureHttpClient extends DefaultHttpClient {
    private static final int TIMEOUT_MILLIS = 30000;

    public SecureHttpClient() {
        HttpConnectionParams.setConnectionTimeout(getParams(), TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(getParams(), TIMEOUT_MILLIS);
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", 443, new TlsSocketFactory()));
        return new BasicClientConnectionManager(registry);
    }

    /** Connects a plain socket and puts TLS over it, verifying the host name in the handshake. */
    static final class TlsSocketFactory implements SchemeLayeredSocketFactory {
        private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

        @Override
        public Socket createSocket(HttpParams params) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local,
                HttpParams params) throws IOException {
            Socket plain = socket != null ? socket : new Socket();
            if (local != null) {
                plain.bind(local);
            }
            plain.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
            plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            return createLayeredSocket(plain, remote.getHostString(), remote.getPort(), params);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
                throws IOException {
            SSLSocket tls = (SSLSocket) factory.createSocket(socket, target, port, true);
            SSLParameters parameters = tls.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
            tls.startHandshake();
            return tls;
        }

        @Override
        public boolean isSecure(Socket socket) {
            return socket instanceof SSLSocket;
        }
    }
}
