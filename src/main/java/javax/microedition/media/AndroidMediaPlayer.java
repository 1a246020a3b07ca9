package javax.microedition.media;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.Config;

/**
 * Wraps android.media.MediaPlayer as a MIDP Player. Commands issued before
 * the media is prepared are queued and replayed once it is.
 */
class AndroidMediaPlayer implements Player, VolumeControl, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	private MediaPlayer mediaPlayer;
	int state = UNREALIZED;
	String contentType = "audio/*";
	private long mediaTime;
	private boolean muted;
	boolean stopped;
	private int played;

	private ArrayList<PlayerListener> listeners = new ArrayList<PlayerListener>();
	private ArrayList<Integer> pendingCommands = new ArrayList<Integer>();
	private boolean prepared;

	public AndroidMediaPlayer() {
	}

	/**
	 * Lazily creates the platform player and registers this object for prepare and completion
	 * callbacks.
	 */
	void ensurePlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		}
	}

	public void realize() throws MediaException {
		state = REALIZED;
	}

	public void prefetch() throws MediaException {
		state = PREFETCHED;
	}

	public void start() throws MediaException {

		// Before preparation the command is queued and replayed by onPrepared, and the state is
		// STARTED already, so a stop before then is queued too. After it, state advances through
		// REALIZED and PREFETCHED to STARTED.
		if (prepared) {
			realize();
			prefetch();
			state = STARTED;
			try {
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		} else {
			pendingCommands.add(START);
			state = STARTED;
			// A deallocated player prepares its source again.
			if (stopped)
				try {
					stopped = false;
					mediaPlayer.prepare();
				} catch (IOException e) {
					throw new MediaException(e.toString());
				}
		}
	}

	public void stop() throws MediaException {
		// Requires state STARTED or later.
		if (state < STARTED) {
			throw new MediaException("valid state");
		}
		state = PREFETCHED;
		if (prepared)
			try {
				// Pause rather than stop, so a later start resumes playback.
				mediaPlayer.pause();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		else
			pendingCommands.add(STOP);
	}

	public void deallocate() {
		// Listeners are dropped even when unprepared. A prepared player returns to UNREALIZED and
		// clears prepared, so later commands queue until start prepares its source again.
		listeners.clear();
		if (prepared) {
			mediaPlayer.stop();
			stopped = true;
			state = UNREALIZED;
			prepared = false;
		}
	}

	public void close() {
		if (prepared) {
			deallocate();
			mediaPlayer.release();
		} else
			pendingCommands.add(CLOSE);
		state = CLOSED;
	}

	public long setMediaTime(long now) throws MediaException {
		if (state == UNREALIZED || state == CLOSED) {
			throw new MediaException();
		}
		// Microseconds; /1000 gives the milliseconds to seek to, e.g. 70000 seeks to 70.
		mediaTime = now > 0 ? now : 0;
		if (prepared) {
			mediaPlayer.seekTo((int) (mediaTime / 1000));
		} else
			pendingCommands.add(SETMEDIATIME);
		return mediaTime;

	}

	public long getMediaTime() {
		if (state == Player.CLOSED)
			throw new IllegalStateException();
		if (mediaPlayer != null && prepared)
			return mediaPlayer.getCurrentPosition() * 1000L;
		return mediaTime;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		if (state == Player.CLOSED)
			throw new IllegalStateException();
		return mediaPlayer != null && prepared ? mediaPlayer.getDuration() * 1000L : TIME_UNKNOWN;
	}

	public String getContentType() {
		return contentType;
	}

	int loopCount;

	public void setLoopCount(int count) {
		loopCount = count;
		// -1 loops for good; a count above 1 is played again by onCompletion.
		if (prepared)
			mediaPlayer.setLooping(loopCount == -1);
		else
			pendingCommands.add(SETLOOPCOUNT);
	}

	public void addPlayerListener(PlayerListener playerListener) {
		listeners.add(playerListener);
	}

	public void removePlayerListener(PlayerListener playerListener) {
		listeners.remove(playerListener);

	}

	/**
	 * actually always return itself ,because it has VolumeControl only
	 */
	public Control getControl(String controlType) {
		return this;
	}

	/**
	 * actually always return itself ,because it has VolumeControl only
	 */
	public Control[] getControls() {
		return new Control[] { this };
	}

	protected void prepareFromDescriptor(int id, java.io.FileDescriptor fd) throws IllegalArgumentException,
			IllegalStateException, IOException {
		if (id != -1)
			cacheDescriptor(id, fd);
		ensurePlayer();
		mediaPlayer.reset();
		mediaPlayer.setDataSource(fd);
		mediaPlayer.prepare();

	}

	protected void prepareFromLocator(String path) throws IllegalArgumentException, IllegalStateException, IOException {
		ensurePlayer();
		mediaPlayer.setDataSource(path);
		mediaPlayer.prepare();

	}

	/**
	 * Queue codes; onPrepared replays them in the order added.
	 */
	final static int START = 3, STOP = 0, CLOSE = 1, DEALLOCATE = 2, SETLOOPCOUNT = 4, SETMUTE = 5, SETLEVEL = 6,
			SETMEDIATIME = 7;

	public void setMute(boolean mute) {
		muted = mute;
		if (prepared) {
			float volume = mute ? 0 : level / 100f;
			mediaPlayer.setVolume(volume, volume);
		} else
			pendingCommands.add(SETMUTE);
	}

	public boolean isMuted() {
		return muted;
	}

	int level = 100;

	public int setLevel(int value) {
		// The level 0..100 is applied as a fraction, e.g. 50 gives volume 0.5.
		level = value;
		if (prepared) {
			if (!muted)
				mediaPlayer.setVolume(level / 100f, level / 100f);
		} else
			pendingCommands.add(SETLEVEL);
		return getLevel();
	}

	public int getLevel() {
		return level;
	}

	public void onCompletion(MediaPlayer mp) {
		if (++played < loopCount) {
			mediaPlayer.start();
			return;
		}
		played = 0;
		state = PREFETCHED;
		// The media time where it ended, read before a listener may close the player.
		Long end = getMediaTime();
		for (PlayerListener l : new ArrayList<PlayerListener>(listeners)) {
			l.playerUpdate(this, PlayerListener.END_OF_MEDIA, end);
		}
	}

	public void onPrepared(MediaPlayer mp) {
		if (Config.isDebug)
			Log.i("MP", "onPrepared " + mp.toString());
		// Set first so replayed commands act directly instead of re-queueing. A MediaException
		// skips the remaining commands, and the queue is cleared either way.
		prepared = true;
		stopped = false;
		if (pendingCommands.size() > 0) {
			try {
				for (Integer code : pendingCommands) {
					switch (code) {
					case START:
						start();
						break;
					case STOP:
						stop();
						break;
					case CLOSE:
						close();
						break;
					case DEALLOCATE:
						deallocate();
						break;
					case SETLOOPCOUNT:
						setLoopCount(loopCount);
						break;
					case SETMUTE:
						setMute(muted);
						break;
					case SETLEVEL:
						setLevel(getLevel());
						break;
					case SETMEDIATIME:
						setMediaTime(mediaTime);
						break;
					}
				}

			} catch (MediaException e) {
				e.printStackTrace();
			}
			pendingCommands.clear();
		}
	}

	/**
	 * music stream descriptor
	 */
	private Map<Integer, FileDescriptor> descriptors = new HashMap<Integer, FileDescriptor>();

	private void cacheDescriptor(int key, FileDescriptor obj) {
		descriptors.put(key, obj);
	}

	/**
	 * False when no descriptor is stored for the key or setting it up fails.
	 */
	boolean prepareCachedDescriptor(int key) {
		if (descriptors.containsKey(key)) {
			try {
				ensurePlayer();
				FileDescriptor fd = descriptors.get(key);
				fd.valid();
				mediaPlayer.reset();

				mediaPlayer.setDataSource(fd);
				mediaPlayer.prepare();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}
}
