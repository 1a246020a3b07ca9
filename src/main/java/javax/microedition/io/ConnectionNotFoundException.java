/*
 * Connector.open throws this with the unmatched name as its message.
 */
package javax.microedition.io;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {

    public ConnectionNotFoundException(String message) {
        super(message);
    }
}
