package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * This class let you create MIDI Data dynamically
 * 
 */
class MidiTrackWriter {

	private ArrayList<byte[]> events = new ArrayList<byte[]>();
	private short division = 60;
	private static final byte[] trackPreamble = new byte[] { 0x00, (byte) 0xC0/* patch change */, 0x04,
			0x00, (byte) 0xB0 /* control change */, 0x27, 0x7F };
	private static final byte[] trackEnd = new byte[] { 0x00, (byte) 0xFF, 0x2F/* end of track */, 0x00 };
	private static final byte[] trackChunkId = new byte[] { 0x4D, 0x54, 0x72, 0x6B };
	/**
	 * Header bytes 8 and 9 stay zero, giving format 0. Bytes 10 and 11 give one track.
	 */
	private static final byte[] headerTemplate = new byte[] { 0x4D, 0x54, 0x68, 0x64, /* id */
	0x00, 0x00, 0x00, 0x06,/* length */
	(byte) 0xFF, (byte) 0xFF, 0x00, 0x01/* track count */
	};
	private byte[] header = new byte[12];
	private int eventBytesLength;

	public MidiTrackWriter() {
		header[0] = headerTemplate[0];
		header[1] = headerTemplate[1];
		header[2] = headerTemplate[2];
		header[3] = headerTemplate[3];
		header[7] = headerTemplate[7];
		header[11] = 0x01;
	}

	public void setDivision(short division) {
		this.division = division;
	}

	/**
	 * Adds a tempo event with no delay: the microseconds of a quarter note (of division ticks).
	 */
	public void setTempo(int microseconds) {
		addRawEvent(new byte[] { 0x00, (byte) 0xFF, 0x51, 0x03, (byte) (microseconds >> 16),
				(byte) (microseconds >> 8), (byte) microseconds });
	}

	public byte[] toMidiBytes() {
		byte[] midiBytes = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(header);
			// Division is appended big-endian to complete the 14-byte header chunk, e.g. 60 gives
			// 0x00 0x3C.
			out.write((division & 0xFF00)>>8);
			out.write(division & 0x00FF);
			out.write(trackChunkId);
			// Counts preamble, events and end marker, e.g. one 8-byte note gives 7+8+4 = 19,
			// written 00 00 00 13.
			int trackLength = trackPreamble.length + eventBytesLength + trackEnd.length;
			out.write((trackLength & 0xFF000000) >> 24);
			out.write((trackLength & 0x00FF0000) >> 16);
			out.write((trackLength & 0x0000FF00) >> 8);
			out.write(trackLength & 0X000000FF);
			out.write(trackPreamble);
			for (byte[] event : events) {
				out.write(event);
			}
			out.write(trackEnd);
			midiBytes = out.toByteArray();
			out.close();

		} catch (Exception e) {
		}
		// Null if writing failed.
		return midiBytes;
	}

	/**
	 * Adds a pair of note events; a note of -1 is a rest, a silent note 0 of the same length.
	 */
	public void addNote(byte startDTime, byte endDTime, byte note, byte division, byte l) {
		byte velocity = 0x7F;
		if ((byte) 0xFF == note) {
			note = velocity = 0x00;
		}
		byte[] event = new byte[] { startDTime, (byte) 0x90, note, velocity, endDTime, (byte) 0x90,
				note, 0x00 };
		events.add(event);
		eventBytesLength += event.length;
	}

	/**
	 * Null adds a silent 8-byte note-0 pair. Arrays are stored as given, not copied.
	 */
	public void addRawEvent(final byte[] event){
		byte[] e = event != null
				? event
				: new byte[] { 0x00, (byte) 0x90 , 0x00,  (byte) 0x7F, 0x00, (byte) 0x90, 0x00, 0x00};
		eventBytesLength += e.length;
		events.add(e);
	}
}
