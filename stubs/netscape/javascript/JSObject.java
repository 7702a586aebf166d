/*
 * Stand-in for the browser's LiveConnect bridge: the page window that
 * AppletHost, the browser's stand-in, sets up for an applet. It holds the
 * members the page defines, and prints the scripts the applet runs on it.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Map;
import java.util.WeakHashMap;

public class JSObject {

    private static final Map<Applet, JSObject> windows = new WeakHashMap<>();

    private final Map<String, String> members;

    /** Sets up the page window of applet, with the members the page defines. */
    public JSObject(Applet applet, Map<String, String> members) {
        this.members = members;
        synchronized (windows) {
            windows.put(applet, this);
        }
    }

    public static JSObject getWindow(Applet applet) {
        synchronized (windows) {
            JSObject window = windows.get(applet);
            if (window == null) {
                throw new JSException("no page window for " + applet);
            }
            return window;
        }
    }

    public Object getMember(String name) {
        return members.get(name);
    }

    /** The page's stand-in for running a script: prints it. */
    public Object eval(String script) {
        // The stub prints the script and returns null, whereas the real JSObject runs it and
        // returns its result.
        System.out.println("page: " + script);
        return null;
    }
}
