/*
 * A message with several addresses grouped by address type, named headers, a subject and a set of
 * parts found by content ID or location. One part's content ID marks the start. addAddress and the
 * remove methods return booleans, and addMessagePart may throw SizeExceededException.
 */
package javax.wireless.messaging;

public interface MultipartMessage extends Message {

    boolean addAddress(String type, String address);

    void addMessagePart(MessagePart part) throws SizeExceededException;

    String[] getAddresses(String type);

    String getHeader(String headerField);

    MessagePart getMessagePart(String contentID);

    MessagePart[] getMessageParts();

    String getStartContentId();

    String getSubject();

    boolean removeAddress(String type, String address);

    void removeAddresses();

    void removeAddresses(String type);

    boolean removeMessagePart(MessagePart part);

    boolean removeMessagePartId(String contentID);

    boolean removeMessagePartLocation(String contentLocation);

    void setHeader(String headerField, String headerValue);

    void setStartContentId(String contentId);

    void setSubject(String subject);
}
