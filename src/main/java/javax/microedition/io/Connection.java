/*
 * The base of every connection that Connector.open returns; close releases it.
 */
package javax.microedition.io;

import java.io.IOException;

public interface Connection {

    void close() throws IOException;
}
