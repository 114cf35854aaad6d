/*
 * Page-turn animation modes, each tied to an int code. fromValue maps a code back to its mode and
 * falls back to PAGE_FLIP_SIMULATION for an unknown code such as 5.
 */
package reader;

public enum PageFlipMode {
    PAGE_FLIP_SIMULATION(1),         // 仿真翻页
    PAGE_FLIP_HORIZONTAL_SWIPE(2),    // 左右滑动
    PAGE_FLIP_VERTICAL_SCROLL(3),    //上下滑动
    PAGE_FLIP_NONE(0),    // 无翻页动画
    PAGE_FLIP_HORIZONTAL_TRANSLATION(8), //左右覆盖翻页
    ;


    public int value;

    private PageFlipMode(int value) {
        this.value = value;
    }

    public static PageFlipMode fromValue(int value) {
        for (PageFlipMode p : PageFlipMode.values()) {
            if (p.getValue() == value) {
                return p;
            }
        }
        return PAGE_FLIP_SIMULATION;
    }


    public int getValue() {
        return value;
    }

}
