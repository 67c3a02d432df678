/*
 * Models the shooter and the bubble it fires. reset places the launch point at mid-screen just
 * below a ground line and takes guide bounds from the current level board; start loads a bubble id
 * there with zero velocity. paint both draws the loaded bubble and advances a frame timer, and
 * when firing state 1 runs out it sets the velocity from the aim angle and counts the shot.
 * Position is kept in pixels and in fixed point, pixels shifted left by 4.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

final class Player
{
    /**
     * Shot x times 16; start keeps it equal to shotX << 4.
     */
    int fixedX;
    
    /**
     * Incremented by paint on each shot and cleared only by resetBonusShots, unlike totalShots,
     * which only reset clears.
     */
    int bonusShots = 0;
    
    int totalShots = 0;
    
    int launchY;
    
    int shotX;
    
    int launchX;
    
    int shotY;
    
    int fixedY;
    
    int state;
    
    int frame;
    
    int guideTimer;
    
    int guideLength;
    
    boolean shooting;
    
    boolean turningRight;
    
    boolean turningLeft;
    
    int stateTimer;
    
    int lastAngle;
    
    int angle;
    
    int spriteId;
    
    int phase;
    
    int bounces;
    
    int groundY;
    
    int velX;
    
    int velY;
    
    int score;
    
    int fireRequest;
    
    int reload;
    
    int nextSprite;
    
    int guideLeft;
    
    int guideRight;
    
    boolean dropping = false;
    
    final void reset()
    {
        Log.log("Player.reset() - in");
        this.frame = 63;
        this.groundY = 140;
        this.launchX = Board.areaWidth >> 1;
        // Launch point sits 4 pixels below groundY, at 144.
        this.launchY = this.groundY + 4;
        this.state = 0;
        this.stateTimer = 0;
        this.angle = 90;
        this.guideLength = 8;
        this.spriteId = Slots.EMPTY;
        this.score = 0;
        this.bonusShots = 0;
        this.totalShots = 0;
        // Inset by half a sprite so a bubble centred on either bound stays inside the board edges.
        this.guideLeft = GameCanvas.level.board.left + Assets.spriteSize / 2;
        this.guideRight = GameCanvas.level.board.right - Assets.spriteSize / 2;
        this.guideTimer = 3000;
        Log.log("Player.reset() - out");
    }
    
    final void start(int spriteId)
    {
        // Both the pixel and the fixed-point copies are set so motion starts exactly at the launch
        // point.
        this.shotX = this.launchX;
        this.fixedX = this.shotX << 4;
        this.shotY = this.launchY;
        this.fixedY = this.shotY << 4;
        this.velX = 0;
        this.velY = 0;
        this.phase = 0;
        this.spriteId = spriteId;
    }
    
    final void addScore(int points)
    {
        // Negative points may lower the score but it is clamped at zero: 30 plus -50 gives 0.
        this.score += points;
        if (this.score < 0)
        {
            this.score = 0;
        }
        GameCanvas.level.hudDirty = true;
    }
    
    final boolean isIdle()
    {
        // True from start until paint fires the shot and sets a velocity.
        return this.velX == 0 && this.velY == 0;
    }
    
    final void stop()
    {
        this.turningLeft = false;
        this.turningRight = false;
        this.shooting = false;
        GameCanvas.updateScreen();
    }
    
    final int getBonusShots()
    {
        return this.bonusShots;
    }
    
    final void resetBonusShots()
    {
        this.bonusShots = 0;
    }
    
    final void paint(Graphics g)
    {
        // Clip begins at the board's clipY, so nothing is drawn above the board.
        g.setClip(0, GameCanvas.level.board.clipY, Board.areaWidth, Board.areaHeight);
        int half = Assets.spriteSize / 2;
        int recoilY = this.launchY - half;
        if (this.state == 1)
        {
            // Recoil offset by timer band: ticks 6 to 8 and 12 to 14 drop the bubble 1 pixel,
            // ticks 9 to 11 drop it 4.
            switch (this.stateTimer / 3)
            {
            case 2:
            case 4:
                recoilY++;
                break;
            case 3:
                recoilY += 4;
                break;
            }
        }
        // One tick per paint call: the timer counts to 14 in state 1 and to 9 otherwise, then
        // wraps to 0, so firing speed follows the paint rate.
        if (this.stateTimer < (this.state == 1 ? 14 : 9))
        {
            this.stateTimer++;
        }
        else
        {
            if (this.state == 1)
            {
                this.bonusShots++;
                this.totalShots++;
                this.state = 0;
                this.shotY = this.launchY;
                this.fixedY = this.shotY << 4;
                this.phase = 2;
                // The angle is latched so aiming changes after the shot do not bend its path.
                this.lastAngle = angle;
                // Velocity is two fifths of the FixedMath cosine and sine, negated.
                this.velX = -(2 * FixedMath.cos(this.lastAngle) / 5);
                this.velY = -(2 * FixedMath.sin(this.lastAngle) / 5);
            }
            this.stateTimer = 0;
        }
        int drawY;
        if (this.spriteId != Slots.EMPTY)
        {
            half = Assets.spriteSize / 2;
            drawY = this.shotY - half;
            if (this.state == 1)
            {
                drawY = recoilY;
            }
            int frame = BubbleGrid.frameFor(this.spriteId);
            boolean isColorLock = this.spriteId >= 600 && this.spriteId < 700;
            boolean isSteel = this.spriteId >= 700 && this.spriteId < 800;
            boolean isBlocker = this.spriteId >= 800 && this.spriteId < 900;
            Sprite s = Assets.bubbleSprite;
            // Ids mapping to frames 901 and 902 are drawn by BubbleGrid and return before any
            // overlay.
            if (frame == 901)
            {
                BubbleGrid.drawBomb(g, this.shotX - half, drawY);
                return;
            }
            if (frame == 902)
            {
                BubbleGrid.drawColourBomb(g, this.shotX - half, drawY);
                return;
            }
            s.setFrame(frame);
            s.setPosition(this.shotX - half, drawY);
            s.paint(g);
            // Ids 600 to 699 add the lock sprite, 700 to 799 frame 14, and 800 to 899 frame 12,
            // painted over the base frame.
            if (isColorLock)
            {
                Sprite ls = Assets.lockSprite;
                ls.setPosition(this.shotX - half, drawY);
                ls.setFrame(0);
                ls.paint(g);
            }
            if (isSteel)
            {
                s.setFrame(14);
                s.paint(g);
            }
            if (isBlocker)
            {
                s.setFrame(12);
                s.paint(g);
            }
        }
    }
}
