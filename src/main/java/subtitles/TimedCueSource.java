/*
 * Cue source that can return the text lines falling between two long timestamps.
 */
package subtitles;

import java.util.List;

public interface TimedCueSource extends CueSource {

	public List<String> getLinesBetween(long startUs, long endUs);

}
