package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

class ToneSequencePlayer implements Player, ToneControl, VolumeControl {

	/**
	 * Indexed by the block number read from the sequence, 0..126.
	 */
	byte[][] sequenceBlocks = new byte[127][];

	private AndroidMediaPlayer player;

	public ToneSequencePlayer() {
		player = new AndroidMediaPlayer();
	}

	public void realize() throws MediaException {
		player.realize();
	}

	public void prefetch() throws MediaException {
		player.prefetch();

	}

	public void start() throws MediaException {
		realize();
		prefetch();
		player.start();

	}

	public void stop() throws MediaException {
		player.stop();
	}

	public void deallocate() {
		player.deallocate();
	}

	public void close() {
		player.close();
	}

	public long setMediaTime(long now) throws MediaException {
		return 0;
	}

	public long getMediaTime() {
		return player.getMediaTime();
	}

	public int getState() {
		return player.getState();
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "audio/x-tone-seq";
	}

	public void setLoopCount(int count) {
		player.setLoopCount(count);
	}

	public void addPlayerListener(PlayerListener playerListener) {
		player.addPlayerListener(playerListener);
	}

	public void removePlayerListener(PlayerListener playerListener) {
		player.removePlayerListener(playerListener);
	}

	public Control getControl(String controlType) {
		return this;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public void setMute(boolean mute) {
		player.setMute(mute);
	}

	public boolean isMuted() {
		return player.isMuted();
	}

	public int setLevel(int level) {
		player.setLevel(level);
		return getLevel();
	}

	public int getLevel() {
		return player.getLevel();
	}

	public void setSequence(byte[] sequence) {
		// The sequence is the source now: a deallocated player's start waits for it.
		player.stopped = false;
		// sequences are cached by their hashCode
		if (player.prepareCachedDescriptor(sequence.hashCode())) {
			return;
		}
		int start = 0, i;
		int length = sequence.length;
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		// The first two bytes are skipped. The version event skips its value byte.
		for (i = 2; i < length; ++i) {
			switch (sequence[i]) {
			case -2: // version
				++i;
				break;
			case -4: // resolution
				resolution = sequence[++i];
				break;
			case -3: // tempo
				++i;
				// The tempo modifier: 30 is 120 beats a minute.
				tempo = sequence[i];
				break;
			case -5: // block start
				byte blockIndex = sequence[++i];
				// Copies the block body up to, but not including, the -6 end marker.
				do {
					block.write(sequence[++i]);
				} while (sequence[i + 1] != -6);
				sequenceBlocks[blockIndex] = block.toByteArray();
				// skip the block end marker and its block number
				i += 2;
				block.reset();
				break;
			default:
				// Records the first byte outside the header and block definitions; everything from
				// there to the end is played. If none is found, start stays 0 and the whole
				// sequence is used.
				if (start == 0) {
					start = i;
				}
			}
		}
		byte[] rawSequence = new byte[length - start];
		System.arraycopy(sequence, start, rawSequence, 0, rawSequence.length);
		playEncoded(rawSequence, sequence.hashCode());
	}

	/**
	 * Converts the encoded events to MIDI and plays them; the id keys the
	 * cached file.
	 */
	private void playEncoded(byte[] encoded, int id) {
		// Non-marker bytes are read as note/duration pairs; the duration becomes the note's end
		// delta time. A tick is 1/resolution of a whole note, so a quarter note is resolution / 4
		// ticks; with resolution ticks a quarter, the tempo event makes a beat four times as long:
		// a note lasts duration * 60000 / (tempo * resolution) ms.
		MidiTrackWriter wr = new MidiTrackWriter();
		wr.setDivision(resolution);
		wr.setTempo(60000000 / tempo);
		try {
			ByteArrayOutputStream block = new ByteArrayOutputStream();
			for (int i = 0, length = encoded.length; i < length; i++) {

				switch (encoded[i]) {
				default:
					// note followed by its duration
					byte note = encoded[i];
					i++;
					byte duration = encoded[i];
					wr.addNote((byte) 0x00, duration, note, (byte) 30, (byte) 0x00);
					break;
				// Replays the note/duration pairs stored for that block number.
				case -7: // play block
					++i;
					byte blockIndex = encoded[i];
					byte[] blockBytes = sequenceBlocks[blockIndex];
					for (int r = 0, l = blockBytes.length; r < l;) {
						note = blockBytes[r++];
						duration = blockBytes[r++];
						wr.addNote((byte) 0x00, duration, note, (byte) 30, (byte) 0x00);
					}
					break;
				case -8: // volume
					++i;
					byte volume = encoded[i];
					// Sets channel controller 7 (volume) to the given value, with no delay.
					wr.addRawEvent(new byte[] { 0x00, (byte) 0xB0, 0x07, volume });
					break;
				case -9: // repeat
					// The note/duration pair after the count is played count times.
					int repeat;
					++i;
					repeat = encoded[i];
					note = encoded[++i];
					duration = encoded[++i];
					for (int r = 0; r < repeat; r++) {
						wr.addNote((byte) 0x00, duration, note, (byte) 0x1E, (byte) 0x00);
					}
					break;
				}
			}
			byte[] result = wr.toMidiBytes();
			// The id keys the cached descriptor, so a repeat call with the same array skips
			// conversion.
			Manager.loadStreamAsync(id, new ByteArrayInputStream(result), player);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int tempo = 30;
	private short resolution = 64;
}
