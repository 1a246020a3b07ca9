/*
 * A listening connection; each acceptAndOpen gives one client's stream connection.
 */
package javax.microedition.io;

import java.io.IOException;

public interface ServerSocketConnection extends Connection {

    String getLocalAddress() throws IOException;

    int getLocalPort() throws IOException;

    StreamConnection acceptAndOpen() throws IOException;
}
