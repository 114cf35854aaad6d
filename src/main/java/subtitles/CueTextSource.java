/*
 * Timed cue source that can also return all of its text lines.
 */
package subtitles;

import java.util.List;

public interface CueTextSource extends TimedCueSource {

	public List<String> getLines();

}
