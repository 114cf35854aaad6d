/*
 * Holds a book's display data together with float-view and reward settings, as public fields with
 * getters, and offers a nested Builder that fills one instance through chained setter calls.
 * Fields the builder never sets keep Java defaults: null for strings and lists, and 0 for count
 * and rewardId.
 */
package ad.config2;

import java.util.List;

public class BookMeta {

    public String title;
    public String author;
    public String cover;
    public int count;
    public List<String> tags;

    public String getCover() {
        return cover;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getAuthor() {
        return author;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Creates its BookMeta when the builder is constructed and returns that same object from every
     * build call. Setters called after build therefore still change the returned object, and two
     * build calls give one shared instance.
     */
    public static class Builder {
        public final BookMeta bookMeta = new BookMeta();

        public BookMeta build() {
            return bookMeta;
        }

        public Builder cover(String cover) {
            bookMeta.cover = cover;
            return this;
        }

        /**
         * Stores the caller's list reference as it is, so later changes to that list show through
         * getTags.
         */
        public Builder tags(List<String> tags) {
            bookMeta.tags = tags;
            return this;
        }

        public Builder author(String author) {
            bookMeta.author = author;
            return this;
        }

        public Builder count(int count) {
            bookMeta.count = count;
            return this;
        }

        public Builder title(String title) {
            bookMeta.title = title;
            return this;
        }

        public Builder showClickJumpTip(String showClickJumpTip) {
            bookMeta.showClickJumpTip = showClickJumpTip;
            return this;
        }

        public Builder floatConfig(String floatConfig) {
            bookMeta.floatConfig = floatConfig;
            return this;
        }

        public Builder sources(List<String> sources) {
            bookMeta.sources = sources;
            return this;
        }

        public Builder text(String text) {
            bookMeta.text = text;
            return this;
        }

        public Builder floatStyle(String floatStyle) {
            bookMeta.floatStyle = floatStyle;
            return this;
        }
    }

    // Float view settings that the splash hands to the float view, and the reward id that view
    // leaves for the splash's reward bundle.
    public String showClickJumpTip;
    public String floatConfig;
    public List<String> sources;
    public String text;
    public String floatStyle;
    /**
     * The builder has no setter for rewardId, so it is only set by writing the field directly.
     */
    public int rewardId;

    public int getRewardId() {
        return rewardId;
    }
}
