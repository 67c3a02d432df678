/**
 * Copies the game screen's width and height into static fields once, at class initialization.
 */
public final class ScreenSize
{
    static int screenWidth = X.gameScreen.getWidth();
    static int screenHeight = X.gameScreen.getHeight();
}
