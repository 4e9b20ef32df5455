/**
 * One button of the NavBar: its rectangle in bar-local coordinates and the key code it sends.
 */
final class ButtonRegion {

    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final byte keyCode;

    public ButtonRegion(int x, int y, int width, int height, byte keyCode) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.keyCode = keyCode;
    }
}
