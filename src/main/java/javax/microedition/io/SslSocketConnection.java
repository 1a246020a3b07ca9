/*
 * Opens a TLS connection to the host and port named in a URL and exposes it through the connection
 * interfaces. The constructor parses the URL, sends loopback names to Config.hostAddress, connects
 * a plain socket and layers TLS over it with host-name checking, and every later method works on
 * that one socket. Streams and socket options pass straight through to it, and getSecurityInfo
 * reads the protocol and cipher suite from its session.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.midlet.Config;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class SslSocketConnection implements SecureConnection, SocketConnection {

    SSLSocket socket;
    private int mode;

    public SslSocketConnection(String name, int mode) throws IOException {
        this.mode = mode;


        if (Config.isDebug) {
            System.out.println("SecureConnection: " + name);
        }
        int hostStart = name.indexOf("://") + 3;
        int portStart = name.lastIndexOf(":") + 1;
        String host = name.substring(hostStart, portStart - 1);
        int port = Integer.parseInt(name.substring(portStart));
        if (Config.isDebug) {
            System.out.println("host:" + host);
            System.out.println("port:" + port);
        }
        // The device reaches the host machine's loopback through Config.hostAddress
        String requestedHost = host;
        if (host.equals("localhost") || host.equals("127.0.0.1")) {
            host = Config.hostAddress;
        }
        // The socket connects here, so an unreachable host fails in the constructor with
        // IOException. The handshake takes only a certificate that names the host asked for.
        SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        // The TLS socket wraps the plain one with autoClose true, so closing it also closes the
        // underlying socket.
        socket = (SSLSocket) factory.createSocket(new Socket(host, port), requestedHost, port, true);
        // Host checking has to be in place before the handshake runs, which happens on the first
        // read or write or on getSession.
        SSLParameters parameters = socket.getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(parameters);
    }

    public String getAddress() throws IOException {
        return socket.getInetAddress().getHostAddress();
    }

    public String getLocalAddress() throws IOException {
        return socket.getLocalAddress().getHostAddress();
    }

    public int getLocalPort() throws IOException {
        return socket.getLocalPort();
    }

    public int getPort() throws IOException {
        return socket.getPort();
    }

    /**
     * Option codes are 0 no-delay, 1 linger, 2 keep-alive, 3 receive buffer and 4 send buffer.
     * On/off options come back as 1 or 0, and any other code throws IllegalArgumentException.
     */
    public int getSocketOption(byte option) throws IllegalArgumentException, IOException {
        switch (option) {
            case 0:
                return socket.getTcpNoDelay() ? 1 : 0;

            case 1:
                // Reports -1 while linger is off.
                return socket.getSoLinger();

            case 2:
                return socket.getKeepAlive() ? 1 : 0;

            case 3:
                return socket.getReceiveBufferSize();

            case 4:
                return socket.getSendBufferSize();

            default:
                throw new IllegalArgumentException();
        }
    }

    public void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException {
        switch (option) {
            case 0:
                socket.setTcpNoDelay(value != 0);
                break;

            case 1:
                // Zero turns linger off, and any other value turns it on for that many seconds.
                // The socket rejects a negative value with IllegalArgumentException.
                socket.setSoLinger(value != 0, value);
                break;

            case 2:
                socket.setKeepAlive(value != 0);
                break;

            case 3:
                socket.setReceiveBufferSize(value);
                break;

            case 4:
                socket.setSendBufferSize(value);
                break;

            default:
                throw new IllegalArgumentException();

        }
    }

    /**
     * Each call wraps the same socket stream.
     */
    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public InputStream openInputStream() throws IOException {
        return socket.getInputStream();
    }

    public void close() throws IOException {
        socket.close();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public SecurityInfo getSecurityInfo() throws IOException {
        // The session is fetched once, running the handshake first if it has not happened yet, and
        // the returned object only reads that session.
        final SSLSession session = socket.getSession();
        return new SecurityInfo() {
            public String getProtocolName() {
                // "TLSv1.3" is the protocol TLS, version 1.3
                return session.getProtocol().replaceAll("v.*", "");
            }

            public String getProtocolVersion() {
                // Drops everything before the first digit, so "TLSv1.3" gives "1.3".
                return session.getProtocol().replaceAll("^[^0-9]*", "");
            }

            public String getCipherSuite() {
                return session.getCipherSuite();
            }
        };
    }
}
