/*
 * Holds a text message as a destination address, a string payload and its creation time, read back
 * through plain getters and setters. The timestamp is taken once at construction, and getTimestamp
 * wraps it in a new Date on each call.
 */
package javax.wireless.messaging;

import java.util.Date;

class TextMessageImpl implements TextMessage {
    protected String address;
    protected String payloadText;
    protected long timestamp;

    public TextMessageImpl(String address) {
        this.address = address;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String getPayloadText() {
        return payloadText;
    }

    @Override
    public void setPayloadText(String text) {
        this.payloadText = text;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public Date getTimestamp() {
        return new Date(this.timestamp);
    }
}
