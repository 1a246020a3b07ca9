package javax.microedition.media;

public interface PlayerListener {

	String STOPPED = "stopped";

	void playerUpdate(Player player, String event, Object eventData);
}
