/*
 * matches decides, from a record's bytes, whether an enumeration includes that record.
 */
package javax.microedition.rms;

public interface RecordFilter {

	boolean matches(byte[] candidate);
}
