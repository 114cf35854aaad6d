/*
 * Supplies a Cues object to readers of subtitles.
 */
package subtitles;

import cues.Cues;

public interface CueSource {

	public Cues getSource();

}
