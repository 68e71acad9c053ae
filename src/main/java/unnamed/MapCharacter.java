/*
 * A map character that stands on a tile, loops a sprite animation and runs a conversation with the
 * player. A conversation starts when the player stands on the same tile row within three tiles and
 * presses fire. Each update then advances step through lines, pushing a GameDialog for each
 * non-empty line with speakers alternating between sideA and sideB. When step reaches lineCount,
 * the rescue completes: it may add an item, adds score and power for most kinds, and marks the
 * character over. paint draws the sprite, the rising bonus text, a centred flash image and an
 * alert icon over the player while they are in range.
 */
package unnamed;

import java.util.Random;

public final class MapCharacter extends Widget {

	private int animFrame, animTimer;
	private SpriteAnimation animation;
	private TextLineList sheet;
	private int baseX, baseY;
	private int kind;
	private int tileX;
	private int tileY;
	private String lines[];
	private int step, lineCount;
	private boolean reverse, flashing;
	private int sideA, sideB;
	private boolean over;
	private int rewardItem;
	private boolean triggered;
	private int count;
	private int randomOffsets[];
	private boolean showBonus;
	private int bonusType;
	private int textOffset;
	private String bonusNames[];
	private int flashFrames;
	private boolean waiting;
	private int bobFrames;
	private AssetBitmap alertImage, highlightImage;
	private static boolean hintPending = true;
	private String hintText;

	public MapCharacter(int kind, String name, int tileX, int tileY, boolean reverse, boolean flip, String lines[], boolean left, int rewardItem, int count) {
		bonusNames = (new String[] {
			"Bandage", "Special medicine"
		});
		hintText = "Look! There is a refugee, take him away quickly! Notice: Rescue the refugees can get you more score and some extra time as well.";
		this.kind = kind;
		// Kind picks the sprite sheet name with a zero pad below 10, so kind 3 loads "r_03" and
		// kind 12 loads "r_12".
		if (kind < 10) {
			this.sheet = SpriteAnimation.load((new StringBuilder("r_0")).append(kind).toString());
		} else {
			this.sheet = SpriteAnimation.load((new StringBuilder("r_")).append(kind).toString());
		}
		animation = SpriteAnimation.findByName(sheet, name);
		// Pixel anchor is the tile origin plus 8, and paint subtracts the view offset from it.
		baseX = TileMap.tileWidth * tileX + 8;
		baseY = TileMap.tileHeight * tileY + 8;
		animation.flip(flip);
		this.tileX = tileX;
		this.tileY = tileY;
		this.reverse = reverse;
		this.lines = lines;
		lineCount = lines.length;
		// The left flag decides which speaker slot holds this kind; the other slot is 1.
		if (left) {
			sideA = kind;
			sideB = 1;
		} else {
			sideA = 1;
			sideB = kind;
		}
		this.rewardItem = rewardItem;
		this.count = count;
		randomOffsets = new int[count];
		Random rand = new Random();
		for (int i = 0; i < randomOffsets.length; i++) {
			// One random draw per count, each taken as Math.abs(nextInt()) % 9 and checked when
			// the conversation completes.
			randomOffsets[i] = Math.abs(rand.nextInt()) % 9;
		}

		alertImage = UiHelper.loadImage("/mid/alert_default.png");
		highlightImage = UiHelper.loadImage("mid/alert_highlight.png");
	}

	@Override
	public final void update() {
		// Completion runs once the dialog has passed the last line; an empty lines array completes
		// on the first update.
		if (step == lineCount) {
			over = true;
			for (int i = 0; i < count; i++) {
				// The reward fires if any draw is at most count - 1, for example with count 3 a
				// draw of 0, 1 or 2 triggers it.
				if (randomOffsets[i] <= count - 1) {
					triggered = true;
					break;
				}
			}

			if (triggered) {
				// Each item counter stops at 9, and a rewardItem other than 1 or 2 gives nothing.
				switch (rewardItem) {
					case 1:
						if (GameScene.itemCountA != 9) {
							GameScene.itemCountA++;
							bonusType = 1;
							showBonus = true;
						}
						break;

					case 2:
						if (GameScene.itemCountB != 9) {
							GameScene.itemCountB++;
							bonusType = 2;
							showBonus = true;
						}
						break;

					default:
						break;
				}
			}
			if (kind == 5) {
				// Kind 5 stays drawn and keeps reacting after completion.
				over = false;
			}
			GameMap.player.refugeesRescued++;
			// Kinds 5 and 6 undo the refugeesRescued increment and get no score.
			if (kind != 5 && kind != 6) {
				flashing = true;
				GameMap.player.rescueTimePending = true;
				GameMap.player.score += ((GameMap.player.boosted) ? 200 : 100);
				GameMap.player.scoreDelta = (GameMap.player.boosted) ? 200 : 100;
				GameMap.player.updatePower(1);
				GameMap.player.showScore = true;
			} else {
				GameMap.player.refugeesRescued--;
			}
			// Resetting step lets kind 5 start its conversation again, while other kinds stay over
			// and skip the block below.
			step = 0;
		}
		if(!over) {
			// Post-increment means the frame advances on every eighth update, after animTimer has
			// counted 0 through 7.
			if(animation != null && animTimer++ > 6) {
				animTimer = 0;
				animFrame = animation.nextFrame(animFrame);
			}
			PlayerCharacter player = GameMap.player;
			// one-time hint when the player first walks up to a refugee
			if (hintText != null && Math.abs(tileX - (player.posX >> 8) / 16) < 3 && Math.abs(tileY - (player.posY >> 8) / 16) <= 0 && hintPending) {
				hintPending = false;
				GameScene.owner.pushScreen(new GameDialog(19, null, hintText, 1));
				GameDialog.open = true;
			}
			// Step 0 is the approach phase, which needs the same tile row, a distance under three
			// tiles and a fire press before anything is said.
			if (step == 0) {
				if ((player.posY >> 8) / 16 != tileY) {
					return;
				}
				if (reverse) {
					if (Math.abs((player.posX >> 8) / 16 - tileX) >= 3) {
						waiting = false;
						return;
					}
					waiting = true;
					if (!KeyState.isFirePressed()) {
						return;
					}
					waiting = false;
					player.facingRight = false;
					player.setState(0);
					// Kind 5 gates on the rescue count against levelStats[3]: below it shows
					// lines[0] and returns, otherwise it shows lines[1] and sets the scene state
					// (13 here, 14 in the other facing).
					if (kind == 5 && GameMap.player.refugeesRescued < LevelSelectScreen.levelStats[3]) {
						GameScene.owner.pushScreen(new GameDialog(18, null, lines[0], 2, sideA, reverse));
						GameDialog.open = true;
						return;
					}
					if (kind == 5 && GameMap.player.refugeesRescued >= LevelSelectScreen.levelStats[3]) {
						GameScene.owner.pushScreen(new GameDialog(18, null, lines[1], 2, sideA, reverse));
						GameDialog.open = true;
						GameScene.state = 13;
						return;
					}
					// Kinds other than 5 and 6 only move to step 1, so their lines[0] is never
					// shown and lines[1] appears on the next update.
					if (kind != 6) {
						step++;
						return;
					}
					GameScene.owner.pushScreen(new GameDialog(18, null, lines[step], 2, sideA, reverse));
					GameDialog.open = true;
					step++;
				} else {
					// The non-reverse branch makes the player face right and passes false as the
					// dialog flag where the reverse branch passes reverse.
					if (Math.abs(tileX - (player.posX >> 8) / 16) >= 3 || (player.posY >> 8) / 16 != tileY) {
						waiting = false;
						return;
					}
					waiting = true;
					if (!KeyState.isFirePressed()) {
						return;
					}
					waiting = false;
					player.facingRight = true;
					player.setState(0);
					if (kind == 5 && GameMap.player.refugeesRescued < LevelSelectScreen.levelStats[3]) {
						GameScene.owner.pushScreen(new GameDialog(18, null, lines[0], 2, sideA, false));
						GameDialog.open = true;
						return;
					}
					if (kind == 5 && GameMap.player.refugeesRescued >= LevelSelectScreen.levelStats[3]) {
						GameScene.owner.pushScreen(new GameDialog(18, null, lines[1], 2, sideA, false));
						GameDialog.open = true;
						GameScene.state = 14;
						return;
					}
					if (kind != 6) {
						step++;
						return;
					}
					GameScene.owner.pushScreen(new GameDialog(18, null, lines[step], 2, sideA, false));
					GameDialog.open = true;
					step++;
				}
			} else
			{
				String line;
				// Odd steps speak as sideB and even steps from 2 on as sideA; empty strings show
				// nothing but still advance. For example, with four lines and kind 3, fire moves
				// step to 1, then updates show lines[1], lines[2] and lines[3], and step 4
				// triggers completion.
				if (step < lineCount && step % 2 == 1) {
					line = lines[step];
					if (!line.equals("")) {
						if (reverse) {
							player.facingRight = false;
							player.setState(0);
							GameScene.owner.pushScreen(new GameDialog(18, null, lines[step], 2, sideB, false));
							GameDialog.open = true;
						} else {
							player.facingRight = true;
							player.setState(0);
							GameScene.owner.pushScreen(new GameDialog(18, null, lines[step], 2, sideB, true));
							GameDialog.open = true;
						}
					}
					step++;
				} else if (step < lineCount && step % 2 == 0) {
					line = lines[step];
					if (!line.equals("")) {
						if (reverse) {
							player.facingRight = false;
							player.setState(0);
							GameScene.owner.pushScreen(new GameDialog(18, null, lines[step], 2, sideA, true));
							GameDialog.open = true;
						} else {
							player.facingRight = true;
							player.setState(0);
							GameScene.owner.pushScreen(new GameDialog(18, null, lines[step], 2, sideA, false));
							GameDialog.open = true;
						}
					}
					step++;
				}
			}
		}
	}

	@Override
	public final void paint(final Graphics graphics, final int x, final int y) {
		if (!over) {
			// While not over the sprite is drawn at its anchor relative to the view offset;
			// afterwards only the bonus text may show.
			animation.draw(animFrame, baseX - x, baseY - y, graphics);
		} else if (showBonus) {
			PlayerCharacter player = GameMap.player;
			graphics.setRgb(255, 0, 0);
			// Text such as "Bandagex1" (bonusType 1 picks bonusNames[0]) is drawn 80 pixels above
			// the player and rises one pixel per paint.
			graphics.drawString((new StringBuilder(
					String.valueOf(bonusNames
							[bonusType - 1])))
					.append("x1").toString(),
					(player.posX >> 8) - x - 16, ((player.posY >> 8) - y - 80) - textOffset, 0);
			textOffset++;
			// The text shows for 31 paints (offsets 0 to 30) and then clears showBonus.
			if (textOffset > 30) {
				textOffset = 0;
				showBonus = false;
			}
		}
		if (flashing) {
			// The flash image is drawn at screen centre and moves up one pixel per paint for 31
			// paints.
			graphics.drawImage(GameScene.goodImage, GameScene.screenWidth >> 1, (GameScene.screenHeight >> 1) - flashFrames, 3);
			flashFrames++;
			if (flashFrames > 30) {
				flashing = false;
				flashFrames = 0;
			}
		}
		if (waiting && !over) {
			PlayerCharacter player = GameMap.player;
			// Post-increment shows the highlight image on every fourth paint and the default alert
			// on the other three, which makes it blink.
			if (bobFrames++ > 2) {
				bobFrames = 0;
				graphics.drawImage(highlightImage, (player.posX >> 8) - x - 10, (player.posY >> 8) - y - 100, 0);
			} else {
				graphics.drawImage(alertImage, (player.posX >> 8) - x - 10, (player.posY >> 8) - y - 100, 0);
			}
		}
	}
}
