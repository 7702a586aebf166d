import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

/**
 * Starts the applet as the browser's stand-in does and keeps what it prints,
 * the page calls among it ("page: setStatus('Playing')").
 */
class Page implements AutoCloseable {
    /**
     * This keeps the real console so close() can restore it.
     */
    private static final PrintStream console = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final AppletHost host;
    final VPlayer applet;

    Page(String... args) throws IOException {
        // Autoflush puts each printed line in the buffer at once for await to find. Because the
        // redirect covers the whole JVM, pages opened at the same time would mix their output.
        System.setOut(new PrintStream(printed, true));
        host = AppletHost.open(args);
        applet = host.applet;
    }

    String printed() {
        return printed.toString();
    }

    /** Waits until text is printed after the first from characters; returns where it ends. */
    int await(String text, int from) throws InterruptedException {
        // The loop waits 3000 × 10 ms, about 30 s, before failing.
        for (int i = 0; i < 3000; i++) {
            // Passing the previous match's end as from makes the calls' order part of the check.
            int at = printed().indexOf(text, from);
            if (at >= 0) {
                return at + text.length();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("never printed: " + text + "\n" + printed());
    }

    public void close() {
        host.close();
        System.setOut(console);
    }

    /** A stream of the given length in seconds: 1980 bytes of coded frames a second. */
    static String stream(int seconds) throws IOException {
        // 1980 bytes a second are 66 frames of 30 bytes, so 20 s is 39600 bytes. Seeding with the
        // length makes equal lengths give equal bytes.
        byte[] bytes = new byte[1980 * seconds];
        new Random(seconds).nextBytes(bytes);
        File file = File.createTempFile("stream", ".dat");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        return "url=" + file.toURI();
    }

    /**
     * A stream of so many bytes served once over HTTP on this machine, with or
     * without its length, in pieces of 100 bytes some milliseconds apart.
     */
    static String served(int length, boolean withLength, int millisPerPiece) throws IOException {
        byte[] bytes = new byte[length];
        new Random(length).nextBytes(bytes);
        // Port 0 picks a free port, and the server listens on loopback only.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // Only one connection is served, after which the server socket is closed.
            try (ServerSocket listening = server; Socket socket = listening.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // This skips the request headers up to the blank line.
                while (!request.readLine().isEmpty()) {
                }
                OutputStream out = socket.getOutputStream();
                // Without Content-Length, the end of the stream is the socket closing.
                out.write(("HTTP/1.0 200 OK\r\n" + (withLength ? "Content-Length: " + length + "\r\n" : "") + "\r\n").getBytes());
                for (int at = 0; at < length; at += 100) {
                    out.write(bytes, at, Math.min(100, length - at));
                    out.flush();
                    Thread.sleep(millisPerPiece);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // A daemon thread leaves the JVM free to exit.
        thread.setDaemon(true);
        thread.start();
        return "url=http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/stream.dat";
    }
}
