/*
 * Makes the player slip on a puddle with a random outcome. The player counts as on it when in the
 * same row and no more than one column away. Stepping off resets state to 0, so each new visit can
 * roll again. While on it, state goes 0 to 1 to 2 over successive updates, and the third update
 * rolls. The warning dialog opens once for all instances, through a static flag.
 */
package unnamed;

import java.util.Random;

public final class PuddleSlipEvent extends Scene {

    private static boolean warningPending = true;

    private int tileX, tileY; 

    /**
     * Slip has been triggered.
     */
    private boolean ready = false;

    /**
     * Slip event state.
     */
    private byte state;

    /**
     * A roll out of nine below this value selects state 109.
     */
    private int triggerCount = 2;

    /**
     * Only roll[0] is ever written.
     */
    private int[] roll = new int[triggerCount];

    /**
     * Warning message.
     */
    private String message = "Pay attention to the puddle, you will slip if you step on it.";

    /**
     * If player steps on puddle.
     */
    private boolean playerOnTile;

    @Override
    public void update() {
        PlayerCharacter player = GameMap.player;
        // abs < 2 accepts the event's column and one column on either side.
        if (Math.abs(tileX - ((player.posX >> 8) / 16)) < 2
                && Math.abs(tileY - ((player.posY >> 8) / 16)) <= 0) {
            playerOnTile = true;
        } else {
            playerOnTile = false;
            state = 0;
        }

        // The warning opens within four columns in the same row.
        if (message != null && Math.abs(tileX - ((player.posX >> 8) / 16)) < 5
                && Math.abs(tileY - (player.posY >> 8) / 16) <= 0 && warningPending) {
            warningPending = false;
            GameScene.owner.pushScreen(new GameDialog(19, null, message, 1));
            GameDialog.open = true;
        }

        // A roll needs three updates on the puddle in a row, because leaving at any point resets
        // state to 0 before this switch runs.
        switch (state) {
        case 0:
            if (playerOnTile) {
                state = 1;
                ready = true;
                playerOnTile = false;
            }
            break;  
        case 1:
            if (ready) {
                ready = false;
                state++;
            }
            break;
        case 2:
            if (triggerCount > 0) {
                // Gives 0 to 8, except that Math.abs(Integer.MIN_VALUE) stays negative and leaves
                // a negative remainder, which also picks 109.
                roll[0] = Math.abs(new Random().nextInt()) % 9;
                // Rolls 0 or 1, two of the nine values, give state 109; rolls 2 to 8 give 103.
                if (roll[0] <= triggerCount - 1) {
                    player.hitBy = this;
                    player.setState(109);
                } else {
                    player.hitBy = this;
                    player.setState(103);
                }
            }
            player.updatePower(3);    
            // State 3 idles through default while the player stays on the puddle.
            state++;
            break;
        default:
            break;
        }
    }

    @Override
    public void place(int cellX, int row, int cellY, int step, int type) {
        this.tileX = cellX;
        this.tileY = cellY;
    }

    @Override
    public void render(Graphics g, int cameraX, int cameraY) {
        if (playerOnTile) {
            PlayerCharacter player = GameMap.player;
            // The icon sits 5 px left of and 120 px above the player; case 0 clears the flag, so
            // it shows from the second update on the puddle.
            g.drawImage(player.dangerIcon, (player.posX >> 8) - GameScene.cameraX - 5,
                    (player.posY >> 8) - GameScene.cameraY - 120, 0);
        }
    }

}
