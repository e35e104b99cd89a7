/*
 * Matches files whose name, with its last extension removed, equals the picture name.
 */
package app.universal.media;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The files of one picture: its name with any extension, the image and the metadata.
 */
public class NameFilter implements FilenameFilter {

    public final String name;

    public NameFilter(String name) {
        this.name = name;
    }

    @Override
    public boolean accept(File dir, String fileName) {
        // Only the last dot is cut. With name "a", the files "a.jpg" and "a.json" match but
        // "a.b.jpg" does not, and a file name without a dot must equal the name exactly.
        int dot = fileName.lastIndexOf('.');
        return (dot < 0 ? fileName : fileName.substring(0, dot)).equals(name);
    }
}
