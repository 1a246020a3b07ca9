/*
 * Creates MIDP players backed by the Android media player. An http locator is prepared directly
 * from its path, the tone device locator gets a tone sequence player, and any other locator is
 * read as a resource stream of the registered application. Streams are copied on a background
 * thread into a temp file under the cache directory, and the player is then prepared from that
 * file's descriptor; commands issued before that are queued by the player. playTone builds a
 * one-note MIDI track and sends it down the same path.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.MidpUtil;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public final class Manager {
	private Manager() {
	}

	/**
	 * This and getSupportedProtocols are fixed tables; an unknown protocol or type gives an empty
	 * array.
	 */
	public static String[] getSupportedContentTypes(String protocol) {
		if (protocol == null) {
			return new String[] { "audio/x-wav", "audio/x-tone-seq" };
		} else if (protocol.equals("device")) {
			return new String[] { "audio/x-tone-seq" };
		} else if (protocol.equals("http")) {
			return new String[] { "audio/x-wav" };
		}
		return new String[] {};
	}

	public static String[] getSupportedProtocols(String type) {
		if (type == null) {
			return new String[] { "device", "http" };
		} else if (type.equals("audio/x-tone-seq")) {
			return new String[] { "device" };
		} else if (type.equals("audio/x-wav")) {
			return new String[] { "http" };
		}
		return new String[] {};
	}

	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null) {
			throw new IllegalArgumentException("locator: null");
		}
		if (MidpUtil.pApp == null) {
			throw new MediaException("please call  register(Activity) for Manager");
		}
		// The prefix test ignores case, so a locator starting with "HTTP:" also matches, while the
		// tone locator must match exactly.
		if (locator.toLowerCase().startsWith("http:")) {
			AndroidMediaPlayer player = new AndroidMediaPlayer();
			player.prepareFromLocator(locator);
			return player;
		}else if(locator.equals(TONE_DEVICE_LOCATOR)){
			return new ToneSequencePlayer();
		}else
			return createPlayer(MidpUtil.pApp.getClass().getResourceAsStream(locator), null);
	}

	/**
	 * The stream (e.g. MIDI) is copied to a temporary file in the cache
	 * directory and the player is prepared from that file's descriptor.
	 */
	public static Player createPlayer(final InputStream stream, String format) throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("stream: null");
		}

		if (format != null) {
			format = format.toLowerCase();
		}
		if (MidpUtil.pApp == null) {
			throw new MediaException("please call  register(Activity) for Manager");
		}

		AndroidMediaPlayer player = new AndroidMediaPlayer();
		if (format != null)
			player.contentType = format;
		loadStreamAsync(-1, stream, player);
		return player;
	}

	/**
	 * Returns at once and the player stays unprepared until the thread's prepare finishes. An id
	 * other than -1 caches the descriptor under that key so a later prepareCachedDescriptor can
	 * reuse it.
	 */
	static void loadStreamAsync(final int id, final InputStream stream, final AndroidMediaPlayer player) {
		new Thread() {
			@Override
			public void run() {
				try {
					File tempmusic = File.createTempFile("tmp", ".mid", getTempDir());
					tempmusic.deleteOnExit();
					FileOutputStream fos = new FileOutputStream(tempmusic);
					byte[] buf = new byte[1024 * 4];
					int nrofbytes, total = 0;
					// Copies in 4 KB chunks until read returns zero or less.
					do {
						nrofbytes = stream.read(buf);
						if (nrofbytes > 0) {
							fos.write(buf, 0, nrofbytes);
							total += nrofbytes;
						}
					} while (nrofbytes > 0);
					fos.flush();
					fos.close();
					FileInputStream descriptorStream = new FileInputStream(tempmusic);
					player.prepareFromDescriptor(id, descriptorStream.getFD());

				} catch (Exception e) {
					e.printStackTrace();
					MidpUtil.checkLooper();
					Alert alert = new Alert("Warning", "不支持的格式"+"Unsupported",null,null);
					alert.setTimeout(2000);
					Display d = Display.getMainDisplay();
					// With no screen shown yet, the alert shows by itself.
					if (d.getCurrent() == null)
						d.setCurrent(alert);
					else
						d.setCurrent(alert, d.getCurrent());
				}
			}
		}.start();
	}

	private static File tempDir;

	/**
	 * Builds the folder once and reuses the same File on later calls; it needs pApp set, which
	 * both createPlayer methods check.
	 */
	static File getTempDir() {
		if (tempDir == null) {
			tempDir = new File(MidpUtil.pApp.getCacheDir().getPath() + File.separatorChar + "temp");
			if (!tempDir.exists()) {
				tempDir.mkdir();
				tempDir.deleteOnExit();
			}
		}
		return tempDir;

	}

	public static void playTone(int note, int duration, int volume) throws MediaException {
		// Note must be 0..127 and duration positive. Volume is the player's level, unchecked.
		if ((note < 0) || (note > 127) || (duration <= 0)) {
			throw new IllegalArgumentException("playTone");
		}
		// One note of 100 ticks, a quarter note whose tempo makes it last the duration in ms.
		MidiTrackWriter wr = new MidiTrackWriter();
		wr.setDivision((short) 100);
		// Tempo is microseconds per quarter note, and division 100 makes the 100-tick note one
		// quarter, e.g. duration 500 gives tempo 500000 and a 500 ms note.
		wr.setTempo(duration * 1000);
		wr.addNote((byte) 0x00, (byte) 100, (byte) note, (byte) 0x1E, (byte) 0x00);
		final AndroidMediaPlayer player = new AndroidMediaPlayer();
		// Both calls run before the stream loads, so the level and START are queued and replayed
		// by onPrepared.
		player.setLevel(volume);
		player.start();
		// The player is released once the note has played.
		player.addPlayerListener(new PlayerListener() {
			public void playerUpdate(Player p, String event, Object data) {
				p.close();
			}
		});
		loadStreamAsync(-1, new ByteArrayInputStream(wr.toMidiBytes()), player);
	}
}
