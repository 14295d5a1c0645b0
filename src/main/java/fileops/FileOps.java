package fileops;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copy, move and delete for the vault's file moves, and the size text of the space dialogs.
 */
public class FileOps {

    /**
     * Copies src to dest, creating dest's folder when missing and overwriting dest.
     */
    public static void copyFile(File src, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent);
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (src.length() != dest.length()) {
            throw new IOException("Failed to copy full contents from " + src + " to " + dest);
        }
    }

    /**
     * Moves src to dest: a rename where the file system allows it, else a copy followed by
     * deleting src. When src cannot be deleted (no write access, as on an SD card without the
     * stored permission) the copy is removed again and an IOException is thrown, so the caller's
     * copy-and-finalize fallback runs.
     */
    public static void moveFile(File src, File dest) throws IOException {
        if (!src.exists()) {
            throw new IOException("Source " + src + " does not exist");
        }
        if (src.renameTo(dest)) {
            return;
        }
        copyFile(src, dest);
        if (!src.delete()) {
            dest.delete();
            throw new IOException("Failed to delete original file " + src + " after copy to " + dest);
        }
    }

    public static void deleteFile(File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("Unable to delete file " + file);
        }
    }

    /**
     * Deletes a folder with everything in it, or a single file.
     */
    public static void deleteRecursively(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        deleteFile(file);
    }

    /**
     * Whole units: "512 bytes", "3 KB", "12 MB", "2 GB".
     */
    public static String formatSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size / gb > 0) {
            return size / gb + " GB";
        } else if (size / mb > 0) {
            return size / mb + " MB";
        } else if (size / kb > 0) {
            return size / kb + " KB";
        }
        return size + " bytes";
    }
}
