/*
 * Wraps one part of a multipart message: a private copy of its bytes plus MIME type, content id,
 * location and encoding strings. Both constructors funnel through initialize, the stream one after
 * reading the stream fully into memory, and the getters read those fields back.
 */
package javax.wireless.messaging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MessagePart {
    byte[] content;
    String contentId;
    String contentLocation;
    String encoding;
    String mimeType;

    final void initialize(byte[] data, int offset, int end, String mimeType, String contentId, String contentLocation, String encoding) throws SizeExceededException {

        // end is an exclusive index, not a length: offset 2 and end 5 copy the three bytes at
        // indexes 2, 3 and 4.
        int length = end - offset;
        content = new byte[length];
        // Copying means later changes to the caller's array do not reach this part.
        System.arraycopy(data, offset, content, 0, length);
        this.mimeType = mimeType;
        this.contentId = contentId;
        this.contentLocation = contentLocation;
        this.encoding = encoding;
    }

    public MessagePart(byte[] data, int offset, int end, String mimeType, String contentId, String contentLocation, String encoding) throws SizeExceededException {
        initialize(data, offset, end, mimeType, contentId, contentLocation, encoding);
    }

    public MessagePart(InputStream stream, String mimeType, String contentId, String contentLocation, String encoding) throws IOException, SizeExceededException {
        // A null stream leaves this empty array, producing a part of length zero.
        byte[] data = new byte[0];

        if (stream != null) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[2048];
            int count;
            
            // Read the whole stream into a buffer
            while ((count = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }

            data = buffer.toByteArray();
        }

        initialize(data, 0, data.length, mimeType, contentId, contentLocation, encoding);
    }

    public byte[] getContent() {
        if (content == null) {
            return null;
        }

        // Hands back a copy so callers cannot alter the stored bytes.
        byte[] copy = new byte[content.length];
        System.arraycopy(content, 0, copy, 0, content.length);
        return copy;
    }

    public InputStream getContentAsStream() {
        if (content == null) {
            return new ByteArrayInputStream(new byte[0]);
        }
        
        // Unlike getContent, the stream reads the stored array directly rather than a copy.
        return new ByteArrayInputStream(content);
    }

    public String getContentID() {
        return contentId;
    }

    public String getContentLocation() {
        return contentLocation;
    }

    public String getEncoding() {
        return encoding;
    }

    public int getLength() {
        if (content == null) {
            return 0;
        }

        return content.length;
    }

    public String getMIMEType() {
        return mimeType;
    }
}
