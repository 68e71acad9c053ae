/*
 * Runs the game loop on its own thread and routes input to a stack of Component screens rooted at
 * screen. The constructor makes a SoundMenu the root and starts the thread straight away. Each
 * frame calls show on the root, advances KeyState and renders, then sleeps to about 50 ms per
 * frame. Keys go to KeyState; pointer calls go to the root's last child with the names crossed, so
 * onPointerDown here calls the child's onPointerUp and onPointerUp calls its onPointerDown.
 */
package unnamed;

public final class GameThread extends BaseLayer implements Runnable {
   /**
    * Target frame time in ms; 50 gives about 20 frames per second.
    */
   private static short GAME_SPEED = 50;
   private Component screen;
   private long lastTime;
   public int pointerId;
   private boolean running = true;
   private static boolean initialized;

   public GameThread() {
      if (!initialized) {
         initialized = true;
      }

      this.screen = new SoundMenu(this);
      new Thread(this).start();
   }

   public final void resetScreen() {
      this.screen = new MainMenuView();
   }

   @Override
   public final void onKeyDown(int key) {
      KeyState.press(key);
   }

   @Override
   public final void onPointerDown(int x, int y) {
      if (this.screen != null) {
         this.screen.getLastChild().onPointerUp(x, y, this.pointerId);
      }
   }

   public final void paint(Graphics g) {
      TextFont f = UiHelper.font;
      g.paint.setTextSize(f.getSize());
      g.paint.setFakeBoldText(f.isBold());
      this.screen.draw(g);
   }

   public final void setScreen(Component screen) {
      this.screen = screen;
   }

   public final void popScreen() {
      this.screen.removeChild();
   }

   /** Ends the loop after its current frame. */
   public final void stop() {
      this.running = false;
   }

   @Override
   public final void onKeyUp(int key) {
      KeyState.release(key);
   }

   @Override
   public final void onPointerUp(int x, int y) {
      if (this.screen != null) {
         this.screen.getLastChild().onPointerDown(x, y, this.pointerId);
      }
   }

   /**
    * The first pushed screen becomes the root, and later ones are added as its children.
    */
   public final void pushScreen(Component child) {
      if (this.screen == null) {
         this.screen = child;
      } else {
         this.screen.addChild(child);
      }
   }

   public final void clearOverlay() {
      this.screen.next = null;
   }

   @Override
   public final void onPointerMove(int x, int y) {
      if (this.screen != null) {
         this.screen.getLastChild().onPointerMove(x, y, this.pointerId);
      }
   }

   public final void pointerCancelled(int x, int y) {
      if (this.screen != null) {
         this.screen.getLastChild().onPointerCancel();
      }
   }

   @Override
   public final void run() {
      this.lastTime = System.currentTimeMillis();

      while (this.running) {
         this.screen.show();
         KeyState.nextFrame();
         this.render();
         // If a frame took 50 ms or more, no sleep happens and the next frame starts at once.
         int delta = (int) (System.currentTimeMillis() - this.lastTime);
         if (delta < GAME_SPEED) {
            try {
               Thread.sleep(GAME_SPEED - delta);
               // An interrupted sleep leaves lastTime unchanged, so the next delta also counts
               // this frame.
               this.lastTime = System.currentTimeMillis();
            } catch (InterruptedException ex) {
            }
         } else {
            this.lastTime = System.currentTimeMillis();
         }
      }
   }
}
