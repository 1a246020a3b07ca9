/*
 * Keeps a multipart message in memory: parts in a map keyed by content id, three recipient lists
 * for to, cc and bcc, free-form headers, a subject and a start content id. Address-type strings
 * are matched case-insensitively; add, remove and removeAddresses(type) reject unknown types with
 * IllegalArgumentException, while getAddresses returns null for them. setStartContentId only
 * accepts ids of parts already added, so parts must go in before the start id is chosen.
 */
package javax.wireless.messaging;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class MultipartMessageImpl implements MultipartMessage {
    protected String uri;
    protected String address;
    /**
     * Keys are MessagePart content ids, so each id maps to at most one part.
     */
    protected Map<String, MessagePart> parts = new HashMap<>(3);
    protected long timestamp;
    private ArrayList<String> toAddresses   = new ArrayList<>();
    private ArrayList<String> ccAddresses   = new ArrayList<>();
    private ArrayList<String> bccAddresses  = new ArrayList<>();
    private Map<String, String> headers     = new HashMap<>();
    private String startContentId;
    private String subject;

    protected MultipartMessageImpl(String uri) {
        this.uri = uri;
        // The address starts as the uri given here, until setAddress replaces it.
        this.address = uri;
        timestamp = System.currentTimeMillis();
    }

    @Override
    public boolean addAddress(String address_type, String address) {
        // A null type fails here with NullPointerException before any list is touched.
        String str = address_type.toLowerCase();

        if (str.equals("bcc")) {
            bccAddresses.add(address);
        } else if (str.equals("cc")) {
            ccAddresses.add(address);
        } else if (str.equals("to")) {
            toAddresses.add(address);
        } else {
            throw new IllegalArgumentException();
        }

        // Always true once the address is stored; the same address added twice is kept as two
        // entries.
        return true;
    }

    @Override
    public void addMessagePart(MessagePart part) throws SizeExceededException {
        // A second part with a content id already present is rejected, so an existing part is
        // never silently replaced.
        if (parts.containsKey(part.contentId)) {
            throw new IllegalArgumentException();            
        }

        parts.put(part.contentId, part);
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String[] getAddresses(String address_type) {
        String[] addresses = null;

        if ("bcc".equalsIgnoreCase(address_type)) {
            addresses = new String[bccAddresses.size()];
            bccAddresses.toArray(addresses);
        } else if("cc".equalsIgnoreCase(address_type)) {
            addresses = new String[ccAddresses.size()];
            ccAddresses.toArray(addresses);
        } else if("to".equalsIgnoreCase(address_type)) {
            addresses = new String[toAddresses.size()];
            toAddresses.toArray(addresses);
        }

        return addresses;
    }

    @Override
    public String getHeader(String header_name) {
        return headers.get(header_name);
    }

    @Override
    public MessagePart getMessagePart(String part_id) {
        return parts.get(part_id);
    }

    @Override
    public MessagePart[] getMessageParts() {
        // The order follows HashMap iteration, not the order in which parts were added.
        MessagePart[] result = new MessagePart[parts.size()];
        Iterator iter = parts.entrySet().iterator();
        int count = 0;

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            result[count] = (MessagePart)entry.getValue();
            ++count;
        }
    
        return result;
    }

    @Override
    public String getStartContentId() {
        return startContentId;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public Date getTimestamp() {
        return new Date(timestamp);
    }

    @Override
    public boolean removeAddress(String address_type, String address) {
        String str = address_type.toLowerCase();

        if (str.equals("bcc")) {
            // List.remove drops only the first matching entry, so an address added twice needs two
            // calls to disappear.
            return bccAddresses.remove(address);
        } else if (str.equals("cc")) {
            return ccAddresses.remove(address);
        } else if (str.equals("to")) {
            return toAddresses.remove(address);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void removeAddresses() {
        bccAddresses.clear();
        ccAddresses.clear();
        toAddresses.clear();
    }

    @Override
    public void removeAddresses(String address_type) {
        String str = address_type.toLowerCase();

        if (str.equals("bcc")) {
            bccAddresses.clear();
        } else if (str.equals("cc")) {
            ccAddresses.clear();
        } else if (str.equals("to")) {
            toAddresses.clear();
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean removeMessagePart(MessagePart part) {
        if (parts.remove(part.contentId) != null) {
            return true;
        }

        return false;
    }

    @Override
    public boolean removeMessagePartId(String part_id) {
        if (parts.remove(part_id) != null) {
            return true;
        }

        return false;
    }

    @Override
    public boolean removeMessagePartLocation(String content_location) {
        boolean result = false;
        Iterator iter = parts.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();

            // content_location is the receiver, so a null argument throws, while parts with a null
            // location are simply skipped.
            if (content_location.equals(((MessagePart)entry.getValue()).contentLocation)) {
                // Removing through the iterator lets every matching part be dropped in one pass
                // without ConcurrentModificationException.
                iter.remove();
                result = true;
            }
        }

        return result;
    }

    @Override
    public void setAddress(String address) {
        // Becomes the address that getAddress returns, and is appended to the "to" list.
        this.address = address;
        addAddress("to", address);
    }

    @Override
    public void setHeader(String header_name, String header_value) {
        // Header values may be null, but a null name is refused.
        if (header_name == null) {
            throw new NullPointerException();
        }

        headers.put(header_name, header_value);
    }

    @Override
    public void setStartContentId(String content_id) {
        // Only an id currently in parts is accepted; removing that part afterwards leaves
        // startContentId unchanged.
        if (!parts.containsKey(content_id)) {
            throw new IllegalArgumentException();
        }

        startContentId = content_id;
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }
}
