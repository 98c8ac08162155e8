/*
 * Formats byte counts and byte rates as short English-locale strings with a one-letter prefix,
 * using powers of 1024 for sizes and powers of 1000 for bit rates.
 */
package unified.vpn.sdk;

import java.util.Locale;

public class NotificationConverter {
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // The exponent is the whole part of the base-1024 logarithm, so 1536 bytes gives exp 1 and
        // prints "1.5 KB".
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String pre = String.valueOf("KMGTPE".charAt(exp - 1));
        return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(1024, exp), pre);
    }

    public static String humanReadableSpeed(long bytesPerSecond) {
        long bitsPerSecond = bytesPerSecond * 8;
        if (bytesPerSecond < 1000) {
            return bitsPerSecond + " Bits/s";
        }
        double bits = bytesPerSecond * 8.0;
        int exp = (int) (Math.log(bits) / Math.log(1000));
        String pre = String.valueOf("kMGTPE".charAt(exp - 1));
        return String.format(Locale.ENGLISH, "%.1f %sBits/s", bits / Math.pow(1000, exp), pre);
    }
}
