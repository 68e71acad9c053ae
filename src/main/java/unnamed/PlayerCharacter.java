/*
 * Runs the player character of a tile-map game with gravity and jumping. Each tick, update reads
 * KeyState, probes TileMap cells around the current animation's bounds and moves a fixed-point
 * position through a numbered state machine. setState chooses the animation and the starting
 * velocities for each state, then snaps the body out of any blocking tile. Score, the power meter,
 * health and floating text change from the state code and are drawn in paint. The code shares the
 * static airborne flag and the GameScene camera fields with other code. setPosition must run
 * before update or paint, because it loads the animation set that the probes read.
 */
package unnamed;

public final class PlayerCharacter extends Widget
{
    /**
     * State codes that updatePower(2) keys on: 103 takes a fifth of power, 109 and 110 a third. 16
     * is the fall that setPosition starts in.
     */
    private static final int STATE_STAGGER = 103;
    private static final int STATE_FALL = 16;
    private static final int STATE_HARD_LAND = 109;
    private static final int STATE_STUNNED = 110;
    /**
     * This field is static and shared by every instance. State 2 sets it each tick and clears it
     * when the jump ends in a grab, climb, balance tile or landing.
     */
    public static boolean airborne;
    /**
     * Passed to advance each tick; setState sets it true, then clears it for the one-shot states
     * whose update code waits on isFinished.
     */
    private boolean animationLooping;
    /**
     * Set by playAnimation, so the end of update skips one advance and a freshly reset animation
     * is not stepped on the tick it starts.
     */
    private boolean animationPending;
    /**
     * Cell of the solid tile found by tryClimbOver or by state 117; setState(102) builds the
     * hanging position from it, so both must be written before that call.
     */
    private int landingRow;
    private int landingCol;
    /**
     * Set by pressing down while falling in state 2 or 16; on a full-speed landing it picks state
     * 7 instead of 103. Entering 2, 16 or 22 clears it.
     */
    private boolean boostReady;
    /**
     * Pixel anchor of floatText, copied from GameMap.player's position whenever heal or takeDamage
     * changes the text.
     */
    private int textX;
    private int textY;
    /**
     * posY when state 16 was entered; states 5 and 122 measure the drop from here to set landing
     * damage.
     */
    private int fallStartY;
    /**
     * Frames the score popup has risen; paint counts it from 0 and hides the popup once it passes
     * 30.
     */
    private int textTimer;
    private boolean showBonus;
    private int bonusTimer;
    /**
     * Recomputed at the end of every update from LevelSelectScreen.levelStats[0]; it shifts the
     * climb offsets in tryCatchRope, states 10, 102 and 118.
     */
    private boolean powerMode;
    /**
     * Position in 1/256 px: the pixel is posX >> 8. The collision code treats posY px + 7 as the
     * lowest pixel of the feet.
     */
    int posX;
    int posY;
    int score;
    int refugeesRescued;
    boolean rescueTimePending;
    boolean gameOver;
    boolean godMode;
    boolean showScore;
    public int scoreDelta;
    /**
     * Doubles each score award made in update, for example 20 becomes 40 on a landing roll.
     */
    boolean boosted;
    /**
     * Raised by scoreDelta in updatePower(1) and wrapped past 500; cut by a fraction on falls.
     */
    public int power;
    int bonusCount;
    boolean powerFull;
    /**
     * Set by other code; states 103, 109 and 110 and the tornado check clear it by type and pick
     * damage from it.
     */
    Scene hitBy;
    boolean needsRefresh;
    private TextLineList animationSet;
    private SpriteAnimation animation;
    /**
     * Shared counter: in state 0 it times the idle animation, in state 121 it times how long the
     * balance holds without a forward step.
     */
    private int idleTicks;
    /**
     * Velocities in 1/256 px per tick; X positive is right, Z positive is down.
     */
    private int velocityX;
    private int velocityZ;
    /**
     * Both start at -1, so the first setState never matches the current state and never returns
     * early.
     */
    private int previousState = -1;
    private int state = -1;
    boolean facingRight = true;
    /**
     * 1500 / 256 is about 5.86 px per tick while running.
     */
    private short runSpeed = 1500;
    private int powerModeLevel = 5;
    /**
     * Kept in 0..100 by the clamps in heal and takeDamage; 0 sends the landing states to 114.
     */
    int health = 100;
    /**
     * "+" and "-0" are the values paint treats as nothing to show.
     */
    private String floatText;
    /**
     * Pixels the float text sits above textY; paint raises it from 85 to 99, then restores the
     * sentinel.
     */
    private int floatTimer;
    AssetBitmap dangerIcon;
    private AssetBitmap coolIcon;

    public PlayerCharacter() {
        UiHelper.loadImage("/mid/items.png");
        // Start with no float text shown.
        this.floatText = "+";
        this.floatTimer = 85;
        this.dangerIcon = UiHelper.loadImage("/mid/dangerous1.png");
        this.coolIcon = UiHelper.loadImage("/mid/cool.png");
    }
    
    /**
     * Looks the name up in animationSet and mirrors it when facing left. Facing must already be
     * final when this runs, since the flip is fixed here; update flips facing before calling
     * setState.
     */
    private void playAnimation(final String name) {
        this.animation = SpriteAnimation.findByName(this.animationSet, name);
        if (this.animation == null) {
            System.err.println(" animation is null : " + name);
        }
        this.animation.flip(!this.facingRight);
        // Tells update not to advance this tick.
        this.animationPending = true;
    }
    
    /**
     * Probes velocityZ >> 8 px below the feet, snapping them onto a blocking tile; if clear it
     * moves down and adds 300 of gravity, capped at 16 px per tick. From 512 it moves 2 px and the
     * next probe is 812 >> 8 = 3 px.
     */
    private boolean slideDown() {
        boolean b;
        if (this.canMoveTo(this.velocityZ >> 8, true)) {
            this.posY += this.velocityZ;
            this.velocityZ += 300;
            if (this.velocityZ > 4096) {
                this.velocityZ = 4096;
            }
            b = true;
        }
        else {
            b = false;
        }
        return b;
    }
    
    /**
     * Looks for tile 4 in the row n px below the feet across the body's columns, and sets the feet
     * into that row on a hit. Returns true on a hit.
     */
    private boolean checkBalanceTile(final int n, final boolean b) {
        int n2 = (this.posX >> 8) + this.animation.getLeft(0) >> 4;
        final int n3 = (this.posX >> 8) + this.animation.getRight(0) >> 4;
        final int n4 = (this.posY >> 8) + 7 + n >> 4;
        while (n2 <= n3) {
            if (TileMap.getTile(n2, n4) == 4) {
                // Feet end 8 px into the row: for row 10, posY is 161 px and 161 + 7 = 168 = 10 *
                // 16 + 8.
                this.posY = (n4 << 4) + 1 << 8;
                return true;
            }
            ++n2;
        }
        return false;
    }
    
    /**
     * Looks one column past the leading edge at the row holding posY; tile 3 there starts state
     * 106, and true is returned only then.
     */
    private boolean tryWallKick() {
        boolean b = false;
        final int n = (this.posX >> 8) + (this.facingRight ? this.animation.getRight(0) : this.animation.getLeft(0)) >> 4;
        int n2 = 0;
        if (this.facingRight) {
            n2 = n + 1;
        }
        else {
            n2 = n - 1;
        }
        if (TileMap.getTile(n2, this.posY >> 8 >> 4) == 3) {
            this.setState(106);
            b = true;
        }
        return b;
    }
    
    /**
     * Probes the leading-edge column n px ahead, over rows from posY + getTop(0) down to the
     * feet. Tiles 3, -1 and 5 block. With b set, posX is snapped so the leading edge rests on the
     * pixel next to the blocking column. Returns true when the way is clear; the caller does the
     * move.
     */
    private boolean moveHorizontally(final int n, final boolean b) {
        int n2;
        if (this.facingRight) {
            n2 = this.animation.getRight(0);
        }
        else {
            n2 = this.animation.getLeft(0);
        }
        final int n3 = (this.posX >> 8) + n2 + n >> 4;
        int n4 = (this.posY >> 8) + this.animation.getTop(0) >> 4;
        final int n5 = (this.posY >> 8) + 7 >> 4;
        while (n4 <= n5) {
            final byte tile = TileMap.getTile(n3, n4);
            if (tile == 3 || tile == -1 || tile == 5) {
                if (b) {
                    // Right edge ends at n3 * 16 - 1, the last pixel before the blocking column;
                    // facing left, the left edge lands on (n3 + 1) * 16, the first pixel after it.
                    this.posX = (n3 << 4) + (this.facingRight ? (-this.animation.getRight(0) - 1) : (16 - this.animation.getLeft(0))) << 8;
                }
                return false;
            }
            ++n4;
        }
        return true;
    }
    
    /**
     * Looks at the leading-edge column: if the row under the feet and the two above it are all
     * tile 0, it starts the hop in state 113. Otherwise, with nothing under the feet, it starts
     * falling in 16. Returns true only on the fall.
     */
    private boolean tryStepOffEdge() {
        int n;
        if (this.facingRight) {
            n = (this.posX >> 8) + this.animation.getRight(0) >> 4;
        }
        else {
            n = (this.posX >> 8) + this.animation.getLeft(0) >> 4;
        }
        // posY px + 8 is the first pixel under the feet, so n2 is the row just below them.
        final int n2 = (this.posY >> 8) + 8 >> 4;
        if (TileMap.getTile(n, n2 - 2) == 0 && TileMap.getTile(n, n2 - 1) == 0 && TileMap.getTile(n, n2) == 0) {
            this.setState(113);
        }
        else if (this.canMoveTo(1, false)) {
            this.setState(16);
            return true;
        }
        return false;
    }
    
    /**
     * Like moveHorizontally, but only tiles 3 and -1 block, so tile 5 lets the body through; state
     * 104 relies on this to reach tile 5 and start 120.
     */
    private boolean clampHorizontal(final int n, final boolean b) {
        int n2;
        if (this.facingRight) {
            n2 = this.animation.getRight(0);
        }
        else {
            n2 = this.animation.getLeft(0);
        }
        final int n3 = (this.posX >> 8) + n2 + n >> 4;
        int n4 = (this.posY >> 8) + this.animation.getTop(0) >> 4;
        final int n5 = (this.posY >> 8) + 7 >> 4;
        while (n4 <= n5) {
            final byte tile = TileMap.getTile(n3, n4);
            if (tile == 3 || tile == -1) {
                // snaps against the wall regardless of the flag
                this.posX = (n3 << 4) + (this.facingRight ? (-this.animation.getRight(0) - 1) : (16 - this.animation.getLeft(0))) << 8;
                return false;
            }
            ++n4;
        }
        return true;
    }
    
    /**
     * Scans the leading column for tile 2, from posY + getTop(0) up to but not including posY +
     * getBottom(0). On a hit it enters 118 and aligns posX to that column with an offset that
     * depends on facing and powerMode. posY then moves up 10 px if it is more than 45 px below
     * that tile's top, otherwise down 20 px.
     */
    private boolean tryCatchRope() {
        boolean b = false;
        final int n = this.facingRight ? ((this.posX >> 8) + this.animation.getRight(0) >> 4) : ((this.posX >> 8) + this.animation.getLeft(0) >> 4);
        int n2 = (this.posY >> 8) + this.animation.getTop(0) >> 4;
        final int n3 = (this.posY >> 8) + this.animation.getBottom(0) >> 4;
        while (true) {
            b = false;
            if (n2 >= n3) {
                break;
            }
            if (TileMap.getTile(n, n2) != 2) {
                ++n2;
            }
            else {
                this.setState(118);
                int n4;
                if (this.facingRight) {
                    n4 = n;
                }
                else {
                    n4 = n + 1;
                }
                this.posX = n4 << 4 << 8;
                if (this.powerMode) {
                    int n6;
                    if (this.facingRight) {
                        n6 = 6;
                    }
                    else {
                        n6 = 3;
                    }
                    this.posX += n6 << 8;
                }
                else {
                    int n7;
                    if (this.facingRight) {
                        n7 = 8;
                    }
                    else {
                        n7 = 0;
                    }
                    this.posX += n7 << 8;
                }
                // 2560 and 5120 are 10 and 20 px. With the hit in row 6 (top 96 px), a posY of 150
                // px is past 96 + 45 = 141, so the body moves up 10 px.
                if (this.posY >> 8 > (n2 << 4) + 45) {
                    this.posY -= 2560;
                }
                else {
                    this.posY += 5120;
                }
                b = true;
                break;
            }
        }
        return b;
    }
    
    /**
     * Widens the body's column span by n px toward n's sign and scans the far column from top to
     * bottom. The first tile 3 wins only if posY is within 38 px below its top and the whole span
     * of the row above it is tile 0. It then records that cell and enters 102.
     */
    private boolean tryClimbOver(final int n) {
        int n2 = (this.posX >> 8) + this.animation.getLeft(0) + ((n < 0) ? n : 0) >> 4;
        final int n3 = (this.posX >> 8) + this.animation.getRight(0) + ((n > 0) ? n : 0) >> 4;
        int col;
        if (n < 0) {
            col = n2;
        }
        else {
            col = n3;
        }
        int n4 = (this.posY >> 8) + this.animation.getTop(0) >> 4;
        final int n5 = (this.posY >> 8) + this.animation.getBottom(0) >> 4;
        for (; n4 <= n5; ++n4) {
            if (TileMap.getTile(col, n4) == 3) {
                // A solid tile more than 38 px above posY is out of reach.
                if (this.posY >> 8 > (n4 << 4) + 38) {
                    return false;
                }
                final int above = n4 - 1;
                for (; n2 <= n3; ++n2) {
                    if (TileMap.getTile(n2, above) != 0) {
                        return false;
                    }
                }
                this.landingRow = n4;
                this.landingCol = col;
                this.setState(102);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same scan as tryCatchRope, leading column from the top row up to but not including the
     * bottom row, but only reports whether tile 2 is there.
     */
    private boolean onRope() {
        boolean b = false;
        int n;
        if (this.facingRight) {
            n = (this.posX >> 8) + this.animation.getRight(0) >> 4;
        }
        else {
            n = (this.posX >> 8) + this.animation.getLeft(0) >> 4;
        }
        int n2 = (this.posY >> 8) + this.animation.getTop(0) >> 4;
        final int n3 = (this.posY >> 8) + this.animation.getBottom(0) >> 4;
        while (true) {
            b = false;
            if (n2 >= n3) {
                break;
            }
            if (TileMap.getTile(n, n2) == 2) {
                return true;
            }
            ++n2;
        }
        return b;
    }
    
    /**
     * Probes the row at posY + getTop(0) + n, which lies above the body when n is negative. Tile
     * 3 there stops the rise, and posY is placed so that posY + getTop(0) is the top of the next
     * row. Above the map (row below 0) it clamps to row 0 the same way. Returns true only when the
     * row is free.
     */
    private boolean checkCeiling(final int n) {
        int n2 = (this.posX >> 8) + this.animation.getLeft(0) >> 4;
        final int n3 = (this.posX >> 8) + this.animation.getRight(0) >> 4;
        final int n4 = (this.posY >> 8) + this.animation.getTop(0) + n >> 4;
        if (n4 >= 0) {
            for (; n2 <= n3; ++n2) {
                if (TileMap.getTile(n2, n4) == 3) {
                    this.posY = (n4 << 4) + 16 - this.animation.getTop(0) << 8;
                    return false;
                }
            }
            return true;
        }
        this.posY = 16 - this.animation.getTop(0) << 8;
        return false;
    }
    
    /**
     * Places the player at horizontal centre and 5/8 down the screen, then clamps to the map. With
     * a screen height of 320, cameraY is posY px - 160 - 40, so the player is drawn 200 px from
     * the top.
     */
    private void centerCamera(final int n) {
        GameScene.cameraX = (this.posX >> 8) - (GameScene.screenWidth >> 1);
        GameScene.cameraY = (this.posY >> 8) - (GameScene.screenHeight >> 1) - (GameScene.screenHeight >> 3);
        if (GameScene.cameraX < 0) {
            GameScene.cameraX = 0;
        }
        else if (GameScene.cameraX + GameScene.screenWidth > TileMap.mapPixelWidth) {
            GameScene.cameraX = TileMap.mapPixelWidth - GameScene.screenWidth;
        }
        if (GameScene.cameraY < 0) {
            GameScene.cameraY = 0;
        }
        else if (GameScene.cameraY + GameScene.screenHeight > TileMap.mapPixelHeight) {
            GameScene.cameraY = TileMap.mapPixelHeight - GameScene.screenHeight;
        }
    }

    /**
     * Runs one tick: the state's code reads keys, probes tiles and moves, then the camera follows,
     * the animation advances, powerMode is refreshed and a TornadoEvent hit is consumed. Most
     * states set at most one new state per tick, but a later check in the same case can overwrite
     * an earlier one.
     */
    @Override
    public final void update() {
        switch (this.state) {
            case 0: {
                int n;
                // Standing: a held direction sets facing first, so the check below finds the key
                // matches facing and starts the run at once.
                if (KeyState.isLeftHeld()) {
                    n = 4;
                    this.facingRight = false;
                }
                else if (KeyState.isRightHeld()) {
                    n = 8;
                    this.facingRight = true;
                }
                else {
                    // Up with no direction catches tile 2 beside the body, or jumps.
                    if (KeyState.isUpPressed()) {
                        if (!this.tryCatchRope()) {
                            this.setState(2);
                        }
                        break;
                    }
                    if (KeyState.isDownPressed()) {
                        // Row just below the feet.
                        final int row = (this.posY >> 8) + 7 + 1 >> 4;
                        boolean b;
                        dropCheck: {
                            int col;
                            int lastCol;
                            // The tile on the leading edge one row up must be 0; then any tile 0
                            // in the row below, from the body's column to one column past the
                            // leading edge, picks the wall drop 108. Otherwise down starts the
                            // slide 115.
                            if (this.facingRight) {
                                col = this.posX >> 8 >> 4;
                                lastCol = ((this.posX >> 8) + this.animation.getRight(0) >> 4) + 1;
                                if (TileMap.getTile(lastCol - 1, row - 1) != 0) {
                                    b = false;
                                    break dropCheck;
                                }
                            }
                            else {
                                col = ((this.posX >> 8) + this.animation.getLeft(0) >> 4) - 1;
                                lastCol = this.posX >> 8 >> 4;
                                if (TileMap.getTile(col + 1, row - 1) != 0) {
                                    b = false;
                                    break dropCheck;
                                }
                            }
                            b = false;
                            for (; col <= lastCol; ++col) {
                                if (TileMap.getTile(col, row) == 0) {
                                    b = true;
                                    break;
                                }
                            }
                        }
                        if (b) {
                            this.setState(108);
                        }
                        else {
                            this.setState(115);
                        }
                        n = 0;
                    }
                    else {
                        if (KeyState.isFirePressed()) {
                            this.setState(104);
                        }
                        n = 0;
                    }
                }
                if (n > 0) {
                    if (this.facingRight == (n == 8)) {
                        // Velocity is ±1500; the probe is its pixel part, 5 px right or -6 px
                        // left, since -1500 >> 8 rounds down.
                        this.velocityX = this.facingRight ? this.runSpeed : -this.runSpeed;
                        this.moveHorizontally(this.velocityX >> 8, true);
                        this.setState(1);
                        break;
                    }
                    this.facingRight = !this.facingRight;
                    this.state = -1;
                    this.setState(0);
                    break;
                }
                // Compares before incrementing, so the idle animation starts after 60 still ticks;
                // setState(0) resets the count.
                if (this.idleTicks++ == 60) {
                    this.playAnimation("闲置");
                }
                break;
            }
            case 1:
                // Running: no key stops, the key against facing turns through 101, and the forward
                // or no opposite key moves on.
                if (!KeyState.isLeftHeld() && !KeyState.isRightHeld()) {
                    this.setState(0);
                }
                else if (this.facingRight ? !KeyState.isLeftHeld() : !KeyState.isRightHeld()) {
                    if (KeyState.isFirePressed()) {
                        this.setState(104);
                        break;
                    }
                    if (this.moveHorizontally(this.velocityX >> 8, true)) {
                        this.posX += this.velocityX;
                        // After each step the edge check can start a hop or a fall.
                        this.tryStepOffEdge();
                    }
                }
                else {
                    this.setState(101);
                }
                break;
            case 2: {
                PlayerCharacter.airborne = true;
                // Reach is at least 1 px toward facing so tryClimbOver still widens the span when
                // the jump has no horizontal speed.
                int reach = this.velocityX >> 8;
                if (reach == 0) {
                    if (this.facingRight) {
                        reach = 1;
                    }
                    else {
                        reach = -1;
                    }
                }
                if (this.tryClimbOver(reach)) {
                    PlayerCharacter.airborne = false;
                    break;
                }
                if (this.velocityX != 0) {
                    // A wall stops sideways motion; with up held and tile 3 just past the leading
                    // edge at the body's row, the jump turns into the ledge climb 117.
                    if (this.clampHorizontal(this.velocityX >> 8, true)) {
                        this.posX += this.velocityX;
                    }
                    else {
                        this.velocityX = 0;
                        if (KeyState.isUpHeld()) {
                            boolean grabbed;
                            if (TileMap.getTile(this.facingRight ? (this.posX >> 8) + this.animation.getRight(0) + 1 >> 4 : (this.posX >> 8) + this.animation.getLeft(0) - 1 >> 4,
                                    this.posY >> 8 >> 4) == 3) {
                                this.setState(117);
                                grabbed = true;
                            }
                            else {
                                grabbed = false;
                            }
                            if (grabbed) {
                                PlayerCharacter.airborne = false;
                                break;
                            }
                        }
                    }
                }
                else if ((this.facingRight ? KeyState.isLeftHeld() : KeyState.isRightHeld()) && this.tryWallKick()) {
                    PlayerCharacter.airborne = false;
                    break;
                }
                // Falling: tile 4 below starts the balance; otherwise move if clear, else land.
                if (this.velocityZ > 0) {
                    if (this.checkBalanceTile(this.velocityZ >> 8, true)) {
                        PlayerCharacter.airborne = false;
                        this.idleTicks = 0;
                        this.setState(121);
                    }
                    else if (this.canMoveTo(this.velocityZ >> 8, true)) {
                        this.posY += this.velocityZ;
                        if (KeyState.isDownPressed()) {
                            this.boostReady = true;
                        }
                    }
                    else {
                        PlayerCharacter.airborne = false;
                        // Landing at the 16 px per tick cap picks the roll 7 if down was pressed
                        // in the air, else the stagger 103; slower landings use 5.
                        if (this.velocityZ >= 4096) {
                            if (this.boostReady) {
                                this.setState(7);
                            }
                            else {
                                this.setState(103);
                            }
                        }
                        else {
                            this.setState(5);
                        }
                        // canMoveTo with true has already set the feet onto the floor; velocity is
                        // cleared only when the floor is right there.
                        if (!this.canMoveTo(1, true)) {
                            this.velocityZ = 0;
                        }
                    }
                }
                else if (this.velocityZ < 0) {
                    if (this.checkCeiling(this.velocityZ >> 8)) {
                        this.posY += this.velocityZ;
                    }
                    else {
                        this.velocityZ = 0;
                    }
                }
                // No break follows the landing branch, so the rope catch and the forward-key check
                // below still run after a landing state was set and can replace it.
                if (this.tryCatchRope()) {
                    PlayerCharacter.airborne = false;
                }
                else {
                    // Gravity of 1 px per tick. From -2816 (11 px up) the jump rises for 11 ticks,
                    // 11 + 10 + ... + 1 = 66 px, before the ceiling is counted.
                    this.velocityZ += 256;
                    if (this.velocityZ > 4096) {
                        this.velocityZ = 4096;
                    }
                }
                // Holding the facing key in the air turns the jump into the flip 107.
                if (this.facingRight ? KeyState.isRightHeld() : KeyState.isLeftHeld()) {
                    PlayerCharacter.airborne = false;
                    this.setState(107);
                }
                break;
            }
            case 5: {
                // The drop is in 1/256 px: more than 480 px gives 40 damage, more than 320 px
                // gives 20, more than 160 px gives a hard landing without damage. Shorter drops
                // roll or stagger by boostReady.
                if (this.velocityZ >= 4096) {
                    if (this.posY - this.fallStartY > 122880) {
                        this.setState(109);
                        this.takeDamage(40);
                    }
                    else if (this.posY - this.fallStartY > 81920) {
                        this.setState(109);
                        this.takeDamage(20);
                    }
                    else if (this.posY - this.fallStartY > 40960) {
                        this.setState(109);
                    }
                    else if (this.boostReady) {
                        this.setState(7);
                    }
                    else {
                        this.setState(103);
                    }
                }
                else {
                    this.setState(5);
                    if (this.animation.isFinished()) {
                        this.setState(0);
                    }
                }
                int n6;
                if (this.facingRight) {
                    n6 = 256;
                }
                else {
                    n6 = -256;
                }
                // n6 >> 8 is ±1, so the landing probes 1 px ahead and creeps 1 px per tick.
                if (this.moveHorizontally(n6 >> 8, true)) {
                    this.posX = n6 + this.posX;
                }
                this.tryStepOffEdge();
                break;
            }
            case 7:
                // Landing roll: when it ends, award the score, then fall if nothing is underfoot,
                // otherwise use the landing state with a wall snap.
                if (this.animation.isFinished()) {
                    this.score += (this.boosted ? 40 : 20);
                    this.scoreDelta = (this.boosted ? 40 : 20);
                    // updatePower(1) adds scoreDelta to power, so scoreDelta must be set before
                    // each such call.
                    this.updatePower(1);
                    this.showScore = true;
                    if (this.canMoveTo(1, false)) {
                        this.setState(16);
                        break;
                    }
                    this.setState(5);
                    this.moveHorizontally(this.velocityX >> 8, true);
                    break;
                }
                if (this.moveHorizontally(this.velocityX >> 8, true)) {
                    this.posX += this.velocityX;
                }
                if (this.velocityZ != 0) {
                    if (!this.slideDown()) {
                        this.velocityZ = 0;
                    }
                    break;
                }
                if (this.canMoveTo(1, false)) {
                    this.setState(16);
                }
                break;
            case 10:
                // Climbing in powerMode reaches 8 px ahead for a ledge and probes 1 px ahead
                // without snapping.
                if (this.powerMode) {
                    if (!this.tryClimbOver(8)) {
                        if (this.moveHorizontally(1, false)) {
                            if (this.velocityZ < 0) {
                                if (KeyState.isUpHeld()) {
                                    this.score += (this.boosted ? 2 : 1);
                                    this.scoreDelta = (this.boosted ? 2 : 1);
                                    this.updatePower(1);
                                    this.posY += this.velocityZ;
                                }
                                else if ((this.facingRight ? !KeyState.isLeftHeld() : !KeyState.isRightHeld()) || !this.tryWallKick()) {
                                    this.setState(118);
                                }
                            }
                            // Down switches to the slide 105 whenever the probe is clear.
                            if (KeyState.isDownPressed()) {
                                this.setState(105);
                            }
                        }
                        else {
                            this.posY += this.velocityZ;
                        }
                        // Entering 10 sets velocityZ to 0, so the first tick does not climb; from
                        // then on each tick with up held rises 2 px.
                        this.velocityZ = -512;
                    }
                    break;
                }
                // Without powerMode the ledge search reaches 24 px ahead.
                if (!this.tryClimbOver(this.facingRight ? 24 : -24)) {
                    if (this.velocityZ < 0) {
                        if (KeyState.isUpHeld()) {
                            this.score += (this.boosted ? 2 : 1);
                            this.scoreDelta = (this.boosted ? 2 : 1);
                            this.updatePower(1);
                            this.posY += this.velocityZ;
                        }
                        else if ((this.facingRight ? !KeyState.isLeftHeld() : !KeyState.isRightHeld()) || !this.tryWallKick()) {
                            this.setState(118);
                        }
                    }
                    this.velocityZ = -512;
                    if (KeyState.isDownPressed()) {
                        this.setState(105);
                    }
                }
                break;
            case 16:
                // Falling: drift sideways while the fall continues, unless the feet have reached
                // the map's pixel height or a wall blocks, which zeroes velocityX.
                if (this.slideDown()) {
                    if ((this.posY >> 8) + 8 < TileMap.mapPixelHeight && this.moveHorizontally(this.velocityX >> 8, true)) {
                        this.posX += this.velocityX;
                    }
                    else {
                        this.velocityX = 0;
                    }
                    if (KeyState.isDownPressed()) {
                        this.boostReady = true;
                    }
                    break;
                }
                // On touchdown, zero health ends in death 114, a stagger needs velocityX at 4096
                // without boostReady, and otherwise the high landing 122 runs.
                if (this.health == 0) {
                    this.setState(114);
                    break;
                }
                if (!this.boostReady && this.velocityX >= 4096) {
                    this.setState(103);
                    break;
                }
                this.setState(122);
                break;
            case 101:
                // The turn ends by flipping facing and running the other way at full speed.
                if (this.animation.isFinished()) {
                    this.facingRight = !this.facingRight;
                    this.velocityX = this.facingRight ? this.runSpeed : -this.runSpeed;
                    this.setState(1);
                }
                break;
            case 102:
                // Climb over: at the end the body moves onto the ledge. Not in powerMode, facing
                // right, from landingRow 5 and landingCol 12, setState set 116 px and 200 px,
                // which become 86 px and 232 px here.
                if (this.animation.isFinished()) {
                    if (this.powerMode) {
                        this.posX += (this.facingRight ? 32 : -32) << 8;
                        this.posY -= (this.facingRight ? 36 : 48) << 8;
                    }
                    else {
                        this.posX += (this.facingRight ? 32 : -32) << 8;
                        this.posY -= (this.facingRight ? 30 : 48) << 8;
                    }
                    this.setState(0);
                    // setState(0) has already snapped the position; the scan then sets the feet on
                    // tile 3 in the row under them so they end 1 px above it.
                    int i = (this.posX >> 8) + this.animation.getLeft(0) >> 4;
                    final int n9 = (this.posX >> 8) + this.animation.getRight(0) >> 4;
                    final int n10 = (this.posY >> 8) + 8 >> 4;
                    while (i <= n9) {
                        if (TileMap.getTile(i, n10) == 3) {
                            this.posY = (n10 << 4) - 8 << 8;
                            break;
                        }
                        ++i;
                    }
                    this.score += (this.boosted ? 20 : 10);
                    this.scoreDelta = (this.boosted ? 20 : 10);
                    this.updatePower(1);
                    this.showScore = true;
                }
                break;
            case 103:
                if (this.animation.isFinished()) {
                    // Stagger end: slips cost nothing, a falling stone 10, a timed disaster 15,
                    // anything else 5 plus a fifth of power.
                    if (this.hitBy instanceof PuddleSlipEvent) {
                        this.hitBy = null;
                    }
                    else if (this.hitBy instanceof MossSlipEvent) {
                        this.hitBy = null;
                    }
                    else if (this.hitBy instanceof FallingStoneEvent) {
                        this.hitBy = null;
                        this.takeDamage(10);
                    }
                    else if (this.hitBy instanceof TimedDisasterEvent) {
                        this.hitBy = null;
                        this.takeDamage(15);
                    }
                    else {
                        // Still in 103 here, so updatePower(2) takes the 103 cut; it reads state
                        // and must run before any setState.
                        this.takeDamage(5);
                        this.updatePower(2);
                    }
                    // At zero health death starts only on the ground; in the air the fall runs
                    // first and 16 checks health when it lands.
                    if (this.health == 0) {
                        if (!this.canMoveTo(1, true)) {
                            this.setState(114);
                            break;
                        }
                        this.setState(16);
                    }
                    if (this.canMoveTo(1, true)) {
                        this.setState(16);
                        break;
                    }
                    this.setState(0);
                    break;
                }
                // While the animation runs the body keeps sliding down and moving sideways.
                this.slideDown();
                if (this.moveHorizontally(this.velocityX >> 8, true)) {
                    this.posX += this.velocityX;
                }
                break;
            case 104:
                // Dive: 3 px per tick while clamp finds no wall. Up near tile 5 starts the vault
                // 120, air underneath starts a fall, and the end scores and rolls.
                if (this.clampHorizontal(this.facingRight ? 3 : -3, true)) {
                    this.posX += (this.facingRight ? 3 : -3) << 8;
                    if (KeyState.isUpPressed()) {
                        // Offset 0 scans the leading column itself, which clampHorizontal lets
                        // overlap tile 5.
                        final int n11 = (this.posX >> 8) + (this.facingRight ? this.animation.getRight(0) : this.animation.getLeft(0)) + 0 >> 4;
                        int n12 = (this.posY >> 8) + this.animation.getTop(0) >> 4;
                        final int n13 = (this.posY >> 8) + 7 >> 4;
                        int n14 = 1;
                        while (n12 <= n13) {
                            if (TileMap.getTile(n11, n12) == 5) {
                                this.posX = (n11 << 4) + (this.facingRight ? (-this.animation.getRight(0) - 1) : (16 - this.animation.getLeft(0))) << 8;
                                n14 = 0;
                                break;
                            }
                            ++n12;
                        }
                        if (n14 == 0) {
                            this.setState(120);
                            break;
                        }
                    }
                    if (this.canMoveTo(1, false)) {
                        this.setState(16);
                    }
                    if (this.animation.isFinished()) {
                        this.score += (this.boosted ? 100 : 50);
                        this.scoreDelta = (this.boosted ? 100 : 50);
                        this.updatePower(1);
                        this.showScore = true;
                        if (this.canMoveTo(1, false)) {
                            // The roll 7 slides with this speed, 2 px per tick, when the dive ends
                            // in the air.
                            this.velocityZ = 512;
                        }
                        else {
                            this.velocityZ = 0;
                        }
                        this.setState(7);
                    }
                    break;
                }
                // A wall: past frame 2 the dive becomes a hard landing, earlier a stun; both kill
                // sideways speed.
                if (!this.moveHorizontally(this.facingRight ? 1 : -1, true)) {
                    if (this.animation.getFrameIndex() > 2) {
                        this.velocityX = 0;
                        this.setState(109);
                        break;
                    }
                    this.velocityX = 0;
                    this.setState(110);
                }
                break;
            case 105:
                // Slide down tile 2: held down falls faster by 300 per tick, capped at 4096; up
                // goes back to climbing, and otherwise it holds. Leaving tile 2 or a floor ends in
                // a fall.
                if (this.canMoveTo(this.velocityZ >> 8, true) && this.onRope()) {
                    if (KeyState.isDownHeld()) {
                        this.posY += this.velocityZ;
                        this.velocityZ += 300;
                        if (this.velocityZ > 4096) {
                            this.velocityZ = 4096;
                        }
                        this.score += (this.boosted ? 2 : 1);
                        this.scoreDelta = (this.boosted ? 2 : 1);
                        this.updatePower(1);
                        break;
                    }
                    if (KeyState.isUpPressed()) {
                        this.setState(10);
                        break;
                    }
                    this.setState(118);
                    break;
                }
                this.setState(16);
                this.moveHorizontally(0, true);
                break;
            case 106:
                // Wall kick: when it ends, score, turn round, and setState(2) gives a fresh jump
                // in the new direction.
                if (this.animation.isFinished()) {
                    this.score += (this.boosted ? 40 : 20);
                    this.scoreDelta = (this.boosted ? 40 : 20);
                    this.updatePower(1);
                    this.showScore = true;
                    this.facingRight = !this.facingRight;
                    this.setState(2);
                }
                break;
            case 107:
                // Flip: rises or sinks by the velocity carried over from the jump; floor contact
                // makes a hard landing, a wall a stun, and the end scores and falls.
                if (this.checkCeiling(this.velocityZ >> 8)) {
                    this.posY += this.velocityZ;
                }
                else {
                    this.velocityZ = 0;
                }
                if (!this.canMoveTo(1, false)) {
                    this.setState(109);
                    if (this.moveHorizontally(this.velocityX >> 8, true)) {
                        this.posX += this.velocityX;
                    }
                    break;
                }
                if (!this.moveHorizontally(this.velocityX >> 8, true)) {
                    this.setState(110);
                }
                if (this.animation.isFinished()) {
                    this.score += (this.boosted ? 100 : 50);
                    this.scoreDelta = (this.boosted ? 100 : 50);
                    this.updatePower(1);
                    this.showScore = true;
                    this.setState(16);
                    break;
                }
                this.slideDown();
                if (this.moveHorizontally(this.velocityX >> 8, true)) {
                    this.posX += this.velocityX;
                }
                break;
            case 108:
                // Finish the wall drop with a fixed hop of 8000 and 5000, about 31 px sideways and
                // 19.5 px down, then fall.
                if (this.animation.isFinished()) {
                    this.posX += this.facingRight ? 8000 : -8000;
                    this.posY += 5000;
                    this.score += (this.boosted ? 30 : 15);
                    this.scoreDelta = (this.boosted ? 30 : 15);
                    this.updatePower(1);
                    this.showScore = true;
                    this.setState(16);
                    break;
                }
                if (this.moveHorizontally(this.velocityX >> 8, true)) {
                    this.posX += this.velocityX;
                }
                break;
            case 109:
                // Hard landing end: slips cost 5; other causes cost 10 and a third of power, taken
                // while state is still 109.
                if (this.animation.isFinished()) {
                    if (this.hitBy instanceof PuddleSlipEvent) {
                        this.hitBy = null;
                        this.takeDamage(5);
                    }
                    else if (this.hitBy instanceof MossSlipEvent) {
                        this.hitBy = null;
                        this.takeDamage(5);
                    }
                    else {
                        this.takeDamage(10);
                        this.updatePower(2);
                    }
                    if (this.health == 0) {
                        if (!this.canMoveTo(1, true)) {
                            this.setState(114);
                            break;
                        }
                        this.setState(16);
                    }
                    if (this.canMoveTo(1, true)) {
                        this.setState(16);
                        break;
                    }
                    this.setState(111);
                    break;
                }
                this.slideDown();
                if (this.moveHorizontally(this.velocityX >> 8, true)) {
                    this.posX += this.velocityX;
                }
                break;
            case 110:
                // Stun end: 10 damage and a third of power, read while state is still 110, then
                // clear a collapse hit.
                if (this.animation.isFinished()) {
                    this.takeDamage(10);
                    this.updatePower(2);
                    if (this.hitBy instanceof CollapseEvent) {
                        this.hitBy = null;
                    }
                    if (this.health == 0) {
                        if (!this.canMoveTo(1, true)) {
                            this.setState(114);
                            break;
                        }
                        this.setState(16);
                    }
                    if (this.canMoveTo(1, true)) {
                        this.setState(16);
                        break;
                    }
                    this.setState(112);
                    break;
                }
                this.slideDown();
                this.moveHorizontally(this.velocityX >> 8, true);
                break;
            case 111:
            case 112:
                // Get-up animations return to standing.
                if (this.animation.isFinished()) {
                    this.setState(0);
                }
                break;
            case 113:
                // Hop off an edge: 4 px sideways per tick, starting 4 px per tick upward with 1 px
                // per tick gravity. After 8 ticks velocityZ reaches 1024, the body has moved 32 px
                // sideways and ended 4 px higher, and it falls or stands.
                this.posX += (this.facingRight ? 4 : -4) << 8;
                this.posY += this.velocityZ;
                this.velocityZ += 256;
                if (this.velocityZ > 768) {
                    if (this.canMoveTo(1, true)) {
                        // Continue as a fall drifting 2 px per tick.
                        this.velocityX = (this.facingRight ? 2 : -2) << 8;
                        this.setState(16);
                        break;
                    }
                    this.setState(0);
                    this.moveHorizontally(0, true);
                    if (this.canMoveTo(1, true)) {
                        this.setState(16);
                    }
                }
                break;
            case 114:
                // Death sets gameOver once the animation ends.
                if (this.animation.isFinished()) {
                    this.gameOver = true;
                }
                break;
            case 115:
                // Side slide: 3 px per tick while clear; at the end score, then fall with 2 px
                // drift if air is underneath, or get up.
                if (this.moveHorizontally(this.facingRight ? 3 : -3, true)) {
                    this.posX += (this.facingRight ? 3 : -3) << 8;
                    if (this.animation.isFinished()) {
                        this.score += (this.boosted ? 30 : 15);
                        this.scoreDelta = (this.boosted ? 30 : 15);
                        this.updatePower(1);
                        this.showScore = true;
                        if (this.canMoveTo(1, true)) {
                            this.velocityX = (this.facingRight ? 2 : -2) << 8;
                            this.setState(16);
                            break;
                        }
                        this.setState(116);
                        this.tryStepOffEdge();
                    }
                    break;
                }
                if (this.animation.isFinished()) {
                    this.score += (this.boosted ? 30 : 15);
                    this.scoreDelta = (this.boosted ? 30 : 15);
                    this.updatePower(1);
                    this.showScore = true;
                    this.setState(116);
                    this.tryStepOffEdge();
                }
                break;
            case 116:
                if (this.animation.isFinished()) {
                    this.setState(0);
                }
                break;
            case 117: {
                // Ledge climb: look 4 px ahead of the leading edge for a ledge to pull onto.
                int reach;
                if (this.facingRight) {
                    reach = 4;
                }
                else {
                    reach = -4;
                }
                int firstCol = (this.posX >> 8) + this.animation.getLeft(0) + ((reach < 0) ? reach : 0) >> 4;
                final int lastCol = (this.posX >> 8) + this.animation.getRight(0) + ((reach > 0) ? reach : 0) >> 4;
                int n16;
                if (reach < 0) {
                    n16 = firstCol;
                }
                else {
                    n16 = lastCol;
                }
                int n17 = (this.posY >> 8) + this.animation.getTop(0) >> 4;
                final int n18 = (this.posY >> 8) + this.animation.getBottom(0) >> 4;
                boolean b5 = false;
                // only the first solid tile in the column decides whether the ledge can be grabbed
                while (n17 <= n18) {
                    if (TileMap.getTile(n16, n17) != 3) {
                        ++n17;
                        continue;
                    }
                    // Same reach rule as tryClimbOver: within 38 px and the whole span of the row
                    // above must be tile 0.
                    if (this.posY >> 8 <= (n17 << 4) + 38) {
                        final int n19 = n17 - 1;
                        while (firstCol <= lastCol && TileMap.getTile(firstCol, n19) == 0) {
                            ++firstCol;
                        }
                        if (firstCol > lastCol) {
                            this.landingRow = n17;
                            this.landingCol = n16;
                            this.setState(102);
                            b5 = true;
                        }
                    }
                    break;
                }
                if (!b5) {
                    // Without a ledge, rise while the ceiling allows. From -2048 the climb rises 8
                    // + 7 + ... + 1 = 36 px over 8 ticks, scoring each tick, then falls.
                    if (this.velocityZ < 0) {
                        if (this.checkCeiling(this.velocityZ >> 8)) {
                            this.posY += this.velocityZ;
                            this.velocityZ += 256;
                            this.score += (this.boosted ? 2 : 1);
                            this.scoreDelta = (this.boosted ? 2 : 1);
                            this.updatePower(1);
                            break;
                        }
                        this.setState(16);
                        break;
                    }
                    this.setState(16);
                    break;
                }
                // A grab returns here, skipping the camera, animation advance, powerMode refresh
                // and tornado check for this tick; animationPending stays set, so the next tick
                // clears it.
                return;
            }
            case 118:
                // Holding tile 2: up climbs, moving 5 px sideways when not in powerMode, down
                // slides, and pushing away from facing tries a wall kick.
                if (KeyState.isUpPressed()) {
                    this.setState(10);
                    if (!this.powerMode) {
                        this.posX += 1280;
                    }
                    break;
                }
                if (KeyState.isDownPressed()) {
                    this.setState(105);
                    break;
                }
                if (this.facingRight ? KeyState.isLeftHeld() : KeyState.isRightHeld()) {
                    this.tryWallKick();
                }
                break;
            case 119:
                if (this.animation.isFinished()) {
                    this.gameOver = true;
                }
                break;
            case 120:
                // Vault end awards 125 or 250, then falls or lands like the roll.
                if (this.animation.isFinished()) {
                    this.score += (this.boosted ? 250 : 125);
                    this.scoreDelta = (this.boosted ? 250 : 125);
                    this.updatePower(1);
                    this.showScore = true;
                    if (this.canMoveTo(1, false)) {
                        this.setState(16);
                        break;
                    }
                    this.setState(5);
                    this.moveHorizontally(this.velocityX >> 8, true);
                    break;
                }
                if (this.clampHorizontal(this.velocityX >> 8, true)) {
                    // Moves 5/3 of velocityX, dividing first: 1280 / 3 = 426, times 5 is 2130,
                    // about 8.3 px, while the probe used 1280 >> 8 = 5 px.
                    this.posX += this.velocityX / 3 * 5;
                }
                break;
            case 121: {
                int n;
                // Balance holds only while idleTicks stays at 10 or less; after 11 ticks without a
                // forward step the player falls.
                if (this.idleTicks > 10) {
                    this.velocityZ = 512;
                    this.setState(16);
                    n = 0;
                }
                else if (KeyState.isLeftHeld()) {
                    n = 4;
                }
                else if (KeyState.isRightHeld()) {
                    n = 8;
                }
                else {
                    if (KeyState.isUpPressed()) {
                        this.setState(2);
                    }
                    n = 0;
                }
                if (n > 0) {
                    if (this.facingRight == (n == 8)) {
                        this.idleTicks = 0;
                        // A forward step moves 400, about 1.56 px, and resets the timer, but falls
                        // off once tile 4 is no longer under the feet.
                        this.posX += (this.facingRight ? 400 : -400);
                        this.score += (this.boosted ? 2 : 1);
                        this.scoreDelta = (this.boosted ? 2 : 1);
                        this.updatePower(1);
                        if (!this.checkBalanceTile(this.velocityZ >> 8, true)) {
                            this.velocityZ = 512;
                            this.setState(16);
                        }
                        break;
                    }
                    this.facingRight = !this.facingRight;
                    // Clearing state defeats setState's same-state return, so the balance
                    // animation restarts mirrored to the new facing.
                    this.state = -1;
                    this.setState(121);
                    break;
                }
                ++this.idleTicks;
                break;
            }
            case 122: {
                // Same drop-damage rules as state 5, for the high landing animation.
                if (this.velocityZ >= 4096) {
                    if (this.posY - this.fallStartY > 122880) {
                        this.setState(109);
                        this.takeDamage(40);
                    }
                    else if (this.posY - this.fallStartY > 81920) {
                        this.setState(109);
                        this.takeDamage(20);
                    }
                    else if (this.posY - this.fallStartY > 40960) {
                        this.setState(109);
                    }
                    else if (this.boostReady) {
                        this.setState(7);
                    }
                    else {
                        this.setState(103);
                    }
                }
                else {
                    this.setState(122);
                    if (this.animation.isFinished()) {
                        this.setState(0);
                    }
                }
                int n20;
                if (this.facingRight) {
                    n20 = 256;
                }
                else {
                    n20 = -256;
                }
                if (this.moveHorizontally(n20 >> 8, true)) {
                    this.posX = n20 + this.posX;
                }
                this.tryStepOffEdge();
                break;
            }
            default:
                break;
        }
        // The camera follows every tick.
        this.centerCamera(0);
        // A state change this tick set animationPending, so the new animation is held once;
        // otherwise it advances with the looping flag chosen by setState.
        if (!this.animationPending) {
            this.animation.advance(this.animationLooping);
        }
        else {
            this.animationPending = false;
        }
        
        // Refreshed after the switch, so state code sees the previous tick's value.
        if (LevelSelectScreen.levelStats[0] == this.powerModeLevel){
            this.powerMode = true;
        }
        else{
            this.powerMode = false;
        }
        
        // The TornadoEvent is consumed every tick. hitOffRope is set only when onRope finds no tile
        // 2 beside the body.
        if (this.hitBy instanceof TornadoEvent) {
            this.hitBy = null;
            if (!this.onRope()) {
                TornadoEvent.hitOffRope = true;
            }
        }
    }

    /**
     * Switches state, records the old one, plays the new animation with its looping flag and
     * starting velocities, resets it, then snaps the body out of walls and floors with the new
     * animation's bounds.
     */
    public final void setState(int newState) {
        // Same state keeps the animation and velocities; callers that need a restart set state to
        // -1 first.
        if (this.state == newState){
            return ;
        }
   
        this.previousState = this.state;
        this.state = newState;
        this.animationLooping = true;

        switch (this.state) {
            case 0:
                this.velocityZ = 0;
                this.playAnimation("站立");
                this.idleTicks = 0;
                break;
            case 1:
                this.playAnimation("跑动");
                break;
            case 16: {
                // Starts measuring the drop and makes sure the fall starts at 2 px per tick or
                // more.
                this.fallStartY = this.posY;
                if (this.velocityZ <= 0) {
                    this.velocityZ = 512;
                }
                this.boostReady = false;
                this.playAnimation("下落");
                break;
            }
            case 2:
            {
                this.animationLooping = false;
                this.boostReady = false;
                this.playAnimation("跳跃");
                // -2816 is 11 px per tick up; 1280 is 5 px per tick sideways.
                this.velocityZ = -2816;
                this.velocityX = (this.facingRight ? 1280 : -1280);
                break;
            }
            case 22:
                this.animationLooping = false;
                this.boostReady = false;
                this.playAnimation("跳跃");
                this.velocityZ = -2816;
                this.velocityX = (this.facingRight ? 1280 : -1280);
                break;
            case 106: {
                this.animationLooping = false;
                this.playAnimation("蹬墙转向");
                break;
            }
            case 107:
            {
                this.animationLooping = false;
                this.playAnimation("前空翻");
                break;
            }
            case 108:
            {
                this.animationLooping = false;
                // Slow start: 150 down and 1 px per tick sideways.
                this.velocityZ = 150;
                this.velocityX = (this.facingRight ? 1 : -1) << 8;
                this.playAnimation("下墙");
                break;
            }
            case 109: {
                // Hard landing keeps a quarter of sideways speed.
                this.velocityX >>= 2;
                this.animationLooping = false;
                this.playAnimation("摔倒01");
                break;
            }
            case 110:
            {
                this.animationLooping = false;
                this.playAnimation("摔倒02");
                break;
            }
            case 111: {
                this.playAnimation("起身01");
                break;
            }
            case 112: {
                this.animationLooping = false;
                this.playAnimation("起身02");
                break;
            }
            case 7:{
                this.animationLooping = false;
                this.velocityX >>= 1;
                this.playAnimation("着陆");
                break;
            }
            case 5: {
                this.animationLooping = false;
                this.playAnimation("着地");
                break;
            }
            case 101: {
                this.playAnimation("转身");
                break;
            }
            case 100: {
                this.playAnimation("上墙");
                break;
            }
            case 103:{
                // A quarter of the speed, 1280 becoming 320; -1 is the only value turned into +1.
                this.velocityX = ((this.velocityX == -1) ? 1 : (this.velocityX >> 2));
                this.animationLooping = false;
                this.playAnimation("踉跄");
                break;
            }
            case 113: {
                // 4 px per tick upward start for the hop.
                this.velocityZ = -1024;
                this.animationLooping = false;
                this.playAnimation("跳下");
                break;
            }
            case 115:{
                this.animationLooping = false;
                this.playAnimation("侧滑02");
                break;
            }
            case 116: {
                this.animationLooping = false;
                this.playAnimation("侧滑起身");
                break;
            }
            case 117: {
                // 8 px per tick upward start for the ledge climb.
                this.velocityZ = -2048;
                this.playAnimation("攀爬向上");
                break;
            }
            case 118: {
                this.playAnimation("把梯");
                break;
            }
            case 119: {
                this.animationLooping = false;
                this.playAnimation("死亡02");
                break;
            }
            case 120:{
                this.animationLooping = false;
                this.playAnimation("单臂侧翻");
                break;
            }
            case 121:
            {
                this.playAnimation("平衡");
                break;
            }
            case 122:{
                this.animationLooping = false;
                this.playAnimation("高空着地");
                break;
            }
            case 10:
            {
                this.velocityZ = 0;
                this.playAnimation("攀爬向上");
                break;
            }
            case 105:
            {
                this.velocityZ = 512;
                this.playAnimation("滑动向下");
                break;
            }
            case 104:
                this.animationLooping = false;
                this.playAnimation("鱼跃前扑01");
                break;
            case 102: {
                this.animationLooping = false;
                this.playAnimation("攀援");
                // Coming from the climb state moves the hang point back by 8 or 16 px.
                final boolean fromClimb = this.previousState == 10;
                if (this.powerMode) {
                    // Hang below the ledge: landingRow 5 gives 116 px, or 120 px in powerMode.
                    this.posY = (this.landingRow << 4) + 32 + 8 << 8;
                }
                else {
                    this.posY = (this.landingRow << 4) + 32 + 4 << 8;
                }
                if (this.facingRight) {
                    if (this.powerMode) {
                        this.posX = (this.landingCol << 4) + 8 - (fromClimb ? 8 : 0) << 8;
                        break;
                    }
                    this.posX = (this.landingCol << 4) + 8 - (fromClimb ? 16 : 0) << 8;
                    break;
                }
                // Facing left overrides the powerMode choice above with 48 px below the row top.
                this.posY = (this.landingRow << 4) + 48 << 8;
                this.posX = (this.landingCol << 4) - 0 - (fromClimb ? 16 : 0) << 8;
                break;
            }
            case 114: {
                this.animationLooping = false;
                this.playAnimation("死亡");
                break;
            }
            default:
                break;
        }
        // Reset runs even in states that keep the old animation.
        this.animation.reset();
        
        // Snaps against walls and floors using the bounds of the animation just chosen, since its
        // bounds may differ from the last one's.
        this.moveHorizontally(0, true);
        this.canMoveTo(0, true);
    }
    
    /**
     * Puts the player in a tile cell, 8 px in from its top-left corner, loads the animation set,
     * starts the fall and centres the camera.
     */
    public final void setPosition(final int tileX, final int tileY) {
        this.posX = (TileMap.tileWidth * tileX + 8 << 8);
        this.posY = (TileMap.tileHeight * tileY + 8 << 8);
        // Must come before setState, which looks animations up in this set.
        this.animationSet = SpriteAnimation.load("r_01");
        this.setState(PlayerCharacter.STATE_FALL);
        this.centerCamera(0);
    }
    
    /**
     * Draws the sprite at its screen position, then the rising damage or heal text, the GOD tag,
     * the score popup and the bonus icon. Each timer advances once per paint.
     */
    @Override
    public final void paint(final Graphics graphics, final int cameraX, final int cameraY) {
        this.animation.draw((this.posX >> 8) - cameraX, (this.posY >> 8) - cameraY, graphics);
        // Sentinel values mean there is no text to draw.
        if (!this.floatText.equals("+") && !this.floatText.equals("-0")) {
            UiHelper.drawOutlinedText(graphics, this.floatText, 16711680, -1, this.textX - cameraX - 7, this.textY - cameraY - this.floatTimer, 0);
            ++this.floatTimer;
            // Shown for 15 frames, 85 to 99 px above its anchor, then cleared back to "+".
            if (this.floatTimer == 100) {
                this.floatTimer = 85;
                this.floatText = "+";
            }
        }
        if (this.godMode) {
            // Drawn 88 px above GameMap.player's position.
            UiHelper.drawOutlinedText(graphics, "GOD", 16711680, -1, (GameMap.player.posX >> 8) - cameraX - 12, (GameMap.player.posY >> 8) - cameraY - 88, 0);
        }
        if (this.showScore) {
            // Popup rises from a third of the screen height, 31 frames in all.
            UiHelper.drawOutlinedText(graphics, "" + this.scoreDelta, 251710719, -1, GameScene.screenWidth >> 1, GameScene.screenHeight / 3 - this.textTimer, 0);
            ++this.textTimer;
            if (this.textTimer > 30) {
                this.textTimer = 0;
                this.showScore = false;
            }
        }
        if (this.showBonus) {
            // The bonus icon rises from mid-screen for 31 frames after the power meter wraps.
            graphics.drawImage(this.coolIcon, GameScene.screenWidth >> 1, (GameScene.screenHeight >> 1) - this.bonusTimer, 3);
            ++this.bonusTimer;
            if (this.bonusTimer > 30) {
                this.bonusTimer = 0;
                this.showBonus = false;
            }
        }
    }
    
    /**
     * Probes the row at the feet (posY in pixels plus 7), moved down by n pixels, across every
     * column from getLeft(0) to getRight(0). Tiles 3 and 5 block. With b set, the feet land on the
     * last pixel above the blocking row: for row 12, posY becomes 184 px, and 184 + 7 = 191 = 12 *
     * 16 - 1. canMoveTo(1, ...) returning true means nothing is under the feet.
     */
    final boolean canMoveTo(final int n, final boolean b) {
        int n2 = (this.posX >> 8) + this.animation.getLeft(0) >> 4;
        final int n3 = (this.posX >> 8) + this.animation.getRight(0) >> 4;
        final int n4 = (this.posY >> 8) + 7 + n >> 4;
        while (n2 <= n3) {
            final byte tile = TileMap.getTile(n2, n4);
            if (tile == 3 || tile == 5) {
                if (b) {
                    this.posY = (n4 << 4) - 8 << 8;
                }
                return false;
            }
            ++n2;
        }
        return true;
    }
    
    /**
     * Adds 50 health and shows the amount actually gained: from 80, health reaches 130, the text
     * becomes +(50 - 130 + 100) = +20, and health clamps to 100.
     */
    public final void heal(final int n) {
        this.health += 50;
        this.floatText = "+" + 50;
        this.textX = GameMap.player.posX >> 8;
        this.textY = GameMap.player.posY >> 8;
        if (this.health > 100) {
            this.floatText = "+" + (50 - this.health + 100);
            this.health = 100;
        }
    }
    
    /**
     * Subtracts health unless godMode and shows the loss, capped at what was left: 8 health hit
     * for 20 goes to -12, shows -8 and clamps to 0.
     */
    public final void takeDamage(final int amount) {
        if (!this.godMode) {
            this.health -= amount;
            this.floatText = "-" + amount;
            this.textX = GameMap.player.posX >> 8;
            this.textY = GameMap.player.posY >> 8;
            if (this.health < 0) {
                this.floatText = "-" + (this.health + amount);
                this.health = 0;
            }
        }
    }
    
    /**
     * Kind 1 adds scoreDelta and wraps past 500, kind 2 cuts power by the current state's
     * fraction, and kind 3 halves it. Other kinds do nothing.
     */
    public final void updatePower(final int kind) {
        switch (kind) {
            case 1: {
                // 490 + 20 = 510 wraps to 10 and counts a bonus; exactly 500 does not wrap.
                this.power += this.scoreDelta;
                if (this.power > 500) {
                    this.power -= 500;
                    this.powerFull = true;
                    this.showBonus = true;
                    ++this.bonusCount;
                }
                this.needsRefresh = true;
                break;
            }
            case 2: {
                // Cut with integer division: 300 becomes 240 in 103, 200 in 109 or 110, and stays
                // 300 in other states.
                switch (this.state) {
                    case PlayerCharacter.STATE_STAGGER: {
                        this.power -= this.power / 5;
                        break;
                    }
                    case PlayerCharacter.STATE_HARD_LAND: {
                        this.power -= this.power / 3;
                        break;
                    }
                    case PlayerCharacter.STATE_STUNNED: {
                        this.power -= this.power / 3;
                        break;
                    }
                    default:
                        break;
                }
                if (this.power < 0) {
                    this.power = 0;
                }
                break;
            }
            case 3: {
                // Keeps the rounded-up half: 7 - 3 = 4.
                this.power -= this.power / 2;
                if (this.power < 0) {
                    this.power = 0;
                }
                break;
            }
            default:
                break;
        }
    }
}
