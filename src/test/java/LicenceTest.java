import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LicenceTest {
    private static final String PAGE = "documentbase=http://www.example.com/page.html";

    /** Starts the applet with a licence file of these lines at the code base. */
    private static Page withLicence(String... lines) throws Exception {
        File folder = Files.createTempDirectory("codebase").toFile();
        folder.deleteOnExit();
        File licence = new File(folder, "vplayer.lic");
        licence.deleteOnExit();
        // The lines are joined with \n in the order License reads them: product, host, expiry
        // date, time limit, banner setting.
        Files.write(licence.toPath(), String.join("\n", lines).getBytes());
        return new Page(Page.stream(1), "licence=vplayer.lic", "codebase=" + folder.toURI(), PAGE);
    }

    @Test
    public void aLicenceThatCannotBeFetchedStopsTheApplet() throws Exception {
        try (Page page = new Page(Page.stream(1), "licence=no-such.lic", PAGE)) {
            page.await("page: report('licence could not be loaded')", 0);
            // The slider stays null when the licence cannot be used.
            assertNull(page.applet.slider);
        }
    }

    @Test
    public void aLicenceForAnotherProductOrHostIsNotValidForThisSite() throws Exception {
        // A wrong product and a wrong host give the same report. The date 2999-12-31 keeps the
        // expiry check from failing first.
        try (Page page = withLicence("OtherPlayer", "www.example.com", "2999-12-31", "3600", "0")) {
            page.await("page: report('licence not valid for this site')", 0);
            assertNull(page.applet.slider);
        }
        try (Page page = withLicence("VPlayer", "www.example.org", "2999-12-31", "3600", "0")) {
            page.await("page: report('licence not valid for this site')", 0);
        }
    }

    @Test
    public void anExpiredLicenceIsReported() throws Exception {
        // The host differs only in case, and License.checkURL ignores case, so the one thing that
        // fails is the 2020 expiry, already past.
        try (Page page = withLicence("VPlayer", "WWW.example.com", "2020-01-31", "3600", "0")) {
            page.await("page: report('licence expired')", 0);
            assertNull(page.applet.slider);
        }
    }

    @Test
    public void withoutALicenceADemoPlaysTwentySeconds() throws Exception {
        String stream = Page.stream(25);
        String timer = "window.setTimer=f";
        // Both with no licence parameter and with licence=demo, the 25-second stream's total shows
        // as 00:20.
        for (String[] args : new String[][] { { stream, timer }, { stream, timer, "licence=demo" } }) {
            try (Page page = new Page(args)) {
                page.applet.PLAYBACK();
                page.await("page: setTimer('00:00 / 00:20')", 0);
                page.applet.STOP_PLAY();
            }
        }
    }

    @Test
    public void noMediaFileIsReported() throws Exception {
        try (Page page = new Page()) {
            page.await("page: report('no media file given')", 0);
        }
    }
}
