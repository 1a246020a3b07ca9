/*
 * A datagram connection whose newDatagram factories build Datagrams, with or without a caller's
 * buffer and a destination address. It sends and receives those Datagrams, and its length getters
 * report the packet sizes it works with.
 */
package javax.microedition.io;

import java.io.IOException;

public interface UDPDatagramConnection extends Connection {

    String getLocalAddress() throws IOException;

    int getLocalPort() throws IOException;

    int getMaximumLength() throws IOException;

    int getNominalLength() throws IOException;

    Datagram newDatagram(int size) throws IOException;

    Datagram newDatagram(int size, String addr) throws IOException;

    Datagram newDatagram(byte[] buf, int size) throws IOException;

    Datagram newDatagram(byte[] buf, int size, String addr) throws IOException;

    void receive(Datagram dgram) throws IOException;

    void send(Datagram dgram) throws IOException;
}
