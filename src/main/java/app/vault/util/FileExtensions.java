/*
 * Turns a file path into a short tag string chosen by its extension. getExtension cuts a URL-like
 * string down to the text after the last '.' of its last path segment. Each instance method
 * URL-encodes the path or the file name, passes it to getExtension and compares the result
 * case-insensitively against a fixed list, and the first matching branch sets the tag.
 * getMediaExtension checks the image, video, document and audio lists in one chain, using the same
 * extension-to-tag pairs as the four category methods, each of which checks one list and has its
 * own fallback tag. Any exception inside a method is swallowed and its fallback tag is returned.
 */
package app.vault.util;

import android.text.TextUtils;

import java.io.File;
import java.net.URLEncoder;

/**
 * Holds no state. getExtension is static, but the tag methods are instance methods, so callers
 * need an instance to use them.
 */
public class FileExtensions {
    /**
     * Returns the extension without its dot, keeping its original case. It returns "" for null or
     * empty input, for a string ending in '/', or when the last segment has no '.'. For example,
     * "dir/photo.tar.jpg?size=2#top" loses "#top" and then "?size=2", leaving "photo.tar.jpg" as
     * the segment, and the method returns "jpg".
     */
    public static String getExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Only the text from the last '#' onward is dropped, and the test is "> 0", so a '#' at
        // index 0 stays in place and counts as part of the name.
        int fragment = url.lastIndexOf('#');
        if (fragment > 0) {
            url = url.substring(0, fragment);
        }
        // The query is cut by the same rule. For "?x.png" the '?' stays, no '/' is found, so the
        // whole string is the segment and the result is "png".
        int query = url.lastIndexOf('?');
        if (query > 0) {
            url = url.substring(0, query);
        }
        // With no '/', lastIndexOf gives -1 and the whole string becomes the file name.
        // getMediaExtension depends on this case, because its encoded input has no '/' left.
        int filenamePos = url.lastIndexOf('/');
        String filename =
                0 <= filenamePos ? url.substring(filenamePos + 1) : url;
        // A string ending in '/' has an empty last segment, so the result is "".
        if (filename.isEmpty()) {
            return "";
        }
        // The last '.' wins: "archive.tar.gz" gives "gz", a dot-file such as ".nomedia" gives
        // "nomedia", and a name ending in '.' gives "".
        int dotPos = filename.lastIndexOf('.');
        if (0 <= dotPos) {
            return filename.substring(dotPos + 1);
        }
        return "";
    }

    /**
     * Encodes the whole path, so each '/' becomes "%2F" and getExtension sees a single segment.
     * URL encoding leaves '.' unchanged, so the last dot still marks the extension. For
     * "/sdcard/My Pics/cat.JPG" the encoded string is "%2Fsdcard%2FMy+Pics%2Fcat.JPG",
     * getExtension returns "JPG", and the jpg branch gives ".lj". If only a directory name has a
     * dot, as in "/a.b/c", the result is "b%2Fc". That matches nothing, so the method returns the
     * fallback.
     */
    public String getMediaExtension(File file){
        // ".oo" is returned when the extension is in none of the four lists or an exception is
        // caught. It is the same fallback that getDocumentExtension uses.
        String icon = ".oo";
        try {
            // The path is encoded again and parsed again for every branch tested, so the cost
            // grows with how far down the chain the match is. A null file throws
            // NullPointerException here, and the catch turns it into the fallback.
            if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("png")){
                icon = ".lp";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("jpg") || getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("jpeg")){
                icon = ".lj";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("gif")){
                icon = ".lg";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("svg")){
                icon = ".ls";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("tif")){
                icon = ".lt";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("bmp")){
                icon = ".lb";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("webp")){
                icon = ".lw";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("mp4")){
                icon = ".ip";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("mov")){
                icon = ".io";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("avi")){
                icon = ".ii";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("webm")){
                icon = ".iw";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("divx") || getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("mp4")){
                icon = ".ix";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("m4v")){
                icon = ".iv";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("flv")){
                icon = ".il";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("mkv")){
                icon = ".ik";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("mpg")){
                icon = ".im";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("ogv")){
                icon = ".ig";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("divx")){
                icon = ".ix";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("3gp")){
                icon = ".i2";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("3g2")){
                icon = ".i3";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("txt")){
                // The document branches begin here; earlier branches cover images and videos, and
                // the audio branches follow.
                icon = ".ot";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("rtf")){
                icon = ".or";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("pdf")){
                icon = ".of";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("doc")){
                icon = ".od";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("docx")){
                icon = ".ox";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("ppt")){
                icon = ".op";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("pptx")){
                icon = ".oy";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("xls")){
                icon = ".ol";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("xlsx")){
                icon = ".os";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("html")){
                icon = ".oh";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("htm")){
                icon = ".ov";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("xml")){
                icon = ".oz";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("csv")){
                icon = ".oc";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("apk")){
                icon = ".oa";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("mp3")){
                icon = ".a3";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("ogg")){
                icon = ".ag";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("m4a")){
                icon = ".a4";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("wav")){
                icon = ".av";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("aiff")){
                icon = ".af";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("au")){
                icon = ".at";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("aa")){
                icon = ".aq";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("aac")){
                icon = ".ac";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("aax")){
                icon = ".ax";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("audioplayer")){
                icon = ".am";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("wma")){
                icon = ".ay";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("ra")){
                icon = ".ar";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("rm")){
                icon = ".as";
            } else if(getExtension(URLEncoder.encode(file.getPath(),"utf-8")).equalsIgnoreCase("raw")){
                icon = ".aw";
            }
        } catch (Exception e) {}
        // Holds the tag of the first branch whose extension matched, or ".oo" when no branch
        // matched or encoding threw.
        return icon;
    }

    /**
     * Unlike getMediaExtension, this method encodes only the file name and rebuilds the path from
     * the parent, so the '/' separators stay and getExtension reads just the last segment.
     * Encoding the name stops a '#' or '?' inside it from being read as a fragment or query. For
     * example, "song #1.mp3" becomes "song+%231.mp3" and yields "mp3", giving ".a3"; without
     * encoding, getExtension would cut at the '#' and find no extension. A null parent is
     * concatenated as the text "null", and the name is still the last segment.
     */
    public String getAudioExtension(File file){
        // ".a0" is returned when the extension is not listed below or an exception is caught.
        String icon = ".a0";
        try {
            String filePath = file.getParent()+ "/" + URLEncoder.encode(file.getName(), "UTF-8");
            if(getExtension(filePath).equalsIgnoreCase("mp3")){
                icon = ".a3";
            } else if(getExtension(filePath).equalsIgnoreCase("ogg")){
                icon = ".ag";
            } else if(getExtension(filePath).equalsIgnoreCase("m4a")){
                icon = ".a4";
            } else if(getExtension(filePath).equalsIgnoreCase("wav")){
                icon = ".av";
            } else if(getExtension(filePath).equalsIgnoreCase("aiff")){
                icon = ".af";
            } else if(getExtension(filePath).equalsIgnoreCase("au")){
                icon = ".at";
            } else if(getExtension(filePath).equalsIgnoreCase("aa")){
                icon = ".aq";
            } else if(getExtension(filePath).equalsIgnoreCase("aac")){
                icon = ".ac";
            } else if(getExtension(filePath).equalsIgnoreCase("aax")){
                icon = ".ax";
            } else if(getExtension(filePath).equalsIgnoreCase("audioplayer")){
                icon = ".am";
            } else if(getExtension(filePath).equalsIgnoreCase("wma")){
                icon = ".ay";
            } else if(getExtension(filePath).equalsIgnoreCase("ra")){
                icon = ".ar";
            } else if(getExtension(filePath).equalsIgnoreCase("rm")){
                icon = ".as";
            } else if(getExtension(filePath).equalsIgnoreCase("raw")){
                icon = ".aw";
            }
        } catch (Exception e) {}
        return icon;
    }

    /**
     * Uses the same name-only encoding as getAudioExtension, checked against the document list.
     * Its fallback ".oo" equals getMediaExtension's, so an unlisted extension gets the same tag
     * from both methods.
     */
    public String getDocumentExtension(File file){
        String icon = ".oo";
        try {
            String filePath = file.getParent()+ "/" + URLEncoder.encode(file.getName(), "UTF-8");
            if(getExtension(filePath).equalsIgnoreCase("txt")){
                icon = ".ot";
            } else if(getExtension(filePath).equalsIgnoreCase("rtf")){
                icon = ".or";
            } else if(getExtension(filePath).equalsIgnoreCase("pdf")){
                icon = ".of";
            } else if(getExtension(filePath).equalsIgnoreCase("doc")){
                icon = ".od";
            } else if(getExtension(filePath).equalsIgnoreCase("docx")){
                icon = ".ox";
            } else if(getExtension(filePath).equalsIgnoreCase("ppt")){
                icon = ".op";
            } else if(getExtension(filePath).equalsIgnoreCase("pptx")){
                icon = ".oy";
            } else if(getExtension(filePath).equalsIgnoreCase("xls")){
                icon = ".ol";
            } else if(getExtension(filePath).equalsIgnoreCase("xlsx")){
                icon = ".os";
            } else if(getExtension(filePath).equalsIgnoreCase("html")){
                icon = ".oh";
            } else if(getExtension(filePath).equalsIgnoreCase("htm")){
                icon = ".ov";
            } else if(getExtension(filePath).equalsIgnoreCase("xml")){
                icon = ".oz";
            } else if(getExtension(filePath).equalsIgnoreCase("csv")){
                icon = ".oc";
            } else if(getExtension(filePath).equalsIgnoreCase("apk")){
                icon = ".oa";
            }
        } catch (Exception e) {}
        return icon;
    }

    /**
     * Uses the image list with the same name-only encoding. The whole extension must match,
     * ignoring case, so "PNG" matches but "png2" does not.
     */
    public String getImageExtension(File file){
        // ".lo" is returned when the extension is not listed below or an exception is caught.
        String icon = ".lo";
        try {
            String filePath = file.getParent()+ "/" +  URLEncoder.encode(file.getName(), "UTF-8");
            if(getExtension(filePath).equalsIgnoreCase("png")){
                icon = ".lp";
            } else if(getExtension(filePath).equalsIgnoreCase("jpg") || getExtension(filePath).equalsIgnoreCase("jpeg")){
                icon = ".lj";
            } else if(getExtension(filePath).equalsIgnoreCase("gif")){
                icon = ".lg";
            } else if(getExtension(filePath).equalsIgnoreCase("svg")){
                icon = ".ls";
            } else if(getExtension(filePath).equalsIgnoreCase("tif")){
                icon = ".lt";
            } else if(getExtension(filePath).equalsIgnoreCase("bmp")){
                icon = ".lb";
            } else if(getExtension(filePath).equalsIgnoreCase("webp")){
                icon = ".lw";
            }
        } catch (Exception e) {}
        return icon;
    }

    /**
     * Uses the video list with the same name-only encoding; the first matching branch sets the
     * tag.
     */
    public String getVideoExtension(File file){
        // ".ia" is returned when the extension is not listed below or an exception is caught.
        String icon = ".ia";
        try {
            String filePath = file.getParent()+ "/" + URLEncoder.encode(file.getName(),"UTF-8");
            if(getExtension(filePath).equalsIgnoreCase("mp4")){
                icon = ".ip";
            } else if(getExtension(filePath).equalsIgnoreCase("mov")){
                icon = ".io";
            } else if(getExtension(filePath).equalsIgnoreCase("avi")){
                icon = ".ii";
            } else if(getExtension(filePath).equalsIgnoreCase("webm")){
                icon = ".iw";
            } else if(getExtension(filePath).equalsIgnoreCase("divx") || getExtension(filePath).equalsIgnoreCase("mp4")){
                icon = ".ix";
            } else if(getExtension(filePath).equalsIgnoreCase("m4v")){
                icon = ".iv";
            } else if(getExtension(filePath).equalsIgnoreCase("flv")){
                icon = ".il";
            } else if(getExtension(filePath).equalsIgnoreCase("mkv")){
                icon = ".ik";
            } else if(getExtension(filePath).equalsIgnoreCase("mpg")){
                icon = ".im";
            } else if(getExtension(filePath).equalsIgnoreCase("ogv")){
                icon = ".ig";
            } else if(getExtension(filePath).equalsIgnoreCase("divx")){
                icon = ".ix";
            } else if(getExtension(filePath).equalsIgnoreCase("3gp")){
                icon = ".i2";
            } else if(getExtension(filePath).equalsIgnoreCase("3g2")){
                icon = ".i3";
            }
        } catch (Exception e) {}
        return icon;
    }
}
