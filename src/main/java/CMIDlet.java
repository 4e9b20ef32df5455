import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class CMIDlet extends MIDlet {

    public static CMIDlet midlet;
    public static CCanvas canvas;
    public static int barWidth;
    // The y of the NavBar's top edge: the canvas paints above it, the bar below it.
    public static int barTop;

    protected void startApp() {
        // The phone calls startApp again when it resumes the app; the app is set up once.
        if(midlet != null) {
            return;
        }
        midlet = this;
        canvas = new CCanvas();
        canvas.setFullScreenMode(true);
        barWidth = canvas.getWidth();
        barTop = canvas.getHeight();
        try {
            barTop -= Image.createImage("/button_bar_nav.png").getHeight();
        } catch(IOException e) {
            // NavBar.init reports it and leaves the bar out.
        }
        NavBar.init();
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
