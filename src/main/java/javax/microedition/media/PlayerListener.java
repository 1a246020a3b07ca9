/*
 * Receives Player events named by strings such as STOPPED and END_OF_MEDIA.
 */
package javax.microedition.media;

public interface PlayerListener {

	String STOPPED = "stopped";

	String END_OF_MEDIA = "endOfMedia";

	void playerUpdate(Player player, String event, Object eventData);
}
