import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

final class Player
{
    int fixedX;
    
    int hits = 0;
    
    private int shots = 0;
    
    int misses = 0;
    
    int targetX;
    
    int tileX;
    
    int centerX;
    
    int targetY;
    
    int fixedY;
    
    int state;
    
    int frame;
    
    int timeout;
    
    int speed;
    
    boolean shooting;
    
    boolean jumping;
    
    boolean moving;
    
    int stateTimer;
    
    int lastAngle;
    
    int angle;
    
    int spriteId;
    
    int phase;
    
    int cooldown;
    
    int groundY;
    
    int velX;
    
    int velY;
    
    int waitCounter;
    
    int fireRequest;
    
    int reload;
    
    int nextSprite;
    
    int cursorX;
    
    int cursorY;
    
    boolean paused = false;
    
    final void reset()
    {
        Log.log("Player.reset() - in");
        Player pl = this;
        pl.frame = 63;
        pl.groundY = 140;
        pl.centerX = Board.areaWidth >> 1;
        pl.targetX = pl.groundY + 4;
        pl.state = 0;
        pl.stateTimer = 0;
        pl.angle = 90;
        pl.speed = 8;
        pl.spriteId = Slots.EMPTY;
        pl.waitCounter = 0;
        pl.hits = 0;
        pl.shots = 0;
        pl.misses = 0;
        pl.cursorX = GameCanvas.level.board.left + Assets.spriteSize / 2;
        pl.cursorY = GameCanvas.level.board.right - Assets.spriteSize / 2;
        pl.timeout = 3000;
        Log.log("Player.reset() - out");
    }
    
    final void start(int spriteId)
    {
        this.tileX = this.centerX;
        this.fixedX = this.tileX << 4;
        this.targetY = this.targetX;
        this.fixedY = this.targetY << 4;
        this.velX = 0;
        this.velY = 0;
        this.phase = 0;
        this.spriteId = spriteId;
    }
    
    final void addWait(int count)
    {
        this.waitCounter += count;
        if (this.waitCounter < 0)
        {
            this.waitCounter = 0;
        }
        GameCanvas.level.hudDirty = true;
    }
    
    final boolean isIdle()
    {
        return this.velX == 0 && this.velY == 0;
    }
    
    final void stop()
    {
        this.moving = false;
        this.jumping = false;
        this.shooting = false;
        GameCanvas.updateScreen();
    }
    
    final int getHits()
    {
        return this.hits;
    }
    
    final void resetHits()
    {
        this.hits = 0;
    }
    
    final void paint(Graphics g)
    {
        g.setClip(0, GameCanvas.level.board.clipY, Board.areaWidth, Board.areaHeight);
        Player p = this;
        int bobOffset = Assets.spriteSize / 2;
        int bobSway = p.targetX - bobOffset;
        if (p.state == 1)
        {
            switch (p.stateTimer / 3)
            {
            case 2:
            case 4:
                bobSway++;
                break;
            case 3:
                bobSway += 4;
                break;
            }
        }
        if (this.stateTimer < (this.state == 1 ? 14 : 9))
        {
            this.stateTimer++;
        }
        else
        {
            if (this.state == 1)
            {
                this.hits++;
                this.shots++;
                this.misses++;
                this.state = 0;
                this.targetY = p.targetX;
                this.fixedY = p.targetY << 4;
                this.phase = 2;
                this.lastAngle = angle;
                this.velX = -(2 * FixedMath.cos(this.lastAngle) / 5);
                this.velY = -(2 * FixedMath.sin(this.lastAngle) / 5);
            }
            this.stateTimer = 0;
        }
        int drawY;
        if (this.spriteId != Slots.EMPTY)
        {
            bobOffset = Assets.spriteSize / 2;
            drawY = p.targetY - bobOffset;
            if (this.state == 1)
            {
                drawY = bobSway;
            }
            int frame = BubbleGrid.frameFor(this.spriteId);
            boolean isColorLock = this.spriteId >= 600 && this.spriteId < 700;
            boolean isSteel = this.spriteId >= 700 && this.spriteId < 800;
            boolean isBlocker = this.spriteId >= 800 && this.spriteId < 900;
            Sprite s = Assets.sprite;
            if (frame == 901)
            {
                BubbleGrid.drawBomb(g, this.tileX - bobOffset, drawY);
                return;
            }
            if (frame == 902)
            {
                BubbleGrid.drawColourBomb(g, this.tileX - bobOffset, drawY);
                return;
            }
            s.setFrame(frame);
            s.setPosition(this.tileX - bobOffset, drawY);
            s.paint(g);
            if (isColorLock)
            {
                Sprite ls = Assets.overlaySprite;
                ls.setPosition(this.tileX - bobOffset, drawY);
                ls.setFrame(Math.abs(0));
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
