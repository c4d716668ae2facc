/*
 * Converts between bytes and uppercase hexadecimal text and turns byte buffers into hex-dump lines
 * for an SLF4J logger. hexDump builds each line with addressToHexString and byteToHexString. Each
 * hexDump-level method checks its log level first and then writes every dump line as a separate
 * log entry.
 */
package com.lanrilia.framework.utils.tools;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

@SuppressWarnings("unused")
public class ByteUtils {

    /**
     * Indexed by a nibble value from 0 to 15, so output digits are always uppercase.
     */
    private static final char[] HEX_DIGIT = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
            'D', 'E', 'F'};

    /**
     * Accepts either letter case; any other character, such as 'G' or a space, yields 0 instead of
     * failing.
     */
    public static int hexDigit(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }


        return 0;
    }

    /**
     * Convert an hexadecimal string to it's corresponding byte array
     * @param hexString The hexadecimal string to convert
     * @return The corresponding binary array
     */
    public static byte[] hexStringToBytes(String hexString) {
        int lng = hexString.length();
        // Two characters make one byte, so the array holds half the input length.
        byte[] result = new byte[lng / 2];
        char[] chars = hexString.toCharArray();

        int j = 0;
        for (int i = 0; i < lng; ) {
            // The first character of each pair is the high nibble. Example: "1F" gives 1*16 + 15 =
            // 31. The cast to byte turns values above 127 negative, so "FF" gives -1.
            int value = (hexDigit(chars[i++]) * 16);
            value = value + hexDigit(chars[i++]);
            result[j++] = (byte) value;
        }
        return result;
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder result = new StringBuilder();

        for (byte aByte : bytes) {
            result.append(byteToHexString(aByte));
        }

        return result.toString();
    }

    public static String byteToHexString(byte b) {
        String result = "";

        // Shifting a negative byte sign-extends it, so the mask keeps only the four wanted bits.
        // Example: b = -1 gives "FF", not an index error.
        result += HEX_DIGIT[(b >> 4) & 0x0F];
        result += HEX_DIGIT[b & 0x0F];

        return result;
    }

    public static String addressToHexString(short address) {
        String result = "";

        // Emits nibbles from most to least significant; a negative short prints its
        // two's-complement digits, e.g. -1 gives "FFFF".
        result += HEX_DIGIT[(address >> 12) & 0x0F];
        result += HEX_DIGIT[(address >> 8) & 0x0F];
        result += HEX_DIGIT[(address >> 4) & 0x0F];
        result += HEX_DIGIT[address & 0x0F];

        return result;
    }


    public static void hexDumpError(
            Logger logger,
            byte[] buffer) {
        // Checking the level first skips building the whole dump when error logging is off.
        if (logger.isErrorEnabled()) {
            for (String s : hexDump(buffer)) {
                logger.error(s);
            }
        }
    }

    public static void hexDumpWarn(
            Logger logger,
            byte[] buffer) {
        if (logger.isWarnEnabled()) {
            for (String s : hexDump(buffer)) {
                logger.warn(s);
            }
        }
    }

    public static void hexDumpInfo(
            Logger logger,
            byte[] buffer) {
        if (logger.isInfoEnabled()) {
            for (String s : hexDump(buffer)) {
                logger.info(s);
            }
        }
    }

    public static void hexDumpDebug(
            Logger logger,
            byte[] buffer) {
        if (logger.isDebugEnabled()) {
            for (String s : hexDump(buffer)) {
                logger.debug(s);
            }
        }
    }

    public static void hexDumpTrace(
            Logger logger,
            byte[] buffer) {
        if (logger.isTraceEnabled()) {
            for (String s : hexDump(buffer)) {
                logger.trace(s);
            }
        }
    }

    public static List<String> hexDump(
            final byte[] buffer) {

        List<String> result = new ArrayList<>();

        // One line per 16 bytes, formatted as "AAAA : " then each byte and a space. Example: 20
        // bytes give lines at 0000 and 0010. An empty buffer gives an empty list.
        // The address keeps its four digits, so it restarts at 0000 after FFF0.
        int i = 0;
        while (i < buffer.length) {
            StringBuilder line = new StringBuilder(addressToHexString((short) i) + " : ");
            // Stops early at the buffer end, so the last line can hold fewer than 16 bytes.
            for (int j = 0; (j < 16) && (i < buffer.length); j++) {
                line.append(byteToHexString(buffer[i])).append(" ");
                i++;
            }
            result.add(line.toString());
        }
        return result;
    }
}
