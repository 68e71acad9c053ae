/*
 * Disaster hazard that waits until the current wave equals its triggerId and the player stands in
 * its column within 4 rows. It then arms and shows a danger icon. A later update releases it: it
 * falls 11 px per update until a type 3 tile lies under it, setting the player's health to 0 on
 * contact. It then plays its second and third sprites in turn. state runs 0 falling, 1 and 2
 * animating, 3 finished; after a hit, state 3 sets player state 119 on each update.
 */
package unnamed;

public final class RushDisasterEvent extends Scene {

   /**
    * Static, so the warning dialog appears once across all instances. It shows when the player is
    * within 2 columns on the same row.
    */
   private static boolean warningPending = true;
   private int pixelX;
   private int pixelY;
   private int tileX;
   private int tileY;
   private byte state;
   private int frame;
   private int tick;
   private int triggerId;
   private boolean triggered;
   private boolean visible;
   private boolean engaged;
   private int waitCounter;
   private int baseY;
   private int startTileY;
   private boolean hitPlayer = false;
   private String message = "Rush through if you are aware of the disaster, hesitate would bring you death.";
   private SpriteAnimation[] sprites;
   private SpriteAnimation currentSprite;


   public RushDisasterEvent() {
      TextLineList sheet = SpriteAnimation.load("Disaster01");
      this.sprites = new SpriteAnimation[3];
      this.sprites[0] = SpriteAnimation.findByName(sheet, "01");
      this.sprites[1] = SpriteAnimation.findByName(sheet, "02");
      this.sprites[2] = SpriteAnimation.findByName(sheet, "03");
      this.currentSprite = this.sprites[0];
   }

   @Override
   public final void update() {
      PlayerCharacter player = GameMap.player;
      if(this.message != null && Math.abs(this.tileX - (player.posX >> 8) / 16) < 3 && Math.abs(this.tileY - (player.posY >> 8) / 16) <= 0 && warningPending) {
         warningPending = false;
         GameScene.owner.pushScreen(new GameDialog(19, null, this.message, 1));
         GameDialog.open = true;
      }

      // This runs before the arming check below, so release comes one update after arming at the
      // earliest. That happens at once when startTileY - baseY is at least 10, e.g. tileY 20 with
      // tileRow 0. Otherwise it happens on the twelfth engaged update, once waitCounter passes 10.
      if(this.engaged && (this.startTileY - this.baseY >= 10 || this.waitCounter++ > 10)) {
         this.triggered = true;
      }

      int column;
      if(!this.triggered) {
         if(this.triggerId == GameScene.wave && Math.abs(this.tileX - (player.posX >> 8) / 16) <= 0 && Math.abs(this.tileY - (player.posY >> 8) / 16) < 5) {
            this.engaged = true;
            this.visible = true;
         }
      } else {
         switch(this.state) {
         case 0:
            // The columns scanned run from pixelX + getLeft(0) to pixelX + getRight(0), taken from
            // frame 0, at 16 px per tile.
            column = this.pixelX + this.currentSprite.getLeft(0) >> 4;
            int lastColumn = this.pixelX + this.currentSprite.getRight(0) >> 4;
            // This is the row of the tile 8 px below pixelY, e.g. pixelY 40 gives row 3. Finding
            // ground snaps pixelY to 8 px above that row's top.
            int row = this.pixelY + 7 + 1 >> 4;

            // scan the tiles under the sprite for solid ground
            boolean noGround;
            while(true) {
               if(column > lastColumn) {
                  noGround = true;
                  break;
               }

               if(TileMap.getTile(column, row) == 3) {
                  this.pixelY = (row << 4) - 8;
                  noGround = false;
                  break;
               }

               ++column;
            }

            if(noGround) {
               this.pixelY += 11;
               // hitPlayer makes the kill fire at most once. It also hides the danger icon and
               // enables state 3.
               if(!this.hitPlayer && this.currentSprite.contains(this.pixelX - (player.posX >> 8), this.pixelY - (player.posY >> 8) - 40, this.frame)) {
                  player.health = 0;
                  this.hitPlayer = true;
                  player.setState(110);
               }
            } else {
               // Landing switches to the second sprite and hides the danger icon.
               this.state = 1;
               this.currentSprite = this.sprites[1];
               this.frame = 0;
               this.visible = false;
            }
            break;
         case 1:
         case 2:
            // From state 2 the increment reaches 3, equal to sprites.length, so the third sprite
            // stays current and is no longer drawn.
            if(this.currentSprite.isLastFrame(this.frame)) {
               ++this.state;
               if(this.state < this.sprites.length) {
                  this.currentSprite = this.sprites[this.state];
                  this.frame = 0;
               }
            }
            break;
         case 3:
            if(this.hitPlayer) {
               player.setState(119);
            }
         }
      }

      // This frame clock runs in every state, even before release. tick skips 0 to 4, so frames
      // step every sixth update.
      if(this.currentSprite != null && this.tick++ > 4) {
         this.tick = 0;
         this.frame = this.currentSprite.nextFrame(this.frame);
      }

   }

   @Override
   public final void place(int tileX, int tileRow, int tileY, int triggerId, int extra) {
      // tileRow sets the pixel position and baseY, while tileY only feeds the proximity tests and
      // startTileY.
      this.triggerId = triggerId;
      this.tileX = tileX;
      this.tileY = tileY;
      this.pixelX = tileX * 16;
      this.pixelY = tileRow * 16;
      this.baseY = tileRow * 16;
      this.startTileY = tileY;
   }

   @Override
   public final void render(Graphics g, int offsetX, int offsetY) {
      if(!this.hitPlayer && this.visible) {
         PlayerCharacter player = GameMap.player;
         g.drawImage(player.dangerIcon, (player.posX >> 8) - GameScene.cameraX - 5, (player.posY >> 8) - GameScene.cameraY - 120, 0);
      }

      if(this.triggered) {
         switch(this.state) {
         case 0:
         case 1:
            this.currentSprite.draw(this.frame, this.pixelX - offsetX, this.pixelY - offsetY, g);
            break;
         case 2:
            // The third sprite is drawn 60 px higher; state 3 draws nothing.
            this.currentSprite.draw(this.frame, this.pixelX - offsetX, this.pixelY - offsetY - 60, g);
         }
      }

   }
}
