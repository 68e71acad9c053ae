/*
 * Makes the player slip on one moss tile with a random outcome. Standing on the tile resets state
 * to 0, and case 0 then moves it to 1, so the sequence waits at 1 until the player steps off. The
 * next update moves it to 2, and the one after that rolls and sets the player's state. The warning
 * dialog opens once for all instances, through a static flag.
 */
package unnamed;

import java.util.Random;

public final class MossSlipEvent extends Scene {
    
    private static boolean warningPending = true;
    
    private int tileX, tileY; 
    
    private boolean ready = false;

    private byte state;

    /**
     * Rolls 0 to 4, five of the nine values, pick state 109. The array this sizes holds rolls, but
     * only roll[0] is written.
     */
    private int count = 5;

    private int[] roll = new int[count];

    private  String message = "Pay attention to the moss in the front, or you will slip down.";
    
    private boolean playerOnTile; 

    @Override
    public void update() {
        PlayerCharacter player = GameMap.player;
        // Both differences must be 0, so only the exact tile counts.
        if (Math.abs(tileX - ((player.posX >> 8) / 16)) <= 0
                && Math.abs(tileY - ((player.posY >> 8) / 16)) <= 0) {
            state = 0;
            playerOnTile = true;
        } else {
            playerOnTile = false;
        }

        if (message != null && Math.abs(tileX - ((player.posX >> 8) / 16)) < 3
                && Math.abs(tileY - (player.posY >> 8) / 16) <= 0 && warningPending) {
            warningPending = false;
            GameScene.owner.pushScreen(new GameDialog(19, null, message, 1));
            GameDialog.open = true;
        } 

        switch (state) {
        case 0:
            if (playerOnTile) {
                state = 1;
                ready = true;
                playerOnTile = false;
            }
            break;
        // Reached on the first update after the player leaves the tile, because ready was set
        // while standing on it.
        case 1:
            if (ready) {
                ready = false;
                state++;
            }
            break;
        case 2:
            if (count > 0) {
                // Gives 0 to 8, except that Math.abs(Integer.MIN_VALUE) stays negative and leaves
                // a negative remainder, which also picks 109.
                roll[0] = Math.abs(new Random().nextInt()) % 9;

                if (roll[0] <= count - 1) {
                    player.hitBy = this;
                    player.setState(109);
                } else {
                    player.hitBy = this;
                    player.setState(103);
                }
            }
            // Power updates whenever state 2 runs, whatever the roll.
            player.updatePower(3);    
            // State 3 falls to default and idles until the player stands on the tile again.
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
            g.drawImage(player.dangerIcon, (player.posX >> 8) - GameScene.cameraX - 5,
                    (player.posY >> 8) - GameScene.cameraY - 120, 0);
        }
    }

}
