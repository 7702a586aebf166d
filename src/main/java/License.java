import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.LocalDate;

/**
 * A licence read from a plain text file, one field a line: product name,
 * licensed host, expiry date (yyyy-MM-dd), time limit in seconds and the
 * banner setting.
 */
class License {
    private String host;
    private LocalDate expiry;
    private int timeLimit;
    private int bannerAllow;

    // flag: PlayerSettings passes false; it changes nothing
    License(String product, DataInputStream stream, boolean flag) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        // The product line must match exactly after trimming; on a mismatch nothing else is read.
        if (!product.equals(readField(reader))) {
            throw new IOException("licence for another product");
        }
        this.host = readField(reader);
        // A malformed date or number throws an unchecked parse exception here, not an IOException.
        this.expiry = LocalDate.parse(readField(reader));
        this.timeLimit = Integer.parseInt(readField(reader));
        this.bannerAllow = Integer.parseInt(readField(reader));
    }

    private static String readField(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        if (line == null) {
            throw new IOException("licence field missing");
        }
        return line.trim();
    }

    boolean checkURL(String host) {
        return this.host.equalsIgnoreCase(host);
    }

    boolean checkDate() {
        // The licence is still valid on the expiry day itself and fails from the next day.
        return !LocalDate.now().isAfter(this.expiry);
    }

    int getTimeLimit() {
        return this.timeLimit;
    }

    int checkBannerAllow() {
        return this.bannerAllow;
    }
}
