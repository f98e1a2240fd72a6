/*
 * Creates the canvas, billing session and menu in that order, publishes each in a static field
 * that other classes read, and forwards the lifecycle calls to the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TheMidlet extends MIDlet {
    public static GameCanvas canvas;
    public static SmsSession session = null;
    public static MenuScreen menu = null;

    public TheMidlet() {
        canvas = new GameCanvas(this, Display.getDisplay(this));
        GameCanvas.instance = canvas;
        session = new SmsSession(this, 2);
        menu = new MenuScreen(canvas, GameCanvas.display);
        TextUtil.init();
    }

    public void startApp() {
        canvas.start();
    }

    public void pauseApp() {
        canvas.pause();
    }

    public void destroyApp(boolean unconditional) {
        canvas.pause();
    }

    final void exitGame() {
        destroyApp(false);
        notifyDestroyed();
    }
}
