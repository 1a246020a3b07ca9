/*
 * Maps a connection name to a connection object by testing its prefix in a fixed order and
 * building the matching class; names matching no prefix throw ConnectionNotFoundException.
 */
package javax.microedition.io;

import java.io.IOException;

import javax.microedition.io.file.FileConnectionImpl;
import javax.wireless.messaging.MessageConnection;

/**
 * Opens a connection by the scheme of its name.
 */
public class Connector {

    /**
     * Default mode that the one-argument open passes on.
     */
    public static final int READ_WRITE = 3;

    private Connector() {
    }

    public static Connection open(String name) throws IOException {
        return open(name, READ_WRITE);
    }

    /**
     * ssl://host:port, socket://:port (a server), datagram://host:port or datagram://:port,
     * file://path, sms:// and mms://; anything else throws ConnectionNotFoundException.
     */
    public static Connection open(String name, int mode) throws IOException {
        if (name.startsWith("ssl://")) {
            return new SslSocketConnection(name, mode);
        } else if (name.startsWith("socket://:")) {
            return new TcpServerConnection(name, mode);
        } else if (name.startsWith("datagram://")) {
            // The mode is not passed to datagram connections.
            return new UdpDatagramConnection(name);
        } else if (name.startsWith("file://")) {
            return new FileConnectionImpl(name.substring("file://".length()));
        } else if (name.startsWith("sms://") || name.startsWith("mms://")) {
            return new MessageConnection(name);
        }
        throw new ConnectionNotFoundException(name);
    }
}
