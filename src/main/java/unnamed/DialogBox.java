package unnamed;

/**
 * A full-screen dialog. It shows a role portrait beside an upper box, with a lower box holding
 * scrollable wrapped text.
 */
public final class DialogBox extends Component {
    
    /**
     * Title shown above the content, may be null.
     */
    private String title;
    
    /**
     * Content lines of the text.
     */
    private TextLineList textLayout;
    
    /**
     * role image
     */
    private AssetBitmap roleImage;
    
    /**
     * role image width
     */
    private int roleWidth;

    /**
     * role image height
     */
    private int roleHeight;
    
    /**
     * upper box image
     */
    private AssetBitmap frameImage;
    
    /**
     * upper box image width
     */
    private int frameWidth;

    /**
     * upper box image height
     */
    private int frameHeight;

    /**
     * lower box image, holding the text
     */
    private AssetBitmap lowerBoxImage;
    
    /**
     * lower box image width
     */
    private int lowerBoxWidth;

    /**
     * lower box image height
     */
    private int lowerBoxHeight;
    
    /**
     * text box width
     */
    private int boxWidth;
    
    /**
     * text box x
     */
    private int boxX;
    
    /**
     * text box y
     */
    private int boxY;
    
    /**
     * height of the text region
     */
    private int textHeight;

    /**
     * title start Y
     */
    private int titleY;
    
    /**
     * number of lines displayed at once
     */
    private int visibleLines;

    /**
     * tick counter for blinking the scroll arrows.
     */
    private byte frameTick;

    /**
     * The subscript of project which will be displayed
     * at the top of the current display screen
     */
    private int scrollOffset;
    /**
     * Creates a dialog box.
     */
    public DialogBox(final int role, 
            final String title, final String content, final int url) {
        super();
        this.title = title;
        roleImage = UiHelper.loadImage("/mid/role01.png");     
        roleWidth = roleImage.bitmap.getWidth();
        roleHeight = roleImage.bitmap.getHeight();
        frameImage = UiHelper.loadImage("/mid/uibox02.png");     
        frameWidth = frameImage.bitmap.getWidth();
        frameHeight = frameImage.bitmap.getHeight();
        lowerBoxImage = UiHelper.loadImage("/mid/uibox03.png");     
        lowerBoxWidth = lowerBoxImage.bitmap.getWidth();
        lowerBoxHeight = lowerBoxImage.bitmap.getHeight();
        // box width
        boxWidth = lowerBoxWidth;
        // The portrait and lower box are centred as a pair. With screen 240, role 60, box 160, the
        // gap is 10 and boxX is 70, just right of the portrait.
        boxX = screenWidth - lowerBoxWidth
            - ((screenWidth - roleWidth - lowerBoxWidth) >> 1);
        // set textlayout array
        textLayout = UiHelper.splitLines(content, boxWidth - 60); 
        /*hight of the layout's display region*/
        visibleLines = 7;
        // Height is 6 px padding above and below 7 lines. It grows by 6 when lines overflow, for
        // the down arrow, and by a line for a title.
        textHeight = 6 + UiHelper.font.getLineHeight() * visibleLines + 6;
        
        if (visibleLines < textLayout.size) {
            textHeight += 6;
        }
        if (title != null) {
            textHeight += UiHelper.font.getLineHeight();
        }
        // The title is placed near the vertical middle of the upper box, whose top is
        // (screenHeight - lowerBoxHeight - frameHeight) / 2.
        titleY = ((screenHeight - lowerBoxHeight - frameHeight) >> 1)
            + ((frameHeight - 6) >> 1);
        // This is the same top as the lower box image drawn in paint.
        boxY = screenHeight - lowerBoxHeight 
            - ((screenHeight - lowerBoxHeight - frameHeight) >> 1);
    }
    
    @Override
    public void update() {
        if (KeyState.isDownPressed()) {
            // scrollOffset stays within 0 to size - visibleLines. For 10 lines that is 0 to 3.
            if (scrollOffset + visibleLines < textLayout.size) {
                scrollOffset++;
            }
        } else if (KeyState.isUpPressed()) {
            if (scrollOffset > 0) {
                scrollOffset--;
            }
        } else if (KeyState.isSoftRightPressed()) {
            // The soft right key does something only when no listener is set.
            if (listener == null) {
                owner.popScreen();
            }
        }
    }
    
    @Override
    public void paint(final Graphics g) {
        // The whole screen is filled with the current colour before the background is drawn.
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setClip(0, 0, screenWidth, screenHeight);
        // draw background
        g.drawImage(MainMenuView.backgroundImage,
                        screenWidth >> 1, screenHeight >> 1, 3);
        // draw the boxes and the role image
        g.drawImage(frameImage, screenWidth - frameWidth 
            - ((screenWidth - roleWidth - frameWidth) >> 1), 
            (screenHeight - lowerBoxHeight - frameHeight) >> 1, 0);
        g.drawImage(lowerBoxImage, screenWidth - lowerBoxWidth 
            - ((screenWidth - roleWidth - lowerBoxWidth) >> 1), 
            screenHeight - lowerBoxHeight - ((screenHeight 
            - lowerBoxHeight - frameHeight) >> 1), 0);
        g.drawImage(roleImage, (screenWidth 
            - roleWidth - lowerBoxWidth) >> 1, 
            (screenHeight - roleHeight) >> 1, 0);
        
        int startY =  boxY + 6;
       
        g.setColor(0x000000);
        if (title != null) {
            g.drawString(title, boxX + (boxWidth >> 1), 
                titleY + 12, 33);
            startY += UiHelper.font.getLineHeight();
        }
        
        UiHelper.drawList(textLayout, g, scrollOffset, 
                visibleLines, boxX + 30, startY);
        
        // frameTick cycles 0 to 11, so the arrows show in 3 of every 6 frames.
        if (frameTick % 6 < 3) {
            int centerX = boxX + (boxWidth >> 1);
            // The down arrow shows only while lines remain below the window.
            if (scrollOffset + visibleLines < textLayout.size) {
                g.setColor(0xFF0000);
                g.drawTriangle(centerX, boxY + textHeight - 4,
                        centerX - 6, boxY + textHeight - 10,
                        centerX + 6, boxY + textHeight - 10);
            }
            
            centerX = boxX + (boxWidth >> 1);
            if (scrollOffset > 0) {
                g.setColor(0xFF0000);
                int arrowY;
                // The up arrow moves below the title line when there is a title.
                if (title == null) {
                    arrowY = boxY + 1;
                } else { 
                    arrowY = boxY + UiHelper.font.getLineHeight() + 6;
                }
                g.drawTriangle(centerX, arrowY,
                        centerX - 7, arrowY + 7, 
                        centerX + 7, arrowY + 7);
            }
        }
        if (++frameTick >= 12) {
            frameTick = 0;
        }
    }
    
    @Override
    public short getCode() {
        return super.getCode();
    }
    
    
    
    @Override
    public boolean onPointerUp(final int offsetX,
            final int offsetY, final int pointId) {
        if (UiHelper.inMenuArea(false, offsetX, offsetY)) {
            // A tap in the menu area is fed to KeyState as key code -7.
            KeyState.press(-7);
        }
        // Pointer-up events are always reported as consumed.
        return true;
    }
}
