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
		deallocate();
	}

	public long setMediaTime(long now) throws MediaException {
		return 0;
	}

	private long startTime;

	public long getMediaTime() {
		long now = System.currentTimeMillis();
		return now - startTime;
	}

	public int getState() {
		return player.getState();
	}

	public long getDuration() {
		return -1L;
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
		// sequences are cached by their hashCode
		if (player.prepareCachedDescriptor(sequence.hashCode())) {
			return;
		}
		int start = 0, i;
		int length = sequence.length;
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		// The first two bytes are skipped. Version and resolution events skip their value byte.
		for (i = 2; i < length; ++i) {
			switch (sequence[i]) {
			case -2: // version
			case -4: // resolution
				++i;
				break;
			case -3: // tempo
				++i;
				// The tempo value ×4 becomes the MIDI division, e.g. 30 gives 120.
				tempo = (short) (sequence[i] * 4);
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
		// delta time.
		MidiTrackWriter wr = new MidiTrackWriter();
		wr.setDivision(tempo);
		try {
			ByteArrayOutputStream block = new ByteArrayOutputStream();
			for (int i = 0, length = encoded.length; i < length; i++) {

				switch (encoded[i]) {
				default:
					// note followed by its duration
					byte note = encoded[i];
					i++;
					byte dureation = encoded[i];
					wr.addNote((byte) 0x00, dureation, note, (byte) 30, (byte) 0x00);
					break;
				// Replays the note/duration pairs stored for that block number.
				case -7: // play block
					++i;
					byte blockIndex = encoded[i];
					byte[] blockBytes = sequenceBlocks[blockIndex];
					for (int r = 0, l = blockBytes.length; r < l;) {
						note = blockBytes[r++];
						dureation = blockBytes[r++];
						wr.addNote((byte) 0x00, dureation, note, (byte) 30, (byte) 0x00);
					}
					break;
				case -8: // volume
					++i;
					byte volume = encoded[i];
					// Sets channel controller 7 (volume) to the given value.
					wr.addRawEvent(new byte[] { (byte) 0xB0, 0x07, volume });
					break;
				case -9: // repeat
					// The pairs after the count are emitted once per repetition, each pass
					// restarting just after the count.
					int repeat,
					index;
					++i;
					repeat = encoded[i];
					index = i;
					for (int r = 0; r < repeat; r++) {
						i = index;
						do {
							++i;
							note = encoded[i];
							++i;
							dureation = encoded[i];
							wr.addNote((byte) 0x00, dureation, note, (byte) 0x1E, (byte) 0x00);
						} while (encoded[i] != -7 || encoded[i] != -9 || encoded[i] != -8);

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

	private short tempo;
}
