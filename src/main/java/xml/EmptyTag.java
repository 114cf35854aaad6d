package xml;

import storage.Segment;

/**
 * Marks an empty tag. The offsets and size go unchanged to Segment.
 */
public class EmptyTag extends Segment {

    public EmptyTag(int baseIndexViaChar, int baseIndexViaByte, long size) {
        super(baseIndexViaChar, baseIndexViaByte, size);
    }
}
