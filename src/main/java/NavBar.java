/*
 * Draws an on-screen button bar from an image and turns touches on it into key events for the
 * app's canvas. init must run first: it loads the image, sizes the bar and splits it into a
 * three-by-two grid of regions, each tied to a key code. press sends the key under the point and
 * remembers it, so release can send the same key; both do nothing while inputLocked is set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class NavBar {

    private static final ButtonRegion[] regions = new ButtonRegion[6];
    private static Image barImage;
    public static boolean initialized = false;
    public static boolean inputLocked = false;
    public static BarLayout barLayout;
    // -128 means no button is held
    private static int pressedKey;

    public static void init() {
        try {
            barImage = Image.createImage("/button_bar_nav.png");
            barLayout = new BarLayout(0, CMIDlet.barTop, CMIDlet.barWidth,
                    barImage.getHeight());
        } catch(Exception e) {
            e.printStackTrace();
            // On failure the regions stay unset and initialized stays false.
            return;
        }
        initialized = true;
        pressedKey = -128;
        int w = barImage.getWidth() / 3;
        int h = barLayout.height / 2;
        // Device key codes: soft keys (-6, -7), left/right (-3, -4), up/down (-1, -2)
        regions[0] = new ButtonRegion(0, 0, w, h, (byte) -6);
        regions[1] = new ButtonRegion(w << 1, 0, w, h, (byte) -7);
        regions[2] = new ButtonRegion(0, h, w, h, (byte) -3);
        regions[3] = new ButtonRegion(w << 1, h, w, h, (byte) -4);
        regions[4] = new ButtonRegion(w, 0, w, h, (byte) -1);
        regions[5] = new ButtonRegion(w, h, w, h, (byte) -2);
    }

    public static void press(int x, int y) {
        if(inputLocked) {
            return;
        }
        // Regions are relative to the bar top. The strict comparisons miss border pixels, and a
        // miss still sends -128 to the canvas.
        y -= CMIDlet.barTop;
        byte key = -128;
        for(int i = 0; i < regions.length; i++) {
            ButtonRegion region = regions[i];
            if(x > region.x && x < region.x + region.width
                    && y > region.y && y < region.y + region.height) {
                key = region.keyCode;
                break;
            }
        }
        pressedKey = key;
        CMIDlet.canvas.keyPressed(pressedKey);
    }

    public static void release() {
        if(inputLocked) {
            return;
        }
        CMIDlet.canvas.keyReleased(pressedKey);
        pressedKey = -128;
    }

    public static void paint(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(barLayout.x, barLayout.y, barLayout.width,
                barLayout.height);
        graphics.drawImage(barImage, 0, barLayout.y,
                Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        initialized = false;
    }
}
