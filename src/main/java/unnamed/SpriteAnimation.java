/*
 * Parses a ".dt" index that names ".fg" part files and builds named animations whose frames are
 * lists of parts. Each part file holds a block table of 4-byte source rectangles followed by an
 * encoded image. Part files are cached by id across tags, and parsed lists by tag. Callers take a
 * list from load and pick one animation with findByName. They then either keep their own frame
 * index with nextFrame and isLastFrame, or let advance step the internal index. draw renders a
 * frame's parts, contains tests a point against its bounds, and flip mirrors both.
 */
package unnamed;

import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Animation read from an "/an/<tag>.dt" asset. Instances built from one file share frames,
 * pixelBlocks and frameTable. frameBounds rows are rewritten in place by flip, so every caller of
 * load gets copies with a row of its own per frame, and the cached list is never handed out.
 */
public final class SpriteAnimation
{
    /**
     * Keyed by part file id, so tags that name the same part file decode it only once.
     */
    private static ObjectHashMap bitmapCache   = new ObjectHashMap();
    private static ObjectHashMap byteCache     = new ObjectHashMap();
    private static ObjectHashMap animationCache= new ObjectHashMap();
    private int         flipState = 0;
    private String      name;
    private AssetBitmap[] frames;
    private byte[][]    pixelBlocks;
    /**
     * Per frame, a list of parts of 5 bytes each: part file slot, block offset split into low and
     * high bytes, x, y.
     */
    private byte[][][]  frameTable;
    /**
     * Per frame, left, right, top and bottom, in the order contains reads them.
     */
    private byte[][]    frameBounds;
    private int         frameIndex;
    private int         frameDelay;
    private int         tickCount;
    private boolean     finished;

    private byte frameCount;

    private SpriteAnimation(String n)
    {
        this.name = n;
    }

    private SpriteAnimation(String n,byte fc){
        this.name = n;
        this.frameCount=fc;
        this.frameTable=new byte[fc][][];
        this.frameBounds  = new byte[fc][];
    }

    public static TextLineList load(String tag)
    {
        TextLineList ret=null;
        try
        {
            if(animationCache.containsKey(tag))
            {
                ret = (TextLineList)animationCache.get(tag);
                if(ret != null){
                    TextLineList l = new TextLineList(ret.size);
                    for(int i=0;i<ret.size;i++){
                        SpriteAnimation ani=null;
                        if(ret.items[i] != null){
                            ani = new SpriteAnimation(((SpriteAnimation)ret.items[i]).name);
                            ani.frames = ((SpriteAnimation)ret.items[i]).frames;
                            ani.pixelBlocks = ((SpriteAnimation)ret.items[i]).pixelBlocks;
                            ani.frameTable = ((SpriteAnimation)ret.items[i]).frameTable;
                            ani.frameBounds = new byte[((SpriteAnimation)ret.items[i]).frameBounds.length][];
                            for(int j=0;j<ani.frameBounds.length;j++){
                                ani.frameBounds[j] = new byte[((SpriteAnimation)ret.items[i]).frameBounds[j].length];
                                System.arraycopy(((SpriteAnimation)ret.items[i]).frameBounds[j], 0, ani.frameBounds[j], 0, ((SpriteAnimation)ret.items[i]).frameBounds[j].length);
                            }
                            ani.frameCount = ((SpriteAnimation)ret.items[i]).frameCount;
                        }
                        l.add(ani);
                    }
                    ret = l;
                }
            }
            else
            {
                // A miss parses the file, and the parser then calls load again, so both paths
                // return a list in the same form.
                ret = loadFromFile(tag,true);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return ret;
    }

    private static TextLineList loadFromFile(String tag,boolean hdpi)
    {
        DataInputStream dis = null;
        try
        {
            dis = new DataInputStream(AssetBitmap.openAsset("/an/"+tag+".dt"));
            // Read as a signed byte, so a file can list up to 127 part files.
            byte numFrameSets = dis.readByte();
            AssetBitmap[] images = new AssetBitmap[numFrameSets];
            byte[][] pixelBlocks = new byte[numFrameSets][];
            for(int i = 0;i < images.length;i++)
            {
                // The slot is read from the file, so entries may come in any order.
                byte pixelBlockIndex = dis.readByte();
                String pixelBlockId = dis.readUTF();
                if(byteCache.containsKey(pixelBlockId))
                {
                    pixelBlocks[pixelBlockIndex] = (byte[])byteCache.get(pixelBlockId);
                    images[pixelBlockIndex] = (AssetBitmap)bitmapCache.get(pixelBlockId);
                }
                else
                {
                    DataInputStream pis = new DataInputStream(AssetBitmap.openAsset("/an/"+pixelBlockId+".fg"));
                    // The first byte counts block entries of 4 bytes each, so 10 gives a 40-byte
                    // table; every remaining byte is the image.
                    pixelBlocks[pixelBlockIndex] = new byte[pis.read() << 2];
                    pis.read(pixelBlocks[pixelBlockIndex]);
                    byte[] imageBytes = new byte[pis.available()];
                    pis.read(imageBytes);
                    pis.close();
                    images[pixelBlockIndex] = new AssetBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                    byteCache.put(pixelBlockId,pixelBlocks[pixelBlockIndex]);
                    // The block table is cached either way, but a bitmap only when decoding gave
                    // one.
                    if(images[pixelBlockIndex] != null){
                        bitmapCache.put(pixelBlockId, images[pixelBlockIndex]);
                    }
                }
            }
            // Frame and part counts are masked with 0xff, so they run from 0 to 255.
            byte[][][] frameTables = new byte[dis.readByte() & 0xff][][];
            byte[][] boundsTable = (byte[][])Array.newInstance(byte.class, new int[]{frameTables.length, 4});
            for(int i = 0;i < frameTables.length;i++)
            {
                int frIndex = dis.readByte() & 0xff;
                boundsTable[frIndex][0] = dis.readByte();
                boundsTable[frIndex][1] = dis.readByte();
                boundsTable[frIndex][2] = dis.readByte();
                boundsTable[frIndex][3] = dis.readByte();

                int numFrames = dis.readByte() & 0xff;
                frameTables[frIndex] = (byte[][])Array.newInstance(byte.class, new int[]{numFrames, 5});
                for(int j = 0;j < numFrames;j++)
                {
                    frameTables[frIndex][j][0] = dis.readByte();
                    // Offsets are stored divided by 4 and split into two bytes: a stored 200
                    // becomes 800, kept as 32 and 3, which draw rejoins as 32 | 3<<8.
                    int offset = (dis.readByte() & 0xff) << 2;
                    frameTables[frIndex][j][1] = (byte)offset;
                    frameTables[frIndex][j][2] = (byte)(offset >> 8);
                    frameTables[frIndex][j][3] = dis.readByte();
                    frameTables[frIndex][j][4] = dis.readByte();
                }
            }
            byte animCount = dis.readByte();
            TextLineList animList = new TextLineList(animCount);
            for(int i = 0;i < animCount;i++)
            {
                String name = dis.readUTF();
                byte nFrames = dis.readByte();
                SpriteAnimation ani = new SpriteAnimation(name,nFrames);
                // The speed byte minus one becomes the delay compared in advance; 0 and 1 both
                // give 0.
                int a=dis.readByte() & 0xff;
                System.out.println(a+" is the speed of anis--dev in SpriteAnimation");
                if(a>0)
                    a=a-1;
                ani.frameDelay=a;
                for(int j = 0;j < nFrames;j++)
                {
                    int idx = (dis.readByte() & 0xff);
                    ani.frameTable[j] = frameTables[idx];
                    // In the parsed list, animations that use the same frame share its bounds row.
                    ani.frameBounds[j] = boundsTable[idx];
                }
                ani.frames = images;
                ani.pixelBlocks =pixelBlocks ;
                animList.add(ani);
            }
            // Cached only after the whole file parsed without an exception; the caller gets copies.
            animationCache.put(tag, animList);
            return load(tag);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if(dis != null)
            {
                try
                {
                    dis.close();
                }
                catch(IOException ex){}
            }
        }
        return null;
    }

    public static SpriteAnimation findByName(TextLineList animList,String name)
    {
        // Returns the first animation with the name, or null when none matches.
        for(int i = 0;i < animList.size;i++)
        {
            SpriteAnimation sa = (SpriteAnimation)animList.items[i];
            if(name.equals(sa.name))
                return sa;
        }
        return null;
    }

    public final int getLeft(int mode)
    {
        // The bounds getters read frame 0 whatever mode is passed.
        return frameBounds[0][0];
    }

    public final SpriteAnimation flip(boolean shouldFlip)
    {
        // The value 2 is also passed to drawImageRegion, and it mirrors part positions in draw.
        int targetState = shouldFlip ? 2 : 0;
        if(flipState != targetState)
        {
            // mirror the horizontal bounds of every frame
            for(int i = 0;i < frameBounds.length;i++)
            {
                // Swaps and negates left and right, so bounds -10 and 4 become -4 and 10; top and
                // bottom stay.
                byte left = frameBounds[i][0];
                frameBounds[i][0] = (byte)(-frameBounds[i][1]);
                frameBounds[i][1] = (byte)(-left);
            }
            flipState = targetState;
            return this;
        }
        return this;
    }

    public final void reset()
    {
        // flipState is kept.
        frameIndex = 0;
        tickCount = 0;
        finished = false;
    }

    public final void draw(int frameIndex,int offsetX,int offsetY,Graphics graphics)
    {
        byte[][] frameTable = this.frameTable[frameIndex];
        int length = frameTable.length;
        for(int i = 0;i < length;i++)
        {
            byte typeIndex =  frameTable[i][0];
            byte[] pixelBlock = this.pixelBlocks[typeIndex];
            // Rejoins the two bytes written at load into a byte index into the part file's block
            // table.
            int offset = (frameTable[i][1] & 0xff) | (frameTable[i][2] & 0xff) << 8;
            int srcX = pixelBlock[offset] & 0xff;
            int srcY = pixelBlock[offset + 1] & 0xff;
            int srcW = pixelBlock[offset + 2] & 0xff;
            int srcH = pixelBlock[offset + 3] & 0xff;
            // Mirrored parts are placed from their right edge: x 5 and width 12 give -17, covering
            // -17 to -5 instead of 5 to 17.
            int destX = flipState == 2 ? (-frameTable[i][3]) - srcW : frameTable[i][3];
            destX += offsetX;
            int destY = frameTable[i][4] + offsetY;
            // For an animation named "01" on a 320-pixel-tall image, the region runs from srcY to
            // the image's bottom, so srcY 100 gives 220 rows.
            int h = "01".equals(name) && frames[typeIndex].bitmap.getHeight() == 320 ?320-srcY:srcH;
            graphics.drawImageRegion(frames[typeIndex], srcX, srcY, srcW, h, flipState, destX, destY, 20);
        }

    }

    public final void draw(int offsetX,int offsetY,Graphics graphics)
    {
        draw(frameIndex,offsetX,offsetY,graphics);
    }

    public final boolean contains(int x,int y,int frameIndex)
    {
        byte[] bbox = frameBounds[frameIndex];
        // The test is strict on every side: with left -10, x -10 misses and -9 hits.
        return x > bbox[0] && y > bbox[2] && x < bbox[1] && y < bbox[3];
    }

    public final int getRight(int mode)
    {
        return frameBounds[0][1];
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final boolean advance(boolean loop)
    {
        ++tickCount;
        // The index moves once every frameDelay+1 calls, so a delay of 2 steps it on every third
        // call.
        if(tickCount > frameDelay){
            tickCount = 0;
            ++frameIndex;
            if(frameIndex == frameCount)
            {
                // Past the last frame the index wraps or holds at frameCount-1; either way
                // finished is set, true is returned, and finished stays set until reset.
                frameIndex = loop ? 0 : frameCount-1;
                finished = true;
                return true;
            }
        }
        return false;
    }

    public final int getFrameIndex()
    {
        return frameIndex;
    }

    public final int getTop(int mode)
    {
        return frameBounds[0][2];
    }

    public final int getBottom(int mode)
    {
        return frameBounds[0][3];
    }

    public final boolean isLastFrame(int index)
    {
        // For frameCount 8, this is true from 7 upward.
        return index >= frameCount - 1;
    }

    /**
     * Only equality wraps, so a frame index already at or past frameCount keeps growing.
     */
    public final int nextFrame(int frame)
    {
        // With frameCount 4, 3 gives 0.
        if(++frame == frameCount){
            frame = 0;
        }
        return frame;
    }
}
