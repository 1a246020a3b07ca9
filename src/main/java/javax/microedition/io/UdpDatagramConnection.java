package javax.microedition.io;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.microedition.midlet.Config;

class UdpDatagramConnection implements UDPDatagramConnection {

    private DatagramSocket socket;
    private int port;
    private boolean isServer;
    private String host;
    private String url;
    private int nominalLength;
    private int maximumLength;

    public UdpDatagramConnection(String name) throws IOException {
        url = name;
        if (url.startsWith("datagram://:")) {
            port = Integer.parseInt(url.split(":")[2]);
            InetAddress ipaddress = InetAddress.getByName(Config.deviceAddress);
            socket = new DatagramSocket(port, ipaddress);
            isServer = true;
        } else {
            String parts[] = name.substring("datagram://".length()).split(":");
            if (parts[0].equals("localhost") || parts[0].equals("127.0.0.1")) {
                parts[0] = Config.hostAddress;
            }
            host = parts[0];
            port = Integer.parseInt(parts[1]);
            // The URL is rebuilt with the resolved host, so datagrams made without an address go
            // there.
            url = "datagram://" + host + ":" + port;
            // Sends from a port of the system's choosing, as the server's own port may be taken here.
            socket = new DatagramSocket();
        }

    }

    @Override
    public String getLocalAddress() throws IOException {
        return socket.getLocalAddress().getHostAddress();
    }

    @Override
    public int getLocalPort() throws IOException {
        return socket.getLocalPort();
    }

    @Override
    public int getMaximumLength() throws IOException {
        return maximumLength;
    }

    @Override
    public int getNominalLength() throws IOException {
        return nominalLength;
    }

    @Override
    public Datagram newDatagram(int size) throws IOException {
        // getNominalLength and getMaximumLength report the last datagram made here, and both are
        // zero before any.
        nominalLength = size;
        maximumLength = size;
        // In client mode the datagram is addressed to the connection's host and port.
        return new DatagramImpl(size, isServer ? null : url);
    }

    @Override
    public Datagram newDatagram(final int size, String addr) throws IOException {
        nominalLength = size;
        maximumLength = size;
        return new DatagramImpl(size, addr);
    }

    @Override
    public Datagram newDatagram(final byte[] buf, int size) throws IOException {
        // With a caller's buffer the maximum is the buffer's length and the nominal is size, so a
        // 512-byte buffer with size 100 gives 512 and 100.
        maximumLength = buf.length;
        nominalLength = size;

        return new DatagramImpl(buf, size, isServer ? null : url);
    }

    @Override
    public Datagram newDatagram(final byte[] buf, int size, String addr) throws IOException {
        maximumLength = buf.length;
        nominalLength = size;

        return new DatagramImpl(buf, size, addr);
    }

    @Override
    public void receive(final Datagram dgram) throws IOException {
        // Only a DatagramImpl works here, and any other Datagram throws ClassCastException. The
        // call blocks until a packet arrives.
        socket.receive(((DatagramImpl) dgram).packet);
    }

    @Override
    public void send(final Datagram dgram) throws IOException {
        socket.send(((DatagramImpl) dgram).packet);

    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

}
