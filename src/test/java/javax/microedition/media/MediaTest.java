/*
 * Drives the media Manager and its Players against Robolectric's MediaPlayer shadow, which the
 * setup makes report 4 s for every source. Each test creates a player and moves it through its
 * states. It then uses await to run the main looper until the player's private prepared flag or
 * the shadow's playing state catches up, since preparation completes only after the looper runs.
 * The prepared and device helpers read the player's private fields by reflection, so renaming
 * those fields breaks every test. The tone and playTone tests also read the MIDI files the code
 * writes to the temp dir, found by comparing directory listings taken before and after.
 */
package javax.microedition.media;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static javax.microedition.TestMIDlet.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.MidpTestRunner;
import javax.microedition.TestMIDlet;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(MidpTestRunner.class)
public class MediaTest {

    /**
     * Set before each test, so a MIDlet is running while players are made.
     */
    TestMIDlet midlet;

    @Before
    public void start() {
        midlet = TestMIDlet.start();
        // Robolectric's media player stands in for the sound device: every source lasts 4 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about 5 s, idling the looper each round so
        // posted callbacks run; the final assert makes a timeout fail the test instead of
        // returning quietly.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean prepared(Player player) {
        // Reads the player's private prepared field by reflection; the tests use it as the sign
        // that preparation has finished.
        return ReflectionHelpers.getField(player, "prepared");
    }

    static ShadowMediaPlayer device(Player player) {
        // Unwraps the player's private mediaPlayer field to its Robolectric shadow, which reports
        // volume, position and whether it is really playing.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer"));
    }

    @Test
    public void commandsGivenBeforePreparationAreAppliedInOrderOnceItIs() throws Exception {
        // The mixed-case content type comes back lower-cased from getContentType.
        Player player = Manager.createPlayer(new ByteArrayInputStream(new byte[] {1, 2, 3}), "Audio/X-Wav");
        assertEquals(Player.UNREALIZED, player.getState());
        assertEquals("audio/x-wav", player.getContentType());
        // Stopping an unrealized player throws MediaException rather than being ignored.
        try {
            player.stop();
            fail();
        } catch (MediaException expected) {
        }
        // A control fetched before realize stays live: its later settings still reach the device.
        VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
        player.realize();
        assertEquals(Player.REALIZED, player.getState());
        // Loop count, volume, mute and media time are all given before the device is prepared; the
        // asserts after await show they are applied once it is, with -1 turning on looping.
        player.setLoopCount(-1);
        assertEquals(50, volume.setLevel(50));
        volume.setMute(true);
        player.setMediaTime(30000);
        player.start();
        assertEquals(Player.STARTED, player.getState());
        await(() -> prepared(player));
        ShadowMediaPlayer device = device(player);
        assertTrue(device.isReallyPlaying());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).isLooping());
        assertEquals(0f, device.getLeftVolume(), 0f);
        // 30000 us of media time reaches the device as a position of 30 ms.
        assertEquals(30, device.getCurrentPositionRaw());
        // The shadow's 4000 ms duration comes back in microseconds, 4,000,000.
        assertEquals(4000000, player.getDuration());
        volume.setMute(false);
        // Unmuting restores the level set earlier: level 50 gives device volume 0.5, and 80 gives
        // 0.8, so the level is divided by 100.
        assertEquals(0.5f, device.getLeftVolume(), 0f);
        assertEquals(80, volume.setLevel(80));
        assertEquals(0.8f, device.getLeftVolume(), 0.001f);

        // Stopping drops back to PREFETCHED and keeps the prepared device.
        player.stop();
        assertEquals(Player.PREFETCHED, player.getState());
        assertFalse(device.isReallyPlaying());
        // Seeking while stopped returns the time set and does not start playback.
        assertEquals(2500000, player.setMediaTime(2500000));
        idle();
        assertEquals(2500000, player.getMediaTime());
        assertFalse(device.isReallyPlaying());
        // After deallocate the same player can be started again and plays once the device reports
        // it.
        player.deallocate();
        assertEquals(Player.UNREALIZED, player.getState());
        player.start();
        await(device::isReallyPlaying);
        player.close();
        assertEquals(Player.CLOSED, player.getState());

        // Stopped before it is ready: it is ready stopped.
        Player early = Manager.createPlayer(new ByteArrayInputStream(new byte[] {4}), null);
        // Calling start and then stop before preparation ends must leave the player in PREFETCHED,
        // prepared but silent.
        early.start();
        early.stop();
        await(() -> prepared(early));
        assertEquals(Player.PREFETCHED, early.getState());
        assertFalse(device(early).isReallyPlaying());
        // The stream's bytes are copied to a file in the temp dir; this loop looks for one holding
        // exactly 1, 2, 3.
        boolean copied = false;
        for (File file : Manager.getTempDir().listFiles()) {
            copied |= Arrays.equals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
        }
        assertTrue(copied);
        // The temp dir sits inside a directory named cache.
        assertEquals("cache", Manager.getTempDir().getParentFile().getName());
    }

    @Test
    public void urlsAndResourcesPlayAndNullSourcesAreRefused() throws Exception {
        // A web URL is accepted and reports STARTED once the looper has run.
        Player web = Manager.createPlayer("http://example.com/tune.wav");
        web.start();
        idle();
        assertEquals(Player.STARTED, web.getState());

        Player resource = Manager.createPlayer("/beep.wav");
        final List<String> events = new ArrayList<String>();
        // Each event is recorded with the player's state at the moment it is delivered.
        resource.addPlayerListener((player, event, data) -> events.add(event + " " + player.getState()));
        // With loop count 2 and 4 s media, no event has arrived after 4.1 s. After 8.2 s both
        // passes are done and a single END_OF_MEDIA has arrived, with the player already back in
        // PREFETCHED.
        resource.setLoopCount(2);
        resource.start();
        await(() -> prepared(resource));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(0, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(Arrays.asList(PlayerListener.END_OF_MEDIA + " " + Player.PREFETCHED), events);

        // Null locators and null streams are refused with IllegalArgumentException, not
        // MediaException.
        try {
            Manager.createPlayer((String) null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            Manager.createPlayer((InputStream) null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void toneSequencesBecomeMidiThatIsCachedByArray() throws Exception {
        // The device names its source by the bytes of the file it plays.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                FileChannel file = new FileInputStream(fd).getChannel();
                // Reads from the offset to the end of the file; ISO-8859-1 maps each byte to one
                // char, so the string keeps the bytes exactly and data sources can be compared by
                // content below.
                ByteBuffer content = ByteBuffer.allocate((int) file.size());
                file.read(content, offset);
                return new String(content.array(), ISO_8859_1);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        byte[] sequence = {-2, 1, -3, 30, -4, 64, -5, 0, 60, 8, 62, 8, -6, 0, -7, 0, -8, 100, 64, 16, -1, 8, -9, 2, 67, 8};
        // The tone device locator gives a wrapper player; the device-backed player sits in its
        // private player field, which the await below unwraps.
        Player player = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
        ToneControl tones = (ToneControl) player.getControl("ToneControl");
        // The listing taken before setSequence lets the test find the one MIDI file that start
        // writes.
        List<File> before = Arrays.asList(Manager.getTempDir().listFiles());
        tones.setSequence(sequence);
        player.start();
        await(() -> prepared((Player) ReflectionHelpers.getField(player, "player")));

        List<File> files = new ArrayList<File>(Arrays.asList(Manager.getTempDir().listFiles()));
        files.removeAll(before);
        assertEquals(1, files.size());
        byte[] midi = Files.readAllBytes(files.get(0).toPath());
        assertEquals("MThd", new String(midi, 0, 4));
        assertArrayEquals(new byte[] {0, 0, 0, 6, 0, 0, 0, 1, 0, 64}, Arrays.copyOfRange(midi, 4, 14));
        assertEquals("MTrk", new String(midi, 14, 4));
        // The two low bytes of the track length field must equal the file length minus 22, the
        // 14-byte header chunk plus the 8-byte track chunk header.
        assertEquals(midi.length - 22, ((midi[20] & 0xFF) << 8) | (midi[21] & 0xFF));
        // After the preamble: a tempo of 2,000,000 us for 64 ticks, so 8 ticks last 250 ms; the
        // block's two notes, the volume, a note, a rest and the repeated note twice.
        assertArrayEquals(bytes(0, 0xFF, 0x51, 3, 0x1E, 0x84, 0x80, 0, 0x90, 60, 0x7F, 8, 0x90, 60, 0,
                0, 0x90, 62, 0x7F, 8, 0x90, 62, 0, 0, 0xB0, 7, 100, 0, 0x90, 64, 0x7F, 16, 0x90, 64, 0,
                0, 0x90, 0, 0, 8, 0x90, 0, 0, 0, 0x90, 67, 0x7F, 8, 0x90, 67, 0, 0, 0x90, 67, 0x7F, 8, 0x90, 67, 0,
                0, 0xFF, 0x2F, 0), Arrays.copyOfRange(midi, 29, midi.length));
        // Media time is read through the wrapper and stays within the 4 s media.
        assertTrue(player.getMediaTime() >= 0 && player.getMediaTime() < 4000000);
        // The ToneControl object also serves as the VolumeControl.
        assertEquals(60, ((VolumeControl) tones).setLevel(60));

        // Like a real MediaPlayer, the device now takes a new source only when idle.
        ShadowMediaPlayer device = device((Player) ReflectionHelpers.getField(player, "player"));
        device.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Deallocate has to leave the device able to take a new source, or the emulated device
        // would refuse it; starting with a new sequence then writes a second file.
        player.deallocate();
        assertEquals(Player.UNREALIZED, player.getState());
        tones.setSequence(new byte[] {-2, 1, -3, 30, -4, 64, 72, 8, 74, 8});
        player.start();
        await(device::isReallyPlaying);
        List<File> added = new ArrayList<File>(Arrays.asList(Manager.getTempDir().listFiles()));
        added.removeAll(before);
        added.removeAll(files);
        // The new file holds the new notes, and through the transform the device's source matches
        // that file's content.
        String played = new String(Files.readAllBytes(added.get(0).toPath()), ISO_8859_1);
        assertTrue(played.contains(new String(bytes(0x90, 72, 0x7F, 8, 0x90, 72, 0, 0, 0x90, 74), ISO_8859_1)));
        assertEquals(DataSource.toDataSource(played), device.getDataSource());
        assertEquals(Player.STARTED, player.getState());

        player.deallocate();
        // Setting the first sequence again reuses its file: the device source matches the first
        // MIDI, and only two files were added in all.
        tones.setSequence(sequence);
        player.start();
        await(device::isReallyPlaying);
        assertEquals(DataSource.toDataSource(new String(midi, ISO_8859_1)), device.getDataSource());
        assertEquals(before.size() + 2, Manager.getTempDir().listFiles().length);
        player.close();
        assertEquals(Player.CLOSED, player.getState());
    }

    /**
     * Casts each int to a byte, so values above 127, such as 0xFF, can be written unsigned.
     */
    static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void playTonePlaysTheNoteForItsDurationAndRefusesBadNotesAndDurations() throws Exception {
        List<File> before = Arrays.asList(Manager.getTempDir().listFiles());
        // The MIDI file is not there as soon as playTone returns; the await waits until a new file
        // appears.
        Manager.playTone(100, 200, 50);
        await(() -> Manager.getTempDir().listFiles().length > before.size());
        List<File> files = new ArrayList<File>(Arrays.asList(Manager.getTempDir().listFiles()));
        files.removeAll(before);
        byte[] midi = Files.readAllBytes(files.get(0).toPath());
        // 100 ticks of a quarter note of 200,000 us: 200 ms of note 100.
        assertArrayEquals(bytes(0, 100), Arrays.copyOfRange(midi, 12, 14));
        assertArrayEquals(bytes(0, 0xFF, 0x51, 3, 0x03, 0x0D, 0x40, 0, 0x90, 100, 0x7F, 100, 0x90, 100, 0),
                Arrays.copyOfRange(midi, 29, 44));
        // Notes 128 and -1 fall outside the accepted range, and a zero duration is refused.
        for (int[] bad : new int[][] {{128, 200}, {-1, 200}, {60, 0}}) {
            try {
                Manager.playTone(bad[0], bad[1], 50);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void supportedTypesAndProtocolsFollowEachOther() {
        // Each protocol lists only its own content type, and each type only its protocol; null
        // asks for all types, and unknown names give empty arrays.
        assertArrayEquals(new String[] {"audio/x-tone-seq"}, Manager.getSupportedContentTypes("device"));
        assertArrayEquals(new String[] {"audio/x-wav"}, Manager.getSupportedContentTypes("http"));
        assertEquals(2, Manager.getSupportedContentTypes(null).length);
        assertEquals(0, Manager.getSupportedContentTypes("rtsp").length);
        assertArrayEquals(new String[] {"device"}, Manager.getSupportedProtocols("audio/x-tone-seq"));
        assertArrayEquals(new String[] {"http"}, Manager.getSupportedProtocols("audio/x-wav"));
        assertEquals(0, Manager.getSupportedProtocols("video/mpeg").length);
    }

    @Test
    public void aStreamThatCannotBeReadShowsTheWarningWithNoScreenShownYet() throws Exception {
        // The stream throws on its first read; no screen has been set, yet a Warning alert still
        // shows once the looper runs.
        Manager.createPlayer(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        }, null);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
