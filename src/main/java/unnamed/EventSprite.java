/*
 * Map hazard that arms when the player comes within two tiles, warns with an icon over the player,
 * plays a start animation, then switches to a second animation that hurts the player on contact.
 * update runs the trigger, a ten-tick delay and the state changes; render draws according to
 * state. Player coordinates are fixed-point, so both methods shift them right by 8 to get pixels.
 */
package unnamed;

public final class EventSprite extends Scene {
   private static boolean enabled = true;
   private int worldX;
   private int worldY;
   private int tileX;
   private int tileY;
   private int frame;
   private int frameTick;
   private SpriteAnimation currentAnim;
   private boolean triggered;
   private int tickCount;
   private boolean inRange;
   private int damageTick;
   /**
    * -1 until the delay ends, 0 for the start animation, 1 for the damaging animation.
    */
   private byte state;
   private boolean touchedPlayer;
   private SpriteAnimation[] anims;

   public EventSprite() {
      this.state = -1;
      this.touchedPlayer = false;
      TextLineList disaster03 = SpriteAnimation.load("Disaster03");
      TextLineList disaster07 = SpriteAnimation.load("Disaster07");
      this.anims = new SpriteAnimation[2];
      this.anims[0] = SpriteAnimation.findByName(disaster07, "02");
      this.anims[1] = SpriteAnimation.findByName(disaster03, "03");
   }

   @Override
   public final void update() {
      PlayerCharacter player = GameMap.player;
      if (!this.triggered) {
         // Pixels divided by 16 give the player's tile; posX 12800 is 50 px, tile 3, so any tileX
         // from 1 to 5 passes.
         if (Math.abs(this.tileX - (player.posX >> 8) / 16) < 3 && Math.abs(this.tileY - (player.posY >> 8) / 16) < 3) {
            this.triggered = true;
            this.inRange = true;
         } else {
            this.inRange = false;
         }
      } else {
         // Tick 10 falls through to default, so the start animation begins on that same tick;
         // before it, currentAnim is null and nothing advances.
         switch (this.tickCount++) {
            case 10:
               this.state = 0;
               this.currentAnim = this.anims[this.state];
            default:
               switch (this.state) {
                  case 0:
                     if (this.currentAnim.isLastFrame(this.frame)) {
                        ++this.state;
                        if (this.state < this.anims.length) {
                           this.currentAnim = this.anims[this.state];
                           this.frame = 0;
                        }
                     }
                     break;
                  case 1:
                     if (this.currentAnim.contains(this.worldX - (player.posX >> 8), this.worldY - (player.posY >> 8) - 18, this.frame)) {
                        this.touchedPlayer = true;
                        // Counts contact ticks only; the 7th one deals 3 damage and restarts the
                        // count.
                        if (this.damageTick++ > 5) {
                           this.damageTick = 0;
                           player.takeDamage(3);
                           // At zero health, state 16 is used if canMoveTo(1, true) succeeds,
                           // otherwise 114.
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
               }
            // Advances the frame on every third update.
            if (this.currentAnim != null && this.frameTick++ > 1) {
               this.frameTick = 0;
               this.frame = this.currentAnim.nextFrame(this.frame);
            }
         }
      }
   }

   @Override
   public final void place(int tileX, int tileRow, int tileY, int wave, int param) {
      // The trigger test uses tileY, while worldY comes from tileRow.
      this.tileX = tileX;
      this.tileY = tileY;
      this.worldX = tileX * 16;
      this.worldY = tileRow * 16;
   }

   @Override
   public final void render(Graphics g, int camX, int camY) {
      // inRange is no longer updated once triggered, so the icon stays until the first contact.
      if (!this.touchedPlayer && this.inRange) {
         PlayerCharacter player = GameMap.player;
         g.drawImage(player.dangerIcon, (player.posX >> 8) - GameScene.cameraX - 5, (player.posY >> 8) - GameScene.cameraY - 120, 0);
      }

      switch (this.state) {
         case 0:
            this.currentAnim.draw(this.frame, this.worldX - camX, this.worldY - camY, g);
            break;
         case 1:
            this.currentAnim.draw(this.frame, this.worldX - camX + 5, this.worldY - camY, g);
            this.currentAnim.draw(this.frame, this.worldX - camX + 10, this.worldY - camY + 18, g);
      }
   }
}
