package xml;

import storage.Segment;

/**
 * Marks a start tag. The offsets and size go unchanged to Segment.
 */
public class StartTag extends Segment {

    public StartTag(int baseIndexViaChar, int baseIndexViaByte, long size) {
        super(baseIndexViaChar, baseIndexViaByte, size);
    }
}
