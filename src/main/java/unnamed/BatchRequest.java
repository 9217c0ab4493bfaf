/*
 * Plain holder of a fragment manager's saved state: name lists, back stack entries as ChunkInfo,
 * an index, and saved segments and tags.
 */
package unnamed;

import java.util.ArrayList;

/** Saved state of a fragment manager. */
public class BatchRequest {
    public ArrayList<String> activeNames;
    public ArrayList<String> addedNames;
    public ChunkInfo[] chunks;
    public int index;
    public String primaryName;
    public ArrayList<String> tagNames;
    public ArrayList<SegmentInfo> segments;
    public ArrayList<NameTag> nameTags;
}
