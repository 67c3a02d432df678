/*
 * Entry point that keeps its instance in app and creates the shared Text. startApp builds and
 * initialises the GameCanvas on first start, calls showNotify on later starts, then makes it
 * current; pauseApp calls hideNotify, and quit calls destroyApp before notifyDestroyed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class X extends MIDlet {

    static X app;
    
    static GameCanvas gameScreen = null;
    
    public static Text texts = null;
    
    private Command backCommand = new Command("Back", Command.BACK, 0);
    
    private Command exitCommand = new Command("Exit", Command.EXIT, 0);
    
    public X()
    {
        app = this;
        texts = new Text();
    }
    
    public void startApp() {
        // Resuming after a pause reuses the existing canvas instead of running init again.
        if (gameScreen == null)
        {
            gameScreen = new GameCanvas();
            gameScreen.init();
            gameScreen.removeCommand(exitCommand);
            gameScreen.removeCommand(backCommand);
        }
        else {
            gameScreen.showNotify();
        }
        try {
            Display.getDisplay(app).setCurrent(gameScreen);
        }
        catch(Throwable t) {
            
        }
    }
    
    public void pauseApp() {
        gameScreen.hideNotify();
    }
    
    public void destroyApp(boolean unconditional) {
    }
    
    static void quit() {
        app.destroyApp(true);
        app.notifyDestroyed();
    }
}
