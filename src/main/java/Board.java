public final class Board
{

    public static String gameTitle = "BublexMania";
    public static byte[] levelData = null;
    
    public static byte[] tileData = null;
    
    public static int[] xPositions = null;
    
    public static int[] yPositions = null;
    
    public static byte[] mapBytes;
    
    public static byte[] spriteData = null;
    
    public static int[] speeds = null;
    
    public static int[] angles = null;
    
    public static int[] colors = null;
    
    public static int[] scores = null;
    
    public static int[] counts = null;
    
    public static int[] delays = null;
    
    public static int rowCount = 10;
    
    public static int colorCount = 3;
    
    static final int gridCols = 8;
    
    static final int gridRows = 8;
    
    public static int bubbleSize = 28;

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
    
    static int lives = 7;
    
    static int[][] layout = new int[5][3];
    
    private static boolean layoutReady = false;
    
    static final int mulDiv(int fixed, int color, int tile)
    {
        return (fixed << 8 << 8) / (color << 8) * (tile << 8) >> 8 >> 8;
    }

    
    static void initLayout()
    {
        if (!layoutReady)
        {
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
    
    public static void unlockRows(int level)
    {
        int row = level / 12;
        for (int i = 0; i <= row; i++)
        {
            layout[i][2] = 1;
        }
    }
    
    static void shiftLayout(int level)
    {
        for (int i = 0; i < 5; i++)
        {
            layout[i][0] = (Board.areaWidth - Assets.pageWidth >> 1) + Assets.pageWidth * i - level * Assets.pageWidth;
        }
    }
}
