import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class CCanvas extends Canvas {

    // Resource 86, with the app's version in place of the marker.
    final String versionText = new String(DataPatcher.getPatchedBytes(DataPatcher.codeBase + 86));
    // The last key event received, such as "pressed -6".
    String keyText = "";

    protected void keyPressed(int keyCode) {
        showKey("pressed " + keyCode);
    }

    protected void keyReleased(int keyCode) {
        showKey("released " + keyCode);
    }

    private void showKey(String text) {
        keyText = text;
        // Only the area above the bar: NavBar paints the bar once, and it stays.
        repaint(0, 0, getWidth(), CMIDlet.barTop);
    }

    protected void pointerPressed(int x, int y) {
        NavBar.press(x, y);
    }

    protected void pointerReleased(int x, int y) {
        NavBar.release();
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), CMIDlet.barTop);
        g.setColor(0x000000);
        g.drawString(versionText.trim(), 4, 4, Graphics.TOP | Graphics.LEFT);
        g.drawString(keyText, 4, 4 + g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
        if(NavBar.initialized) {
            NavBar.paint(g);
        }
    }
}
