/*
 * Holds a binary message as a destination address, a byte payload and its creation time. The
 * timestamp is captured once in the constructor, and getTimestamp builds a fresh Date from it on
 * every call.
 */
package javax.wireless.messaging;

import java.util.Date;

final class BinaryMessageImpl implements BinaryMessage {
    protected String address;
    protected byte[] payloadData;
    protected long timestamp;

    protected BinaryMessageImpl(String address) {
        this.address = address;
        timestamp = System.currentTimeMillis();
    }

    @Override
    public final byte[] getPayloadData() {
        // Returns the stored array itself, so changes made by the caller show through.
        return payloadData;
    }

    @Override
    public final void setPayloadData(byte[] data) {
        payloadData = data;
    }

    @Override
    public final String getAddress() {
        return address;
    }

    @Override
    public final void setAddress(String address) {
        this.address = address;
    }

    @Override
    public final Date getTimestamp() {
        return new Date(this.timestamp);
    }
}
