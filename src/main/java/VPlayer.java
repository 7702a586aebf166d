import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class VPlayer extends Applet implements Runnable, MouseListener, MouseMotionListener {
    boolean debugEnabled = false;
    volatile Thread playThread;
    JSObject window;
    PlayerSettings settings;
    StreamPlayer playback;

    // UI state
    int width;
    int height;
    public boolean play;
    public boolean pause;
    public boolean stop;
    public boolean sliderDragged;

    // Slider and time display
    Slider slider;
    int sliderMargin = 5;
    int knobPadding = 5;
    int trackHeight = 10;
    int trackWidth;
    int position;
    int seekTarget;
    int streamLength;
    int frameCount;
    int totalMinutes;
    int totalSeconds;
    int totalHours;
    int minutes = 0;
    int seconds = 0;
    int hours = 0;
    double elapsedSeconds = 0.0;
    double pixelsPerFrame;
    double durationSeconds;

    // Seek state
    int pendingPos;
    boolean seeking;

    String playFunction = "";
    String pauseFunction = "";

    // Double buffering
    private Image offscreenImage;
    private Graphics offscreenGraphics;

    boolean showTimer = false;

    public static int instances;

    public VPlayer() {
        if(debugEnabled) {
            System.out.println(xorChars(""));
        }
        this.playThread = null;
        this.playback = null;
        this.slider = null;
    }

    public void init() {
        if(debugEnabled) {
            System.out.println(xorChars(""));
        }

        try {
            this.window = JSObject.getWindow(this);
        } catch (JSException jsEx) {
            jsEx.printStackTrace();
            if(debugEnabled) {
                System.out.println(xorChars(""));
            }
        }
        this.settings = new PlayerSettings(this);
        this.settings.setHTMLParameters();
        this.initSettings();

        if (!settings.urlInvalid && !settings.dateExpired) {
            if (settings.loadFailed) {
                settings.unusedFlag = true;
                this.report(PlayerSettings.keyY);
            }
            if (settings.missingParams) {
                Object member = window != null ? window.getMember(xorChars("\u0015\u0002^ze\u0006\u0000gip")) : null;
                PlayerSettings.fallbackParam = member != null ? member.toString() : null;
                if (PlayerSettings.fallbackParam == null) {
                    settings.unusedFlag = true;
                    this.report(PlayerSettings.keyT);
                    this.bPlay(false);
                    this.play = false;
                }
            }
            if (settings.unusedFlag) {
                return;
            }

            if (settings.playButton) {
                if (!settings.missingParams) {
                    this.bPlay(true);
                }
            }
            if (settings.pauseButton) {
                this.bPause(false);
            }
            if (settings.stopButton) {
                this.bStop(false);
            }
            Dimension dimension = this.getSize();
            this.width = dimension.width;
            this.height = dimension.height;
            if (debugEnabled) {
                System.out.println(xorChars("") + this.width + xorChars("") + this.height);
            }
            this.initLayout();
            if (settings.showSlider) {
                this.addMouseListener(this);
                this.addMouseMotionListener(this);
                this.repaint();
            }
        } else {
            settings.unusedFlag = true;
        }
        if (settings.urlInvalid) {
            this.report(PlayerSettings.keyS);
            return;
        }
        if (settings.dateExpired) {
            this.report(PlayerSettings.keyZ);
        }
    }

    private void initSettings() {
        settings.playButton = this.hasMember(xorChars("\u0001\"^ze"));
        settings.pauseButton = this.hasMember(xorChars("\u0001\"Sno\u0006"));
        settings.stopButton = this.hasMember(xorChars("\u0001!Ftl"));
        showTimer = this.hasMember(xorChars("\u0010\u0017FOu\u000e\u0017@"));
        settings.showStatus = this.hasMember(xorChars("\u0010\u0017FHh\u0002\u0006Gh"));
    }

    private boolean hasMember(String name) {
        try {
            Object result = window.getMember(name);
            return result != null && !result.equals(xorChars("\u0016\u001cV~z\n\u001cW\u007f"));
        } catch (Exception ex) {
            return false;
        }
    }

    public void start() {
        if (this.playThread == null) {
            // stop() lets go of the page window: take it again
            try {
                this.window = JSObject.getWindow(this);
            } catch (JSException jsEx) {
                jsEx.printStackTrace();
            }
            this.playThread = new Thread(this);
            this.playThread.setName(xorChars("5\"^ze\u0006\u0000"));
            this.playThread.start();
            if (settings.autoplay) {
                this.PLAYBACK();
            }
        }
    }

    public void stop() {
        if (this.playThread != null) {
            if (this.playback != null) {
                if (this.play && this.pause) {
                    this.playback.cancelPause();
                }
                this.play = false;
                this.pause = false;
                this.stop = true;
                this.playback.stopped = true;
                this.playback.abortFlag = true;
                try {
                    if (this.playback.inBuffer != null) {
                        this.playback.inBuffer.close();
                        this.playback.inBuffer = null;
                    }
                } catch (IOException e) {
                    // ignore
                }
                if (this.playback.pump != null) {
                    this.playback.pump.aborted();
                }
                this.playback.pump = null;
                this.playback.active = false;
                this.playback = null;
            }
            this.window = null;
            this.playThread = null;
        }
    }

    public void destroy() {
        if (this.playThread != null) {
            this.playThread = null;
        }
    }

    public void run() {
        while (this.playThread == Thread.currentThread()) {
            try {
                if (this.seeking) {
                    Thread.sleep(500L);
                } else {
                    Thread.sleep(100L);
                }
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    public String getAppletInfo() {
        return new String(xorChars("5\"^ze\u0006\u0000\b;o\u0017\u0000Wzq\u0010RSuxC\u0002^ze\u0010RAky\u0006\u0011Z;u\rRS;k\u0006\u0010\u0012k}\u0004\u0017"));
    }

    public String[][] getParameterInfo() {
        String[][] info = new String[][]{
            new String[]{
                xorChars("\u0016\u0000^"),
                xorChars("6 ~"),
                xorChars("\u000e\u0017Vr}C\u0014[wyC\u0006];l\u000f\u0013K")
            },
            new String[]{
                xorChars("\u0001\u0013A~l\u0002\u0006Z"),
                xorChars("6 ~"),
                xorChars("\u0005\u001d^\u007fy\u0011RFs}\u0017R}KY-R\\zq\u0006\u0001\u0012zn\u0006R@~p\u0002\u0006[myC\u0006]")
            },
            new String[]{
                xorChars("\u000f\u001bQ~r\u0000\u0017"),
                xorChars("\u0005\u001b^~<\r\u0013_~"),
                xorChars("\u000f\u001bQ~r\u0000\u0017\u0012}u\u000f\u0017\u0012zhC\u0006Z~<\u0000\u001dV~<\u0001\u0013A~0C\u001d@;x\u0006\u001f]")
            },
            new String[]{
                xorChars("\u0001\u0015Qtp\f\u0000"),
                xorChars("\u000b\u0017J;\u007f\f\u001e]nn"),
                xorChars("\u0001\u0013Qp{\u0011\u001dGuxC\u0011]ws\u0016\u0000")
            },
            new String[]{
                xorChars("\u0002\u0007Ftl\u000f\u0013K"),
                xorChars("\u0017\u0000G~3\u0005\u0013^hy"),
                xorChars("\u0010\u0006SihC\u0002^ze\n\u001cU;k\u000b\u0017\\;h\u000b\u0017\u0012k}\u0004\u0017\u0012tl\u0006\u001cA")
            }
        };
        return info;
    }

    public void setStatusBtnPlay(boolean state) {
    }

    public void bPlay(boolean state) {
        if (settings.playButton) {
            try {
                this.window.eval(xorChars("\u0001\"^zeK") + state + xorChars("J"));
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    public void bPause(boolean state) {
        if (settings.pauseButton) {
            try {
                this.window.eval(xorChars("\u0001\"Sno\u0006Z") + state + xorChars("J"));
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    public void bStop(boolean state) {
        if (settings.stopButton) {
            try {
                this.window.eval(xorChars("\u0001!FtlK") + state + xorChars("J"));
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    public void report(String message) {
        try {
            this.window.eval(xorChars("\u0011\u0017Btn\u0017Z\u0015") + message + xorChars("D["));
        } catch (Exception ex) {
            // ignore
        }
    }

    void statusToPage(String message) {
        if (settings.showStatus) {
            try {
                this.window.eval(xorChars("\u0010\u0017FHh\u0002\u0006Gh4D") + message + xorChars("D["));
            } catch (Exception ex) {
                if (debugEnabled) {
                    System.err.println(xorChars("") + message);
                }
            }
        }
    }

    void updateTimeDisplay() {
        if (debugEnabled) {
            System.out.println(xorChars(""));
        }
        if (settings.showSlider) {
            this.position = this.slider.getPos();
            // integer offset along the track, scaled by 1/66
            this.elapsedSeconds = (this.position - this.sliderMargin) * this.frameCount / this.trackWidth * StreamPlayer.SECONDS_PER_FRAME;
        }
        this.seconds = (int) this.elapsedSeconds % 60;
        this.minutes = (int) (this.elapsedSeconds / 60.0) % 60;
        this.hours = (int) this.elapsedSeconds / 3600;
        this.setTimer(this.hours, this.minutes, this.seconds, this.totalHours, this.totalMinutes, this.totalSeconds);
    }

    public void setTimer(int currentHours, int currentMinutes, int currentSeconds, int totalHours, int totalMinutes, int totalSeconds) {
        String hourPrefix = "";
        if (currentHours < 10) {
            hourPrefix = "0";
        }

        String minutePrefix = "";
        if (currentMinutes < 10) {
            minutePrefix = "0";
        }

        String secondPrefix = "";
        if (currentSeconds < 10) {
            secondPrefix = "0";
        }

        String totalHourPrefix = "";
        if (totalHours < 10) {
            totalHourPrefix = "0";
        }

        String totalMinutePrefix = "";
        if (totalMinutes < 10) {
            totalMinutePrefix = "0";
        }

        String totalSecondPrefix = "";
        if (totalSeconds < 10) {
            totalSecondPrefix = "0";
        }

        String display;
        if (currentHours == totalHours && currentMinutes == totalMinutes && currentSeconds > totalSeconds) {
            currentSeconds = totalSeconds;
        }

        if (this.durationSeconds >= 3600.0) {
            display = hourPrefix + currentHours + ":"
                    + minutePrefix + currentMinutes + ":"
                    + secondPrefix + currentSeconds + xorChars("C]\u0012")
                    + totalHourPrefix + totalHours + ":"
                    + totalMinutePrefix + totalMinutes + ":"
                    + totalSecondPrefix + totalSeconds;
            this.timerToPage(display);
        } else {
            display = minutePrefix + currentMinutes + ":"
                    + secondPrefix + currentSeconds + " / "
                    + totalMinutePrefix + totalMinutes + ":"
                    + totalSecondPrefix + totalSeconds;
            this.timerToPage(display);
        }
    }

    void timerToPage(String message) {
        if (this.showTimer) {
            try {
                this.window.eval(xorChars("\u0010\u0017FOu\u000e\u0017@3;") + message + xorChars("D["));
            } catch (Exception ex) {
                if (debugEnabled) {
                    ex.printStackTrace();
                    System.out.println(xorChars(""));
                }
            }
        }
    }

    synchronized void moveKnobTo(int pos) {
        this.slider.moveKnob(pos);
        this.repaint();
    }

    synchronized void moveIndicatorTo(int pos) {
        this.slider.moveIndicator(pos);
        this.repaint();
    }

    void beginSeek() {
        this.statusToPage(settings.connectingText);
        this.seeking = true;
    }

    void endSeek() {
        this.seeking = false;
    }

    void onPlaybackEnd() {
        this.play = false;
        if (debugEnabled) {
            System.out.println(xorChars(""));
        }
        if (this.playback != null && settings.showSlider && !this.playback.endHandled) {
            this.moveIndicatorTo(0);
        }
    }

    private synchronized void resumePlayback() {
        if (debugEnabled) {
            System.out.println(xorChars(""));
        }

        if (this.playback == null) {
            this.position = this.slider.getPos();
            this.slider.restorePos(this.position);
            this.beginSeek();
            try {
                this.playback = new StreamPlayer(this, this.position - this.sliderMargin, PlayerSettings.fallbackParam);
                return;
            } catch (Exception ex) {
                return;
            }
        }

        if (this.play && this.pause) {
            if (settings.stopButton) {
                this.bStop(true);
            }
            this.playback.cancelPause();
            this.pause = false;
        }

        if (!this.stop) {
            if (debugEnabled) {
                System.out.println(xorChars(""));
            }
            this.playback.stopped = true;
            this.playback.abortFlag = true;
            this.stop = true;
            return;
        }
        if (debugEnabled) {
            System.out.println(xorChars(""));
        }
        this.play = true;
        this.pause = false;
        this.stop = false;
        this.position = this.slider.getPos();
        this.slider.restorePos(this.position);
        this.playback.setStartPos(this.position - this.sliderMargin);
        if (!this.playback.starting) {
            this.playback.initialized = false;
        }
    }

    /**
     * Open a media URL for playback.
     *
     * @param url The URL of the media file
     */
    public void OPEN(String url) {
        if (debugEnabled) {
            System.out.println(xorChars("") + url + xorChars("") + PlayerSettings.fallbackParam);
        }
        // Validate URL
        if (url == null) {
            return;
        }
        if (url.equals("")) {
            return;
        }
        // Check for duplicate URL
        if (PlayerSettings.unusedParam != null
                && url.equals(PlayerSettings.unusedParam)
                && !settings.reload) {
            return;
        }
        // Build full URL by prepending base path if available
        if (PlayerSettings.primaryParam != null) {
            PlayerSettings.fallbackParam = PlayerSettings.primaryParam + url;
            PlayerSettings.unusedParam = url;
            if (PlayerSettings.fallbackParam == null) {
                return;
            }
        } else {
            if (PlayerSettings.fallbackParam != null && PlayerSettings.fallbackParam.equals(url)) {
                return;
            }
            PlayerSettings.fallbackParam = url;
        }
        if (debugEnabled) {
            System.out.println(xorChars("") + PlayerSettings.fallbackParam);
        }
        // Stop any existing playback before loading new URL
        if (this.playback != null) {
            this.STOP_PLAY();
            this.onPlaybackEnd();
            try {
                if (this.playback.inBuffer != null) {
                    this.playback.inBuffer.close();
                    this.playback.inBuffer = null;
                    if (debugEnabled) {
                        System.out.println(xorChars(""));
                    }
                }
            } catch (IOException ex) {
                // ignore
            }
            if (this.playback.pump != null) {
                this.playback.pump.aborted();
            }
            this.playback.pump = null;
            this.playback.active = false;
            this.playback = null;
        }
        this.repaint();
    }

    /**
     * Toggle pause state.
     */
    public void PAUSE() {
        if (this.playback != null && !this.seeking) {
            if (!this.pause) {
                // Pause playback
                this.pause = true;
                this.playback.setPause();
                this.statusToPage(settings.pausedText);
                System.out.println(xorChars("3\u0013Ghy\u0007"));
                if (settings.playButton) {
                    this.bPlay(false);
                }
                if (settings.stopButton) {
                    this.bStop(false);
                }
                this.repaint();
            } else {
                // Resume from pause
                this.pause = false;
                this.playback.cancelPause();
                this.statusToPage(settings.playingText);
                System.out.println(xorChars("1\u0017Anq\u0006\u0016"));
                if (settings.playButton) {
                    this.bPlay(false);
                }
                if (settings.stopButton) {
                    this.bStop(true);
                }
                this.repaint();
            }
            return;
        }
        this.repaint();
    }

    /**
     * Stop playback and reset state.
     */
    public void STOP_PLAY() {
        if (debugEnabled) {
            System.out.println(xorChars("") + this.playback);
        }
        if (settings.playButton) {
            this.bPlay(true);
        }
        if (settings.pauseButton) {
            this.bPause(false);
        }
        if (settings.stopButton) {
            this.bStop(false);
        }
        if (this.playback != null && !this.seeking) {
            this.playback.ready = true;
            if (this.play && this.pause) {
                this.playback.cancelPause();
            }
            this.play = false;
            this.pause = false;
            this.stop = true;
            this.elapsedSeconds = 0.0;
            if (settings.showSlider) {
                this.position = 0;
                this.moveKnobTo(this.position);
                if (settings.reload) {
                    this.onPlaybackEnd();
                }
            }
            this.setTimer(0, 0, 0, this.totalHours, this.totalMinutes, this.totalSeconds);
            this.playback.stopped = true;
            this.playback.abortFlag = true;
            if (debugEnabled) {
                System.out.println(xorChars(""));
            }
            if ((this.playback != null) && (this.playback.pump != null)) {
                if (this.playback.pump.isAlive()) {
                    this.playback.pump.stopped(true);
                }
            }
            this.statusToPage(settings.stoppedText);
            PlayerSettings.counter = 0;
            if (debugEnabled) {
                System.out.println(xorChars("") + this.elapsedSeconds);
            }
            this.repaint();
        }
    }

    /**
     * Open and start playback in one call.
     * Equivalent to calling OPEN(url) followed by PLAYBACK().
     *
     * @param url The URL of the media file
     */
    public void PLAYBACK(String url) {
        this.OPEN(url);
        this.PLAYBACK();
    }

    /**
     * Start or resume playback.
     */
    public void PLAYBACK() {
        if (debugEnabled) {
            System.out.println(xorChars(""));
        }
        if (this.playback == null) {
            this.beginSeek();
        }
        if (settings.playButton) {
            this.bPlay(false);
        }
        if (settings.pauseButton) {
            this.bPause(true);
        }
        if (settings.stopButton) {
            this.bStop(true);
        }
        if (settings.showSlider) {
            this.position = this.slider.getPos();
            if (this.position == this.sliderMargin + this.trackWidth) {
                this.elapsedSeconds = 0.0;
                this.position = this.sliderMargin;
                this.slider.restorePos(this.position);
            }
        }
        this.play = true;
        this.pause = false;
        this.stop = false;
        if (this.playback == null) {
            try {
                int startPos = 0;
                if (settings.showSlider) {
                    startPos = this.position - this.sliderMargin;
                } else {
                    startPos = 0;
                }
                this.playback = new StreamPlayer(this, startPos, PlayerSettings.fallbackParam);
                return;
            } catch (Exception ex) {
                System.out.println(ex.getLocalizedMessage());
                this.endSeek();
                this.STOP_PLAY();
                this.onPlaybackEnd();
                this.play = false;
                this.pause = false;
                this.stop = true;
                this.playback = null;
                this.statusToPage(settings.blankText);
                if (debugEnabled) {
                    System.out.println(xorChars("") + this.playback);
                }
                return;
            }
        }
        if (this.playback.pump.isAlive()) {
            this.playback.pump.stopped(false);
        } else {
            this.playback.inBuffer.restart();
        }
        if (settings.showSlider) {
            this.playback.setStartPos(this.position - this.sliderMargin);
        } else {
            this.playback.setStartPos(0);
        }
        this.playback.stopped = false;
        if (!this.playback.starting) {
            this.playback.initialized = false;
        }
        if (debugEnabled) {
            System.out.println(xorChars(""));
        }
        this.repaint();
    }

    public void setPosition(int pos) {
        this.moveKnobTo(pos);
    }

    public void setVolume(int vol) {
        if (this.playback != null && this.playback.audioPlayer != null) {
            this.playback.audioPlayer.setVoiceGain(vol);
        }
    }

    public float getLoading() {
        if (this.playback == null || this.playback.pump == null || !settings.showSlider) {
            return 0.0F;
        }
        return (float) (InputPumpThread.elapsedOf(this.playback.pump) / this.trackWidth);
    }

    boolean fileExists(String path) {
        File f = new File(path);
        return f.exists();
    }

    long fileLength(String path) {
        File f = new File(path);
        return f.length();
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        if (!settings.unusedFlag && settings.showSlider) {
            this.drawFrame();
            g.drawImage(this.offscreenImage, 0, 0, this);
        }
    }

    private void drawFrame() {
        this.offscreenGraphics.setColor(settings.baseColor);
        this.offscreenGraphics.fillRect(0, 0, this.width, this.height);
        this.slider.paint(this.offscreenGraphics);
    }

    private void initLayout() {
        if (settings.showSlider) {
            this.sliderMargin = this.height / 4 + 3;
            this.trackWidth = this.width - 2 * this.sliderMargin;
            this.slider = new Slider(this, this.sliderMargin, this.height / 2, this.trackWidth);
            this.offscreenImage = this.createImage(this.width, this.height);
            this.offscreenGraphics = this.offscreenImage.getGraphics();
        }
        this.setBackground(settings.baseColor);
    }

    public void mouseEntered(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        this.repaint();
    }

    public void mouseExited(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        this.repaint();
    }

    public void mouseClicked(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        this.repaint();
    }

    public void mouseMoved(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        if (!this.seeking) {
            this.slider.reportMouseMove(x, y);
            this.repaint();
        }
    }

    public void mouseDragged(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        if (!this.seeking) {
            this.slider.reportMouseDrag(x, y);
            this.sliderDragged = true;
            if (this.streamLength != 0) {
                this.updateTimeDisplay();
            }
            this.repaint();
        }
    }

    public void mousePressed(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        if (debugEnabled) {
            System.out.println(xorChars("") + x);
        }
        if (!this.seeking) {
            if (this.playback != null) {
                this.playback.ready = true;
            }
            this.slider.reportMouseDown(x, y);
            this.updateTimeDisplay();
            if (this.play) {
                this.resumePlayback();
            }
            this.repaint();
        }
    }

    public void mouseReleased(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        if (debugEnabled) {
            System.out.println(xorChars(""));
        }
        if ((!this.seeking) || this.sliderDragged) {
            this.slider.reportMouseUp(x, y);
            this.sliderDragged = false;
            this.updateTimeDisplay();
            if (this.play) {
                this.resumePlayback();
            }
            this.repaint();
        }
    }

    private static String xorChars(String input) {
        char[] chars = input.toCharArray();
        int length = chars.length;
        for (int i = 0; i < (length <= 1 ? length : length); i++) {
            char[] ca = chars;
            int xorVal;
            switch (i % 5) {
                case 0: xorVal = 0x63; break;
                case 1: xorVal = 0x72; break;
                case 2: xorVal = 0x32; break;
                case 3: xorVal = 0x1b; break;
                default: xorVal = 0x1c; break;
            }
            ca[i] = (char) (ca[i] ^ xorVal);
        }
        return new String(chars);
    }
}
