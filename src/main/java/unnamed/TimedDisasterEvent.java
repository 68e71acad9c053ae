/*
 * Hazard that arms and shows a danger icon when the current wave equals its triggerId and the
 * player stands in its column within 4 rows. About ten updates later it plays its single sprite
 * and hits the player once. The hit lands only if the player has not meanwhile moved 2 or more
 * columns or 5 or more rows away, since leaving clears visible. state runs 0 waiting, 1 animating,
 * then 2 and 3, and the sprite is drawn only in state 1.
 */
package unnamed;

public final class TimedDisasterEvent extends Scene {

  private static boolean messageShown = true;
  private int pixelX;
  private int pixelY;
  private int tileX;
  private int tileY;
  private byte state;
  private int frame;
  private int tick;
  private SpriteAnimation currentSprite;
  private int triggerId;
  private boolean triggered = false;
  private boolean engaged;
  private boolean visible;
  private int waitTicks;
  private SpriteAnimation[] sprites;

  public TimedDisasterEvent() {
    TextLineList sheet = SpriteAnimation.load("Disaster02");
    sprites = new SpriteAnimation[1];
    sprites[0] = SpriteAnimation.findByName(sheet, "01");
  }


  @Override
  public final void update() {
    PlayerCharacter player = GameMap.player;
    if (Math.abs(tileX - (player.posX >> 8) / 16) >= 2
        || Math.abs(tileY - (player.posY >> 8) / 16) >= 5) {
      visible = false;
    }

    if (!engaged) {
      if (triggerId == GameScene.wave
          && Math.abs(tileX - (player.posX >> 8) / 16) <= 0
          && Math.abs(tileY - (player.posY >> 8) / 16) < 5) {
        currentSprite = sprites[0];
        engaged = true;
        visible = true;
      }
    } else {
      switch (state) {
        case 0:
          // waitTicks counts from the update after arming, so state 1 starts on the tenth.
          if (++waitTicks == 10) {
            state = 1;
          }
          break;
        case 1:
          if (currentSprite.isLastFrame(frame)) {
            // Without a hit, state stops at 2, because only triggered moves it on to 3.
            ++state;
          }
          if (!triggered && visible) {
            triggered = true;
            visible = false;
            player.hitBy = this;
            player.setState(103);
            player.updatePower(3);
          }
          break;
        case 2:
          if (triggered) {
            ++state;
          }
      }
    }

    // currentSprite stays null until arming, so frames step only after it, on every fifth update.
    if (currentSprite != null && tick++ > 3 && engaged) {
      tick = 0;
      frame = currentSprite.nextFrame(frame);
    }

  }

  @Override
  public final void place(int tileX, int tileRow, int tileY, int triggerId, int extra) {
    this.triggerId = triggerId;
    this.tileX = tileX;
    this.tileY = tileY;
    this.pixelX = tileX * 16;
    this.pixelY = tileRow * 16;
  }

  @Override
  public final void render(Graphics g, int offsetX, int offsetY) {
    if (!triggered && visible) {
      PlayerCharacter player = GameMap.player;
      g.drawImage(player.dangerIcon, (player.posX >> 8) - GameScene.cameraX - 5,
          (player.posY >> 8) - GameScene.cameraY - 120, 0);
    }

    switch (state) {
      case 1:
        if (currentSprite != null) {
          currentSprite.draw(frame, pixelX - offsetX, pixelY - offsetY, g);
        }
    }
  }
}
