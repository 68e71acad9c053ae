package unnamed;

public final class TornadoEvent extends Scene {
    
    /**
     * When set, a hit moves the player back instead of setting state 16.
     */
    public static boolean hitOffRope;
    
    /**
     * The field is static, so the tornado warning shows once for all instances.
     */
    private static boolean warningPending = true;
    
    /**
     * Tornado event position x
     */
    private int pixelX;

    /**
     * Tornado event position y
     */
    private int pixelY;

    /**
     * Tile column of the tornado event.
     */
    private int tileX;
    
    private int tileY;

    /**
     * Current animation frame.
     */
    private int animFrame;

    /**
     * Counter of the current frame.
     */
    private int frameCounter;

    /**
     * Tornado event is active or not.
     */
    private boolean active;
    
    /**
     * Tornado message.
     */
    private String message = "The tornado is blowing, simply rush is useless.";
    
    /**
     * Sprite that is used to animate tornado event.
     */
    private SpriteAnimation[] sprites;
    
    private SpriteAnimation sprite;
    
    /**
     * Tornado event constructor
     */
    public TornadoEvent() {
        TextLineList sprts = SpriteAnimation.load("Disaster06");
        sprites = new SpriteAnimation[3];
        sprites[1] = SpriteAnimation.findByName(sprts, "01");
        sprite = sprites[1];
    }

    private boolean nearPlayer;

    /**
     * local infomations 
     * original x cell position
     */
    private int startTileX;

    /**
     * if current event hits player
     */
    private boolean hit = false;

    private int tick;
    
    @Override
    public void update() {
        PlayerCharacter p = GameMap.player;
        if (message != null && Math.abs(tileX - (p.posX >> 8) / 16) < 3 
                && Math.abs(tileY - (p.posY >> 8) / 16) < 10 && warningPending) {
            warningPending = false;
            GameScene.owner.pushScreen(new GameDialog(19, null, message, 1));
            GameDialog.open = true;
        }

        // The icon needs the same column and a row distance under 10.
        if (Math.abs(tileX - (p.posX >> 8) / 16) <= 0 
                && Math.abs(tileY - (p.posY >> 8) / 16) < 10) {
            nearPlayer = true;
        } else {
            nearPlayer = false;
        }
        
        // Activation comes after 202 updates. Nothing here clears active afterwards.
        if (tick++ > 200) {
            tick = 0;
            active = true;
        }
        
        if (active) {
            // While active, the sprite moves 8 px right each update.
            pixelX += 8;
            // Detect the player
            if (sprite.contains(pixelX - (p.posX >> 8), 
                    pixelY - (p.posY >> 8) + 40, animFrame)) {
                hit = true;
            }
            // pixelX >> 4 is the tile column. With tileX 10, passing column 105 sends it back to
            // pixel 160.
            if (pixelX >> 4 > tileX + 95) {
                pixelX = startTileX * 16;
            }

            if (hit) {
                hit = false;
                p.hitBy = this;
                // Either way the player is marked as hit by this event and power is updated.
                // hitOffRope picks a push back over state 16.
                if (hitOffRope) {
                    // setPosition takes tile units. The player is moved 10 px left, then shifted
                    // to tiles.
                    p.setPosition(((p.posX >> 8) - 10) >> 4, (p.posY >> 8) >> 4);
                    p.updatePower(3);
                } else {
                    p.setState(16);
                    p.updatePower(3);
                }
            }
            // Step animations
            if (sprite != null && frameCounter++ > 1) {
                frameCounter = 0;
                animFrame = sprite.nextFrame(animFrame);
            }
        }
    }

    @Override
    public void place(final int cellX, final int row, final int cellY, 
            final int wave, final int param) {
        tileX = cellX;
        startTileX = cellX;
        tileY = cellY;
        pixelX = cellX * 16;
        // The second argument is the pixel row scaled by 16.
        pixelY = row * 16;
    }

    @Override
    public void render(final Graphics g, final int cameraX, final int cameraY) {      
        if (!hit && nearPlayer) {
            PlayerCharacter p = GameMap.player;
            g.drawImage(p.dangerIcon, (p.posX >> 8) - GameScene.cameraX - 5,
                (p.posY >> 8) - GameScene.cameraY - 120, 0);
        }        
            // Draw the animation if it is active.
        if (active) {
            sprite.draw(animFrame, pixelX - cameraX, pixelY - cameraY, g);
        }
    }
}
