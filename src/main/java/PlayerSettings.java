import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

class PlayerSettings {
    static final boolean DEBUG = false;
    static VPlayer player;
    static License license;
    static boolean defaultMode;
    static int defaultTimeLimit = 20;
    static int counter;
    boolean urlInvalid;
    boolean missingParams;
    boolean loadFailed;
    boolean dateExpired;
    boolean unusedFlag;
    private boolean useDefault;
    static String fullUrl;
    static String paramUrl;
    private static final String EMPTY = "";
    int timeLimit;
    int bannerAllow;
    Color baseColor;
    Color shadowColor;
    Color highlightColor;
    static String fallbackParam;
    static String primaryParam;
    static String unusedParam;
    static int pos;
    static double scale;
    boolean showSlider;
    boolean showStatus;
    boolean playButton;
    boolean pauseButton;
    boolean stopButton;
    static final int STYLE_RAISED = 1;
    static final int STYLE_FLAT = 2;
    static final int STYLE_SUNKEN = 3;
    int style;
    boolean reload;
    boolean autoplay;
    String connectingText;
    String playingText;
    String bufferingText;
    String pausedText;
    String stoppedText;
    String loadingText;
    String blankText;
    static String keyS = decodeString("\u0013b]hY\u001cn\u001ecX\u000b+Hl[\u0016o\u001ekX\r+Je^\f+MdC\u001a");
    static String keyT = decodeString("\u0011d\u001e`R\u001bb_-Q\u0016g[-P\u0016}[c");
    static String keyY = decodeString("\u0013b]hY\u001cn\u001enX\ngZ-Y\u0010\u007f\u001eoR_gQlS\u001ao");
    static String keyZ = decodeString("\u0013b]hY\u001cn\u001ehO\u000fbLhS");
    static boolean enabled = true;
    static boolean debugLog = false;

    PlayerSettings(VPlayer player) {
        this.useDefault = true;
        this.baseColor = new HsbColor(Color.lightGray);
        this.shadowColor = new HsbColor(90, 90, 90);
        this.highlightColor = new HsbColor(Color.lightGray);
        this.showSlider = true;
        this.showStatus = true;
        this.playButton = true;
        this.pauseButton = true;
        this.stopButton = true;
        this.reload = false;
        this.connectingText = decodeString("<dPcR\u001c\u007fWcPQ%\u0010");
        this.playingText = decodeString("/g_t^\u0011l");
        this.bufferingText = decodeString("=~XkR\rbPj\u0019Q%");
        this.pausedText = decodeString("/jK~R\u001b");
        this.stoppedText = decodeString(",\u007fQ}G\u001ao");
        this.loadingText = decodeString("3d_i^\u0011l\u0010#\u0019");
        this.blankText = "";
        PlayerSettings.player = player;
    }

    public void setHTMLParameters() {
        String param = player.getParameter(decodeString("\u0013b]hY\u001cn"));
        boolean loadLicense = true;
        if (CircularBuffer.mode == 0 && param == null) {
            PlayerSettings.defaultMode = true;
            loadLicense = false;
        } else if (param.equalsIgnoreCase(decodeString("\u001bnSb"))) {
            PlayerSettings.defaultMode = true;
            loadLicense = CircularBuffer.mode != 0;
        }
        if (loadLicense) {
            PlayerSettings.paramUrl = param;
            PlayerSettings.fullUrl = player.getCodeBase() + PlayerSettings.paramUrl;
            // Fetch the licence from the code base and check it against the hosting page
            try {
                String host = player.getDocumentBase().getHost();
                System.out.println(decodeString("3b]hY\u001cn\u001e") + PlayerSettings.paramUrl + decodeString("_mQ\u007f\u0017") + host);
                URL url = new URL(PlayerSettings.fullUrl);
                DataInputStream stream = new DataInputStream(url.openStream());
                try {
                    PlayerSettings.license = new License(decodeString(")[RlN\u001ay"), stream, false);
                } catch (Exception e) {
                    this.urlInvalid = true;
                    System.out.println(decodeString("3b]hY\u001cn\u001ek^\u0013n\u001ecX\u000b+Hl[\u0016o"));
                    return;
                } finally {
                    stream.close();
                }
                if (!PlayerSettings.license.checkURL(host)) {
                    this.urlInvalid = true;
                    System.out.println(decodeString("3b]hY\u001cn\u001ecX\u000b+Hl[\u0016o\u001ekX\r+Je^\f+MdC\u001a"));
                    return;
                }
                if (!PlayerSettings.license.checkDate()) {
                    this.dateExpired = true;
                    System.out.println(decodeString("3b]hY\u001cn\u001ehO\u000fbLhS"));
                    return;
                }
                this.timeLimit = PlayerSettings.license.getTimeLimit();
                this.bannerAllow = PlayerSettings.license.checkBannerAllow();
            } catch (MalformedURLException e) {
                System.out.println(decodeString("3b]hY\u001cn\u001eXe3+PbC_}_a^\u001b1\u001e") + e);
                this.loadFailed = true;
                return;
            } catch (IOException e) {
                System.out.println(decodeString("3b]hY\u001cn\u001ecX\u000b+RbV\u001bnZ7\u0017") + e);
                this.loadFailed = true;
                return;
            } catch (Exception e) {
                System.out.println(decodeString("3b]hY\u001cn\u001ehE\rdL7\u0017") + e);
                return;
            }
        }
        if (PlayerSettings.defaultMode) {
            this.timeLimit = PlayerSettings.defaultTimeLimit;
        }
        PlayerSettings.primaryParam = player.getParameter(decodeString("\u001djMhG\u001e\u007fV"));
        PlayerSettings.unusedParam = player.getParameter(decodeString("\u0019bRh"));
        PlayerSettings.fallbackParam = player.getParameter(decodeString("\nyR"));
        String t = PlayerSettings.primaryParam;
        if (CircularBuffer.mode == 0) {
            if (t == null) {
                t = PlayerSettings.fallbackParam;
                if (t == null) {
                    this.missingParams = true;
                }
                t = player.getParameter(decodeString("\rnRbV\u001b"));
            } else {
                t = player.getParameter(decodeString("\rnRbV\u001b"));
            }
        }
        String s = t;
        if (CircularBuffer.mode == 0 && s == null) {
            this.reload = false;
        } else if (s.equalsIgnoreCase(decodeString("\u000byKh")) && CircularBuffer.mode == 0) {
            this.reload = true;
        } else {
            this.reload = false;
        }
        String text = player.getParameter(decodeString("\f\u007fGaR"));
        String s2 = text;
        if (CircularBuffer.mode == 0 && s2 == null) {
            this.style = STYLE_FLAT;
        } else {
            boolean matches = s2.equalsIgnoreCase(decodeString("Lo"));
            if (CircularBuffer.mode == 0) {
                if (matches) {
                    this.style = STYLE_RAISED;
                    this.shadowColor = new HsbColor(98, 121, 157);
                }
                matches = s2.equalsIgnoreCase(decodeString("\u0019g_y"));
            }
            if (matches) {
                this.style = STYLE_FLAT;
            }
        }
        text = player.getParameter(decodeString("\u001dl]b[\u0010y"));
        if (CircularBuffer.mode != 0 || text != null) {
            Color colour = parseColor(text);
            if (colour != null) {
                this.baseColor = colour;
                this.useDefault = false;
            }
        }
        Color colour2 = null;
        String s3 = decodeString("\u0013d_iT\u0010gQ\u007f");
        if (CircularBuffer.mode == 0) {
            if (((HsbColor) this.baseColor).isDark()) {
                colour2 = this.baseColor.brighter();
            } else {
                colour2 = this.baseColor.darker();
                colour2 = colour2.darker();
            }
        } else {
            colour2 = this.baseColor.darker();
        }
        Color colour3 = colour2;
        this.shadowColor = pickColor(s3, colour3, this.shadowColor);
        Color colour4 = null;
        if (CircularBuffer.mode == 0) {
            if (((HsbColor) this.baseColor).isWhite()) {
                colour4 = this.highlightColor;
            } else {
                colour4 = this.baseColor;
            }
        } else {
            colour4 = this.baseColor;
        }
        Color colour5 = colour4;
        this.highlightColor = pickColor(decodeString("\u0014eQoT\u0010gQ\u007f"), colour5, this.highlightColor);
        player.debugEnabled = readBoolean(decodeString("\u001bn\\xP"), player.debugEnabled);
        this.autoplay = readBoolean(decodeString("\u001e~JbG\u0013jG"), false);
        this.showSlider = readBoolean(decodeString("\fgWiR\r"), true);
        this.showStatus = readBoolean(decodeString("\f\u007f_yB\f"), true);
        this.playButton = readBoolean(decodeString("\u000fg_tU\n\u007fJbY"), true);
        this.pauseButton = readBoolean(decodeString("\u000fjK~R\u001d~JyX\u0011"), true);
        this.stopButton = readBoolean(decodeString("\f\u007fQ}U\n\u007fJbY"), true);
    }

    private Color pickColor(String paramName, Color fallbackDefault, Color current) {
        Color parsed;
        String raw = player.getParameter(paramName);
        if (raw != null && (parsed = parseColor(raw)) != null) {
            return parsed;
        }
        if (!this.useDefault) {
            return fallbackDefault;
        }
        return current;
    }

    private boolean readBoolean(String paramName, boolean fallback) {
        String value = player.getParameter(paramName);
        if (value != null) {
            if (value.equalsIgnoreCase(decodeString("\u000byKh"))) {
                return true;
            }
            if (value.equalsIgnoreCase(decodeString("\u0019jR~R"))) {
                return false;
            }
        }
        return fallback;
    }

    private static Color parseColor(String hex) {
        try {
            if (hex.startsWith("#")) {
                hex = hex.substring(1);
            }
            return new HsbColor(Integer.valueOf(hex, 16).intValue());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // XOR-decodes an obfuscated string literal with a five-value key cycle
    private static String decodeString(String input) {
        char[] c = input.toCharArray();
        int len = c.length;
        int i = 0;
        do {
            switch (i % 5) {
                case 0:
                    c[i] = (char) (c[i] ^ 127);
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ 11);
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ '>');
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ '\r');
                    break;
                default:
                    c[i] = (char) (c[i] ^ '7');
                    break;
            }
            i++;
        } while (i < len);
        return new String(c);
    }
}
