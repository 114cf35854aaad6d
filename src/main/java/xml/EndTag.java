package xml;

import storage.Segment;

/**
 * Marks an end tag. The offsets and size go unchanged to Segment.
 */
public class EndTag extends Segment {


    public EndTag(int baseIndexViaChar, int baseIndexViaByte, long size) {
        super(baseIndexViaChar, baseIndexViaByte, size);
    }
}
