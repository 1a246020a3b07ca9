/*
 * Listens for TCP connections on a port taken from a URL, bound to Config.deviceAddress, and hands
 * each accepted socket to a StreamConnectionImpl.
 */
package javax.microedition.io;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.midlet.Config;

class TcpServerConnection implements ServerSocketConnection {

    ServerSocket serverSocket;
    private int mode;

    public TcpServerConnection(String name, int mode) throws IOException {

        if (Config.isDebug) {
            System.out.println("ServerSocketConnection: " + name);
        }
        this.mode = mode;
        int portStart = name.lastIndexOf(":") + 1;
        int port = Integer.parseInt(name.substring(portStart));
        if (Config.isDebug) {
            System.out.println("port:" + port);
        }

        // Bind to the device's own network address
        serverSocket = new ServerSocket(port, 10, InetAddress.getByName(Config.deviceAddress));
    }

    public final String getLocalAddress() throws IOException {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public final int getLocalPort() throws IOException {
        return serverSocket.getLocalPort();
    }

    public final void close() throws IOException {
        serverSocket.close();
    }

    /**
     * Blocks until a client connects, and each call yields a new connection while the server
     * socket stays open.
     */
    public StreamConnection acceptAndOpen() throws IOException {
        Socket socket = serverSocket.accept();
        return new StreamConnectionImpl(socket);
    }
}
