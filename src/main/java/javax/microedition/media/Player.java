/*
 * The playback lifecycle contract. The state constants rise from CLOSED at 0 through UNREALIZED,
 * REALIZED and PREFETCHED to STARTED at 400, alongside realize, prefetch and start. TIME_UNKNOWN
 * is -1, a value the long time getters can return.
 */
package javax.microedition.media;

public interface Player {

	int CLOSED = 0;
	int UNREALIZED = 100;
	int REALIZED = 200;
	int PREFETCHED = 300;
	int STARTED = 400;
	long TIME_UNKNOWN = -1;

	void realize() throws MediaException;

	void prefetch() throws MediaException;

	void start() throws MediaException;

	void stop() throws MediaException;

	void deallocate();

	void close();

	long setMediaTime(long now) throws MediaException;

	long getMediaTime();

	int getState();

	long getDuration();

	String getContentType();

	void setLoopCount(int count);

	void addPlayerListener(PlayerListener playerListener);

	void removePlayerListener(PlayerListener playerListener);

	Control getControl(String controlType);

	Control[] getControls();
}
