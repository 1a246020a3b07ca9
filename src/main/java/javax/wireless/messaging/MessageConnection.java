/*
 * Holds only its URL and builds message objects of three kinds, addressed either to that URL or to
 * a given address. It has no send method, and close does nothing.
 */
package javax.wireless.messaging;

import javax.microedition.io.Connection;

/**
 * An sms:// or mms:// connection, which makes the messages of this package.
 */
public class MessageConnection implements Connection {

    private final String url;

    public MessageConnection(String url) {
        this.url = url;
    }

    /**
     * The message is addressed to the connection's URL.
     */
    public Message newMessage(String type) {
        return newMessage(type, url);
    }

    /**
     * type is "text", "binary" or "multipart"; any other throws IllegalArgumentException.
     */
    public Message newMessage(String type, String address) {
        // Types are matched case-sensitively, so "Text" throws, and a null type throws as well.
        if ("text".equals(type)) {
            return new TextMessageImpl(address);
        } else if ("binary".equals(type)) {
            return new BinaryMessageImpl(address);
        } else if ("multipart".equals(type)) {
            return new MultipartMessageImpl(address);
        }
        throw new IllegalArgumentException(type);
    }

    @Override
    public void close() {
    }
}
