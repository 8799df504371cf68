/*
 * Part of the stand-in for the app's backend (see LocalServer): reads an uploaded file out of a
 * multipart/form-data body and draws the one-colour placeholder PNGs served as pictures.
 */
package com.welrovik.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Pulls an uploaded file out of a request body and makes placeholder pictures, with no state kept
 * between calls. filePart finds each multipart delimiter in the raw bytes, reads that part's
 * headers, and picks the part named "image", or else the first part that carries a file. rawUpload
 * wraps a whole body as one file. Both paths name the type through typeOf, which keeps a specific
 * declared type or else reads it from the leading bytes. solidPng encodes one flat colour at the
 * given size as PNG.
 */
final class Media {
    /**
     * Takes the boundary with or without quotes, up to a quote or semicolon; "multipart/form-data;
     * boundary=xy" gives "xy".
     */
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    /**
     * Scanning goes left to right, so filename="a" matches whole from its "f", and its inner
     * "name=" is never taken as the name parameter.
     */
    private static final Pattern HEADER_PARAM = Pattern.compile("(name|filename)=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private Media() {
    }

    /** A square of one colour chosen from the seed, as PNG bytes. */
    static byte[] solidPng(long seed, int width, int height) throws IOException {
        // Width and height must be positive, or BufferedImage throws.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Only the hue depends on the seed, so the same seed always gives the same colour.
        g.setColor(Color.getHSBColor((seed * 0.618034f) % 1f, 0.45f, 0.85f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A body that is the file itself. */
    static LocalServer.Upload rawUpload(byte[] body, String contentType) {
        LocalServer.Upload up = new LocalServer.Upload();
        up.bytes = body;
        up.type = typeOf(body, contentType);
        return up;
    }

    /**
     * The part named "image", else the first part that carries a file (a filename or a non-text
     * content type); null if there is none.
     */
    static LocalServer.Upload filePart(byte[] body, String contentType) {
        // With no boundary parameter, no part can be found.
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) return null;
        // ISO-8859-1 turns each char into exactly one byte, so the delimiter can be matched byte
        // for byte.
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        LocalServer.Upload fallback = null;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            // The part's headers are taken to begin after the CRLF that follows the delimiter.
            int headersStart = at + delimiter.length + 2; // past "--boundary\r\n"
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, headerEnd, headersStart);
            // The closing delimiter has no next delimiter after it, so the loop ends there, or at
            // a part whose blank line lies past the next delimiter.
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // the CRLF before the next delimiter
            String name = null, partType = null;
            boolean hasFilename = false;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                // 13 is the length of "content-type:".
                if (lower.startsWith("content-type:")) partType = line.substring(13).trim();
                if (lower.startsWith("content-disposition:")) {
                    Matcher p = HEADER_PARAM.matcher(line);
                    while (p.find()) {
                        // Any filename parameter, even an empty one, marks the part as carrying a
                        // file.
                        if (p.group(1).equalsIgnoreCase("name")) name = p.group(2); else hasFilename = true;
                    }
                }
            }
            // Math.max gives an empty array instead of a bad range when a part lacks the CRLF
            // before the next delimiter.
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, dataEnd));
            // The && binds first: a filename alone is enough; otherwise a declared type that is
            // not text/ is needed.
            boolean carriesFile = hasFilename || partType != null && !partType.toLowerCase(Locale.ROOT).startsWith("text/");
            if ("image".equals(name) || carriesFile) {
                LocalServer.Upload up = rawUpload(data, partType);
                // A later part named "image" still wins over a file part found earlier.
                if ("image".equals(name)) return up;
                if (fallback == null) fallback = up;
            }
            at = next;
        }
        return fallback;
    }

    /** The declared type, unless it is missing or vague, in which case the bytes tell. */
    private static String typeOf(byte[] data, String declared) {
        if (declared != null && !declared.isEmpty() && !declared.endsWith("/*")
                && !declared.startsWith("application/octet-stream") && !declared.startsWith("multipart/")) {
            return declared;
        }
        if (startsWith(data, 0x89, 'P', 'N', 'G')) return "image/png";
        if (startsWith(data, 0xFF, 0xD8)) return "image/jpeg";
        if (startsWith(data, 'G', 'I', 'F', '8')) return "image/gif";
        // The length check keeps indexes 8 and 9 in range.
        if (data.length > 11 && startsWith(data, 'R', 'I', 'F', 'F') && data[8] == 'W' && data[9] == 'E') return "image/webp";
        return "application/octet-stream";
    }

    private static boolean startsWith(byte[] data, int... prefix) {
        if (data.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) {
            // Masking gives 0..255, so signed bytes compare equal to values like 0x89.
            if ((data[i] & 0xFF) != prefix[i]) return false;
        }
        return true;
    }

    /**
     * Naive search; returns -1 when the needle is longer than the rest of hay.
     */
    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
