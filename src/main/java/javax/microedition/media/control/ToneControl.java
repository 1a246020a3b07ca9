/*
 * A Control that takes a tone sequence as a byte array.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface ToneControl extends Control {

	void setSequence(byte[] sequence);
}
