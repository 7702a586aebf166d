/*
 * Plays generated streams through the applet and follows the page calls it prints: status changes,
 * timer text and the size of the output file. play() puts the caller's parameters first, then a
 * 20-second local stream and the setStatus and setTimer members, and then calls PLAYBACK. Each
 * await searches from where the previous match ended, so the calls must appear in the order the
 * test awaits them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.Test;

public class PlaybackTest {
    private static final String[] PAGE = { "window.setStatus=f", "window.setTimer=f" };

    private static Page play(String... params) throws Exception {
        String[] args = new String[params.length + 3];
        System.arraycopy(params, 0, args, 0, params.length);
        args[params.length] = Page.stream(20);
        System.arraycopy(PAGE, 0, args, params.length + 1, 2);
        Page page = new Page(args);
        page.applet.PLAYBACK();
        return page;
    }

    @Test
    public void playsTheStreamToTheEndIntoTheSoundCard() throws Exception {
        // The file is removed first, so the size check below measures only this run's output.
        File wav = new File("vplayer.wav");
        wav.delete();
        try (Page page = play()) {
            int at = page.await("page: setStatus('Playing')", 0);
            at = page.await("page: setTimer('00:01 / 00:20')", at);
            page.await("page: setStatus('Stopped')", at);
            assertEquals(1.0F, page.applet.getLoading(), 0.01F);
            // 1320 frames of 240 samples, 16-bit, after the 44-byte header
            for (int i = 0; i < 500 && wav.length() < 44 + 1320 * 480; i++) {
                Thread.sleep(10);
            }
            // A 20-second stream at 1980 bytes a second is 39600 bytes, or 1320 frames of 30
            // bytes. The loop above allows up to 5 seconds after Stopped for the file to reach
            // this size.
            assertEquals(44 + 1320 * 480, wav.length());
        }
    }

    @Test
    public void pauseHoldsTheTimeAndASecondPauseResumes() throws Exception {
        try (Page page = play()) {
            page.await("page: setStatus('Playing')", 0);
            page.applet.PAUSE();
            int paused = page.await("page: setStatus('Paused')", 0);
            // The pause gets 200 ms to settle. Anything printed in the following 500 ms, such as a
            // timer update, fails the check.
            Thread.sleep(200);
            String held = page.printed();
            Thread.sleep(500);
            assertEquals(held, page.printed());
            page.applet.PAUSE();
            int resumed = page.await("page: setStatus('Playing')", paused);
            page.await("page: setStatus('Stopped')", resumed);
            // These are lines of their own, unlike the quoted status texts, which end in a quote
            // and bracket.
            assertTrue(page.printed().contains("Paused\n") && page.printed().contains("Resumed\n"));
        }
    }

    @Test
    public void seekingWithTheSliderPlaysFromThere() throws Exception {
        try (Page page = play()) {
            page.await("page: setStatus('Playing')", 0);
            page.applet.PAUSE();
            page.await("page: setStatus('Paused')", 0);
            // Half the track width is the middle of the 20-second stream, so the press shows
            // 00:10.
            int x = page.applet.sliderMargin + page.applet.trackWidth / 2;
            int y = page.applet.height / 2;
            int pressed = page.printed().length();
            page.applet.dispatchEvent(new MouseEvent(page.applet, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
            int at = page.await("page: setTimer('00:10 / 00:20')", pressed);
            Thread.sleep(100);
            page.applet.dispatchEvent(new MouseEvent(page.applet, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false));
            at = page.await("page: setTimer('00:19 / 00:20')", at);
            page.await("page: setStatus('Stopped')", at);
            // After the press, the timer must never go back to 00:05, a point before the seek.
            assertFalse(page.printed().substring(pressed).contains("page: setTimer('00:05 / 00:20')"));
        }
    }

    @Test
    public void withoutTheSliderTheWholeStreamPlays() throws Exception {
        try (Page page = play("slider=false")) {
            int at = page.await("page: setTimer('00:19 / 00:20')", 0);
            page.await("page: setStatus('Stopped')", at);
            // With no slider, getLoading stays exactly 0 even after the whole stream has played.
            assertEquals(0.0F, page.applet.getLoading(), 0.0F);
        }
    }

    @Test
    public void aStreamServedInPiecesWithOrWithoutItsLengthIsLoadedWhole() throws Exception {
        // 2 seconds with its length; 2 seconds and 3 frames without it, taken as the demo's 20 seconds
        for (int length : new int[] { 3960, 4050 }) {
            try (Page page = new Page(Page.served(length, length == 3960, 1), PAGE[0])) {
                page.applet.PLAYBACK();
                page.await("page: setStatus('Stopped')", page.await("page: setStatus('Playing')", 0));
                // The expected value divides the bytes served by the applet's own streamLength.
                // With the length given this is 3960 / 3960 = 1.0; without it, when the stream
                // counts as 20 seconds, it is 4050 / 39600, about 0.102.
                assertEquals((double) length / page.applet.streamLength, page.applet.getLoading(), 1e-6);
            }
        }
    }

    @Test
    public void seekingToTheEndWhileLoadingStops() throws Exception {
        // 39600 bytes sent in 100-byte pieces 10 ms apart take about 4 seconds to arrive, so
        // loading is still under way when the slider is released.
        try (Page page = new Page(Page.served(39600, true, 10), PAGE[0])) {
            page.applet.PLAYBACK();
            page.await("page: setStatus('Playing')", 0);
            // The full track width puts the press at the end of the stream.
            int x = page.applet.sliderMargin + page.applet.trackWidth;
            int y = page.applet.height / 2;
            page.applet.dispatchEvent(new MouseEvent(page.applet, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
            Thread.sleep(100);
            int released = page.printed().length();
            page.applet.dispatchEvent(new MouseEvent(page.applet, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false));
            // This is checked straight after the release, while the served bytes are still
            // arriving.
            assertTrue(page.applet.playback.pump.isAlive());
            page.await("page: setStatus('Stopped')", released);
        }
    }
}
