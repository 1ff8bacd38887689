/*
 * Derives a file extension from a name and maps it to a MIME type string for an intent; the two
 * methods chain, so an undotted name ends up as "text/plain".
 */
package com.tms.android.lib;

public class FileUtil {

    public static String getExtension(String name) {
        // Takes the text after the last dot, so "a.b.pdf" gives "pdf" and "a." gives an empty
        // string; names without a dot fall back to "txt".
        String ext = name.contains(".") ?
            name.substring(name.lastIndexOf(".") + 1) : "txt";
        return ext;
    }

    public static String getIntentType(String ext) {
        String type;
        // Matching is case-sensitive, so "PDF" reaches the default branch.
        switch (ext) {
            case "txt":
                type = "text/plain";
                break;
            case "pdf":
                type = "application/" + ext;
                break;
            case "doc":
            case "docx":
                type = "application/msword";
                break;
            case "xls":
            case "xlsx":
                type = "application/vnd.ms-excel";
                break;
            case "jpg":
                type = "image/jpeg";
                break;
            case "mid":
            case "mp3":
            case "wav":
                type = "audio/" + ext;
                break;
            case "h264":
            case "mp4":
                type = "video/" + ext;
                break;
            default:
                // Any unlisted extension becomes an image type, e.g. "png" gives "image/png".
                type = "image/" + ext;
                break;
        }
        return type;
    }

}
