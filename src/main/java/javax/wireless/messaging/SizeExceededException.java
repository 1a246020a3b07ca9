/*
 * An IOException subtype that always carries a message; addMessagePart declares it.
 */
package javax.wireless.messaging;

import java.io.IOException;

public class SizeExceededException extends IOException {

    public SizeExceededException(String message) {
        super(message);
    }
}
