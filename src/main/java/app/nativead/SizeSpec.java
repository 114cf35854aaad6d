/*
 * Holds a requested ad width and height in which zero means automatic: the getters replace a zero
 * with WIDTH_AUTO (-2) or HEIGHT_AUTO (-1) and store it.
 */
package app.nativead;

public class SizeSpec {

    public static final int WIDTH_AUTO = -2;
    public static final int HEIGHT_AUTO = -1;
    public int width;
    public int height;

    public SizeSpec(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        if(this.height == 0){
            this.height = HEIGHT_AUTO;
        }
        return height;
    }

    public int getWidth() {
        if(this.width == 0){
            this.width = WIDTH_AUTO;
        }
        return width;
    }
}
