/*
 * A fixed flame sprite that loops its animation and burns the player while the two overlap. update
 * shows the warning dialog the first time the player comes near, tracks nearness for the danger
 * icon, deals timed damage on contact and steps the animation. render draws the icon and the
 * sprite. place must set the position first, since every range and hit test is measured from
 * tileX, tileY, pixelX and pixelY.
 */
package unnamed;

public final class FlameEvent extends Scene {

    /**
     * Static, so it is shared by every FlameEvent: once one flame has opened the dialog, no other
     * flame opens it while the flag stays false.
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
     * infomation tile x and y
     */
    private int tileX, tileY;

    /**
     * Warning message.
     */
    private String message = "Attention! You will be burned if you get too close to the flame.";

    /**
     * Current animation frame.
     */
    private int animFrame;

    /**
     * Counts overlapping updates between burns and only advances while the sprite touches the
     * player.
     */
    private int tick;

    /**
     * Current frame counter.
     */
    private int frameCounter;

    /**
     * True while the player is within two tiles in both directions; render uses it to show the
     * danger icon.
     */
    private boolean playerNear;

    /**
     * The sprite animation that is played.
     */
    private SpriteAnimation sprite;

    /**
     * if current event hits player.
     */
    private boolean hit = false;

    /**
     * All the sprite animations used to display this
     * event.
     */
    private SpriteAnimation[] sprites;

    /**
     * Constructor.
     */
    public FlameEvent() {
        TextLineList sprs = SpriteAnimation.load("Disaster03");
        sprites = new SpriteAnimation[3];
        // Only slot 1 is filled, so slots 0 and 2 stay null.
        sprites[1] = SpriteAnimation.findByName(sprs, "01");
        sprite = sprites[1];
    }

    @Override
    public void update() {
        PlayerCharacter player = GameMap.player;
        // Player tiles come from (pos >> 8) / 16, so for example posX 0x1800 is pixel 24, tile 1;
        // the dialog opens within 7 columns and 9 rows.
        if (message != null 
                && Math.abs(tileX - (player.posX >> 8) / 16) < 8
                && Math.abs(tileY - (player.posY >> 8) / 16) < 10 && warningPending) {
            warningPending = false;
            GameScene.owner.pushScreen(new GameDialog(19, null, message, 1));
            GameDialog.open = true;
        }

        if (Math.abs(tileX - ((player.posX >> 8) / 16)) < 3
                && Math.abs(tileY - ((player.posY >> 8) / 16)) < 3) {
            playerNear = true;
        } else {
            playerNear = false;
        }

        if (sprite.contains(pixelX - (player.posX >> 8), pixelY - (player.posY >> 8) - 18, animFrame)) {
            hit = true;
            // The check sees tick as 0 through 6, so every seventh overlapping update deals 3
            // damage and resets the count.
            if (tick++ > 5) {
                tick = 0;
                player.takeDamage(3);
                
                // At zero health the player goes to state 16 if canMoveTo(1, true) allows it,
                // otherwise to state 114.
                if (player.health == 0) {
                    if (player.canMoveTo(1, true)) {
                        player.setState(16);
                    } else {
                        player.setState(114);
                    }
                }

                player.updatePower(3);
            }
        }

        // The counter is checked as 0, 1, 2, so the frame advances on every third update.
        if (sprite != null && frameCounter++ > 1) {
            frameCounter = 0;
            animFrame = sprite.nextFrame(animFrame);
        }
    }

    @Override
    public void place(int cellX, int row, int cellY, int step, int type) {
        // Only the position is kept; step and type are ignored.
        this.tileX = cellX;
        this.tileY = cellY;
        pixelX = cellX * 16;
        pixelY = row * 16;
    }

    @Override
    public void render(Graphics g, int cameraX, int cameraY) {
        // draw hit prompt icon.
        if (!hit && playerNear) {
            PlayerCharacter player = GameMap.player;
            // The icon is drawn 5 px left of and 120 px above the player's screen position.
            g.drawImage(player.dangerIcon, (player.posX >> 8) - GameScene.cameraX - 5,
                    (player.posY >> 8) - GameScene.cameraY - 120, 0);
        }
        // draw event.
        sprite.draw(animFrame, pixelX - cameraX + 5, pixelY - cameraY, g);
    }

}
