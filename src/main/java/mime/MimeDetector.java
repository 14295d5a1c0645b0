package mime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Works out a file's MIME type from its first bytes (its signature), for vault files whose
 * name has lost its extension. Unknown content is "application/octet-stream".
 */
public class MimeDetector {

    public String detect(File file) throws IOException {
        byte[] head = new byte[32];
        int n = 0;
        InputStream in = new FileInputStream(file);
        try {
            int r;
            while (n < head.length && (r = in.read(head, n, head.length - n)) != -1) {
                n += r;
            }
        } finally {
            in.close();
        }
        return detect(head, n);
    }

    private static String detect(byte[] b, int n) {
        if (starts(b, n, 0, 0xFF, 0xD8, 0xFF)) return "image/jpeg";
        if (starts(b, n, 0, 0x89, 'P', 'N', 'G')) return "image/png";
        if (text(b, n, 0, "GIF8")) return "image/gif";
        if (text(b, n, 0, "RIFF")) {
            if (text(b, n, 8, "WEBP")) return "image/webp";
            if (text(b, n, 8, "WAVE")) return "audio/x-wav";
            if (text(b, n, 8, "AVI ")) return "video/avi";
        }
        if (text(b, n, 4, "ftyp")) {
            if (text(b, n, 8, "3gp")) return "video/3gpp";
            if (text(b, n, 8, "M4A ")) return "audio/mp4";
            if (text(b, n, 8, "heic") || text(b, n, 8, "heix") || text(b, n, 8, "mif1")) return "image/heic";
            if (text(b, n, 8, "qt  ")) return "video/quicktime";
            return "video/mp4";
        }
        if (starts(b, n, 0, 0x1A, 0x45, 0xDF, 0xA3)) return "video/x-matroska";
        if (starts(b, n, 0, 0x30, 0x26, 0xB2, 0x75)) return "video/x-ms-wmv";
        if (text(b, n, 0, "FLV")) return "video/x-flv";
        if (starts(b, n, 0, 0x00, 0x00, 0x01, 0xBA) || starts(b, n, 0, 0x00, 0x00, 0x01, 0xB3)) return "video/mpeg";
        if (text(b, n, 0, "ID3") || (n > 1 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xE0) == 0xE0)) return "audio/mpeg";
        if (text(b, n, 0, "OggS")) return "audio/ogg";
        if (text(b, n, 0, "fLaC")) return "audio/flac";
        if (text(b, n, 0, "#!AMR")) return "audio/amr";
        if (text(b, n, 0, "BM")) return "image/bmp";
        if (text(b, n, 0, "%PDF")) return "application/pdf";
        if (starts(b, n, 0, 'P', 'K', 0x03, 0x04)) return "application/zip";
        if (starts(b, n, 0, 0xD0, 0xCF, 0x11, 0xE0)) return "application/msword";
        if (text(b, n, 0, "Rar!")) return "application/x-rar-compressed";
        if (n > 0 && isPlainText(b, n)) return "text/plain";
        return "application/octet-stream";
    }

    private static boolean starts(byte[] b, int n, int offset, int... sig) {
        if (n < offset + sig.length) return false;
        for (int i = 0; i < sig.length; i++) {
            if ((b[offset + i] & 0xFF) != sig[i]) return false;
        }
        return true;
    }

    private static boolean text(byte[] b, int n, int offset, String sig) {
        byte[] s = sig.getBytes(StandardCharsets.US_ASCII);
        if (n < offset + s.length) return false;
        for (int i = 0; i < s.length; i++) {
            if (b[offset + i] != s[i]) return false;
        }
        return true;
    }

    private static boolean isPlainText(byte[] b, int n) {
        for (int i = 0; i < n; i++) {
            int c = b[i] & 0xFF;
            if (c < 0x09 || (c > 0x0D && c < 0x20) || c == 0x7F) return false;
        }
        return true;
    }
}
