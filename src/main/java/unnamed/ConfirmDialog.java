/*
 * Shows a box of word-wrapped text with optional left and right labels, and turns taps into
 * soft-key presses on KeyState. The constructor fixes all geometry once from the mode and the
 * image sizes. paint draws either the help box or the main-menu backdrop, chosen by the shared
 * static helpShown, and then the labels. Pointer handlers set the held flags that paint uses to
 * highlight a label, and they press key code -6 or -7. KeyState maps these to the slots read by
 * isSoftLeftPressed and isSoftRightPressed, and getCode turns such a press into this dialog's own
 * code.
 */
package unnamed;

public final class ConfirmDialog extends Component
{
    private AssetBitmap boxImage;

    private short       leftKeyCode;

    private short       rightKeyCode;

    private String      leftLabel;

    private String      rightLabel;

    private int         leftButtonX;

    private int         buttonY;

    private int         leftHitX;

    private int         rightHitX;

    private int         hitY;

    private int         dialogX;

    private int         dialogY;

    private int         rightButtonX;

    private int         textY;

    private int         buttonW;

    private int         buttonH;

    private boolean     leftHeld;

    private boolean     rightHeld;

    /**
     * Static, so every dialog shares it; getCode clears it when it returns the left key code,
     * which switches later paints to the main-menu layout.
     */
    public static boolean helpShown=false;

    private int         dialogW;

    private int         leftTextX;

    private int         rightTextX;

    private String[]    lines;

    private AssetBitmap highlightImage;

    private int         dialogH;

    public ConfirmDialog(int mode,String text,String leftLabel,String rightLabel,int key1,int key2)
    {
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.leftKeyCode = (short)key1;
        // The right code is 100 whatever key2 is, so getCode always has a positive right code to
        // return.
        this.rightKeyCode=100;
        boxImage = UiHelper.loadImage("/mid/uibox04.png");
        highlightImage = UiHelper.loadImage("/mid/itemBg.png");
        // Modes 10 and 18 size the box to their background image and centre it; any other mode
        // spans the screen and leaves dialogX at its default of 0.
        if(mode == 10)
        {
            dialogW=boxImage.bitmap.getWidth();
            dialogX = (screenWidth-dialogW)>>1;
        }
        else if(mode == 18)
        {
            dialogW=MainMenuView.boxImage.bitmap.getWidth();
            dialogX = (screenWidth-dialogW)>>1;
        }
        else
        {
            dialogW=screenWidth;
        }

        // Text wraps 6 pixels narrower than the box.
        lines = UiHelper.wrapText(text,dialogW-6);

        // dialogH starts at 0, so += just sets it here; the fallback bar is one text line plus 6
        // pixels high.
        if(mode == 10)
        {
            dialogH += boxImage.bitmap.getHeight();
        }
        else if(mode == 18)
        {
            dialogH += MainMenuView.boxImage.bitmap.getHeight();
        }else{
            dialogH+=UiHelper.font.getLineHeight()+6;
        }

        if(mode == 10)
        {
            dialogY = (screenHeight)>>2;
        }
        else if(mode == 18)
        {
            // Subtracting the half keeps the odd pixel: a 321-pixel screen gives 321-160=161.
            dialogY = screenHeight-(screenHeight>>1);
        }
        else
        {
            // The fallback bar sits flush with the bottom edge.
            dialogY=screenHeight-dialogH;
        }

        // Insets are one sixteenth of the width: for dialogW 240 the left highlight sits at
        // dialogX+15 with its text at dialogX+33, and the right highlight ends at dialogX+225 with
        // its text at dialogX+206.
        leftTextX = dialogX +(dialogW>>4)+18;
        leftButtonX=dialogX +(dialogW>>4);

        rightTextX = (dialogX+dialogW-(dialogW>>4)-19);
        rightButtonX=dialogX+dialogW-(dialogW>>4);

        // Labels sit three quarters of the way down the box, with the highlight 4 pixels lower;
        // for dialogH 80, textY is dialogY+60 and buttonY is dialogY+64.
        textY = dialogY+dialogH-(dialogH>>2);
        buttonY=dialogY+dialogH-(dialogH>>2)+4;

        leftHitX = leftButtonX;
        // The right hit box ends at rightButtonX, mirroring the left one, which starts at
        // leftButtonX.
        rightHitX = rightButtonX-highlightImage.bitmap.getWidth();

        // Hit boxes cover the lower two thirds of boxImage's height even in modes that paint
        // another image: a 90-pixel box gives hitY dialogY+30 and buttonH 60.
        hitY = dialogY+(boxImage.bitmap.getHeight()/3);

        buttonW = highlightImage.bitmap.getWidth();
        buttonH = boxImage.bitmap.getHeight()-(boxImage.bitmap.getHeight()/3);
    }

    @Override
    public final void update()
    {

    }

    @Override
    public final void paint(Graphics g)
    {
        // Help text starts 16 pixels below the box top and the menu version 20; each line is
        // centred on the box and stepped down by the font's line height.
        if(helpShown)
        {
            g.drawImage(boxImage, dialogX, dialogY, 0);
            int y=dialogY+16;
            g.setColor(0x000000);
            int centerX=dialogX+(dialogW>>1);
            for(int i=0;i<lines.length;i++)
            {
                g.drawString(lines[i],centerX,y,17);
                y+=UiHelper.font.getLineHeight();
            }
        }
        else
        {
            g.drawImage(MainMenuView.backgroundImage,screenWidth>>1,screenHeight>>1,3);
            g.drawImage(MainMenuView.wordsImage, MainMenuView.wordsX, MainMenuView.wordsY, 3);
            g.drawImage(MainMenuView.boxImage, dialogX, dialogY, 0);
            int y=dialogY+20;
            g.setColor(0x000000);
            int centerX=dialogX+(dialogW>>1);
            for(int i=0;i<lines.length;i++)
            {
                g.drawString(lines[i],centerX,y,17);
                y+=UiHelper.font.getLineHeight();
            }
        }

        if(leftLabel != null)
        {
            // A held label is drawn over the highlight image in colour -1 instead of black.
            if(leftHeld)
            {
                g.drawImage(highlightImage,leftButtonX,buttonY,36);
                g.setColor(-1);
            }
            else
            {
                g.setColor(0x000000);
            }
            g.drawString(leftLabel,leftTextX,textY,36);
        }

        if(rightLabel != null)
        {
            if(rightHeld)
            {
                g.drawImage(highlightImage,rightButtonX,buttonY,40);
                g.setColor(-1);
            }
            else
            {
                g.setColor(0x000000);
            }

            g.drawString(rightLabel,rightTextX,textY,40);
        }
    }

    @Override
    public final boolean onPointerDown(int x,int y,int count){
        // Clearing every key first means that only the press made here is seen by the next
        // getCode.
        KeyState.reset();
        if(UiHelper.contains(leftHitX,hitY,buttonW,buttonH,x,y)){
            KeyState.press(-6);
            // Touching a button clears its highlight; onPointerUp and onPointerMove are what set
            // it.
            leftHeld = false;
        }else if(UiHelper.contains(rightHitX,hitY,buttonW,buttonH,x,y)) {
            KeyState.press(-7);
            rightHeld = false;
        }
        // Outside the help box, the menu areas tested by UiHelper also act as the two soft keys.
        if(!helpShown){
            if(UiHelper.inMenuArea(true, x, y)){
                KeyState.press(-6);
            }else if(UiHelper.inMenuArea(false, x, y)){
                KeyState.press(-7);
            }
        }
        return true;
    }

    @Override
    public final short getCode(){
        // isSoftLeftPressed stays true only until KeyState.nextFrame ages the slot, so the code is
        // returned for one frame per press.
        if(KeyState.isSoftLeftPressed() ){
            // A non-positive left code falls through to the base class code instead.
            if(this.leftKeyCode>0)
            {
                helpShown=false;
                return this.leftKeyCode;}
        }else if(KeyState.isSoftRightPressed()){
            if(rightKeyCode>0)
            {
                return rightKeyCode;
            }
        }
        return super.getCode();
    }

    @Override
    public final boolean onPointerUp(int x,int y,int count){
        if(UiHelper.contains(leftHitX,hitY,buttonW,buttonH,x,y))
        {
            leftHeld = true;
        }
        else if(UiHelper.contains(rightHitX,hitY,buttonW,buttonH,x,y))
        {
            rightHeld = true;
        }
        return true;
    }

    @Override
    public final boolean onPointerCancel(){
        return true;
    }

    @Override
    public final boolean onPointerMove(int x,int y,int count)
    {
        // Held flags follow the pointer: at most one is set, and leaving both boxes clears both.
        KeyState.reset();
        if(UiHelper.contains(leftHitX,hitY,buttonW,buttonH,x,y))
        {
            leftHeld = true;
            rightHeld = false;
        }
        else if(UiHelper.contains(rightHitX,hitY,buttonW,buttonH,x,y)) {
            rightHeld = true;
            leftHeld = false;
        }
        else
        {
            leftHeld = false;
            rightHeld = false;
        }
        return true;
    }
}
