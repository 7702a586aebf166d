/*
 * Stand-in for the browser that loads the applet: it puts a VPlayer in a
 * window of the applet tag's size, hands it its <param>s and the page window
 * (netscape.javascript.JSObject, the LiveConnect stand-in), calls init() and
 * start(), and then runs each line of standard input as a page script's
 * call on the applet.
 *
 * Arguments: name=value is a <param> (width, height, codebase and
 * documentbase are the applet tag's); window.NAME=VALUE is a member that the
 * page defines. Calls: OPEN url, PLAYBACK, PLAYBACK url, PAUSE, STOP_PLAY,
 * setVolume N, setPosition N, getLoading.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import netscape.javascript.JSObject;

public class AppletHost implements AppletStub {
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> members = new HashMap<>();
    private final URL codeBase;
    private final URL documentBase;
    final VPlayer applet = new VPlayer();
    private final Frame frame = new Frame("VPlayer");

    AppletHost(String... args) throws IOException {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (arg.startsWith("window.")) {
                members.put(arg.substring(7, eq), arg.substring(eq + 1));
            } else {
                params.put(arg.substring(0, eq).toLowerCase(), arg.substring(eq + 1));
            }
        }
        codeBase = params.containsKey("codebase") ? new URL(params.get("codebase"))
                : new File("").getAbsoluteFile().toURI().toURL();
        documentBase = params.containsKey("documentbase") ? new URL(params.get("documentbase"))
                : new URL(codeBase, "page.html");
        new JSObject(applet, members);
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(Integer.parseInt(params.getOrDefault("width", "320")),
                Integer.parseInt(params.getOrDefault("height", "40"))));
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
                System.exit(0);
            }
        });
    }

    /** Loads the applet as a browser does: init(), start(), then shows it. */
    static AppletHost open(String... args) throws IOException {
        AppletHost host = new AppletHost(args);
        host.applet.init();
        host.applet.start();
        host.frame.setVisible(true);
        return host;
    }

    /** Runs one page script's call on the applet; what it throws is printed. */
    void call(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : null;
        try {
            switch (words[0]) {
                case "OPEN": applet.OPEN(arg); break;
                case "PLAYBACK":
                    if (arg == null) {
                        applet.PLAYBACK();
                    } else {
                        applet.PLAYBACK(arg);
                    }
                    break;
                case "PAUSE": applet.PAUSE(); break;
                case "STOP_PLAY": applet.STOP_PLAY(); break;
                case "setVolume": applet.setVolume(Integer.parseInt(arg)); break;
                case "setPosition": applet.setPosition(Integer.parseInt(arg)); break;
                case "getLoading": System.out.println(applet.getLoading()); break;
                case "": break;
                default: System.out.println("no such call: " + words[0]);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    void close() {
        applet.stop();
        applet.destroy();
        frame.dispose();
    }

    public static void main(String[] args) throws IOException {
        AppletHost host = open(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.call(line);
        }
        host.close();
        System.exit(0);
    }

    /**
     * The stub always returns true, even after stop(), whereas AppletStub reports inactive from
     * just before stop().
     */
    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        // The stub returns null where a browser gives the applet its AppletContext.
        return null;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }
}
