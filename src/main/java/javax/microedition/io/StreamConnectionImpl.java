/*
 * Gives one accepted socket the StreamConnection shape, and every call goes straight to that
 * Socket. The streams returned are the socket's own, so closing the connection closes them too.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The streams of one accepted socket.
 */
class StreamConnectionImpl implements StreamConnection {

    private final Socket socket;

    StreamConnectionImpl(Socket socket) {
        this.socket = socket;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public DataInputStream openDataInputStream() throws IOException {
        // Each call wraps the socket's one input stream in a new DataInputStream, so all wrappers
        // share its position.
        return new DataInputStream(openInputStream());
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
