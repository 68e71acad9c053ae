package unnamed;

/**
 * Once triggered near the player, a sprite falls until it
 * lands on a solid tile and then plays its remaining
 * animations.  Being hit or staying close afterwards
 * changes the player's state.
 *
 */
public final class CollapseEvent extends Scene {
    
    /**
     * The field is static, so the warning shows once for all instances.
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
     * Collapse event state
     */
    private byte state;

    /**
     * Current animation frame.
     */
    private int frame;

    /**
     * Current frame counter.
     */
    private int frameCounter;

    /**
     * Value of GameScene.wave in which this event can be triggered.
     */
    private int triggerStep;

    /**
     * If this event has been triggered.
     */
    private boolean triggered;

    /**
     * Ticks waited after being triggered.
     */
    private int waitTicks;

    /**
     * Whether the falling sprite has hit the player.
     */
    private boolean fired = false;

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
     * Current sprite animation object.
     */
    private SpriteAnimation sprite;

    
    /**
     * is active to execute.
     */
    private boolean active;
    
    /**
     * original y cell position
     */
    private int startTileY;
    
    /**
     * original y pixel position
     */
    private int startY;
    
    /**
     * is armed now.
     */
    private boolean armed;
    
    /**
     * whether the danger icon is shown.
     */
    private boolean visible;

    private int count;

    /**
     * Collapse constructor.
     */
    public CollapseEvent() {
        TextLineList sprs = SpriteAnimation.load("Disaster01");
        
        sprites = new SpriteAnimation[4];
        sprites[0] = SpriteAnimation.findByName(sprs, "04");
        sprites[1] = SpriteAnimation.findByName(sprs, "02");
        sprites[2] = SpriteAnimation.findByName(sprs, "03");
        sprites[3] = SpriteAnimation.findByName(sprs, "05");

        sprite = sprites[0];
    }

    @Override
    public void update() {
        PlayerCharacter player = GameMap.player;
        if (message != null && Math.abs(tileX - (player.posX >> 8) / 16) < 6 
                && Math.abs(tileY - (player.posY >> 8) / 16) <= 0 && warningPending) {
            warningPending = false;
            GameScene.owner.pushScreen(new GameDialog(19, null, message, 1));
            GameDialog.open = true;
        }

        // After landing, a player within 2 columns on the row is hit. The first three such updates
        // zero health, drop the player two rows and set state 16; later ones set 114.
        if (armed) {
            if (Math.abs(tileX - ((player.posX >> 8) / 16)) < 3 
                    && Math.abs(tileY - ((player.posY >> 8) / 16)) <= 0) {
                visible = true;
                if (count++ > 2) {
                    player.setState(114);
                } else { 
                    player.health = 0;
                    // tileY += 2 also moves this event's own row, so the proximity test follows
                    // the player down.
                    player.setPosition(tileX, tileY += 2);
                    player.setState(16);
                }
            } else {
                visible = false;
            }
        }

        // Once triggered, activation waits until startTileY - startY reaches 10 or the wait
        // counter passes 20, which takes 22 updates.
        if (triggered && (startTileY - startY >= 10 || waitTicks++ > 20)) {
            active = true;
        }

        if (!active) {
            // Triggering needs this event's wave and the player within 2 columns and 4 rows.
            if (triggerStep == GameScene.wave && Math.abs(tileX 
                    - ((player.posX >> 8) / 16)) < 3 && Math.abs(tileY 
                    - ((player.posY >> 8) / 16)) < 5) {
                triggered = true;
                visible = true;
            }
        } else {
            switch (state) {
            case 0:  // falling
                // These are the tiles under the sprite's horizontal extent, tested on the tile row
                // at pixelY + 8.
                int localLeft = (pixelX + sprite.getLeft(0)) >> 4;
                int localRight = (pixelX + sprite.getRight(0)) >> 4;
                int localBottom = (pixelY + 7 + 1) >> 4;
                boolean falling = true;
                
                // Scans every tile underneath the sprite and finds whether 
                // there is an obstacle there or not.
                for (int i = localLeft; i <= localRight; i++) {
                    // Tile id 3 is a landing tile. Off-map cells return -1 and never stop the
                    // fall.
                    if (TileMap.getTile(i, localBottom) == 3) { // landed
                        // The sprite snaps so pixelY + 8 sits on the tile's top edge. Row 12 gives
                        // pixelY 184.
                        pixelY = (localBottom << 4) - 8;
                        falling = false;
                        break;
                    }
                }
                if (!falling) {
                    // reset the sprite
                    state = 1;
                    sprite = sprites[1];
                    frame = 0;
                    visible = false;
                } else {
                    // The sprite falls 13 px per update after the landing check, so it can pass a
                    // solid row that lies within one step.
                    pixelY += 13;
                    // fired ensures the falling sprite hits the player at most once.
                    if (!fired && sprite.contains(pixelX - (player.posX >> 8), 
                            pixelY - (player.posY >> 8) - 40, frame)) {
                        player.hitBy = this;
                        player.health = 0;
                        fired = true;
                        player.setState(110);
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
                // States 1 to 3 switch to sprites[1..3] at each last frame. In state 4, sprites[3]
                // stays because 4 is not below the length.
                if (sprite.isLastFrame(frame)) {
                    state++;
                    if (state < sprites.length) {
                        sprite = sprites[state];
                        frame = 0;
                    }
                }
                break;
            case 4:
                // After a hit, arming waits for the last frame. Otherwise arming is immediate.
                if (fired) {
                    if (!sprite.isLastFrame(frame)) {
                        break;
                    }
                } 
                armed = true;
                break;
            default:
                break;
            }
        }

        // Frames advance every 6th update.
        if (sprite != null && frameCounter++ > 4) {
            frameCounter = 0;
            frame = sprite.nextFrame(frame);
        }
    }

    @Override
    public void place(final int cellX, final int row, 
            final int cellY, final int wave, final int param) {
        triggerStep = wave;
        tileX = cellX;
        // The second argument is the pixel row. startY and pixelY both begin there.
        startY = row * 16;
        tileY = cellY;
        pixelX = cellX * 16;
        pixelY = row * 16;
        startTileY = cellY;
    }

    @Override
    public void render(final Graphics g, final int cameraX, final int cameraY) {
        if (!fired && visible) {
            PlayerCharacter p = GameMap.player;
            g.drawImage(p.dangerIcon,  (p.posX >> 8) - GameScene.cameraX - 5,
                    (p.posY >> 8) - GameScene.cameraY - 120, 0);
        }
        
        if (active) {
            switch (state) {
            
            case 0:
            case 1:
                sprite.draw(frame, pixelX - cameraX, pixelY - cameraY, g);
                break;
            case 2:
                // Later sprites are drawn with per-state offsets of -60 and +111 px from pixelY.
                sprite.draw(frame, pixelX - cameraX, 
                        pixelY - cameraY - 60, g);
                break;
            case 3:
            case 4:
                sprite.draw(frame, pixelX - cameraX, 
                        pixelY - cameraY + 111, g);
                break;
            default:
                break;
            }
        }
    }
}
