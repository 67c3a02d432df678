/**
 * Holds shared static board state: per-object arrays that start null, grid and bubble sizes, and a
 * five-row layout table of horizontally placed pages. initLayout fills the table once,
 * unlockWorlds sets the column 2 flag from a level number, and shiftLayout scrolls every page so a
 * chosen one is centred. The static block runs FixedMath.setup(2) at class load, before the fields
 * declared after it are assigned.
 */
public final class Board
{

    public static String gameTitle = "BublexMania";
    public static byte[] objectFrames = null;
    
    public static byte[] objectX = null;
    
    public static int[] objectAngles = null;
    
    public static byte[] objectColumns;
    
    public static byte[] objectRows = null;
    
    public static int[] objectY = null;
    
    public static int[] objectSpeeds = null;
    
    public static int[] objectLeft = null;
    
    public static int[] objectPoses = null;
    
    public static int[] objectPoseSteps = null;
    
    public static int rowCount = 10;
    
    public static int colorCount = 3;
    
    static final int gridCols = 8;
    
    static final int gridRows = 8;
    
    public static int bubbleSize = 28;

    /**
     * Computed once from the initial bubbleSize, so 28 + 7 = 35; later changes to bubbleSize do
     * not update it.
     */
    public static int bubbleStep = bubbleSize + 7;
    
    public static int cellSize = 16;

    public static int boardOffset = 135;

    static int textFont = 8;

    static int labelOffsetX = 4;

    static int labelOffsetY = 8;

    static
    {
        FixedMath.setup(2);
    }
    
    static int areaWidth = ScreenSize.screenWidth;
    
    static int areaHeight = ScreenSize.screenHeight;
    
    static int maxColors = 7;
    
    static int[][] layout = new int[5][3];
    
    private static boolean layoutReady = false;
    
    /**
     * Approximates part * length / whole with 1/256 precision: part is scaled by 65536, divided by
     * whole scaled by 256, multiplied by length scaled by 256, then shifted back by 16; part 1,
     * whole 3, length 90 gives 85 * 23040 >> 16 = 29.
     */
    static final int mulDiv(int part, int whole, int length)
    {
        return (part << 8 << 8) / (whole << 8) * (length << 8) >> 8 >> 8;
    }

    
    static void initLayout()
    {
        // The guard stops a second call from clearing column 2 flags already raised by
        // unlockWorlds.
        if (!layoutReady)
        {
            // Column 0 is each page's x: page 0 centred, each later page one pageWidth further
            // right; width 240 and pageWidth 200 give 20, 220, 420 and so on.
            layout[0][0] = (Board.areaWidth - Assets.pageWidth >> 1) + Assets.pageWidth * 0;
            layout[1][0] = (Board.areaWidth - Assets.pageWidth >> 1) + Assets.pageWidth * 1;
            layout[2][0] = (Board.areaWidth - Assets.pageWidth >> 1) + Assets.pageWidth * 2;
            layout[3][0] = (Board.areaWidth - Assets.pageWidth >> 1) + Assets.pageWidth * 3;
            layout[4][0] = (Board.areaWidth - Assets.pageWidth >> 1) + Assets.pageWidth * 4;
            layout[0][1] = 0;
            layout[1][1] = 1;
            layout[2][1] = 0;
            layout[3][1] = 1;
            layout[4][1] = 0;
            layout[0][2] = 1;
            layout[1][2] = 0;
            layout[2][2] = 0;
            layout[3][2] = 0;
            layout[4][2] = 0;
            layoutReady = true;
        }
    }
    
    public static void unlockWorlds(int level)
    {
        // Twelve levels per page, so level 25 sets the flag on rows 0 to 2; the table has five
        // rows, so level must stay below 60.
        int world = level / 12;
        for (int i = 0; i <= world; i++)
        {
            layout[i][2] = 1;
        }
    }
    
    static void shiftLayout(int world)
    {
        for (int i = 0; i < 5; i++)
        {
            // Subtracting world pages puts page world at the centred x; with width 240 and
            // pageWidth 200, world 1 moves page 1 to 20 and page 0 to -180.
            layout[i][0] = (Board.areaWidth - Assets.pageWidth >> 1) + Assets.pageWidth * i - world * Assets.pageWidth;
        }
    }
}
