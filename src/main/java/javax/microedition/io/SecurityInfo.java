package javax.microedition.io;

/**
 * What a secure connection tells of its security.
 */
public interface SecurityInfo {
}
