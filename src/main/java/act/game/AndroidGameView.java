/*
 * Hosts the game on an Android SurfaceView. It keeps the surface holder, a Paint and a Graphics
 * object, and forwards key and touch input to a GameThread engine as small integer codes and pixel
 * coordinates. The surface callbacks drive setup: surfaceCreated makes the engine, and the first
 * surfaceChanged records the size and pushes a SoundMenu screen. The key and touch handlers
 * dereference engine, so they depend on surfaceCreated having run first.
 */
package act.game;

import android.content.Context;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Method;
import java.util.HashMap;

import unnamed.GameThread;
import unnamed.Graphics;
import unnamed.TextLoader;
import unnamed.SoundMenu;

public class AndroidGameView extends SurfaceView implements SurfaceHolder.Callback {
   /**
    * Set to the most recently constructed view, so other code can reach it without a reference; a
    * second view replaces the first.
    */
   public static AndroidGameView instance;
   public GameThread engine;
   public int viewWidth, viewHeight;
   public Graphics graphics;
   public SurfaceHolder holder;
   public Paint paint;
   /**
    * Guards surfaceChanged so the screen is pushed once, even though that callback repeats on
    * every size or format change.
    */
   private boolean needsInit = true;
   private int volumeLevel = 10; //  0 - 20
   private AudioManager audioManager;
   private int maxVolume;
   private Context context;

	public AndroidGameView(Context context) {
		super(context);
		new TextLoader();
		graphics = new Graphics();
		paint = new Paint();
		this.context = context;
		instance = this;
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);  
        this.holder = getHolder();
        this.holder.addCallback(this);
        
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);  
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
		new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
		new HashMap<String, Integer>();
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
   /**
    * Maps D-pad and Enter keys to negative action codes: up -1, down -2, left -3, right -4, and
    * centre and Enter both -5. Every other key yields 0, which is still forwarded to the engine.
    */
   private static int keyToAction(KeyEvent e) {
	   int item;
      switch (e.getKeyCode()) {
         case KeyEvent.KEYCODE_DPAD_UP:
            item = -1;
            break;

         case KeyEvent.KEYCODE_DPAD_DOWN:
            item = -2;
            break;
            
         case KeyEvent.KEYCODE_DPAD_LEFT:
             item = -3;
             break;
             
         case KeyEvent.KEYCODE_DPAD_RIGHT:
             item = -4;
             break;
         case KeyEvent.KEYCODE_DPAD_CENTER:
        	 item = -5;
        	 break;
         case KeyEvent.KEYCODE_ENTER:
        	 item = -5;
            break;
         
         default:
            item = 0;
            break;
      }
      return item;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent msg) {
       // Volume keys only change the stored 0–20 level and return false. The new level reaches the
       // music stream when a later non-volume key passes the setStreamVolume call below.
       if(msg.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
           if (volumeLevel < 20) {
        	   volumeLevel++;
           }
           return false;
       }else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
           if (volumeLevel > 0) {
        	   volumeLevel--;
           } 
           return false;
       }
       // Integer scaling: maxVolume 15 and level 10 give 150/20 = 7, and level 20 gives the full
       // 15.
       audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (maxVolume*volumeLevel)/20, 0);
       engine.onKeyDown(keyToAction(msg));
	   return true;
   }
   
   @Override
   public boolean onKeyUp(int keyCode, KeyEvent msg){
	   engine.onKeyUp(keyToAction(msg));
	   return true;
   }

   @Override
   public boolean onTouchEvent(MotionEvent e) {
	   Log.e("onTouchEvent", e.getAction()+"" );
      
      int x = (int) e.getX();
      int y = (int) e.getY();
      Log.e("XY", x+" , " + y);
      // Reset to the first pointer before every dispatch, so moves and plain down and up events
      // are reported as pointer 0. Only the two second-pointer cases switch it to 1.
      engine.pointerId = 0;
      switch (e.getAction()) {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_POINTER_DOWN:
            engine.pointerId = 0;
            engine.onPointerDown(x, y);
            break;

         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_POINTER_UP:
             engine.pointerId = 0;
            engine.onPointerUp(x, y);
            break;

         case MotionEvent.ACTION_MOVE:
            engine.onPointerMove(x, y);
            break;

         case MotionEvent.ACTION_OUTSIDE:
            engine.pointerCancelled(x, y);
            break;
            
        // second pointer down; its coordinates are read via reflection
        case 0x105:
        	  // The getX(int) and getY(int) overloads are looked up by reflection and called with
        	  // index 1. If lookup or invocation throws, the trace is printed and the first
        	  // pointer's coordinates read above are sent instead.
        	  engine.pointerId = 1;
            try{
            	Method m = null;
            	m = MotionEvent.class.getMethod("getX", Integer.TYPE);
            	if(m != null) {
            		Object o;
            		o = m.invoke(e,1);
            		if(o instanceof Number) {
            			x = ((Number)o).intValue();
            		}
            	}
            	m = MotionEvent.class.getMethod("getY", Integer.TYPE);
            	if(m != null) {
            		Object o;
            		o = m.invoke(e,1);
            		if(o instanceof Number) {
            			y = ((Number)o).intValue();
            		}
            	}
            	
            }catch(Exception ex){
            	ex.printStackTrace();
            }
            engine.onPointerDown(x,y);
              
        	 
        	 break;
         case 0x106:  // second pointer up
        	      engine.pointerId = 1;
        	   try{
               	Method m = null;
               	m = MotionEvent.class.getMethod("getX", Integer.TYPE);
               	if(m != null) {
               		Object o;
               		o = m.invoke(e,1);
               		if(o instanceof Number) {
               			x = ((Number)o).intValue();
               		}
               	}
               	m = MotionEvent.class.getMethod("getY", Integer.TYPE);
               	if(m != null) {
               		Object o;
               		o = m.invoke(e,1);
               		if(o instanceof Number) {
               			y = ((Number)o).intValue();
               		}
               	}
               	
               }catch(Exception ex){
               	ex.printStackTrace();
               }
               engine.onPointerUp(x,y);
        	 break;
         default:
        	 // Any other action, such as a cancel, is treated as a release at the first pointer's
        	 // position.
        	 engine.onPointerUp( x, y);
            break;
      }
      return true;
   }

   /**
    * Runs after surfaceCreated and again on every resize; the size is stored each time, but the
    * screen is pushed only once.
    */
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	   System.out.println("surfaceChanged");
	   System.out.println(width+","+height);
      viewWidth = width;
      viewHeight = height;
      if (needsInit) {
         needsInit = false;
         engine.pushScreen(new SoundMenu(this.engine));
      }
   }

	    public void surfaceCreated(SurfaceHolder holder) {
	    	System.out.println("surfaceCreated");
	        // Keeps an existing engine when the surface is recreated, so the engine's state
	        // survives losing and regaining the surface.
	        if (engine == null) {
	           engine = new GameThread();
	        }
	    }

    public void surfaceDestroyed(SurfaceHolder holder) {

    }




}
