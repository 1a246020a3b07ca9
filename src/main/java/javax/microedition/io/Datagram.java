/*
 * A datagram's payload buffer, its length and its peer address, which a UDPDatagramConnection
 * sends or receives.
 */
package javax.microedition.io;

public interface Datagram {

    byte[] getData();

    int getLength();

    /**
     * The sender of a received datagram, or the destination of one to send, as
     * "datagram://host:port"; null when it has none.
     */
    String getAddress();
}
