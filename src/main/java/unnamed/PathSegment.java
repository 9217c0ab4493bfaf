/*
 * Stores one path command and its numbers, and builds a Path by turning the segments back into
 * path data text and parsing that text with PathParser.
 */
package unnamed;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

/** One command of SVG path data: its letter and its numbers. */
public final class PathSegment {
    public char type;
    public final float[] params;

    public PathSegment(char type, float[] params) {
        this.type = type;
        this.params = params;
    }

    public PathSegment(PathSegment segment) {
        // Clones params so that the copy can be changed without touching the source segment.
        this(segment.type, segment.params.clone());
    }

    /** Adds the segments to path, drawn as AndroidX's PathParser draws path data. */
    public static void toPath(PathSegment[] segments, Path path) {
        StringBuilder data = new StringBuilder();
        for (PathSegment segment : segments) {
            data.append(segment.type);
            for (int i = 0; i < segment.params.length; i++) {
                // The numbers follow the letter directly and are separated by commas, so type 'L'
                // with {1.0, 2.0} becomes "L1.0,2.0" and segments are joined with nothing between
                // them.
                data.append(i == 0 ? "" : ",").append(segment.params[i]);
            }
        }
        PathParser.nodesToPath(PathParser.createNodesFromPathData(data.toString()), path);
    }
}
