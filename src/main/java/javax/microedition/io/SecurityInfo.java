/*
 * A read-only description of the protocol, version and cipher of a secure connection.
 */
package javax.microedition.io;

/**
 * What a secure connection tells of its security.
 */
public interface SecurityInfo {

    String getProtocolName();

    String getProtocolVersion();

    String getCipherSuite();
}
