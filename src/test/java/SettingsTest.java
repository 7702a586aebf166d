/*
 * Starts the applet with one setting at a time and checks its effect on the painted image, on the
 * layout or on the page calls it prints. painted() draws the applet's paint output into an
 * off-screen RGB image of the applet's size, so that pixel colours can be read back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class SettingsTest {

    private static BufferedImage painted(VPlayer applet) {
        BufferedImage image = new BufferedImage(applet.width, applet.height, BufferedImage.TYPE_INT_RGB);
        applet.paint(image.getGraphics());
        return image;
    }

    @Test
    public void bgcolorIsTheBackgroundWithOrWithoutHash() throws Exception {
        for (String colour : new String[] { "#336699", "336699" }) {
            try (Page page = new Page(Page.stream(1), "bgcolor=" + colour)) {
                // The top 8 bits are masked off, which leaves 0x336699 for both spellings of the
                // colour.
                assertEquals(0x336699, painted(page.applet).getRGB(1, 1) & 0xFFFFFF);
            }
        }
    }

    @Test
    public void style3dDrawsTheRaisedTrack() throws Exception {
        int[] track = new int[2];
        String[] styles = { "style=3d", "style=flat" };
        for (int i = 0; i < 2; i++) {
            try (Page page = new Page(Page.stream(1), styles[i])) {
                VPlayer applet = page.applet;
                // Both styles read the same point, the middle of the track 2 pixels above the
                // vertical centre, so only the style differs between the two readings.
                track[i] = painted(applet).getRGB(applet.sliderMargin + applet.trackWidth / 2, applet.height / 2 - 2) & 0xFFFFFF;
            }
        }
        assertEquals(0xFFFFFF, track[0]);
        assertEquals(0xC0C0C0, track[1]);
    }

    @Test
    public void sliderFalseLaysOutNoSlider() throws Exception {
        try (Page page = new Page(Page.stream(1), "slider=false")) {
            assertNull(page.applet.slider);
        }
    }

    @Test
    public void autoplayStartsPlaying() throws Exception {
        try (Page page = new Page(Page.stream(2), "autoplay=true", "window.setStatus=f")) {
            // There is no PLAYBACK call here: autoplay alone must reach Playing and then Stopped,
            // in that order.
            page.await("page: setStatus('Stopped')", page.await("page: setStatus('Playing')", 0));
        }
    }

    @Test
    public void aPageWithoutCallbacksGetsNoCalls() throws Exception {
        try (Page page = new Page(Page.stream(2))) {
            page.applet.PLAYBACK();
            // Waits up to 10 seconds for play to clear once the 2-second stream ends.
            for (int i = 0; i < 1000 && page.applet.play; i++) {
                Thread.sleep(10);
            }
            assertFalse(page.applet.play);
            // No window members are given, so any line that starts with page: fails the case; the
            // printed text becomes the failure message.
            assertFalse(page.printed(), page.printed().contains("page:"));
        }
    }

    @Test
    public void aPageWithCallbacksIsToldTheButtonsStatusAndTime() throws Exception {
        try (Page page = new Page(Page.stream(20), "window.bPlay=f", "window.bPause=f", "window.bStop=f",
                "window.setStatus=f", "window.setTimer=f")) {
            // The three button calls are matched as one string, so they must come in this order
            // with nothing between them.
            int at = page.await("page: bPlay(true)\npage: bPause(false)\npage: bStop(false)\n", 0);
            page.applet.PLAYBACK();
            at = page.await("page: bPlay(false)\npage: bPause(true)\npage: bStop(true)\n", at);
            at = page.await("page: setStatus('Connecting...')", at);
            page.await("page: setTimer('00:00 / 00:20')", at);
            page.applet.STOP_PLAY();
        }
    }

    @Test
    public void aRestartedAppletEndsItsOldThreadAndStillCallsThePage() throws Exception {
        try (Page page = new Page(Page.stream(2), "window.setStatus=f")) {
            Thread first = page.applet.playThread;
            page.applet.stop();
            page.applet.start();
            // join waits at most 1 second, and the old thread must have ended by then.
            first.join(1000);
            assertFalse(first.isAlive());
            // The same VPlayer object remains the key in JSObject's window table, so page calls
            // still reach it after the restart.
            page.applet.PLAYBACK();
            page.await("page: setStatus('Playing')", 0);
        }
    }

    @Test
    public void setTimerWritesMinutesAndSecondsOrHoursForAnHourOrMore() throws Exception {
        try (Page page = new Page(Page.stream(1), "window.setTimer=f")) {
            // The arguments read as hours, minutes and seconds of the position, then of the total:
            // 0, 1, 5 and 0, 0, 20 give 01:05 / 00:20.
            page.applet.setTimer(0, 1, 5, 0, 0, 20);
            int at = page.await("page: setTimer('01:05 / 00:20')\n", 0);
            // Setting durationSeconds to an hour switches both times to hours, minutes and
            // seconds, even the 1:05 position.
            page.applet.durationSeconds = 3600.0;
            page.applet.setTimer(0, 1, 5, 1, 0, 0);
            page.await("page: setTimer('00:01:05 / 01:00:00')\n", at);
        }
    }
}
