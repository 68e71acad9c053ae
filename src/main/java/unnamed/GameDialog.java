/*
 * On-screen message box with a touch pad and an action button. The constructor loads the art,
 * wraps the message to the box width and sets the box position and height by a style code (18, 19,
 * 20, 21 or any other). update slides the stage banner and, while neither GameScene banner flag is
 * set, scrolls the lines with up and down, or pops itself from its owner on fire or a soft key
 * when no listener is set, clearing the shared open flag. paint draws the box, title, visible
 * lines, portrait and blinking scroll arrows, then the pad and action button. The two touch
 * handlers turn touches into KeyState presses that update reads.
 */
package unnamed;

public final class GameDialog extends Component {
   /**
    * Shared by every dialog: paint picks its box art from it, and update clears it when a dialog
    * closes.
    */
   public static boolean open;
   private int touchX;
   private int touchY;
   private int touchDx;
   private int touchDy;
   private boolean actionPressed;
   /**
    * Pointer id that last set a pad direction; a matching call to onPointerDown clears the pad
    * keys.
    */
   private int dpadPointerId;
   /**
    * Index of the first visible line; update keeps it between 0 and textBlock.size minus
    * visibleLines.
    */
   private int scrollOffset;
   /**
    * Cycles 0 to 11 in paint; scroll arrows show while it mod 6 is below 3.
    */
   private byte blinkTick;
   private String title;
   private String leftLabel;
   private String rightLabel;
   private boolean faceLeft;
   private int faceId;
   private String message;
   private int style;
   private AssetBitmap boxImage;
   private AssetBitmap barImage;
   /**
    * Holds two banners side by side: the left half is drawn while stageCleared is set, the right
    * half while resultShown is.
    */
   private AssetBitmap bannerImage;
   private int bannerWidth;
   private int bannerHeight;
   private int bannerX;
   private int bannerY;
   private int boxWidth;
   private int boxX;
   private AssetBitmap faceImage;
   private TextLineList textBlock;
   private int visibleLines;
   private int boxHeight;
   private int boxY;
   private int dpadDirection;
   private AssetBitmap dpadNone;
   private AssetBitmap dpadUp;
   private AssetBitmap dpadDown;
   private AssetBitmap dpadLeft;
   private AssetBitmap dpadRight;
   private AssetBitmap actionHighlight;
   private AssetBitmap actionDefault;
   private int dpadCenterX;
   private int dpadCenterY;
   private int actionX;
   private int actionY;
   /**
    * The style 18 box, its text, portraits and arrows are raised by this much, the same 52 px that
    * actionY keeps above the bottom.
    */
   private int bottomMargin;

   public GameDialog(int style, String title, String message, int lines) {
      this(style, title, message, lines, null, null, -1, false);
   }

   /**
    * Always builds a style 18 box with no title and two visible lines, whatever style, title and
    * lines are passed.
    */
   public GameDialog(int style, String title, String message, int lines, int faceId, boolean faceLeft) {
      this(18, null, message, 2, null, null, faceId, faceLeft);
   }

   private GameDialog(int style, String title, String message, int lines, String left, String right, int faceId, boolean faceLeft) {
      this.title = title;
      this.leftLabel = null;
      this.rightLabel = null;
      this.faceLeft = faceLeft;
      this.faceId = faceId;
      this.message = message;
      this.style = style;
      this.boxImage = UiHelper.loadImage("/mid/uibox04.png");
      this.barImage = UiHelper.loadImage("/mid/bar02.png");
      this.bannerImage = UiHelper.loadImage("/mid/wf_en.png");
      this.bannerWidth = this.bannerImage.bitmap.getWidth();
      this.bannerHeight = this.bannerImage.bitmap.getHeight();
      // The banner starts with a quarter of its width left of the screen and slides right in
      // update.
      this.bannerX = -(this.bannerWidth >> 2);
      this.bannerY = (screenHeight - this.bannerHeight) >> 1;
      // Style 18 centres the box when faceLeft; otherwise it centres half the width, which shifts
      // the box right. Screen 480, box 300: x is 90 with faceLeft, else 165.
      if (style == 18) {
         this.boxWidth = this.boxImage.bitmap.getWidth();
         if (faceLeft) {
            this.boxX = (screenWidth - this.boxWidth) >> 1;
         } else {
            this.boxX = (screenWidth - (this.boxWidth >> 1)) >> 1;
         }
      } else if (style == 19) {
         // Style 19 and the default case leave boxX at 0.
         this.boxWidth = screenWidth;
      } else if (style == 20) {
         this.boxWidth = screenWidth;
         this.boxX = 0;
      } else if (style == 21) {
         this.boxWidth = this.boxImage.bitmap.getWidth();
         this.boxX = (screenWidth - this.boxWidth) >> 1;
      } else {
         this.boxWidth = screenWidth;
      }

      // Portraits exist only for ids 1, 5 and 6; when one is loaded, the wrap width below loses
      // the portrait's width.
      if (faceId == 1 || faceId == 5 || faceId == 6) {
         this.faceImage = UiHelper.loadImage("/mid/roleface0" + faceId + ".png");
      }

      this.textBlock = UiHelper.splitLines(message, this.boxWidth - 11 - (this.faceImage == null ? 0 : this.faceImage.bitmap.getWidth()));
      // A lines value of 0 or less shows every wrapped line, so nothing scrolls.
      this.visibleLines = lines > 0 ? lines : this.textBlock.size;
      // Height comes from visibleLines. With a 20 px line and 2 lines this is 52, or 58 when the
      // text has more lines than that.
      this.boxHeight = UiHelper.font.getLineHeight() * this.visibleLines + 12;
      // 6 more px when some lines are hidden.
      if (this.visibleLines < this.textBlock.size) {
         this.boxHeight += 6;
      }

      if (title != null) {
         this.boxHeight += UiHelper.font.getLineHeight();
      }

      if (style == 18) {
         this.boxY = screenHeight - this.boxHeight;
      } else if (style == 19) {
         this.boxY = (screenHeight - this.boxHeight) / 3;
      } else if (style == 20) {
         // Style 20 spans the full height but starts at screenHeight, so its text, placed at boxY
         // / 2, lands mid-screen.
         this.boxHeight = screenHeight;
         this.boxY = screenHeight;
      } else if (style == 21) {
         this.boxY = screenHeight >> 2;
      } else {
         this.boxY = screenHeight - this.boxHeight;
      }

      this.dpadDirection = -1;
      this.dpadNone = UiHelper.loadImage("/mid/M10_N.png");
      this.dpadUp = UiHelper.loadImage("/mid/M10_U.png");
      this.dpadDown = UiHelper.loadImage("/mid/M10_D.png");
      this.dpadLeft = UiHelper.loadImage("/mid/M10_L.png");
      this.dpadRight = UiHelper.loadImage("/mid/M10_R.png");
      this.actionHighlight = UiHelper.loadImage("/mid/actionkey_highlight.png");
      this.actionDefault = UiHelper.loadImage("/mid/actionkey_default.png");
      // Pad centre 75 px from the left and bottom edges; onPointerUp counts touches within 74 px
      // of it.
      this.dpadCenterX = 75;
      this.dpadCenterY = screenHeight - 75;
      this.actionX = screenWidth - this.actionHighlight.bitmap.getWidth() - 10;
      this.actionY = screenHeight - this.actionHighlight.bitmap.getHeight() - 52;
      this.bottomMargin = 52;
   }

   @Override
   public final void update() {
      // Slides 8 px per update until past centre, then clears both banner flags and rewinds.
      // Screen 480, banner 200: from -50, 24 steps reach 142 > 140, and the next update clears.
      if (this.bannerX > (screenWidth - this.bannerWidth) >> 1) {
         GameScene.resultShown = false;
         GameScene.stageCleared = false;
         this.bannerX = -(this.bannerWidth >> 2);
      } else {
         this.bannerX += 8;
      }

      if (!GameScene.stageCleared && !GameScene.resultShown) {
         if (KeyState.isDownPressed()) {
            // Scrolling stops when the last line is visible or when the first line is at the top.
            if (this.scrollOffset + this.visibleLines < this.textBlock.size) {
               ++this.scrollOffset;
            }
         } else if (KeyState.isUpPressed()) {
            if (this.scrollOffset > 0) {
               --this.scrollOffset;
            }
         } else if ((KeyState.isFirePressed() || KeyState.isSoftRightPressed() || KeyState.isSoftLeftPressed()) && this.listener == null) {
            // With a listener set, these keys do not close the dialog here.
            this.owner.popScreen();
            open = false;
         }
      }
   }

   @Override
   public final void paint(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      // Face ids 2, 3 and 4 skip the box and text entirely; only the pad and action button are
      // drawn.
      if (this.faceId != 2 && this.faceId != 3 && this.faceId != 4) {
         g.setClip(0, 0, screenWidth, screenHeight);
         if (open) {
            if (this.style == 18) {
               g.drawImage(this.boxImage, this.boxX, screenHeight - this.boxImage.bitmap.getHeight() + 8 - this.bottomMargin, 0);
            } else if (this.style == 19) {
               int tileWidth = this.barImage.bitmap.getWidth();
               int tileHeight = this.barImage.bitmap.getHeight();
               // One extra tile covers the remainder of the width; two rows of tiles form the bar.
               int tiles = screenWidth / tileWidth + 1;

               for (int col = 0; col < tiles; ++col) {
                  for (int row = 0; row < 2; ++row) {
                     g.drawImage(this.barImage, col * tileWidth, this.boxY + tileHeight * row, 0);
                  }
               }
            } else if (GameScene.stageCleared) {
               g.drawImageRegion(this.bannerImage, 0, 0, this.bannerWidth >> 1, this.bannerHeight, 0, this.bannerX, this.bannerY, 0);
            } else if (GameScene.resultShown) {
               g.drawImageRegion(this.bannerImage, this.bannerWidth >> 1, 0, this.bannerWidth >> 1, this.bannerHeight, 0, this.bannerX, this.bannerY, 0);
            } else if (this.style == 21) {
               g.drawImage(this.boxImage, this.boxX, this.boxY, 0);
            } else {
               g.setRgb(77, 62, 55);
               g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
               g.setRgb(67, 63, 51);
               g.drawRectOutline(this.boxX, this.boxY, this.boxWidth - 1, this.boxHeight - 1);
               g.setRgb(54, 46, 35);
               g.drawRectOutline(this.boxX + 1, this.boxY + 1, this.boxWidth - 3, this.boxHeight - 3);
            }
         } else if (this.style == 20) {
            // While open is false, style 20 blacks out its full-screen box.
            g.setColor(0);
            g.fillRect(0, 0, this.boxWidth, this.boxHeight);
         } else if (GameScene.stageCleared) {
            g.drawImageRegion(this.bannerImage, 0, 0, this.bannerWidth >> 1, this.bannerHeight, 0, this.bannerX, this.bannerY, 0);
         } else if (GameScene.resultShown) {
            g.drawImageRegion(this.bannerImage, this.bannerWidth >> 1, 0, this.bannerWidth >> 1, this.bannerHeight, 0, this.bannerX, this.bannerY, 0);
         } else {
            g.setRgb(77, 62, 55);
            g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
            g.setRgb(67, 63, 51);
            g.drawRectOutline(this.boxX, this.boxY, this.boxWidth - 1, this.boxHeight - 1);
            g.setRgb(54, 46, 35);
            g.drawRectOutline(this.boxX + 1, this.boxY + 1, this.boxWidth - 3, this.boxHeight - 3);
         }

         int textY = this.boxY + 6;
         if (!GameScene.stageCleared && !GameScene.resultShown) {
            if (this.title != null) {
               int index;
               if (this.style == 21) {
                  int edgeColor;
                  int textColor;

                  // The two success titles get one colour pair and any other title gets the other.
                  if (!this.title.equalsIgnoreCase("Success") && !this.title.equalsIgnoreCase("营救成功")) {
                     edgeColor = 0;
                     textColor = -1;
                  } else {
                     edgeColor = -928735;
                     textColor = -65536;
                  }

                  // Style 21 draws the title one character at a time on a rising diagonal, each
                  // character 15 px right of and 6 px above the one before; index 2 sits 30 px
                  // right and 12 px up.
                  for (index = 0; index < this.title.length(); ++index) {
                     UiHelper.drawOutlinedText(g, this.title.substring(index, index + 1), textColor, edgeColor, this.boxX + (this.boxWidth >> 1) + 5 + index * 15, this.boxY + (this.boxImage.bitmap.getHeight() - UiHelper.font.getLineHeight() - 2) - index * 6, 0);
                  }
               } else {
                  g.drawString(this.title, this.boxX + (this.boxWidth >> 1), textY, 17);
                  textY += UiHelper.font.getLineHeight();
               }
            }

            if (this.style == 18) {
               // Text starts after the portrait when it is on the left, otherwise 12 px in.
               UiHelper.drawList(this.textBlock, g, this.scrollOffset, this.visibleLines, this.boxX + 3 + (this.faceImage != null && this.faceLeft ? this.faceImage.bitmap.getWidth() : 12), this.boxY + 18 - this.bottomMargin);
            } else if (this.style == 20) {
               // Centring assumes every character is as wide as the first. Ten 12 px characters
               // give 120 px, which on a 480 px screen puts x at 180. A message that wraps is as
               // wide as the wrap width at most.
               int charWidth = UiHelper.font.measureChars(this.message.toCharArray(), 0, 1);
               int textWidth = Math.min(this.message.length() * charWidth, this.boxWidth - 11);
               UiHelper.drawListPlain(this.textBlock, g, this.scrollOffset, this.visibleLines, (screenWidth - textWidth) >> 1, this.boxY >> 1);
            } else if (this.style == 21) {
               UiHelper.drawList(this.textBlock, g, this.scrollOffset, this.visibleLines, this.boxX + (this.boxWidth >> 4) + (this.faceImage != null && this.faceLeft ? this.faceImage.bitmap.getWidth() : 0), textY + 6);
            } else {
               UiHelper.drawListPlain(this.textBlock, g, this.scrollOffset, this.visibleLines, this.boxX + 6 + (this.faceImage != null && this.faceLeft ? this.faceImage.bitmap.getWidth() : 0), textY);
            }
         }

         if (this.faceImage != null) {
            if (this.faceId == 1 && !this.faceLeft) {
               // faceId 1 sits at the box bottom, while other portraits are lifted by
               // bottomMargin; without faceLeft the portrait goes at the box's right edge.
               g.drawImageRegion(this.faceImage, 0, 0, this.faceImage.bitmap.getWidth(), this.faceImage.bitmap.getHeight(), 0, this.boxX + this.boxWidth, this.boxY + this.boxHeight, 40);
            } else if (this.faceId == 1 && this.faceLeft) {
               g.drawImageRegion(this.faceImage, 0, 0, this.faceImage.bitmap.getWidth(), this.faceImage.bitmap.getHeight(), 2, this.boxX, this.boxY + this.boxHeight, 36);
            } else if (this.faceLeft) {
               g.drawImageRegion(this.faceImage, 0, 0, this.faceImage.bitmap.getWidth(), this.faceImage.bitmap.getHeight(), 0, this.boxX, this.boxY + this.boxHeight - this.bottomMargin, 36);
            } else {
               g.drawImageRegion(this.faceImage, 0, 0, this.faceImage.bitmap.getWidth(), this.faceImage.bitmap.getHeight(), 2, this.boxX + this.boxWidth, this.boxY + this.boxHeight - this.bottomMargin, 40);
            }
         }

         if (this.leftLabel != null || this.rightLabel != null) {
            if (this.leftLabel != null) {
               g.drawString(this.leftLabel, this.boxX + 6, this.boxY + this.boxHeight - 2, 36);
            }

            if (this.rightLabel != null) {
               g.drawString(this.rightLabel, this.boxX + this.boxWidth - 6, this.boxY + this.boxHeight - 2, 40);
            }
         }

         // Arrows show on ticks 0 to 2 and 6 to 8 of each 12, which makes them blink.
         if (this.blinkTick % 6 < 3) {
            int arrowX = (this.boxWidth >> 1) + this.boxX;
            // The down arrow shows only when lines remain below the window.
            if (this.scrollOffset + this.visibleLines < this.textBlock.size) {
               g.setColor(16711680);
               if (this.style == 18) {
                  g.drawTriangle(arrowX, this.boxY + this.boxHeight - 4 - this.bottomMargin, arrowX - 7, this.boxY + this.boxHeight - 4 - this.bottomMargin - 7, arrowX + 7, this.boxY + this.boxHeight - 4 - this.bottomMargin - 7);
               } else {
                  // Other styles put it at the bottom of the two bar rows.
                  g.drawTriangle(arrowX, this.boxY + this.barImage.bitmap.getHeight() * 2 - 1, arrowX - 7, this.boxY + this.barImage.bitmap.getHeight() * 2 - 1 - 7, arrowX + 7, this.boxY + this.barImage.bitmap.getHeight() * 2 - 1 - 7);
               }
            }

            arrowX = (this.boxWidth >> 1) + this.boxX;
            if (this.scrollOffset > 0) {
               g.setColor(16711680);
               // The up arrow sits below the title if there is one, otherwise at the top of the
               // text.
               int arrowY = this.title != null ? this.boxY + UiHelper.font.getLineHeight() + 6 : (this.style == 18 ? this.boxY + 10 - this.bottomMargin : this.boxY + 1);
               g.drawTriangle(arrowX, arrowY, arrowX - 7, arrowY + 7, arrowX + 7, arrowY + 7);
            }
         }

         if (++this.blinkTick >= 12) {
            this.blinkTick = 0;
         }
      }

      // The pad and action button are drawn whatever the style or flags.
      int padY = screenHeight - this.dpadDown.bitmap.getHeight();
      if (this.actionPressed) {
         g.drawImage(this.actionHighlight, this.actionX, this.actionY, 0);
      } else {
         g.drawImage(this.actionDefault, this.actionX, this.actionY, 0);
      }

      // Pressed or held both count; up wins over down, then left, then right.
      if (!KeyState.isUpPressed() && !KeyState.isUpHeld()) {
         if (!KeyState.isDownPressed() && !KeyState.isDownHeld()) {
            if (!KeyState.isLeftPressed() && !KeyState.isLeftHeld()) {
               if (!KeyState.isRightPressed() && !KeyState.isRightHeld()) {
                  g.drawImage(this.dpadNone, 0, padY, 0);
               } else {
                  g.drawImage(this.dpadRight, 0, padY, 0);
               }
            } else {
               g.drawImage(this.dpadLeft, 0, padY, 0);
            }
         } else {
            g.drawImage(this.dpadDown, 0, padY, 0);
         }
      } else {
         g.drawImage(this.dpadUp, 0, padY, 0);
      }
   }

   @Override
   public final short getCode() {
      return super.getCode();
   }

   @Override
   public final boolean onPointerDown(int x, int y, int id) {
      // Only the pointer that set the direction clears it and calls KeyState.reset.
      if (this.dpadPointerId == id) {
         this.dpadDirection = -1;
         KeyState.reset();
      }

      if (this.actionPressed) {
         this.actionPressed = false;
      }

      // The action button hit test uses strict bounds, so its edge pixels miss; a hit injects key
      // -5.
      if (x > this.actionX && x < this.actionX + this.actionHighlight.bitmap.getWidth() && y > this.actionY && y < this.actionY + this.actionHighlight.bitmap.getHeight()) {
         KeyState.press(-5);
      }

      return true;
   }

   @Override
   public final boolean onPointerUp(int x, int y, int id) {
      this.touchX = x;
      this.touchY = y;
      this.touchDx = this.touchX - this.dpadCenterX;
      this.touchDy = this.touchY - this.dpadCenterY;
      // pad direction: 1 up, 2 down, 4 left, 8 right, -1 outside the pad
      int direction;
      // The pad is a 74 px radius circle around its centre.
      if ((int) Math.sqrt(this.touchDx * this.touchDx + this.touchDy * this.touchDy) > 74) {
         direction = -1;
      } else {
         int horizontal;
         if (this.touchDx < 0) {
            horizontal = 4;
         } else {
            horizontal = 8;
         }

         horizontal++;
         // 7 for a left touch, 11 for a right one.
         int horizontalMask = horizontal + 2 & 0xf;
         int vertical;
         if (this.touchDy < 0) {
            vertical = 1;
         } else {
            vertical = 2;
         }

         vertical += 4;
         // The last two masks pick the quarter split by the diagonals: 6&10=2 down, 6&5=4 left,
         // 9&10=8 right, 9&5=1 up; the first two masks keep that bit. Straight up, dx 0 and dy
         // -50: 11&13&9&5 = 1. A touch on the exact centre gives 11&14&9&5 = 0.
         direction = horizontalMask & vertical + 8 & (this.touchDx < this.touchDy ? 6 : 9) & (-this.touchDx < this.touchDy ? 10 : 5);
      }

      this.dpadDirection = direction;
      // A 0 from the centre matches no branch and presses nothing; otherwise the pointer id is
      // kept for the release in onPointerDown.
      if (this.dpadDirection != -1) {
         if (this.dpadDirection == 1) {
            this.dpadPointerId = id;
            KeyState.press(-1);
         } else if (this.dpadDirection == 2) {
            this.dpadPointerId = id;
            KeyState.press(-2);
         } else if (this.dpadDirection == 4) {
            this.dpadPointerId = id;
            KeyState.press(-3);
         } else if (this.dpadDirection == 8) {
            this.dpadPointerId = id;
            KeyState.press(-4);
         }
      }

      // Only sets the highlight; the key itself is injected in onPointerDown.
      if (x > this.actionX && x < this.actionX + this.actionHighlight.bitmap.getWidth() && y > this.actionY && y < this.actionY + this.actionHighlight.bitmap.getHeight()) {
         this.actionPressed = true;
      }

      return true;
   }

   @Override
   public final boolean onPointerCancel() {
      return true;
   }

   @Override
   public final boolean onPointerMove(int x, int y, int id) {
      return true;
   }
}
