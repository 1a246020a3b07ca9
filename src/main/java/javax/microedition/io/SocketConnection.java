/*
 * A client stream connection that also reports the addresses and ports of both ends. It reads and
 * writes socket options keyed by a byte, which may throw IllegalArgumentException.
 */
package javax.microedition.io;

import java.io.IOException;

public interface SocketConnection extends StreamConnection {

    String getAddress() throws IOException;

    String getLocalAddress() throws IOException;

    int getLocalPort() throws IOException;

    int getPort() throws IOException;

    int getSocketOption(byte option) throws IllegalArgumentException, IOException;

    void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException;
}
