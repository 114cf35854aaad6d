package cues;

import java.util.ArrayList;
import java.util.List;

import subtitles.CueTextSource;

/**
 * The timed text lines of one subtitle track, in the order they were added. It is its own cue
 * source.
 */
public class Cues implements CueTextSource {
    private final List<long[]> times = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();

    public void add(long startUs, long endUs, String line) {
        times.add(new long[]{startUs, endUs});
        lines.add(line);
    }

    /**
     * The lines whose time overlaps [startUs, endUs).
     */
    @Override
    public List<String> getLinesBetween(long startUs, long endUs) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            long[] time = times.get(i);
            if (time[0] < endUs && time[1] > startUs) {
                result.add(lines.get(i));
            }
        }
        return result;
    }

    @Override
    public List<String> getLines() {
        return new ArrayList<>(lines);
    }

    @Override
    public Cues getSource() {
        return this;
    }
}
