/**
 * Where the NavBar lies on the screen.
 */
final class BarLayout {

    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public BarLayout(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
