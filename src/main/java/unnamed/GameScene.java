/*
 * Runs one stage of a rescue platform game as a state machine keyed by the static state field. In
 * state 4, update advances loadPhase once per call: phase 1 clears the old tile map, phase 2 loads
 * the new one, phase 3 parses the level text into the player, per-wave characters and per-wave
 * events, and phase 41 starts play. State 0 handles one play frame: item keys, the countdown
 * clock, bonuses, health drain and entity updates. State 14 waits for the rescue target, and state
 * 13 saves unlock flags and returns to level select. paint draws the loading bar or the play view
 * with its HUD, the touch handlers turn pointer positions into KeyState presses, and visit acts on
 * codes from the menus and dialogs this scene adds.
 */
package unnamed;

/**
 * Implements ScreenVisitor so the OptionMenu and ConfirmDialog built here can report the chosen
 * code back through visit, after setListener(this).
 */
public final class GameScene extends Component implements ScreenVisitor {
   /**
    * Scene phase read by update and paint: 0 is play, 4 is loading, 13 leaves for level select and
    * 14 waits for the rescue target. paint also draws the play view for 1 and 3, and the loading
    * view for 17.
    */
   static int state;
   /**
    * Stage number passed to TileMap.loadMap and TextLoader.loadText. Stage 1 also gets the
    * tutorial dialog and the floor arrows, and visit code 101 raises it while it is below 7.
    */
   static int stage;
   /**
    * One-based wave index. Row wave-1 of charactersByWave and eventsByWave is updated and painted,
    * and the row is skipped once wave-1 reaches the array length.
    */
   static int wave;
   /**
    * World-to-screen offset that paint subtracts from tile, arrow and entity positions.
    */
   public static int cameraX;
   public static int cameraY;
   /**
    * Turned on by the star key while itemCountA is nonzero. It halves the low-health drain and
    * turns off after 30 slow ticks, which is 600 updates.
    */
   public static boolean boosting;
   /**
    * Count of star-key items. paint draws it as digits[itemCountA], so it must stay within 0 to 9.
    */
   public static byte itemCountA;
   /**
    * Count of pound-key heals, each restoring 50 health. Like itemCountA it is drawn through
    * digits[] and must stay within 0 to 9.
    */
   public static byte itemCountB;
   public static AssetBitmap goodImage;
   public static boolean resultShown;
   public static boolean stageCleared;
   private static GameMap stageData;
   private static TextFont clock;
   /**
    * Loading step counter. It increments once per update in state 4 and also sets the loading bar
    * fill, phase*width/40.
    */
   private static int loadPhase;
   private static TileMap tileMap;
   /**
    * Gates the stage-1 arrow image in the constructor and in paint. The state-13 exit sets it to
    * false, so the arrows show only until a stage is left through that path.
    */
   private static boolean showControls = true;
   /**
    * Static, so once update clears it the stage-1 tutorial dialog is not pushed again by later
    * GameScene instances.
    */
   private static boolean showTutorial = true;
   /**
    * Countdown shown as mm:ss:hh. minutes comes from levelStats[1] at phase 41, and seconds
    * borrows from minutes in update when it reaches -1.
    */
   private int minutes;
   private int seconds;
   private int tenths;
   /**
    * Counts updates up to 20. Each time it gets there, one slow tick runs: the effect timers and
    * the health drain.
    */
   private int frameTick;
   /**
    * Count-up play time shown in the result dialogs, advanced once for every second the countdown
    * loses.
    */
   private int elapsedMinutes;
   private int elapsedSeconds;
   /**
    * Shared counter for both health-drain bands. It is reset to 0 after each hit.
    */
   private int subTick;
   private int boostTicks;
   private SpriteAnimation loadingAnim;
   private SpriteAnimation idleAnim;
   private int godModeTicks;
   private int doubleScoreTicks;
   /**
    * Touch point and its offset from the pad centre, as last computed by updateDirectionFromTouch.
    */
   private int touchControlY;
   private int deltaX;
   private int deltaY;
   private boolean actionButtonPressed;
   /**
    * Pointer id that last produced a direction press. A later pointer-down with the same id clears
    * the direction and all keys.
    */
   private int trackId;
   /**
    * Head icon position, assigned in paint and used by onPointerDown for its hit test. Until the
    * first play frame is painted, both are 0.
    */
   private int headX;
   private int headY;
   private boolean pauseBtnPressed;
   private int touchControlX;
   private boolean resultOpened;
   private String[] digits;
   /**
    * HUD hint text above the time bar, indexed by GameMap.player.bonusCount while it is below 10.
    */
   private String[] hints;
   private TextLineList loadingData;
   private TextLineList idleData;
   private TextLineList bonusAnimData;
   private SpriteAnimation bonusAnim;
   private AssetBitmap markImage;
   private int halfWidth;
   private int halfHeight;
   private int timeX;
   private int timeY;
   private int scoreX;
   private int scoreY;
   private AssetBitmap numbers;
   /**
    * Cell width of timeNumber02.png, whose width is split into 11 equal glyph cells.
    */
   private int digitAdvance;
   /**
    * Selects which background image size to load. It is chosen from screenWidth, and widths not
    * listed fall back to the 569-tall variant.
    */
   private String resolutionPrefix;
   private AssetBitmap background;
   private Object cache;
   private AssetBitmap itemIcons;
   private AssetBitmap arrowImage;
   private int arrowWidth;
   private int arrowHeight;
   private AssetBitmap timeBar;
   private int timeBarWidth;
   private int timeBarHeight;
   private int timeBarX;
   private int timeBarY;
   private AssetBitmap people;
   private int peopleWidth;
   private int peopleHeight;
   private int peopleDivWidth;
   private int peopleDivHeight;
   private AssetBitmap headImage;
   private AssetBitmap digitImage;
   private int digitWidth;
   /**
    * -1 means no pad direction. 1, 2, 4 and 8 are the single-bit results of
    * updateDirectionFromTouch.
    */
   private int direction;
   private AssetBitmap padNoKey;
   private AssetBitmap padUp;
   private AssetBitmap padDown;
   private AssetBitmap padLeft;
   private AssetBitmap padRight;
   private AssetBitmap actionBtn;
   private AssetBitmap actionBtnDefault;
   /**
    * Virtual pad centre, 75 px in from the left and up from the bottom. Touches within 74 px of it
    * count as pad input.
    */
   private int controlCenterX;
   private int controlCenterY;
   private int actionButtonX;
   private int actionButtonY;
   private AssetBitmap pauseBtnDefault;
   private AssetBitmap pauseBtn;

   /**
    * Loads every image and animation this scene draws, resets both item counts to 1, and sets
    * state 4 with loadPhase 0 so that the next update begins loading the stage.
    */
   public GameScene() {
      String[] labels = {"1", "2"};
      this.digits = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
      this.hints = new String[]{"Time x10s", "Time x10s", "Bandage x1", "Time x15s", "Double score x30s", "Special medicine x1", "Time x20s", "Time x20s", "Invincibility x30s", " Double score x30s"};
      clock = TextFont.obtain(0, 1, 8);
      clock.getLineHeight();
      stageData = new GameMap(owner);
      loadPhase = 0;
      state = 4;
      this.loadingData = SpriteAnimation.load("load");
      this.idleData = SpriteAnimation.load("r_01");
      this.bonusAnimData = SpriteAnimation.load("Disaster09");
      this.bonusAnim = SpriteAnimation.findByName(this.bonusAnimData, "01");
      this.markImage = UiHelper.loadImage("/mid/mark.png");
      // Half the mark image size. paint uses it to pick quarter regions of mark.png and to offset
      // the numbers drawn beside them.
      this.halfWidth = this.markImage.bitmap.getWidth() >> 1;
      this.halfHeight = this.markImage.bitmap.getHeight() >> 1;
      this.timeX = screenWidth >> 2;
      this.timeY = 2;
      this.scoreX = screenWidth >> 1;
      this.scoreY = 2;
      this.numbers = UiHelper.loadImage("/mid/timeNumber02.png");
      this.digitAdvance = this.numbers.bitmap.getWidth() / 11;
      this.numbers.bitmap.getHeight();
      switch(screenWidth) {
      case 320:
         this.resolutionPrefix = "240x320";
         break;
      case 480:
         this.resolutionPrefix = "320x480";
         break;
      case 800:
         this.resolutionPrefix = "320x533";
         break;
      case 854:
         this.resolutionPrefix = "320x569";
         break;
      default:
         this.resolutionPrefix = "320x569";
      }

      // The background file is picked by levelStats[0] and the resolution prefix, so both must
      // match a packaged image.
      this.background = UiHelper.loadImage("/mid/stageBg0" + LevelSelectScreen.levelStats[0] + "_" + this.resolutionPrefix + ".png");
      this.itemIcons = UiHelper.loadImage("/mid/e01.png");
      itemCountA = 1;
      itemCountB = 1;
      // The arrow image is loaded only under the same showControls and stage-1 condition that
      // paint checks before drawing it.
      if(showControls && stage == 1) {
         this.arrowImage = UiHelper.loadImage("/mid/arrows.png");
         this.arrowWidth = this.arrowImage.bitmap.getWidth();
         this.arrowHeight = this.arrowImage.bitmap.getHeight();
      }

      this.timeBar = UiHelper.loadImage("/mid/bar01.png");
      this.timeBarWidth = this.timeBar.bitmap.getWidth();
      this.timeBarHeight = this.timeBar.bitmap.getHeight();
      // Centres the bar, then shifts it right by a sixteenth of the screen. The subtraction binds
      // before the shift. Example: screenWidth 480 and bar width 200 give (280>>1)+30 = 170.
      this.timeBarX = (screenWidth - this.timeBarWidth >> 1) + (screenWidth >> 4);
      this.timeBarY = screenHeight - 52;
      this.people = UiHelper.loadImage("/mid/people01.png");
      this.peopleWidth = this.people.bitmap.getWidth();
      this.peopleHeight = this.people.bitmap.getHeight();
      this.peopleDivWidth = this.peopleWidth >> 1;
      this.peopleDivHeight = this.peopleHeight;
      this.headImage = UiHelper.loadImage("/mid/head01.png");
      this.digitImage = UiHelper.loadImage("/mid/number02.png");
      // number02.png holds ten equal digit cells, so one cell is a tenth of its width.
      this.digitWidth = this.digitImage.bitmap.getWidth() / 10;
      this.digitImage.bitmap.getHeight();
      goodImage = UiHelper.loadImage("/mid/good.png");
      this.direction = -1;
      this.padNoKey = UiHelper.loadImage("/mid/M10_N.png");
      this.padUp = UiHelper.loadImage("/mid/M10_U.png");
      this.padDown = UiHelper.loadImage("/mid/M10_D.png");
      this.padLeft = UiHelper.loadImage("/mid/M10_L.png");
      this.padRight = UiHelper.loadImage("/mid/M10_R.png");
      this.actionBtn = UiHelper.loadImage("/mid/actionkey_highlight.png");
      this.actionBtnDefault = UiHelper.loadImage("/mid/actionkey_default.png");
      this.controlCenterX = 75;
      this.controlCenterY = screenHeight - 75;
      // Action button sits 10 px from the right edge, with its bottom 52 px above the screen
      // bottom, the same offset as the time bar row.
      this.actionButtonX = screenWidth - this.actionBtn.bitmap.getWidth() - 10;
      this.actionButtonY = screenHeight - this.actionBtn.bitmap.getHeight() - 52;
      this.pauseBtnDefault = UiHelper.loadImage("/mid/pause_default.png");
      this.pauseBtn = UiHelper.loadImage("/mid/pause_clicked.png");
   }

   /**
    * Type 0 reports the time-out case and type 1 the elapsed time. Either one pushes a GameDialog
    * with code 21. Every type then sets resultOpened and state 13, so the next update runs the
    * state-13 save-and-exit path.
    */
   private void showResult(int type) {
      resultShown = true;
      String timeLabel;
      String scoreLabel;
      String refugeesLabel;
      String title;
      GameDialog dialog;
      if(type == 0) {
         timeLabel = "Time";
         scoreLabel = "Score";
         refugeesLabel = "Refugees";
         title = "Success";
         dialog = new GameDialog(21, title, String.valueOf(timeLabel) + "      " + "Time out" + "\n" + scoreLabel + "    " + GameMap.player.score + "\n" + refugeesLabel + "    " + GameMap.player.refugeesRescued + "\n", 4);
         owner.pushScreen(dialog);
         GameDialog.open = true;
      } else if(type == 1) {
         // Pads single-digit seconds, for example 7 becomes "07", so the result reads m:ss.
         String secondsText = this.elapsedSeconds > 9?"" + this.elapsedSeconds:"0" + this.elapsedSeconds;
         timeLabel = "Time";
         scoreLabel = "Score";
         refugeesLabel = "Refugees";
         title = "Success";
         dialog = new GameDialog(21, title, String.valueOf(timeLabel) + "      " + this.elapsedMinutes + ":" + secondsText + "\n" + scoreLabel + "    " + GameMap.player.score + "\n" + refugeesLabel + "    " + GameMap.player.refugeesRescued + "\n", 4);
         owner.pushScreen(dialog);
         GameDialog.open = true;
      }

      this.resultOpened = true;
      state = 13;
   }

   /**
    * Takes a touch point and returns true with a pad direction of 1, 2, 4 or 8, or false with
    * direction -1 when the point is more than 74 px from the pad centre. distance is truncated to
    * int before the comparison.
    */
   private boolean updateDirectionFromTouch(int x, int y) {
      touchControlX = x;
      touchControlY = y;
      deltaX = touchControlX - controlCenterX;
      deltaY = touchControlY - controlCenterY;
      int distance = (int)Math.sqrt((deltaX * deltaX + deltaY * deltaY));
      int dir;
      if(distance > 74) {
         dir = -1;
      } else {
         // intersect the bit masks of the quadrant and both diagonals to pick one of 1, 2, 4, 8
         int horizontal = deltaX < 0?4:8;
         // Every factor is a bit mask: horizontal+3 keeps bits 1,2,4 (left) or 1,2,8 (right), and
         // vertical+12 keeps 1,4,8 (up) or 2,4,8 (down). Example: deltaX -30, deltaY 10 gives
         // 7&14=6, then &6=6, then &5=4, which is left. At exactly the centre (0,0) the masks
         // intersect to 0, so the method returns true but none of the callers' press branches
         // match.
         int vertical = deltaY < 0?1:2;
         int diagonalA = deltaX < deltaY?6:9;
         int diagonalB = -deltaX < deltaY?10:5;
         dir = horizontal + 1 + 2 & 0xf & vertical + 4 + 8 & diagonalA & diagonalB;
      }

      direction = dir;
      if(direction == -1) {
         direction = -1;
         return false;
      } else {
         return true;
      }
   }

   /**
    * Advances the scene by one call according to state. Play frames may end early with break when
    * a menu, the instructions or a result is opened, which skips the clock and entity updates for
    * that call.
    */
   @Override
   public final void update() {
      long currentTime = System.currentTimeMillis();
      switch(state) {
      case 0: {
         // Only one of the two item keys is handled per frame, and the star key takes priority
         // when both are pressed.
         if(KeyState.isStarPressed()) {
            if(itemCountA != 0) {
               boosting = true;
               itemCountA--;
            }
         } else if(KeyState.isPoundPressed() && itemCountB != 0) {
            GameMap.player.heal(50);
            itemCountB--;
         }

         if(showTutorial && stage == 1) {
            owner.pushScreen(new GameDialog(18, null, "Sim: I hope you haven’t forget the rescue skills. Let’s look through it in case of not losing your life. Press the left key or 4 to move left, press the right key or 6 to move right, press the up key or 2 to jump, press the down key or 8 to sideslip. It’s enough for you to protect yourself. This is a survive handbook, there are also some skills to help you go through. Keep it, but I don’t think you have time to read.", 2, 6, true));
            GameDialog.open = true;
            showTutorial = false;
         }

         // The menu reports codes 100, 203, 204, 202 and 102, which visit handles. The break
         // leaves this frame before the clock runs.
         if(KeyState.isSoftRightPressed()) {
            String[] menuItems = new String[]{"Resume", "Options", "Help", "Restart", "Exit"};
            OptionMenu menu = new OptionMenu(menuItems, new short[]{100, 203, 204, 202, 102}, 200, 100);
            menu.setListener(this);
            this.addChild(menu);
            break;
         }

         if(KeyState.isSoftLeftPressed()) {
            String[] tutorialLine = new String[]{" ←Button--Run\n →Button--Run\n ↑Button--Jump\n ↓Button--sideslip\n [5]Button--Jump\nWhen you jumping,you can press left key or right key to roll."};
            Component tutorial = new TutorialScreen(10, "Instructions", tutorialLine, 5);
            this.addChild(tutorial);
            TutorialScreen.tutorialOpen = true;
            break;
         }

         // The resultOpened check keeps the time-out dialog from being pushed again on later
         // updates before state 13 is processed.
         if(this.minutes == 0 && this.seconds == 0 && !this.resultOpened) {
            this.tenths = 0;
            this.showResult(0);
            break;
         }

         // posY holds 8 fractional bits, so >>8 gives pixels. Example: posY 256000 is 1000 px,
         // which ends the player once mapPixelHeight is below 900.
         if((GameMap.player.posY >> 8) - 100 > TileMap.mapPixelHeight) {
            GameMap.player.health = 0;
            GameMap.player.setState(114);
         }

         if(GameMap.player.rescueTimePending) {
            GameMap.player.rescueTimePending = false;
            // Adds 15 seconds, carrying into minutes when the sum would reach 60. Example: at 50 s,
            // 60-50=10 < 15, so minutes+1 and seconds = 50+15-60 = 5; at 45 s it gives minutes+1, 0.
            if(60 - this.seconds > 15) {
               this.seconds += 15;
            } else {
               ++this.minutes;
               this.seconds = this.seconds + 15 - 60;
            }
         }

         // powerFull applies the reward chosen by bonusCount once and is then cleared. Time
         // rewards carry into minutes in the same way as the rescue bonus, case 3 adds a star item
         // and case 6 a heal item.
         if(GameMap.player.powerFull) {
            switch(GameMap.player.bonusCount) {
            case 1:
               if(60 - this.seconds > 10) {
                  this.seconds += 10;
               } else {
                  ++this.minutes;
                  this.seconds = this.seconds + 10 - 60;
               }
               break;
            case 2:
               if(60 - this.seconds > 10) {
                  this.seconds += 10;
               } else {
                  ++this.minutes;
                  this.seconds = this.seconds + 10 - 60;
               }
               break;
            case 3:
               ++itemCountA;
               break;
            case 4:
               if(60 - this.seconds > 15) {
                  this.seconds += 15;
               } else {
                  ++this.minutes;
                  this.seconds = this.seconds + 15 - 60;
               }
               break;
            case 5:
               GameMap.player.boosted = true;
               break;
            case 6:
               ++itemCountB;
               break;
            case 7:
               if(60 - this.seconds > 20) {
                  this.seconds += 20;
               } else {
                  ++this.minutes;
                  this.seconds = this.seconds + 20 - 60;
               }
               break;
            case 8:
               if(60 - this.seconds > 20) {
                  this.seconds += 20;
               } else {
                  ++this.minutes;
                  this.seconds = this.seconds + 20 - 60;
               }
               break;
            case 9:
               GameMap.player.godMode = true;
               break;
            case 10:
               GameMap.player.boosted = true;
               GameMap.player.bonusCount = 0;
               break;
            default:
               break;
            }

            GameMap.player.powerFull = false;
         }

         // Subtracts 5 per update and wraps to 99, so after the first wrap a second passes every
         // 20 updates. Starting from tenths 0 and seconds 0, the first update gives tenths 99 and
         // seconds -1, which the borrow below turns into minutes-1 and 59.
         this.tenths -= 5;
         if(this.tenths < 0) {
            this.tenths = 99;
            --this.seconds;
            ++this.elapsedSeconds;
            if(this.elapsedSeconds > 59) {
               this.elapsedSeconds = 0;
               ++this.elapsedMinutes;
            }
         }

         // A slow tick every 20 updates. Each timed effect lasts 30 slow ticks, which is 600
         // updates.
         if(++this.frameTick == 20) {
            if(GameMap.player.godMode) {
               if(++this.godModeTicks == 30) {
                  GameMap.player.godMode = false;
                  this.godModeTicks = 0;
               }
            }

            if(GameMap.player.boosted) {
               if(++this.doubleScoreTicks == 30) {
                  GameMap.player.boosted = false;
                  this.doubleScoreTicks = 0;
               }
            }

            if(boosting) {
               if(++this.boostTicks == 30) {
                  boosting = false;
                  this.boostTicks = 0;
               }
            }

            // Below 40 health, the player loses 6 (3 while boosting) every 10 slow ticks. Between
            // 40 and 79, it loses 2 (1 while boosting) every 5 slow ticks. At 80 or more there is
            // no drain and subTick stays as it is.
            if(GameMap.player.health < 40) {
               if(++this.subTick == 10) {
                  if(boosting) {
                     GameMap.player.takeDamage(3);
                  } else {
                     GameMap.player.takeDamage(6);
                  }

                  // When the drain empties health, canMoveTo(1, true) chooses between player
                  // states 16 and 114.
                  if(GameMap.player.health == 0) {
                     if(GameMap.player.canMoveTo(1, true)) {
                        GameMap.player.setState(16);
                     } else {
                        GameMap.player.setState(114);
                     }
                  }

                  this.subTick = 0;
               }
            } else if(GameMap.player.health < 80) {
               if(++this.subTick == 5) {
                  if(boosting) {
                     GameMap.player.takeDamage(1);
                  } else {
                     GameMap.player.takeDamage(2);
                  }

                  this.subTick = 0;
               }
            }

            this.frameTick = 0;
         }

         // Borrow for the countdown. The game-over check is an else branch, so it only runs on
         // updates where no borrow happened.
         if(this.seconds == -1) {
            --this.minutes;
            this.seconds = 59;
         } else if(GameMap.player.gameOver) {
            this.showResult(1);
            break;
         }

         // Updates the player first, then the characters of the current wave, then that wave's
         // events.
         GameMap map = stageData;
         for(int j = 0; j < map.players.length; ++j) {
            map.players[j].update();
         }

         // Unlike eventsByWave, this wave row is read with no null check. Every wave reached must
         // hold at least one character from the level text.
         if(wave - 1 < map.charactersByWave.length) {
            for(int j = 0; j < map.charactersByWave[wave - 1].length; ++j) {
               map.charactersByWave[wave - 1][j].update();
            }
         }

         if(wave - 1 < map.eventsByWave.length && map.eventsByWave[wave - 1] != null) {
            for(int j = 0; j < map.eventsByWave[wave - 1].length; ++j) {
               map.eventsByWave[wave - 1][j].update();
            }
         }
         break;
      }
      // Each update performs one load phase and then calls System.gc(). Phases 4 to 40 do nothing
      // but fill the loading bar, so play starts on the 41st update in this state.
      case 4:
         ++loadPhase;
         switch(loadPhase) {
         case 1:
            // Frees images and map data left from a previous stage, since tileMap is static and
            // survives between scenes.
            if(tileMap != null) {
               tileMap.clearImages();
            }

            if(tileMap != null) {
               tileMap.clearMap();
            }
            break;
         case 2:
            if(tileMap == null) {
               tileMap = new TileMap();
            }

            // A zero result abandons loading: the phase and tileMap are reset and this screen is
            // popped.
            if(tileMap.loadMap(stage) == 0) {
               loadPhase = 0;
               tileMap = null;
               owner.resetScreen();
            }
            break;
         case 3: {
            GameMap map = stageData;
            String levelText = TextLoader.loadText(stage);
            // Level text layout, in '@' sections: "waveCount,count", then "startX,startY", then 11
            // comma columns, then one '$' list per entity, then the event count, then 7 event
            // columns.
            int headerEnd = levelText.indexOf("@", 0);
            // The header's first value, up to the comma, is the wave count.
            String current = levelText.substring(0, headerEnd);
            int delimiterIndex = current.indexOf(",", 0);
            int waveCount = Integer.parseInt(current.substring(0, delimiterIndex));
            // This second header value sizes every per-entity array below. It is also stored in
            // GameMap.characterCount, which paint uses for the people row.
            int characterCount = Integer.parseInt(current.substring(delimiterIndex + 1, current.length()));
            GameMap.characterCount = characterCount;
            int startEnd = levelText.indexOf("@", headerEnd + 1);
            current = levelText.substring(headerEnd + 1, startEnd);
            delimiterIndex = current.indexOf(",", 0);
            int playerStartX = Integer.parseInt(current.substring(0, delimiterIndex));
            int playerStartY = Integer.parseInt(current.substring(delimiterIndex + 1, current.length()));
            // Parallel arrays indexed by entity row, filled column by column from the 11 sections
            // that follow.
            int[] waves = new int[characterCount];
            int[] extraValues = new int[characterCount];
            int[] posX = new int[characterCount];
            int[] posY = new int[characterCount];
            int[] entityIds = new int[characterCount];
            String[] poses = new String[characterCount];
            boolean[] firstFlags = new boolean[characterCount];
            boolean[] secondFlags = new boolean[characterCount];
            boolean[] thirdFlags = new boolean[characterCount];
            int[] states = new int[characterCount];
            int[] rewards = new int[characterCount];
            int readPosition = startEnd + 1;

            // eleven comma separated columns, one value per entity
            for(int column = 0; column < 11; ++column) {
               int sectionEnd;
               // The first column starts right after the start section's '@'. For later columns,
               // readPosition rests on the previous '@', so it is stepped past first.
               if(column == 0) {
                  sectionEnd = levelText.indexOf("@", readPosition);
                  current = levelText.substring(readPosition, sectionEnd);
               } else {
                  sectionEnd = levelText.indexOf("@", readPosition + 1);
                  ++readPosition;
                  current = levelText.substring(readPosition, sectionEnd);
               }

               // position is 0 only for the first token. Afterwards it holds the index of the
               // comma before the next token, and it becomes -1 after the last one. Example:
               // "3,5,7" yields "3" (position 1), "5" (position 3), then "7" (position -1). The
               // first token must be followed by a comma, because indexOf would return -1 for
               // substring.
               int position = 0;
               int row = 0;
               while(position < current.length() && position != -1) {
                  String str;
                  if(position == 0) {
                     position = current.indexOf(",", position);
                     str = current.substring(0, position);
                  } else {
                     int next = current.indexOf(",", position + 1);
                     if(next == -1) {
                        str = current.substring(position + 1, current.length());
                     } else {
                        str = current.substring(position + 1, next);
                     }
                     position = next;
                  }

                  switch(column) {
                  case 0:
                     waves[row] = Integer.parseInt(str);
                     break;
                  case 1:
                     extraValues[row] = Integer.parseInt(str);
                     break;
                  case 2:
                     posX[row] = Integer.parseInt(str);
                     break;
                  case 3:
                     posY[row] = Integer.parseInt(str);
                     break;
                  case 4:
                     entityIds[row] = Integer.parseInt(str);
                     break;
                  // Pose codes 1 to 3 map to fixed pose name strings passed to MapCharacter. Any
                  // other code leaves the entry null.
                  case 5:
                     if(str.equals("1")) {
                        poses[row] = "站立";
                     } else if(str.equals("2")) {
                        poses[row] = "蹲坐";
                     } else if(str.equals("3")) {
                        poses[row] = "盘坐";
                     }
                     break;
                  // Flag columns accept only "0" or "1". Other text leaves the default false.
                  case 6:
                     if(str.equals("0")) {
                        firstFlags[row] = false;
                     } else if(str.equals("1")) {
                        firstFlags[row] = true;
                     }
                     break;
                  case 7:
                     if(str.equals("0")) {
                        secondFlags[row] = false;
                     } else if(str.equals("1")) {
                        secondFlags[row] = true;
                     }
                     break;
                  case 8:
                     if(str.equals("0")) {
                        thirdFlags[row] = false;
                     } else if(str.equals("1")) {
                        thirdFlags[row] = true;
                     }
                     break;
                  // States accept 0 to 3 and rewards accept 0 to 10. Anything else leaves the
                  // default 0.
                  case 9:
                     if(str.equals("0")) {
                        states[row] = 0;
                     } else if(str.equals("1")) {
                        states[row] = 1;
                     } else if(str.equals("2")) {
                        states[row] = 2;
                     } else if(str.equals("3")) {
                        states[row] = 3;
                     }
                     break;
                  case 10:
                     if(str.equals("0")) {
                        rewards[row] = 0;
                     } else if(str.equals("1")) {
                        rewards[row] = 1;
                     } else if(str.equals("2")) {
                        rewards[row] = 2;
                     } else if(str.equals("3")) {
                        rewards[row] = 3;
                     } else if(str.equals("4")) {
                        rewards[row] = 4;
                     } else if(str.equals("5")) {
                        rewards[row] = 5;
                     } else if(str.equals("6")) {
                        rewards[row] = 6;
                     } else if(str.equals("7")) {
                        rewards[row] = 7;
                     } else if(str.equals("8")) {
                        rewards[row] = 8;
                     } else if(str.equals("9")) {
                        rewards[row] = 9;
                     } else if(str.equals("10")) {
                        rewards[row] = 10;
                     }
                     break;
                  default:
                     break;
                  }

                  // row stops growing at characterCount, so each column must hold at most
                  // characterCount values.
                  if(row < characterCount) {
                     ++row;
                  }
               }

               readPosition = sectionEnd;
            }

            // one '$' separated text list per entity
            String[][] objectTexts = new String[characterCount][];

            // Each entity owns one '@' section split on '$'. A section with no '$' becomes a
            // single string, and an empty section leaves that entity's texts null.
            for(int entity = 0; entity < characterCount; ++entity) {
               int sectionEnd = levelText.indexOf("@", readPosition + 1);
               current = levelText.substring(readPosition + 1, sectionEnd);
               int position = 0;

               while(position < current.length() && position != -1) {
                  String str;
                  if(position == 0) {
                     position = current.indexOf("$", position);
                     if(position == -1) {
                        str = current.substring(0, current.length());
                     } else {
                        str = current.substring(0, position);
                     }
                  } else {
                     int next = current.indexOf("$", position + 1);
                     if(next == -1) {
                        str = current.substring(position + 1, current.length());
                     } else {
                        str = current.substring(position + 1, next);
                     }
                     position = next;
                  }

                  // The array is grown by one and copied for every token, so the order of the
                  // texts follows the file.
                  if(objectTexts[entity] == null) {
                     objectTexts[entity] = new String[]{str};
                  } else {
                     String[] previous = objectTexts[entity];
                     objectTexts[entity] = new String[previous.length + 1];
                     System.arraycopy(previous, 0, objectTexts[entity], 0, previous.length);
                     objectTexts[entity][previous.length] = str;
                  }

                  current.length();
               }

               readPosition = sectionEnd;
            }

            // A new PlayerCharacter is created on every load, placed at the start coordinates from
            // the second section.
            GameMap.player = new PlayerCharacter();
            GameMap.player.setPosition(playerStartX, playerStartY);
            // The player is the only entry in players, which is updated and painted every frame
            // whatever the wave.
            map.players = new Widget[]{GameMap.player};
            // Rows are sized per wave. A wave that gets no characters keeps a null row.
            map.charactersByWave = new Widget[waveCount][];

            for(int entity = 0; entity < characterCount; ++entity) {
               // Each character is built from the same row of every parsed column, plus its text
               // list.
               MapCharacter character = new MapCharacter(entityIds[entity], poses[entity], posX[entity], posY[entity], firstFlags[entity], secondFlags[entity], objectTexts[entity], thirdFlags[entity], states[entity], rewards[entity]);
               int entityWave = waves[entity];
               // Waves are 1-based. Each must be between 1 and the header waveCount, which sizes
               // charactersByWave.
               if(map.charactersByWave[entityWave - 1] == null) {
                  map.charactersByWave[entityWave - 1] = new Widget[]{character};
               } else {
                  Widget[] previous = map.charactersByWave[entityWave - 1];
                  map.charactersByWave[entityWave - 1] = new Widget[previous.length + 1];
                  System.arraycopy(previous, 0, map.charactersByWave[entityWave - 1], 0, previous.length);
                  map.charactersByWave[entityWave - 1][previous.length] = character;
               }
            }

            int[] xCopy = new int[characterCount];
            int[] yCopy = new int[characterCount];

            for(int entity = 0; entity < characterCount; ++entity) {
               xCopy[entity] = posX[entity];
               yCopy[entity] = posY[entity];
            }

            // The event sections follow directly after the last entity text section. readPosition
            // points at that section's closing '@'.
            map.eventsByWave = new Scene[waveCount][];
            int sectionEnd = levelText.indexOf("@", readPosition + 1);
            int eventCount = Integer.parseInt(levelText.substring(readPosition + 1, sectionEnd));
            int[] eventWaves = new int[eventCount];
            int[] eventIds = new int[eventCount];
            int[] eventX = new int[eventCount];
            int[] eventY = new int[eventCount];
            int[] eventTileY = new int[eventCount];
            int[] eventParams = new int[eventCount];
            int[] eventTypes = new int[eventCount];
            // The rows are the same arrays as the named ones, so writing eventColumns[column][row]
            // fills eventWaves, eventIds and the others in section order.
            int[][] eventColumns = new int[][]{eventWaves, eventIds, eventX, eventY, eventTileY, eventParams, eventTypes};

            for(int column = 0; column < 7; ++column) {
               int nextEnd = levelText.indexOf("@", sectionEnd + 1);
               current = levelText.substring(sectionEnd + 1, nextEnd);
               int position = 0;
               int row = 0;

               // Same comma walk as the character columns, but position is advanced after the
               // value is stored. Each column must hold at most eventCount values.
               while(position < current.length() && position != -1) {
                  int next;
                  String str;
                  if(position == 0) {
                     next = current.indexOf(",", position);
                     str = current.substring(0, next);
                  } else {
                     next = current.indexOf(",", position + 1);
                     if(next == -1) {
                        str = current.substring(position + 1, current.length());
                     } else {
                        str = current.substring(position + 1, next);
                     }
                  }

                  eventColumns[column][row] = Integer.parseInt(str);
                  if(row < eventCount) {
                     ++row;
                  }
                  position = next;
               }

               sectionEnd = nextEnd;
            }

            Scene event = null;

            // Event type codes 1 to 12 each select one event class. Its position, tile row, wave
            // and parameter are then set through place.
            for(int index = 0; index < eventCount; ++index) {
               switch(eventTypes[index]) {
               case 1:
                  event = new CrackEvent();
                  break;
               case 2:
                  event = new CollapseEvent();
                  break;
               case 3:
                  event = new TimedDisasterEvent();
                  break;
               case 4:
                  event = new FallingStoneEvent();
                  break;
               case 5:
                  event = new PuddleSlipEvent();
                  break;
               case 6:
                  event = new TornadoEvent();
                  break;
               case 7:
                  event = new MossSlipEvent();
                  break;
               case 8:
                  event = new FlameEvent();
                  break;
               case 9:
                  event = new RushDisasterEvent();
                  break;
               case 10:
                  event = new MagmaHazard();
                  break;
               case 11:
                  event = new EventSprite();
                  break;
               case 12:
                  event = new FlameHazard();
                  break;
               default:
                  break;
               }

               event.place(eventX[index], eventY[index], eventTileY[index], eventWaves[index], eventParams[index]);
               int eventWave = eventWaves[index];
               // Events are grouped by wave like the characters. Here, rows with no events stay
               // null, which update and paint check for.
               if(map.eventsByWave[eventWave - 1] == null) {
                  map.eventsByWave[eventWave - 1] = new Scene[]{event};
               } else {
                  Scene[] previous = map.eventsByWave[eventWave - 1];
                  map.eventsByWave[eventWave - 1] = new Scene[previous.length + 1];
                  System.arraycopy(previous, 0, map.eventsByWave[eventWave - 1], 0, previous.length);
                  map.eventsByWave[eventWave - 1][previous.length] = event;
               }
            }
            break;
         }
         // Last load phase: the countdown minutes come from levelStats[1], seconds keep their
         // constructor value of 0, and play begins on the next update.
         case 41:
            this.minutes = LevelSelectScreen.levelStats[1];
            state = 0;
            loadPhase = 0;
            cache = null;
            break;
         default:
            break;
         }

         System.gc();
         break;
      // Replaces the stored "stage_rec" flags with the current unlock array. It then frees the
      // tile images and background and switches to a new LevelSelectScreen in its state 1.
      case 13:
         if(SaveStore.loadFlags("stage_rec") != null) {
            SaveStore.removePreference("stage_rec");
         }

         SaveStore.saveFlags("stage_rec", LevelSelectScreen.unlocked);
         showControls = false;
         if(tileMap != null) {
            tileMap.clearImages();
         }

         this.background = null;
         owner.setScreen(new LevelSelectScreen());
         LevelSelectScreen.state = 1;
         break;
      case 14:
         // State 14 repeats each update until refugeesRescued reaches levelStats[3].
         if(GameMap.player.refugeesRescued >= LevelSelectScreen.levelStats[3]) {
            // When levelStats[0] is a valid index into unlocked, that entry is unlocked and a
            // Success dialog with time, score and refugees is shown. Otherwise the all-stages
            // message is shown. Both paths move on to state 13.
            if(LevelSelectScreen.levelStats[0] < LevelSelectScreen.unlocked.length) {
               LevelSelectScreen.unlocked[LevelSelectScreen.levelStats[0]] = true;
               String secondsText = this.elapsedSeconds > 9?"" + this.elapsedSeconds:"0" + this.elapsedSeconds;
               owner.clearOverlay();
               stageCleared = true;
               GameDialog.open = true;
               String timeLabel = "Time";
               String scoreLabel = "Score";
               String refugeesLabel = "Refugees";
               String title = "Success";
               GameDialog dialog = new GameDialog(21, title, String.valueOf(timeLabel) + "      " + this.elapsedMinutes + ":" + secondsText + "\n" + scoreLabel + "    " + GameMap.player.score + "\n" + refugeesLabel + "    " + GameMap.player.refugeesRescued + "\n", 4);
               owner.pushScreen(dialog);
            } else {
               GameDialog text = new GameDialog(20, null, "Congratulations! You have passed all the stages.", 1);
               owner.pushScreen(text);
            }

            state = 13;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Draws according to state: the play view with its HUD for states 0, 1, 3 and 13, and the
    * loading screen for states 4 and 17.
    */
   @Override
   public final void paint(Graphics g) {
      switch(state) {
      case 0:
      case 1:
      case 3:
      case 13: {
         // Clears the screen, centres the background, then draws the tile map at the camera
         // offset.
         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.drawImage(this.background, screenWidth >> 1, screenHeight >> 1, 3);
         tileMap.draw(g, cameraX, cameraY);
         // Resets the clip to the whole screen before the overlays and HUD are drawn.
         g.setClip(0, 0, screenWidth, screenHeight);
         // Hint arrows sit at fixed world coordinates minus the camera, so they scroll with the
         // map.
         if(showControls && stage == 1) {
            UiHelper.drawRotatedImage(g, this.arrowImage, 5, 0, 0, this.arrowWidth, this.arrowHeight, 400 - cameraX, 736 - cameraY);
            UiHelper.drawRotatedImage(g, this.arrowImage, 0, 0, 0, this.arrowWidth, this.arrowHeight, 448 - cameraX, 688 - cameraY);
            UiHelper.drawRotatedImage(g, this.arrowImage, 4, 0, 0, this.arrowWidth, this.arrowHeight, 624 - cameraX, 688 - cameraY);
            UiHelper.drawRotatedImage(g, this.arrowImage, 5, 0, 0, this.arrowWidth, this.arrowHeight, 800 - cameraX, 688 - cameraY);
            UiHelper.drawRotatedImage(g, this.arrowImage, 1, 0, 0, this.arrowWidth, this.arrowHeight, 800 - cameraX, 448 - cameraY);
            UiHelper.drawRotatedImage(g, this.arrowImage, 4, 0, 0, this.arrowWidth, this.arrowHeight, 992 - cameraX, 416 - cameraY);
            UiHelper.drawRotatedImage(g, this.arrowImage, 4, 0, 0, this.arrowWidth, this.arrowHeight, 992 - cameraX, 464 - cameraY);
            UiHelper.drawRotatedImage(g, this.arrowImage, 4, 0, 0, this.arrowWidth, this.arrowHeight, 1168 - cameraX, 544 - cameraY);
            UiHelper.drawRotatedImage(g, this.arrowImage, 4, 0, 0, this.arrowWidth, this.arrowHeight, 1168 - cameraX, 592 - cameraY);
            UiHelper.drawRotatedImage(g, this.arrowImage, 4, 0, 0, this.arrowWidth, this.arrowHeight, 1008 - cameraX, 704 - cameraY);
            UiHelper.drawRotatedImage(g, this.arrowImage, 4, 0, 0, this.arrowWidth, this.arrowHeight, 1008 - cameraX, 752 - cameraY);
            UiHelper.drawRotatedImage(g, this.arrowImage, 5, 0, 0, this.arrowWidth, this.arrowHeight, 1376 - cameraX, 800 - cameraY);
            UiHelper.drawRotatedImage(g, this.arrowImage, 1, 0, 0, this.arrowWidth, this.arrowHeight, 1360 - cameraX, 720 - cameraY);
            UiHelper.drawRotatedImage(g, this.arrowImage, 0, 0, 0, this.arrowWidth, this.arrowHeight, 1360 - cameraX, 688 - cameraY);
            UiHelper.drawRotatedImage(g, this.arrowImage, 5, 0, 0, this.arrowWidth, this.arrowHeight, 1376 - cameraX, 608 - cameraY);
         }

         GameMap map = stageData;
         int viewX = cameraX;
         int viewY = cameraY;
         // Order sets layering: events, then the player, then the wave's characters, then the HUD
         // on top.
         if(wave - 1 < map.eventsByWave.length && map.eventsByWave[wave - 1] != null) {
            for(int i = 0; i < map.eventsByWave[wave - 1].length; ++i) {
               map.eventsByWave[wave - 1][i].render(g, viewX, viewY);
            }
         }

         for(int i = 0; i < map.players.length; ++i) {
            map.players[i].paint(g, viewX, viewY);
         }

         if(wave - 1 < map.charactersByWave.length) {
            for(int i = 0; i < map.charactersByWave[wave - 1].length; ++i) {
               map.charactersByWave[wave - 1][i].paint(g, viewX, viewY);
            }
         }

         // The lower-right quarter of mark.png is drawn at timeX with the player's health beside
         // it. The upper-left quarter is drawn at scoreX with the countdown beside it.
         UiHelper.drawImage(g, this.markImage, this.halfWidth, this.halfHeight, this.halfWidth, this.halfHeight, 0, this.timeX, this.timeY);
         UiHelper.drawTime(g, "" + GameMap.player.health, this.timeX + this.halfWidth + 5, 10, this.digitAdvance, 0);
         UiHelper.drawImage(g, this.markImage, 0, 0, this.halfWidth, this.halfHeight, 0, this.scoreX, this.scoreY);
         // Each part is zero-padded to two digits. Example: 2 minutes, 5 seconds, tenths 94 gives
         // "02:05:94".
         String timeText = (this.minutes < 10?"0" + this.minutes:"" + this.minutes) + ":" + (this.seconds < 10?"0" + this.seconds:"" + this.seconds) + ":" + (this.tenths < 10?"0" + this.tenths:"" + this.tenths);
         UiHelper.drawTime(g, timeText, this.scoreX + this.halfWidth + 5, 10, this.digitAdvance, 0);

         // characterCount-1 empty figures come from the left half of people01. refugeesRescued
         // filled figures from the right half are drawn over them at the same 3 px spacing.
         for(int i = 0; i < GameMap.characterCount - 1; ++i) {
            int offset = (this.peopleDivWidth + 3) * i;
            UiHelper.drawImage(g, this.people, 0, 0, this.peopleDivWidth, this.peopleDivHeight, 0, this.timeX + offset, this.timeY + this.halfHeight + 2);
         }

         for(int i = 0; i < GameMap.player.refugeesRescued; ++i) {
            int offset = (this.peopleDivWidth + 3) * i;
            UiHelper.drawImage(g, this.people, this.peopleDivWidth, 0, this.peopleDivWidth, this.peopleDivHeight, 0, this.timeX + offset, this.timeY + this.halfHeight + 2);
         }

         // These fixed positions are stored so that onPointerDown can hit-test the head icon.
         this.headX = 3;
         this.headY = 3;
         g.drawImage(this.headImage, this.headX, this.headY, 0);
         // The right half of e01.png is drawn at (61,16) and the left half at (43,37). The two
         // item counts are drawn next to them through digits[].
         UiHelper.drawImage(g, this.itemIcons, this.itemIcons.bitmap.getWidth() >> 1, 0, this.itemIcons.bitmap.getWidth() >> 1, this.itemIcons.bitmap.getHeight(), 0, 61, 16);
         UiHelper.drawImage(g, this.itemIcons, 0, 0, this.itemIcons.bitmap.getWidth() >> 1, this.itemIcons.bitmap.getHeight(), 0, 43, 37);
         UiHelper.drawNumber(g, this.digits[itemCountA], 79, 36, this.digitWidth, 3);
         UiHelper.drawNumber(g, this.digits[itemCountB], 61, 56, this.digitWidth, 3);
         // The bottom half of bar01 is drawn as the full track, then the top half is cut to
         // power/500 of the width. Example: width 200 and power 250 fill 100 px.
         g.drawImageRegion(this.timeBar, 0, this.timeBarHeight >> 1, this.timeBarWidth, this.timeBarHeight >> 1, 0, this.timeBarX, this.timeBarY, 36);
         g.drawImageRegion(this.timeBar, 0, 0, this.timeBarWidth * GameMap.player.power / 500, this.timeBarHeight >> 1, 0, this.timeBarX, this.timeBarY, 36);
         if(GameMap.player.bonusCount < 10) {
            String hint = this.hints[GameMap.player.bonusCount];
            UiHelper.drawOutlinedText(g, hint, -1, 0, this.timeBarWidth + this.timeBarX, this.timeBarY - this.timeBarHeight - 8, 24);
         }

         // needsRefresh plays bonusAnim once at the fill end of the bar. When the animation
         // finishes, the flag is cleared and the animation is rewound for next time.
         if(GameMap.player.needsRefresh) {
            this.bonusAnim.draw(this.timeBarWidth * GameMap.player.power / 500 - 10 + this.timeBarX, this.timeBarY + 5, g);
            this.bonusAnim.advance(true);
            if(this.bonusAnim.isFinished()) {
               GameMap.player.needsRefresh = false;
               this.bonusAnim.reset();
            }
         }

         // The pad image is bottom-left aligned. It shows the first held or pressed direction in
         // the order up, down, left, right, or the idle image.
         int padY = screenHeight - this.padDown.bitmap.getHeight();
         if(this.actionButtonPressed) {
            g.drawImage(this.actionBtn, this.actionButtonX, this.actionButtonY, 0);
         } else {
            g.drawImage(this.actionBtnDefault, this.actionButtonX, this.actionButtonY, 0);
         }

         if(KeyState.isUpPressed() || KeyState.isUpHeld()) {
            g.drawImage(this.padUp, 0, padY, 0);
         } else if(KeyState.isDownPressed() || KeyState.isDownHeld()) {
            g.drawImage(this.padDown, 0, padY, 0);
         } else if(KeyState.isLeftPressed() || KeyState.isLeftHeld()) {
            g.drawImage(this.padLeft, 0, padY, 0);
         } else if(KeyState.isRightPressed() || KeyState.isRightHeld()) {
            g.drawImage(this.padRight, 0, padY, 0);
         } else {
            g.drawImage(this.padNoKey, 0, padY, 0);
         }

         // Pause highlight follows pauseBtnPressed, placed 5 px from the right edge and 3 px from
         // the top.
         if(this.pauseBtnPressed) {
            g.drawImage(this.pauseBtn, screenWidth - this.pauseBtnDefault.bitmap.getWidth() - 5, 3, 0);
         } else {
            g.drawImage(this.pauseBtnDefault, screenWidth - this.pauseBtnDefault.bitmap.getWidth() - 5, 3, 0);
         }
         break;
      }
      // The loading view looks up and advances both animations every frame, then draws a bar 16 px
      // in from each side. Example: screenWidth 320 gives width 288, and phase 20 fills 144 px.
      case 4:
      case 17: {
         int phase = loadPhase;
         g.setColor(-1);
         g.fillRect(0, 0, screenWidth, screenHeight);
         this.loadingAnim = SpriteAnimation.findByName(this.loadingData, "动画02");
         this.loadingAnim.advance(true);
         this.loadingAnim.draw(screenWidth >> 1, (screenHeight >> 1) - 10, g);
         this.idleAnim = SpriteAnimation.findByName(this.idleData, "闲置");
         this.idleAnim.advance(true);
         this.idleAnim.flip(true);
         this.idleAnim.draw(screenWidth >> 2, (screenHeight >> 1) - 10, g);
         g.setColor(10066329);
         int barY = (screenHeight >> 1) - 3;
         int width = screenWidth - 32;
         g.drawRectOutline(16, barY, width, 5);
         if(phase > 0) {
            g.fillRect(16, barY, phase * width / 40, 5);
         }
         break;
      }
      default:
         break;
      }

   }

   /**
    * Acts on the code reported by a child menu or dialog. Codes 0 and below are ignored. 102 and
    * 202 open confirm dialogs whose answers come back as 103 or 105 for yes and 100 for no.
    */
   @Override
   public final void visit(Component screen) {
      short code = screen.getCode();
      if(code > 0) {
         switch(code) {
         case 100:
            this.removeChild();
            break;
         case 101:
            // Next stage, up to stage 7: state is set back to 4 so that loading restarts, and the
            // screen is reset.
            if(stage < 7) {
               ++stage;
               this.setPosition(-1, -1);
               state = 4;
               owner.resetScreen();
            }
            break;
         case 102: {
            ConfirmDialog quitDialog = new ConfirmDialog(10, "Quit to menu ?", "Yes", "No", 103, 100);
            ConfirmDialog.helpShown = true;
            quitDialog.setListener(this);
            this.addChild(quitDialog);
            break;
         }
         case 103:
            owner.resetScreen();
            break;
         case 105:
            // Retry builds a fresh scene, which reloads the stage and resets item counts, from wave 1.
            wave = 1;
            owner.setScreen(new GameScene());
            break;
         case 202: {
            ConfirmDialog dialog = new ConfirmDialog(10, "Try again ?", "Yes", "No", 105, 100);
            ConfirmDialog.helpShown = true;
            dialog.setListener(this);
            this.addChild(dialog);
            break;
         }
         // The sound box is built with -1 for both codes, and it is not given a listener here.
         case 203:
            this.addChild(new MessageBox(10, "Sound", "Yes", "No", -1, -1));
            MessageBox.expanded = true;
            break;
         case 204: {
            String[] helpLines = new String[]{" ←Button--Run\n →Button--Run\n ↑Button--Jump\n ↓Button--sideslip\n[5]Button--Jump\nWhen you jumping,you can press left key or right key to roll."};
            this.addChild(new TutorialScreen(10, "Instructions", helpLines, 5));
            TutorialScreen.tutorialOpen = true;
            break;
         }
         default:
            break;
         }
      }

   }

   /**
    * A new touch from the pointer that last set a direction clears that direction and all key
    * presses. Touches on the pause area, with a 5 px margin, press key -7. The action button
    * presses key -5. The head icon opens an ItemPanel only during play.
    */
   @Override
   public final boolean onPointerDown(int x, int y, int id) {
      if(this.trackId == id) {
         this.direction = -1;
         KeyState.reset();
      }

      if(x > screenWidth - this.pauseBtnDefault.bitmap.getWidth() - 5 && x < screenWidth && y > 0 && y < this.pauseBtnDefault.bitmap.getHeight() + 3) {
         this.pauseBtnPressed = false;
         KeyState.press(-7);
      }

      if(x > this.headX && x < this.headX + this.headImage.bitmap.getWidth() && y > this.headY && y < this.headY + this.headImage.bitmap.getHeight() && state == 0) {
         this.addChild(new ItemPanel("If you need something, just click on it."));
      }

      // The action highlight from a previous touch is dropped on every new touch.
      if(this.actionButtonPressed) {
         this.actionButtonPressed = false;
      }

      if(x > this.actionButtonX && x < this.actionButtonX + this.actionBtn.bitmap.getWidth() && y > this.actionButtonY && y < this.actionButtonY + this.actionBtn.bitmap.getHeight()) {
         KeyState.press(-5);
      }

      return true;
   }

   /**
    * On release, a pad hit presses the matching key (-1 to -4) and remembers the pointer id. The
    * release also sets the action and pause highlights, using a pause box without the 5 and 3 px
    * margins used elsewhere.
    */
   @Override
   public final boolean onPointerUp(int x, int y, int id) {
      if(this.updateDirectionFromTouch(x, y)) {
         if(this.direction == 1) {
            this.trackId = id;
            KeyState.press(-1);
         } else if(this.direction == 2) {
            this.trackId = id;
            KeyState.press(-2);
         } else if(this.direction == 4) {
            this.trackId = id;
            KeyState.press(-3);
         } else if(this.direction == 8) {
            this.trackId = id;
            KeyState.press(-4);
         }
      }

      if(x > this.actionButtonX && x < this.actionButtonX + this.actionBtn.bitmap.getWidth() && y > this.actionButtonY && y < this.actionButtonY + this.actionBtn.bitmap.getHeight()) {
         this.actionButtonPressed = true;
      }

      if(x > screenWidth - this.pauseBtnDefault.bitmap.getWidth() && x < screenWidth && y > 0 && y < this.pauseBtnDefault.bitmap.getHeight()) {
         this.pauseBtnPressed = true;
      } else {
         this.pauseBtnPressed = false;
      }

      return true;
   }

   /**
    * Cancel clears the pad direction and every key press.
    */
   @Override
   public final boolean onPointerCancel() {
      this.direction = -1;
      KeyState.reset();
      return true;
   }

   /**
    * Keys are reset on every move and pressed again from the new point, so sliding across the pad
    * switches direction. Horizontal directions 4 and 8 are not pressed while
    * PlayerCharacter.airborne is set.
    */
   @Override
   public final boolean onPointerMove(int x, int y, int id) {
      KeyState.reset();
      if(this.updateDirectionFromTouch(x, y)) {
         if(this.direction == 1) {
            this.trackId = id;
            KeyState.press(-1);
         } else if(this.direction == 2) {
            this.trackId = id;
            KeyState.press(-2);
         } else if(this.direction == 4 && !PlayerCharacter.airborne) {
            this.trackId = id;
            KeyState.press(-3);
         } else if(this.direction == 8 && !PlayerCharacter.airborne) {
            this.trackId = id;
            KeyState.press(-4);
         }
      }

      // The action and pause highlights follow whether the moving point is inside their boxes.
      if(x > this.actionButtonX && x < this.actionButtonX + this.actionBtn.bitmap.getWidth() && y > this.actionButtonY && y < this.actionButtonY + this.actionBtn.bitmap.getHeight()) {
         this.actionButtonPressed = true;
      } else {
         this.actionButtonPressed = false;
      }

      if(x > screenWidth - this.pauseBtnDefault.bitmap.getWidth() - 5 && x < screenWidth && y > 0 && y < this.pauseBtnDefault.bitmap.getHeight() + 3) {
         this.pauseBtnPressed = true;
      } else {
         this.pauseBtnPressed = false;
      }

      return true;
   }
}
