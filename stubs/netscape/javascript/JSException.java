/*
 * Stand-in for the browser's LiveConnect bridge: thrown where the page
 * cannot be reached.
 */
package netscape.javascript;

public class JSException extends RuntimeException {

    public JSException(String message) {
        super(message);
    }
}
