/*
 * Integration tests of the Connector schemes against real sockets and files on this machine, with
 * the remote side supplied by the test itself. A single-thread executor plays the peer (echo
 * server, client or listener), so the test thread can drive the connection under test and block on
 * it. Before each test, the static Config host and device addresses are both set to the loopback
 * address, and the connections resolve through them. The SSL test also swaps the process-wide
 * default SSLContext and restores it afterwards. The file test needs a POSIX file system, because
 * it reads owner permission bits.
 */
package javax.microedition.io;

import static java.nio.file.attribute.PosixFilePermission.OWNER_READ;
import static java.nio.file.attribute.PosixFilePermission.OWNER_WRITE;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.file.FileConnection;
import javax.microedition.midlet.Config;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Every connection runs over this machine's loopback; the servers are the test's own.
 */
public class ConnectionTest {

    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    /**
     * Runs the peer side of each exchange; shutdownNow in stopThePeer interrupts anything still
     * blocked in accept or read.
     */
    final ExecutorService peer = Executors.newSingleThreadExecutor();

    /**
     * Config fields are static and the datagram test changes hostAddress partway through, so
     * resetting them here keeps tests independent of order.
     */
    @Before
    public void pointTheSettingsAtThisMachine() {
        Config.hostAddress = "127.0.0.1";
        Config.deviceAddress = "127.0.0.1";
    }

    @After
    public void stopThePeer() {
        peer.shutdownNow();
    }

    /**
     * Port 0 lets the system choose a free port; the probe is closed before returning so the
     * connection under test can bind that port itself.
     */
    static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0, 1, LOOPBACK)) {
            return probe.getLocalPort();
        }
    }

    /**
     * Blocks until exactly length bytes have arrived, and throws EOFException if the stream ends
     * sooner, so a short reply fails the test instead of passing with partial data.
     */
    static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        new DataInputStream(in).readFully(bytes);
        return bytes;
    }

    @Test
    public void sslConnectionReachesALoopbackServerThroughTheHostSetting() throws Exception {
        char[] password = "loopback".toCharArray();
        // One PKCS12 store from the test resources serves as both key and trust material, so the
        // client trusts exactly the server's own certificate.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/loopback.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLContext previous = SSLContext.getDefault();
        // Made the process-wide default because the connection opened through Connector is never
        // handed this context; the finally block puts the previous default back.
        SSLContext.setDefault(context);
        try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(0, 1, LOOPBACK)) {
            // Echo peer: reads exactly five bytes and writes them back, so the client has to send
            // all of "hello" before anything returns.
            peer.submit(() -> {
                try (Socket client = server.accept()) {
                    client.getOutputStream().write(readFully(client.getInputStream(), 5));
                }
                return null;
            });
            // The URL names localhost, and getAddress is expected to report the address held in
            // Config.hostAddress.
            SocketConnection connection = (SocketConnection) Connector.open("ssl://localhost:" + server.getLocalPort());
            OutputStream out = connection.openDataOutputStream();
            out.write("hello".getBytes());
            // The echo waits for all five bytes, so flushing before the read prevents a deadlock.
            out.flush();
            assertEquals("hello", new String(readFully(connection.openDataInputStream(), 5)));
            assertEquals("127.0.0.1", connection.getAddress());
            SecurityInfo info = ((SecureConnection) connection).getSecurityInfo();
            assertEquals("TLS", info.getProtocolName());
            assertTrue(info.getProtocolVersion().startsWith("1."));
            assertTrue(info.getCipherSuite().startsWith("TLS_"));
            assertEquals(server.getLocalPort(), connection.getPort());
            assertTrue(connection.getLocalPort() > 0);
            // Three options are set and read back; the third is compared with >=, so the
            // connection may report more than was asked for.
            connection.setSocketOption((byte) 0, 1);
            connection.setSocketOption((byte) 2, 1);
            connection.setSocketOption((byte) 4, 8192);
            assertEquals(1, connection.getSocketOption((byte) 0));
            assertEquals(1, connection.getSocketOption((byte) 2));
            assertTrue(connection.getSocketOption((byte) 4) >= 8192);
            try {
                // An option number outside the accepted set is rejected with
                // IllegalArgumentException rather than returning a value.
                connection.getSocketOption((byte) 9);
                fail();
            } catch (IllegalArgumentException expected) {
            }
            connection.close();

            // A server whose certificate does not name the host it is reached at is refused.
            try (SSLServerSocket other = (SSLServerSocket) context.getServerSocketFactory()
                    .createServerSocket(0, 1, InetAddress.getByName("127.0.0.2"))) {
                // This peer only waits for a byte; the client's handshake fails before any data is
                // exchanged.
                peer.submit(() -> {
                    try (Socket client = other.accept()) {
                        client.getInputStream().read();
                    }
                    return null;
                });
                OutputStream unnamed = ((SocketConnection) Connector.open("ssl://127.0.0.2:" + other.getLocalPort()))
                        .openOutputStream();
                try {
                    // Open succeeds and the refusal surfaces as an IOException on the first write,
                    // when the handshake with the mismatched certificate takes place.
                    unnamed.write(1);
                    fail();
                } catch (IOException expected) {
                }
            }
        } finally {
            SSLContext.setDefault(previous);
        }
    }

    @Test
    public void serverConnectionAcceptsAClientOnTheDeviceSetting() throws Exception {
        int port = freePort();
        // A URL with no host opens a server; its local address is expected to equal
        // Config.deviceAddress.
        ServerSocketConnection server = (ServerSocketConnection) Connector.open("socket://:" + port);
        assertEquals(port, server.getLocalPort());
        assertEquals("127.0.0.1", server.getLocalAddress());
        // The client runs on the peer thread because acceptAndOpen blocks until it connects; it
        // sends "ping" and then waits for four bytes back.
        Future<String> reply = peer.submit(() -> {
            try (Socket client = new Socket(LOOPBACK, port)) {
                client.getOutputStream().write("ping".getBytes());
                return new String(readFully(client.getInputStream(), 4));
            }
        });
        StreamConnection accepted = server.acceptAndOpen();
        assertEquals("ping", new String(readFully(accepted.openInputStream(), 4)));
        accepted.openOutputStream().write("pong".getBytes());
        // The timeout turns a missing reply into a failure instead of a hung test.
        assertEquals("pong", reply.get(5, TimeUnit.SECONDS));
        accepted.close();
        server.close();
    }

    @Test
    public void datagramsArriveAndAreAnsweredToTheirSender() throws Exception {
        int port = freePort();
        UDPDatagramConnection server = (UDPDatagramConnection) Connector.open("datagram://:" + port);
        assertEquals("127.0.0.1", server.getLocalAddress());
        try (DatagramSocket client = new DatagramSocket(0, LOOPBACK)) {
            client.setSoTimeout(5000);
            client.send(new DatagramPacket("ask".getBytes(), 3, LOOPBACK, port));
            Datagram received = server.newDatagram(64);
            // After a 64-byte datagram is created, the connection is expected to report 64 as its
            // maximum length.
            assertEquals(64, server.getMaximumLength());
            server.receive(received);
            assertEquals("ask", new String(received.getData(), 0, received.getLength()));
            // The sender's address comes back as a full datagram URL with the sender's port, so it
            // can be passed straight to newDatagram for the reply below.
            assertEquals("datagram://127.0.0.1:" + client.getLocalPort(), received.getAddress());

            server.send(server.newDatagram("answer".getBytes(), 6, received.getAddress()));
            // The nominal length is expected to follow the six-byte datagram just sent.
            assertEquals(6, server.getNominalLength());
            DatagramPacket answer = new DatagramPacket(new byte[16], 16);
            client.receive(answer);
            assertEquals("answer", new String(answer.getData(), 0, answer.getLength()));
        }
        server.close();

        // hostAddress now names a second loopback address; the client opened on localhost has to
        // reach the socket bound there, which shows that localhost resolves through the setting.
        Config.hostAddress = "127.0.0.2";
        try (DatagramSocket remote = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
            remote.setSoTimeout(5000);
            UDPDatagramConnection client = (UDPDatagramConnection) Connector.open("datagram://localhost:" + remote.getLocalPort());
            // A datagram made without an address goes to the connection's own target.
            client.send(client.newDatagram("out".getBytes(), 3));
            DatagramPacket packet = new DatagramPacket(new byte[16], 16);
            remote.receive(packet);
            assertEquals("out", new String(packet.getData(), 0, packet.getLength()));
            client.close();
        }
    }

    @Test
    public void fileConnectionsMakeListChangeAndMeasureFiles() throws Exception {
        File dir = Files.createTempDirectory("midp").toFile();
        File file = new File(dir, "a.txt");
        // Opening a path that does not exist yet succeeds; exists() stays false until create().
        FileConnection connection = (FileConnection) Connector.open("file://" + file.getPath());
        assertFalse(connection.exists());
        assertTrue(connection.isOpen());
        assertEquals("file://" + file.getPath(), connection.getURL());
        connection.create();
        assertTrue(file.isFile());
        try (OutputStream out = connection.openOutputStream()) {
            out.write("saved text".getBytes());
        }
        // Opening at offset 2 overwrites in place without truncating: "saved text" becomes "saVEd
        // text", still 10 bytes.
        try (OutputStream out = connection.openOutputStream(2)) {
            out.write("VE".getBytes());
        }
        assertEquals(10, connection.fileSize());
        assertEquals("saVEd text", new String(readFully(connection.openInputStream(), 10)));
        // truncate(4) keeps "saVE", the 4 bytes that the size checks below rely on.
        connection.truncate(4);
        assertEquals(4, file.length());

        connection.setReadable(false);
        // Only the owner bits are compared, so each call is expected to clear just its own bit and
        // leave the other alone.
        assertEquals(EnumSet.of(OWNER_WRITE), ownerRights(file));
        connection.setReadable(true);
        connection.setWritable(false);
        assertEquals(EnumSet.of(OWNER_READ), ownerRights(file));
        connection.setWritable(true);

        assertTrue(new File(dir, ".hidden.txt").createNewFile());
        assertTrue(new File(dir, "b.log").createNewFile());
        FileConnection child = (FileConnection) Connector.open("file://" + new File(dir, "child").getPath());
        child.mkdir();
        try {
            // A second mkdir on an existing directory throws IOException.
            child.mkdir();
            fail();
        } catch (IOException expected) {
        }
        Files.write(new File(dir, "child/c.txt").toPath(), "abc".getBytes());
        FileConnection sub = (FileConnection) Connector.open("file://" + dir.getPath());
        // Without hidden files, "*.txt" matches only a.txt; .hidden.txt is skipped, and b.log and
        // child do not match. Entries are expected as full paths.
        assertEquals(Arrays.asList((Object) file.getPath()), Collections.list(sub.list("*.txt", false)));
        // With hidden files included, "*.t*t" matches a.txt and .hidden.txt; the listing does not
        // go into child, so the count is 2.
        assertEquals(2, Collections.list(sub.list("*.t*t", true)).size());
        // Without subdirectories the size is 4 + 0 + 0 = 4; including child adds c.txt's 3, giving
        // 7.
        assertEquals(4, sub.directorySize(false));
        assertEquals(7, sub.directorySize(true));
        assertEquals(dir.getTotalSpace(), sub.totalSize());
        assertTrue(sub.availableSize() > 0 && sub.availableSize() < sub.totalSize());
        assertTrue(sub.usedSize() > 0 && sub.usedSize() < sub.totalSize());

        // rename takes a bare name in the same directory, and the connection follows the file, as
        // exists() below confirms.
        connection.rename("final.txt");
        assertTrue(new File(dir, "final.txt").exists());
        try {
            ((FileConnection) Connector.open("file://" + new File(dir, "missing.txt").getPath())).rename("found.txt");
            fail();
        } catch (IOException expected) {
        }
        assertTrue(connection.exists());
        // Retargets the directory connection to a child by name; its size is the 4 bytes left by
        // the truncate.
        sub.setFileConnection("final.txt");
        assertEquals(4, sub.fileSize());
        connection.close();
        assertFalse(connection.isOpen());
    }

    static Set<PosixFilePermission> ownerRights(File file) throws IOException {
        Set<PosixFilePermission> rights = Files.getPosixFilePermissions(file.toPath());
        rights.retainAll(EnumSet.of(OWNER_READ, OWNER_WRITE));
        return rights;
    }

    @Test
    public void unknownSchemesAreNotFound() throws IOException {
        // Each URL must fail with ConnectionNotFoundException: two unsupported schemes, and a
        // socket URL to a named remote host, which this connector refuses even though socket
        // servers work above.
        for (String name : new String[] {"http://example.com/", "socket://example.com:80", "btspp://0"}) {
            try {
                Connector.open(name);
                fail(name);
            } catch (ConnectionNotFoundException expected) {
            }
        }
    }

    @Test
    public void messageConnectionsMakeTextBinaryAndMultipartMessages() throws Exception {
        MessageConnection sms = (MessageConnection) Connector.open("sms://+5550100");
        long now = System.currentTimeMillis();
        // A message made without an address takes the connection's own URL, and its timestamp is
        // expected within five seconds of now.
        TextMessage text = (TextMessage) sms.newMessage("text");
        text.setPayloadText("hi");
        assertEquals("sms://+5550100", text.getAddress());
        assertEquals("hi", text.getPayloadText());
        assertTrue(Math.abs(text.getTimestamp().getTime() - now) < 5000);
        // The two-argument form overrides the address.
        BinaryMessage binary = (BinaryMessage) sms.newMessage("binary", "sms://+5550199");
        binary.setPayloadData(new byte[] {1, 2});
        assertEquals("sms://+5550199", binary.getAddress());
        assertArrayEquals(new byte[] {1, 2}, binary.getPayloadData());
        try {
            // Only known message types are accepted; others throw IllegalArgumentException.
            sms.newMessage("fax");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        MessageConnection mmsConnection = (MessageConnection) Connector.open("mms://+5550100");
        assertEquals("mms://+9", mmsConnection.newMessage("multipart", "mms://+9").getAddress());
        MultipartMessage mms = (MultipartMessage) mmsConnection.newMessage("multipart");
        mms.addAddress("To", "mms://+1");
        mms.setAddress("mms://+2");
        assertEquals("mms://+2", mms.getAddress());
        mms.addAddress("cc", "mms://+3");
        mms.addAddress("bcc", "mms://+4");
        assertArrayEquals(new String[] {"mms://+1", "mms://+2"}, mms.getAddresses("to"));
        assertArrayEquals(new String[] {"mms://+3"}, mms.getAddresses("cc"));
        // removeAddress reports true when the address was present, and an emptied type yields an
        // empty array rather than null.
        assertTrue(mms.removeAddress("bcc", "mms://+4"));
        assertEquals(0, mms.getAddresses("bcc").length);

        byte[] data = "abcdef".getBytes();
        // The part takes bytes 1 to 3 of data ("bcd"). Changing data afterwards, or the array
        // getContent returns, leaves the part unchanged, so both constructor and getter are
        // expected to copy.
        MessagePart part = new MessagePart(data, 1, 4, "text/plain", "id1", "loc", null);
        data[1] = 'X';
        assertArrayEquals("bcd".getBytes(), part.getContent());
        part.getContent()[0] = 'Y';
        assertEquals("bcd", new String(readFully(part.getContentAsStream(), 3)));
        mms.addMessagePart(part);
        try {
            // A second part with a content id already in the message is rejected.
            mms.addMessagePart(new MessagePart(new byte[1], 0, 1, "text/plain", "id1", null, null));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        mms.setHeader("X-Mms-Priority", "High");
        assertEquals("High", mms.getHeader("X-Mms-Priority"));
        mms.setStartContentId("id1");
        assertEquals("id1", mms.getStartContentId());
        try {
            // The start content id has to name a part already in the message; "id2" names none, so
            // it throws.
            mms.setStartContentId("id2");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertSame(part, mms.getMessagePart("id1"));
        // Removing by content location ("loc") takes out the only part.
        assertTrue(mms.removeMessagePartLocation("loc"));
        assertEquals(0, mms.getMessageParts().length);
    }
}
