/*
 * Item panel listing two consumables with their counts, which are read from GameScene on each
 * update. Star uses the selected row's item by setting GameScene.boosting and taking one from
 * itemCountA; pound heals the player by 50 and takes one from itemCountB; the right soft key pops
 * the panel. The touch handlers select rows by hit box and inject those keys, so a touch reaches
 * the same path as a key press. Selection goes back to -1 after each attempt to use an item.
 */
package unnamed;

public final class ItemPanel extends Component {
   private boolean closePressed;
   private String[] itemNames = new String[] {"Bandage", "Special medicine"};
   /**
    * counts mirrors stock, and both are refilled on each update, so paint shows current GameScene
    * values.
    */
   private int[] counts = new int[this.itemNames.length];
   private int[] stock = new int[this.itemNames.length];
   /**
    * Row index, or -1 for none; star and pound do nothing without a selected row.
    */
   private int selected;
   private AssetBitmap panelImage;
   private AssetBitmap closeDefault;
   private AssetBitmap closeClicked;
   private int closeWidth;
   private int closeHeight;
   private AssetBitmap propsImage;
   private int panelWidth;
   private int panelX;
   private TextLineList textBlock;
   private int panelHeight;
   private int panelY;
   private int rowGap;
   private int iconX;
   private int listY;
   private int nameX;
   private int closeX;
   private int closeY;

   public ItemPanel(String text) {
      this.selected = -1;
      this.panelImage = UiHelper.loadImage("/mid/uibox03.png");
      this.closeDefault = UiHelper.loadImage("/mid/close_default.png");
      this.closeClicked = UiHelper.loadImage("/mid/close_clicked.png");
      this.closeWidth = this.closeDefault.bitmap.getWidth();
      this.closeHeight = this.closeDefault.bitmap.getHeight();
      this.propsImage = UiHelper.loadImage("/mid/props.png");
      this.panelWidth = this.panelImage.bitmap.getWidth();
      // Subtraction binds before the shift, so this centres the panel: screen 480 and panel 300
      // give 90.
      this.panelX = screenWidth - this.panelWidth >> 1;
      if (text != null) {
         // Text wraps at three quarters of the panel width.
         this.textBlock = UiHelper.splitLines(text, this.panelWidth - (this.panelWidth >> 2));
      }

      // panelHeight starts at 0, so this sets it to the image height.
      this.panelHeight += this.panelImage.bitmap.getHeight();
      this.panelY = screenHeight >> 3;
      this.rowGap = 20;
      this.iconX = this.panelX + (this.panelWidth >> 3) + 10;
      // Rows start a quarter of the panel height down, plus 25 px.
      this.listY = this.panelY + (this.panelHeight >> 2) + 25;
      this.nameX = this.iconX + (this.propsImage.bitmap.getWidth() >> 1) + 33;
      // The close button overhangs the panel's top-right corner by a quarter of its size: a 40 px
      // button sits 30 px inside the right edge and 10 px outside it.
      this.closeX = this.panelX + this.panelWidth - (this.closeWidth - (this.closeWidth >> 2));
      this.closeY = this.panelY - (this.closeHeight >> 2);
   }

   @Override
   public final void update() {
      this.stock[0] = GameScene.itemCountA;
      this.stock[1] = GameScene.itemCountB;

      for (int index = 0; index < this.counts.length; ++index) {
         this.counts[index] = this.stock[index];
      }

      if (KeyState.isStarPressed()) {
         if (this.selected != -1) {
            if (this.counts[this.selected] != 0) {
               GameScene.boosting = true;
               --GameScene.itemCountA;
            }

            this.selected = -1;
         }
      } else if (KeyState.isPoundPressed()) {
         if (this.selected != -1) {
            if (this.counts[this.selected] != 0) {
               GameMap.player.heal(50);
               --GameScene.itemCountB;
            }

            this.selected = -1;
         }
      } else if (KeyState.isSoftRightPressed()) {
         this.owner.popScreen();
      }
   }

   @Override
   public final void paint(Graphics g) {
      g.drawImage(this.panelImage, this.panelX, this.panelY, 0);
      if (this.closePressed) {
         g.drawImage(this.closeClicked, this.closeX, this.closeY, 0);
      } else {
         g.drawImage(this.closeDefault, this.closeX, this.closeY, 0);
      }

      int textY = this.panelY + 20;
      if (this.textBlock != null) {
         // At most two wrapped lines of the text are shown.
         UiHelper.drawList(this.textBlock, g, 0, 2, this.panelX + (this.panelWidth >> 3), textY);
      }

      for (int row = 0; row < this.itemNames.length; ++row) {
         // Icons are 25 px strips of the props image, one per row; rows step by the image height
         // plus the 20 px gap.
         g.drawImageRegion(this.propsImage, row * 25, 0, 25, this.propsImage.bitmap.getHeight(), 0, this.iconX, this.listY + (this.propsImage.bitmap.getHeight() + this.rowGap) * row, 0);
         g.setColor(0);
         g.drawString("x" + this.counts[row], this.iconX + (this.propsImage.bitmap.getWidth() >> 1) + 3, this.listY + this.propsImage.bitmap.getHeight() + (this.propsImage.bitmap.getHeight() + this.rowGap) * row, 36);
         int nameX = this.nameX;
         int nameY = this.listY + this.propsImage.bitmap.getHeight();
         int rowStep = this.propsImage.bitmap.getHeight();
         rowStep += this.rowGap;
         String[] names = this.itemNames;

         for (int item = 0; item < names.length; ++item) {
            int edgeColor;
            int textColor;
            // The selected row's name gets the highlight colour pair.
            if (item == this.selected) {
               edgeColor = 10122756;
               textColor = 16773941;
            } else {
               edgeColor = 13281366;
               textColor = 3676168;
            }

            String name = names[item];
            UiHelper.drawOutlinedText(g, name, textColor, edgeColor, nameX, nameY + (rowStep >> 6), 36);
            nameY += rowStep;
         }
      }
   }

   @Override
   public final boolean onPointerDown(int x, int y, int id) {
      // Keys are reset before any key is injected.
      KeyState.reset();

      for (int row = 0; row < this.itemNames.length; ++row) {
         // Row hit box: x runs from iconX to the end of the row's name, and y covers the row's
         // band. With image height 30 and the 20 px gap, row 1 spans listY+50 to listY+100, bounds
         // excluded.
         if (x > this.iconX && x < this.nameX + UiHelper.font.measureString(this.itemNames[row]) && y > this.listY + (this.propsImage.bitmap.getHeight() + this.rowGap) * row && y < this.listY + (row + 1) * (this.propsImage.bitmap.getHeight() + this.rowGap)) {
            this.selected = row;
            if (this.selected == 0) {
               // 42 and 35 are the ASCII codes of '*' and '#'; row 0 gets star and row 1 gets
               // pound, which matches the items update uses for those keys.
               KeyState.press(42);
            } else if (this.selected == 1) {
               KeyState.press(35);
            }
         }
      }

      if (x > this.closeX && x < this.closeX + this.closeWidth && y > this.closeY && y < this.closeY + this.closeHeight) {
         // A close-button hit injects key -7.
         KeyState.press(-7);
      }

      return true;
   }

   @Override
   public final short getCode() {
      return super.getCode();
   }

   @Override
   public final boolean onPointerUp(int x, int y, int id) {
      // Only selects; no key is injected here.
      for (int row = 0; row < this.itemNames.length; ++row) {
         if (x > this.iconX && x < this.nameX + UiHelper.font.measureString(this.itemNames[row]) && y > this.listY + (this.propsImage.bitmap.getHeight() + this.rowGap) * row && y < this.listY + (row + 1) * (this.propsImage.bitmap.getHeight() + this.rowGap)) {
            this.selected = row;
         }
      }

      if (x > this.closeX && x < this.closeX + this.closeWidth && y > this.closeY && y < this.closeY + this.closeHeight) {
         // closePressed only switches which close image paint draws.
         this.closePressed = true;
      } else {
         this.closePressed = false;
      }

      return true;
   }

   @Override
   public final boolean onPointerCancel() {
      return true;
   }

   @Override
   public final boolean onPointerMove(int x, int y, int id) {
      KeyState.reset();

      for (int row = 0; row < this.itemNames.length; ++row) {
         if (x > this.iconX && x < this.nameX + UiHelper.font.measureString(this.itemNames[row]) && y > this.listY + (this.propsImage.bitmap.getHeight() + this.rowGap) * row && y < this.listY + (row + 1) * (this.propsImage.bitmap.getHeight() + this.rowGap)) {
            this.selected = row;
         } else if (x < this.iconX || x > this.nameX + UiHelper.font.measureString(this.itemNames[row]) || y < this.listY || y > this.listY + this.itemNames.length * (this.propsImage.bitmap.getHeight() + this.rowGap)) {
            // A miss clears the selection only when the point is outside the whole list height,
            // left of iconX or past this row's name; a later row may then select again.
            this.selected = -1;
         }
      }

      if (x > this.closeX && x < this.closeX + this.closeWidth && y > this.closeY && y < this.closeY + this.closeHeight) {
         this.closePressed = true;
      } else {
         this.closePressed = false;
      }

      return true;
   }
}
