package unnamed;

public final class FlameHazard extends Scene {  
    
    /**
     * The field is static, so the warning shows at most once across every instance of this class.
     */
    private static boolean warningPending = true;
    
    /**
     * infomation pixel x
     */
    private int pixelX;

    /**
     * infomation pixel y
     */
    private int pixelY;

    /**
     * infomation cell x and y
     */
    private int tileX, tileY;
    
    /**
     * Event state
     */
    private byte state;

    /**
     * Current animation frame.
     */
    private int animFrame;

    /**
     * Current frame counter.
     */
    private int frameCounter;
    
    /**
     * The current sprite animation that is played.
     */
    private SpriteAnimation sprite;

    /**
     * Value of GameScene.wave in which this event can be triggered.
     */
    private int triggerStep;
    
    /**
     * If this event has been triggered.
     */
    private boolean triggered;
    
    /**
     * Whether the danger icon is shown above the player.
     */
    private boolean visible;

    /**
     * Ticks waited before the animation starts.
     */
    private int timer;

    /**
     * Whether the player has been caught by this event.
     */
    private boolean caught = false;

    /**
     * Warning message.
     */
    private String message = 
        "Rush through if you are aware of the disaster, hesitate would bring you death.";
    
    /**
     * All the sprite animations used to display this event.
     */
    private SpriteAnimation[] sprites;
    
    /**
     * Constructor.
     */
    public FlameHazard() {
        TextLineList sprs = SpriteAnimation.load("Disaster04");
        sprites = new SpriteAnimation[1];
        sprites[0] = SpriteAnimation.findByName(sprs, "01");
    }

    @Override
    public void update() {
        PlayerCharacter p = GameMap.player;
        // posX is pixels << 8. For example, 40960 >> 8 is 160 px, and /16 gives tile 10. The
        // warning needs the player within 3 columns and on the same row.
        if (message != null && Math.abs(tileX - (p.posX >> 8) / 16) < 4 
                && Math.abs(tileY - (p.posY >> 8) / 16) <= 0 && warningPending) {
            warningPending = false;
            GameScene.owner.pushScreen(new GameDialog(19, null, message, 1));
            GameDialog.open = true;
        }

        // Moving 2 or more columns away, or off the row, hides the danger icon.
        if (Math.abs(tileX - (p.posX >> 8) / 16) >= 2 
                || Math.abs(tileY - (p.posY >> 8) / 16) > 0) {
            visible = false;
        }

        if (!triggered) {
            // The event fires only in its own wave, with the player within 1 column on the same
            // row.
            if (triggerStep == GameScene.wave && Math.abs(tileX 
                    - (p.posX >> 8) / 16) < 2 && Math.abs(tileY 
                    - (p.posY >> 8) / 16) <= 0) {
                sprite = sprites[0];
                triggered = true;
                visible = true;
            }
        } else {
            switch (state) {
            
            // State 0 waits 10 updates, then state 1 plays the sprite to its last frame.
            case 0: 
                if (++timer == 10) {
                    state = 1;
                }
                break;
            case 1:
                if (sprite.isLastFrame(animFrame)) {
                    state++;
                }
                if (!caught && visible) {
                    caught = true;
                    visible = false;
                }
                break;
            // Damage and power apply only if state 1 set caught. State 3 then stays idle for
            // good.
            case 2:
                if (caught) {
                    p.hitBy = this;
                    p.takeDamage(30);
                    
                    p.updatePower(3);
                    state++;
                }
                break;
            default:
                break;
            }
        }

        // The frame advances once every 9 updates, and only after triggering.
        if (sprite != null && frameCounter++ > 7 && triggered) {
            frameCounter = 0;
            animFrame = sprite.nextFrame(animFrame);
        }
    }

    @Override
    public void place(final int cellX, final int row, 
            final int cellY, final int wave, final int param) {
        // The second argument is used as the pixel row, scaled by 16 like the column.
        triggerStep = wave;
        tileX = cellX;
        tileY = cellY;
        pixelX = cellX * 16;
        pixelY = row * 16;
    }

    @Override
    public void render(final Graphics g, final int cameraX, final int cameraY) {       
        if (!caught && visible) {
            PlayerCharacter p = GameMap.player;
            g.drawImage(p.dangerIcon, (p.posX >> 8) - GameScene.cameraX - 5,
                (p.posY >> 8) - GameScene.cameraY - 120, 0);
        }
        
        switch (state) {
        case 0:
        case 2:
            break;
        // Only state 1 draws the sprite.
        case 1:
            if (sprite != null) {
                sprite.draw(animFrame, pixelX - cameraX,
                    pixelY - cameraY, g);
            }
        default:
            break;
        }
    }
}
