import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/*
 * Decode stream
 *
 */

class StreamPlayer implements Runnable {

    boolean debug;

    VPlayer player;

    Thread thread;


    AudioPlayerThread audioPlayer;
    InputPumpThread pump;

    StreamWorker worker;

    CircularBuffer inBuffer;
    CircularBuffer outBuffer;

    final static int FRAME_SIZE = 30;
    int windowSize;

    static final double SECONDS_PER_FRAME = 0.015151515151515152;

    final static int FRAMES_PER_SECOND = 66;

    int bufferCapacity;

    private URL url;
    private URLConnection connection;

    InputStream inputStream;
    int startPos;
    long skipCount;
    long skippedBytes;

    private String sourceUrl;

    boolean endHandled;
    boolean ready;
    boolean active;
    boolean initialized;
    boolean abortFlag;
    volatile boolean stopped;
    boolean starting;

    private int pendingCount;
    String tag;

    public StreamPlayer(VPlayer applet, int pos, String url) throws MalformedURLException, IOException {
        tag = decodeString("5M-MG\u0006o");
        windowSize = 480;
        bufferCapacity = 31680;
        if (debug) {
            System.out.println(decodeString(""));
        }
        player = applet;
        startPos = pos;
        sourceUrl = url;
        active = true;
        starting = false;
        pump = null;
        worker = null;
        inBuffer = null;
        outBuffer = null;
        this.url = null;
        connection = null;
        inputStream = null;
        audioPlayer = null;
        if (debug) {
            System.out.println(decodeString("") + url);
        }
        try {
            player.statusToPage(applet.settings.connectingText);
            this.url = new URL(url);
        } catch (MalformedURLException mue) {
            applet.report(tag + '.' + mue.getLocalizedMessage());
            System.err.println(decodeString("\u0001|%\fk1Q"));
            throw mue;
        }
        try {
            connection = this.url.openConnection();
            inputStream = connection.getInputStream();
            applet.endSeek();
            applet.streamLength = connection.getContentLength();
            if (applet.streamLength < 0) {
                // no length given: take the stream as longer than may be played
                applet.streamLength = Integer.MAX_VALUE;
            }
            if (applet.debugEnabled) {
                System.out.println(decodeString("\u0000r/X[\ria@[\rz5D\u0004C") + applet.streamLength);
            }
            applet.frameCount = applet.streamLength / FRAME_SIZE;
            if (debug) {
                System.out.println(decodeString("") + applet.frameCount);
            }
            applet.durationSeconds = applet.frameCount * SECONDS_PER_FRAME;
            if (applet.debugEnabled) {
                System.out.println(decodeString("\u0007h3MJ\nr/\u0016\u001e") + applet.durationSeconds);
            }
            if (PlayerSettings.defaultMode) {
                if (applet.durationSeconds <= PlayerSettings.defaultTimeLimit) {
                    PlayerSettings.counter = (int) applet.durationSeconds;
                } else {
                    PlayerSettings.counter = PlayerSettings.defaultTimeLimit;
                }
            } else {
                if (applet.durationSeconds <= applet.settings.timeLimit) {
                    PlayerSettings.counter = (int) applet.durationSeconds;
                } else {
                    PlayerSettings.counter = applet.settings.timeLimit;
                }
            }
            applet.durationSeconds = PlayerSettings.counter;
            applet.frameCount = (int) applet.durationSeconds * FRAMES_PER_SECOND;
            applet.streamLength = applet.frameCount * FRAME_SIZE;
            if (applet.debugEnabled) {
                System.out.println(decodeString("\u0016s(XMY=") + applet.frameCount + decodeString("O=#UJ\u0006n{\f") + applet.streamLength);
            }
            applet.durationSeconds = applet.frameCount * SECONDS_PER_FRAME;
            applet.totalSeconds = (int) applet.durationSeconds % 60;
            applet.totalMinutes = (int) (applet.durationSeconds / 60.0) % 60;
            if (applet.durationSeconds >= 3600.0) {
                applet.totalHours = (int) (applet.durationSeconds / 3600.0);
            }
            applet.updateTimeDisplay();
            applet.pixelsPerFrame = (double) applet.trackWidth / applet.frameCount;
            if (debug) {
                System.out.println(decodeString("") + applet.durationSeconds + decodeString("") + applet.totalSeconds + decodeString("") + applet.totalMinutes + decodeString("") + applet.totalHours);
                System.out.println(decodeString(""));
            }
            inBuffer = new CircularBuffer(this, 1, applet.streamLength);
            inBuffer.reset();
        } catch (IOException ioe) {
            applet.report(tag + '.' + ioe.getLocalizedMessage());
            System.err.println(decodeString("\u0000|/BQ\u0017=.\\[\r'a") + ioe.getLocalizedMessage());
            throw ioe;
        }
        thread = new Thread(this);
        thread.setName(decodeString("0i3I_\u000eM-MG\u0006o"));
        thread.start();
    }

    public void run() {
        if (debug) {
            System.out.println(decodeString("") + thread.getName());
        }
        while (active) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                // Continue playing
            }
            if (!initialized) {
                if (debug) {
                    System.out.println(decodeString("") + initialized);
                }
                initialized = true;
                if (!starting) {
                    startPlay();
                }
            }
            if (abortFlag) {
                if (worker != null) {
                    worker.aborted();
                }
                abortFlag = false;
                stopPlay();
            }
        }
    }

    public synchronized void startPlay() {
        if (debug) {
            System.out.println(decodeString("") + startPos);
        }
        starting = true;
        if (worker != null) {
            worker.aborted();
            worker.closeStreams();
            worker = null;
        }
        if (outBuffer != null) {
            try {
                outBuffer.close();
                if (debug) {
                    System.out.println(decodeString(""));
                }
                outBuffer = null;
            } catch (IOException ioe) {
                // Ignore stream close failure
            }
        }
        if (audioPlayer != null) {
            audioPlayer.closeInputStream();
            audioPlayer = null;
        }
        stopped = false;
        try {
            outBuffer = new CircularBuffer(this, 0, bufferCapacity);
            outBuffer.reset();
        } catch (Exception e) {
            starting = false;
            return;
        }
        try {
            if (debug) {
                System.out.println(decodeString(""));
            }
            endHandled = false;
            if (pump == null) {
                pump = new InputPumpThread(this, decodeString("*s1YJ3h,\\"), this, inputStream, inBuffer);
                pump.start();
                if (debug) {
                    System.out.println(decodeString(""));
                }
            } else if (pump.isAlive()) {
                // Wait until the running pump has read past the start position, or has ended
                while (startPos >= (int) InputPumpThread.elapsedOf(pump) && !stopped && pump.isAlive()) {
                    try {
                        player.statusToPage(player.settings.bufferingText);
                        ready = true;
                        if (debug) {
                            System.out.println(decodeString("") + thread);
                        }
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                        if (debug) {
                            System.out.println(decodeString(""));
                        }
                    }
                }
                if (debug) {
                    System.out.println(decodeString(""));
                }
            }
            if (stopped) {
                starting = false;
                return;
            }
            if (player.settings.showSlider) {
                skipCount = startPos * player.frameCount / player.trackWidth;
            } else {
                skipCount = startPos;
            }
            skippedBytes = inBuffer.skip_bytes(skipCount * FRAME_SIZE);
            if (debug) {
                System.out.println(decodeString("") + skippedBytes + decodeString(""));
            }
            if (worker == null) {
                worker = new DecodeThread(decodeString("'x\"CZ\u0006o"), this, inBuffer, outBuffer);
                worker.start();
                if (debug) {
                    System.out.println(decodeString(""));
                }
            }
            ready = false;
            // Fill the output buffer before starting playback
            while (outBuffer.full < bufferCapacity && !stopped) {
                try {
                    player.statusToPage(player.settings.bufferingText);
                    if (debug) {
                        System.out.println(decodeString("") + outBuffer.channel + decodeString("") + outBuffer.full + decodeString("") + worker.isAlive());
                    }
                    if (outBuffer.eof) {
                        if (debug) {
                            System.out.println(decodeString(""));
                        }
                        break;
                    }
                    Thread.currentThread().sleep(10);
                } catch (InterruptedException ie) {
                    // Keep waiting
                }
            }
            starting = false;
            if (stopped) {
                return;
            }
            player.statusToPage(player.settings.playingText);
            audioPlayer = new AudioPlayerThread(decodeString("\"h%EQ3q U[\u0011"), this, outBuffer);
            audioPlayer.start();
            if (debug) {
                System.out.println(decodeString(""));
            }
            try {
                System.gc();
            } catch (Exception e) {
                // no-op
            }
        } catch (Exception e) {
            // Startup failures are ignored, but play may be started again
            starting = false;
        }
    }

    public synchronized void stopPlay() {
        if (debug) {
            System.out.println(decodeString(""));
        }
        stopped = true;
        if (outBuffer != null && audioPlayer != null) {
            audioPlayer.aborted();
            audioPlayer.closeInputStream();
            audioPlayer = null;
        }
        if (worker != null) {
            if (worker.isAlive()) {
                worker.aborted();
            }
            worker.closeStreams();
            worker = null;
            if (debug) {
                System.out.println(decodeString(""));
            }
        }
        if (outBuffer != null) {
            try {
                if (debug) {
                    System.out.println(decodeString("") + outBuffer.channel);
                }
                outBuffer.close();
                outBuffer = null;
            } catch (IOException ioe) {
                if (debug) {
                    System.out.println(decodeString("") + ioe.getMessage());
                }
            }
        }
        System.gc();
        player.setStatusBtnPlay(true);
        player.repaint();
    }

    public void endOfVoice() {
        if (!endHandled && outBuffer.full == 0) {
            endHandled = true;
            worker.aborted();
            player.STOP_PLAY();
            player.onPlaybackEnd();
        }
    }

    public void setPause() {
        if (pump != null) {
            if (pump.isAlive()) {
                pump.stopped(true);
            }
            inBuffer.ready = true;
        }
        outBuffer.ready = true;
    }

    public void cancelPause() {
        if (pump != null) {
            if (pump.isAlive()) {
                pump.stopped(false);
            }
            inBuffer.ready = false;
        }
        outBuffer.ready = false;
    }

    public void setStartPos(int pos) {
        startPos = pos;
    }

    private static String decodeString(String input) {
        char[] chars = input.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
