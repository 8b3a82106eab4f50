package nl.daldevio.android.lite.communication.request;

import com.android.volley.toolbox.HttpClientStack;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * The HTTP stack of the app's request queue. It runs on Apache HttpClient, which sends every
 * method the cloud requests use, PATCH included.
 */
class PatchHttpStack extends HttpClientStack {

    PatchHttpStack() {
        // Only the "http" and "https" schemes are registered; a URL with any other scheme fails
        // when the pool looks up its factory.
        super(HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory())
                        .build())).build());
    }

    /**
     * TLS over a plain connection, with the platform's trusted certificates and host name check.
     * (HttpClient's own TLS factory clashes with the older org.apache.http classes of the platform.)
     */
    private static class TlsSocketFactory extends PlainConnectionSocketFactory {
        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            // The TCP connection is made first, with its connect timeout, and TLS is then layered
            // over that socket.
            Socket plain = super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
            // True makes closing the TLS socket close the plain one too; the host name given here
            // is the one checked below.
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(plain, host.getHostName(), remoteAddress.getPort(), true);
            SSLParameters parameters = tls.getSSLParameters();
            // Without this the handshake accepts any trusted certificate, whatever host it was
            // issued for.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
            // Handshaking here makes certificate and host name failures surface as IOException
            // from connect, not on the first write.
            tls.startHandshake();
            return tls;
        }
    }
}
