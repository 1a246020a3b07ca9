/*
 * Wraps one DatagramPacket, which the connection reads and fills directly through the
 * package-visible field. The address string is parsed once, at construction, into the packet's
 * destination. getAddress later rebuilds the string from whatever address the packet then holds.
 */
package javax.microedition.io;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A Datagram over a java.net.DatagramPacket, which UdpDatagramConnection sends and receives.
 */
class DatagramImpl implements Datagram {

    final DatagramPacket packet;

    DatagramImpl(int size, String address) {
        this(new byte[size], size, address);
    }

    /**
     * A "datagram://host:port" address sets the packet's destination.
     */
    DatagramImpl(byte[] buf, int size, String address) {
        packet = new DatagramPacket(buf, size);
        if (address != null) {
            String hostPort = address.substring(address.indexOf("://") + 3);
            int portStart = hostPort.lastIndexOf(':');
            packet.setSocketAddress(new InetSocketAddress(hostPort.substring(0, portStart),
                    Integer.parseInt(hostPort.substring(portStart + 1))));
        }
    }

    @Override
    public byte[] getData() {
        return packet.getData();
    }

    @Override
    public int getLength() {
        return packet.getLength();
    }

    @Override
    public String getAddress() {
        InetAddress address = packet.getAddress();
        return address == null ? null
                : "datagram://" + address.getHostAddress() + ":" + packet.getPort();
    }
}
