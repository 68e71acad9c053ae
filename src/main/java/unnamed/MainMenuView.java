/*
 * Main menu screen. For its first 3 seconds it paints a white loading scene, then a grid of
 * shrinking black squares that uncovers the menu; update() reacts to keys only after that. Left
 * and right step through five options, and fire runs the chosen one, opening a child dialog or the
 * level select screen. Pointer handlers only record presses in KeyState for update() to read. The
 * exit dialog's answer comes back through visit().
 */
package unnamed;

public final class MainMenuView extends Component implements ScreenVisitor {

  /**
   * These statics are shared with paint() and set to null when Start leaves the menu; paint() then
   * skips them.
   */
  public static AssetBitmap backgroundImage;
  public static AssetBitmap wordsImage;
  public static AssetBitmap boxImage;
  public static int wordsX;
  public static int wordsY;
  private int labelX;
  private int labelY;
  private int tileWidth;
  private int tileHeight;
  private int leftHitX;
  private int rightHitX;
  private int selected;
  private int offsetX;
  private int offsetY;
  private int centerX;
  private int centerY;
  private int lastMove;
  private int buttonHitY;
  private String[] labels;
  private String resolution;
  private boolean introRunning;
  private long startTime;
  /**
   * Maps a selection index to the action handled in update(). The untouched slot 0 holds 0, so the
   * ids equal indices 0 to 4, in the same order as labels.
   */
  private short[] optionIds;
  private SpriteAnimation loadAnim;
  private TextLineList characterSheet;
  private SpriteAnimation idleAnim;
  private SpriteAnimation runAnim;
  private TextLineList loadSheet;
  private SpriteAnimation flipAnim;

  public MainMenuView() {
    short[] tmp = new short[5];
    tmp[1] = 1;
    tmp[2] = 2;
    tmp[3] = 3;
    tmp[4] = 4;
    this.optionIds = tmp;
    this.labels = new String[]{"Start", "Options", "Help", "About", "Exit"};
    // Picks the background file by screen width; any width other than 320, 480 and 800 uses the
    // 320x569 file.
    switch (screenWidth) {
      case 320:
        resolution = "240x320";
        break;
      case 480:
        resolution = "320x480";
        break;
      case 800:
        resolution = "320x533";
        break;
      case 854:
        resolution = "320x569";
        break;
      default:
        resolution = "320x569";
    }

    backgroundImage = UiHelper.loadImage("/mid/beginBG_" + resolution + ".png");
    wordsImage = UiHelper.loadImage("/mid/beginWords_en.png");
    boxImage = UiHelper.loadImage("/mid/uibox01.png");
    // On a 480x800 screen the box center is (240, 600), the label sits at (240, 590) and the title
    // words at (305, 215).
    centerX = screenWidth >> 1;
    centerY = screenHeight - (screenHeight >> 2);
    labelX = screenWidth >> 1;
    labelY = screenHeight - (screenHeight >> 2) - 10;
    wordsX = screenWidth - screenWidth / 3 - 15;
    wordsY = (screenHeight >> 2) + 15;
    startTime = System.currentTimeMillis();
    introRunning = true;
    tileWidth = 48;
    tileHeight = 48;
    loadSheet = SpriteAnimation.load("load");
    characterSheet = SpriteAnimation.load("r_01");
    loadAnim = SpriteAnimation.findByName(loadSheet, "动画02");
    idleAnim = SpriteAnimation.findByName(characterSheet, "闲置");
    runAnim = SpriteAnimation.findByName(characterSheet, "跑动");
    flipAnim = SpriteAnimation.findByName(characterSheet, "向前翻");
    // The two runner positions sit 10 px inside each side of the box and 15 px above its bottom
    // edge; paint() and onPointerDown() both use them.
    leftHitX = centerX - (boxImage.bitmap.getWidth() >> 1) + 10;
    rightHitX = centerX + (boxImage.bitmap.getWidth() >> 1) - 10;
    buttonHitY = centerY + (boxImage.bitmap.getHeight() >> 1) - 15;
  }

  @Override
  public final void update() {
    // After 3000 ms each update shifts the squares 1 px and shrinks them 3 px. Starting from 48,
    // they reach 0 after 16 updates, which ends the intro and resets the grid values.
    if (System.currentTimeMillis() - startTime >= 3000L && introRunning) {
      ++offsetX;
      ++offsetY;
      tileWidth -= 3;
      tileHeight -= 3;
      if (tileWidth <= 0 || tileHeight <= 0) {
        introRunning = false;
        offsetX = 0;
        offsetY = 0;
        tileWidth = 48;
        tileHeight = 48;
      }
    } else if (!introRunning) {
      if (KeyState.isFirePressed()) {
        switch (this.optionIds[this.selected]) {
          case 0:
			   // Each stage_rec byte unlocks the matching level when it is 0 and locks it
			   // otherwise; with no record, the unlock table is left as it was.
			   if (SaveStore.loadFlags("stage_rec") == null) {
                System.out.println("record is null--jdoe in MainMenuViewNew");
				   } else {
                System.out.println("record is not null--jdoe in MainMenuViewNew");
                for (int x = 0; x < SaveStore.loadFlags("stage_rec").length; x++) {
                  if (SaveStore.loadFlags("stage_rec")[x] == 0) {
                    LevelSelectScreen.unlocked[x] = true;
						  } else {
                    LevelSelectScreen.unlocked[x] = false;
						  }
					   }
            }

            owner.setScreen(new LevelSelectScreen());
            // paint() checks backgroundImage before drawing these images, so nulling them stops
            // their drawing.
            backgroundImage = null;
            boxImage = null;
            wordsImage = null;
            LevelSelectScreen.confirmPending = true;

            break;
          case 1:
            {
              MessageBox soundBox = new MessageBox(18, "Sound", "Yes", "No", -1, -1);
              soundBox.setPosition(-1, 1);
              this.addChild(soundBox);
              break;
            }
          case 2:
            {
              String[] helpText = new String[]{" ← : move left\n → : move right\n ↑ : jump\n ↓ : sideslip\n Press OK to jump forward\nWhen you jumping, you can press left key or right key to roll."};
              TutorialScreen tutorial = new TutorialScreen(18, "Instructions", helpText, 5);
              tutorial.setPosition(-1, 1);
              this.addChild(tutorial);
              break;
            }
          case 3:
            {
              DialogBox about = new DialogBox(18, "About",
                      "Version：1.0\n" +
                              "Developer: Sample Studio\n" +
                              "Publisher: Example Games(publisher.example)\n" +
                              "Customer Service: support@publisher.example", 7);
              about.setPosition(-1, 1);
              this.addChild(about);
              break;
            }
          case 4:
            {
              // Built with codes 104 and 100 and this view as listener, so its answer returns
              // through visit().
              ConfirmDialog confirm = new ConfirmDialog(18, "Are You Sure?", "Yes", "No", 104, 100);
              confirm.setListener(this);
              if (!ConfirmDialog.helpShown) {
                confirm.setPosition(0, 1);
              }

              this.addChild(confirm);
              break;
            }
        }
      } else if (KeyState.isLeftPressed()) {
        --this.selected;
        // The selection clamps at both ends instead of wrapping. lastMove 1 or 2 tells paint()
        // which side plays the flip animation.
        if (this.selected < 0) {
          this.selected = 0;
        }
        this.flipAnim.reset();
        this.lastMove = 1;
      } else if (KeyState.isRightPressed()) {
        ++this.selected;
        if (this.selected > this.optionIds.length - 1) {
          this.selected = this.optionIds.length - 1;
        }
        this.flipAnim.reset();
        this.lastMove = 2;
      }
    }

  }


  @Override
  public final void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    if (backgroundImage != null) {
      // Anchor 3 centers each image on its point; the label uses 17, top-aligned and horizontally
      // centered.
      g.drawImage(backgroundImage, screenWidth >> 1, screenHeight >> 1, 3);
      g.drawImage(wordsImage, wordsX, wordsY, 3);
      g.drawImage(boxImage, centerX, centerY, 3);
    }

    g.drawString(this.labels[this.selected], labelX, labelY, 17);
    // lastMove 0 draws the run animation on both sides. The left copy is mirrored with flip(true)
    // and undone with flip(false), because the same object draws twice. Cases 1 and 2 replace one
    // side with the flip animation until isFinished(), then return to 0.
    switch (lastMove) {
      case 0:
        runAnim.draw(rightHitX, buttonHitY, g);
        runAnim.flip(true);
        runAnim.draw(leftHitX, buttonHitY, g);
        runAnim.flip(false);
        runAnim.advance(true);
        break;
      case 1:
        runAnim.draw(rightHitX, buttonHitY, g);
        flipAnim.flip(true);
        flipAnim.draw(leftHitX, buttonHitY, g);
        flipAnim.flip(false);
        runAnim.advance(true);
        flipAnim.advance(false);
        if (flipAnim.isFinished()) {
          lastMove = 0;
          flipAnim.reset();
        }
        break;
      case 2:
        runAnim.flip(true);
        runAnim.draw(leftHitX, buttonHitY, g);
        runAnim.flip(false);
        flipAnim.draw(rightHitX, buttonHitY, g);
        runAnim.advance(true);
        flipAnim.advance(false);
        if (flipAnim.isFinished()) {
          lastMove = 0;
          flipAnim.reset();
        }
    }

    if (introRunning) {
      if (System.currentTimeMillis() - startTime < 3000L) {
        g.setColor(-1);
        g.fillRect(0, 0, screenWidth, screenHeight);
        loadAnim.advance(true);
        loadAnim.draw(screenWidth >> 1, screenHeight >> 1, g);
        idleAnim.advance(true);
        idleAnim.flip(true);
        idleAnim.draw(screenWidth >> 2, screenHeight >> 1, g);
      } else {
        g.setColor(0);

        // Squares keep a 48 px pitch while their size shrinks and their offset grows, so gaps open
        // between them; e.g. after 6 updates each is 30 px wide and offset 6 px.
        for (int col = 0; col < screenWidth / tileWidth + 1; ++col) {
          for (int row = 0; row < screenHeight / tileHeight + 1; ++row) {
            g.fillRect(col * 48 + this.offsetX, row * 48 + this.offsetY, this.tileWidth,
                this.tileHeight);
          }
        }
      }
    }

  }


  @Override
  public final void visit(Component component) {
    // Code 100 hides and pops this screen; code 104 ends the process.
    switch (component.getCode()) {
      case 100:
        this.setPosition(-1, -1);
        owner.popScreen();
        break;
      case 104:
        System.exit(0);
    }

  }

  @Override
  public final boolean onPointerDown(int x, int y, int pointer) {
    // Clearing first means only this touch's press is seen.
    KeyState.reset();
    if (UiHelper.hitTest(runAnim, true, leftHitX, buttonHitY, x, y)) {
      KeyState.press(-3);
    } else if (UiHelper.hitTest(runAnim, false, rightHitX, buttonHitY, x, y)) {
      KeyState.press(-4);
    }

    // The fire zone is the middle half of the box's width and its full height.
    if (x > centerX - (boxImage.bitmap.getWidth() >> 2)
            && x < centerX + (boxImage.bitmap.getWidth() >> 2)
            && y > centerY - (boxImage.bitmap.getHeight() >> 1)
            && y < centerY + (boxImage.bitmap.getHeight() >> 1)) {
      KeyState.press(-5);
    }

    return true;
  }


  @Override
  public final boolean onPointerUp(int x, int y, int pointer) {
    return true;
  }

  /**
   * Always reports the cancel handled.
   */
  @Override
  public final boolean onPointerCancel() {
    return true;
  }

  @Override
  public final boolean onPointerMove(int x, int y, int pointer) {
    // Any drag clears the pending press, so a touch that moves is dropped.
    KeyState.reset();
    return true;
  }
}
