/*
 * Falling-stone hazard placed on the map. It warns once by dialog and shows a danger icon while
 * the player is close. Once its timer passes 80 updates, it drops a sprite 9 px per update and
 * hits the player on contact. When a type 3 tile lies under the stone, the drop restarts from the
 * placed row and the timer from zero, so the stone stays hidden and still for the next 80 updates.
 */
package unnamed;

public final class FallingStoneEvent extends Scene {

  /**
   * Static, so the warning appears for at most one stone across all instances; nothing shown sets
   * it back to true.
   */
  private static boolean warningPending = true;
  private int pixelX;
  private int pixelY;
  private boolean triggered = false;
  private int tileX;
  private int tileY;
  private int frame;
  private int tick;
  private String message = "This house is not very firm, be careful of the falling stone.";
  private boolean nearby;
  private SpriteAnimation[] sprites;
  private SpriteAnimation currentSprite;
  private int timer;
  private int baseY;

  public FallingStoneEvent() {
    TextLineList sheet = SpriteAnimation.load("Disaster08");
    sprites = new SpriteAnimation[3];
    sprites[1] = SpriteAnimation.findByName(sheet, "01");
    currentSprite = sprites[1];
  }


  @Override
  public final void update() {
    PlayerCharacter player = GameMap.player;
    // Player coordinates are shifted right 8 bits to get pixels and divided by 16 to get tiles,
    // e.g. posX 16384 gives pixel 64, tile 4. The warning needs the player within 3 columns and on
    // the same row.
    if (message != null
        && Math.abs(tileX - (player.posX >> 8) / 16) < 4
        && Math.abs(tileY - (player.posY >> 8) / 16) <= 0
        && warningPending) {
      warningPending = false;
      GameScene.owner.pushScreen(new GameDialog(19, null, message, 1));
      GameDialog.open = true;
    }

    if (Math.abs(tileX - (player.posX >> 8) / 16) < 3
        && Math.abs(tileY - (player.posY >> 8) / 16) < 5) {
      nearby = true;
    } else {
      nearby = false;
    }

    if (timer++ > 80) {
      boolean noGround = false;
      int startX = currentSprite.getLeft(0);
      startX = pixelX + startX >> 4;
      int endX = currentSprite.getRight(0);
      endX = pixelX + endX >> 4;
      // This is the row of the tile 8 px below pixelY: pixelY 100 gives (108) >> 4 = row 6.
      int tileRow = pixelY + 7 + 1 >> 4;

      while (true) {
        if (startX > endX) {
          noGround = true;
          break;
        }

        if (TileMap.getTile(startX, tileRow) == 3) {
          pixelY = (tileRow << 4) - 8;
          noGround = false;
          break;
        }
        ++startX;
      }


      // the stone hit the ground: restart the fall from the top
      if (!noGround) {
        triggered = false;
        pixelY = baseY;
        timer = 0;
      }

      pixelY += 9;

      // triggered limits damage to one hit per fall. The contact test moves the player's point 18
      // px down relative to the stone.
      if (!triggered
          && currentSprite.contains(pixelX - (player.posX >> 8), pixelY - (player.posY >> 8) + 18,
          frame)) {
        triggered = true;
        player.hitBy = this;
        player.setState(103);
        player.updatePower(3);
      }

      // tick runs 0, 1, 2, so the frame steps on every third update while the stone falls.
      if (currentSprite != null && tick++ > 1) {
        tick = 0;
        frame = currentSprite.nextFrame(frame);
      }
    }
  }


  @Override
  public final void place(int x, int y, int tileY, int triggerId, int extra) {
    this.tileX = x;
    this.tileY = tileY;
    this.pixelX = x * 16;
    this.pixelY = y * 16;
    this.baseY = y * 16;
  }

  @Override
  public final void render(Graphics g, int offsetX, int offsetY) {
    if (!triggered && nearby) {
      PlayerCharacter player = GameMap.player;
      g.drawImage(player.dangerIcon, (player.posX >> 8) - GameScene.cameraX - 5,
          (player.posY >> 8) - GameScene.cameraY - 120, 0);
    }

    if (timer > 80) {
      currentSprite.draw(frame, pixelX - offsetX, pixelY - offsetY, g);
    }
  }
}
