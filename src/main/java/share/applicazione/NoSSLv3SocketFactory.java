package share.applicazione;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory that hands every call on to the factory it wraps and takes "SSLv3" out of the
 * enabled protocols of each socket made, so a connection never falls back to SSLv3.
 * Api_Cloud.httpsconnection installs it as the default factory of HttpsURLConnection, around the
 * factory of a TLS context with the platform's trust store.
 */
public class NoSSLv3SocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public NoSSLv3SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return senzaSSLv3(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return senzaSSLv3(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return senzaSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return senzaSSLv3(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return senzaSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return senzaSSLv3(delegate.createSocket(address, port, localAddress, localPort));
    }

    // toglie SSLv3 dai protocolli abilitati; se restasse solo quello usa i supportati senza SSLv3
    private static Socket senzaSSLv3(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> protocolli = senza(ssl.getEnabledProtocols());
            if (protocolli.isEmpty()) {
                protocolli = senza(ssl.getSupportedProtocols());
            }
            ssl.setEnabledProtocols(protocolli.toArray(new String[0]));
        }
        return socket;
    }

    private static List<String> senza(String[] protocolli) {
        List<String> lista = new ArrayList<String>();
        for (String p : protocolli) {
            if (!"SSLv3".equals(p)) {
                lista.add(p);
            }
        }
        return lista;
    }
}
