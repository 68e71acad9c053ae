/*
 * Acts as a lava hazard on one tile: it warns once and shows a danger icon when the player is
 * within 5 columns on the same row. On the update after that, it sets the player's health to 0.
 * update recomputes nearness, opens the warning dialog and drives a stage counter that only moves
 * forward. render draws the icon and four sprites.
 */
package unnamed;

public final class MagmaHazard extends Scene
{
    private SpriteAnimation rightAnim;
    private SpriteAnimation leftAnim;
    private byte stage;
    private int pixelX;
    private int pixelY;
    private int frame;
    private int subTick;
    private int tileX;
    private int tileY;
    private boolean nearPlayer;
    private int radius = 2;
    private boolean triggerFlag=false;
    /**
     * Static, so the warning dialog opens at most once across all instances together.
     */
    static private boolean introPending=true;
    private String warningText="The magma beneath is of high temperature.";
    public MagmaHazard()
    {
        TextLineList animList05 = SpriteAnimation.load("Disaster05");
        leftAnim=SpriteAnimation.findByName(animList05, "01");
        rightAnim=SpriteAnimation.findByName(animList05, "02");
    }
    @Override
    public final void update()
    {
        PlayerCharacter player=GameMap.player;
        // |dy| <= 0 means the player must be on the hazard's own tile row; for tileX 10, columns 5
        // to 15 match.
        if(Math.abs(this.tileX-((player.posX>>8)/16))<6 && Math.abs(this.tileY-((player.posY>>8)/16))<=0)
        {
            nearPlayer=true;
        }else
        {
            nearPlayer=false;
        }
        
        if(warningText != null)
        {
            // The warning uses a wider area: fewer than 8 columns and fewer than 10 rows away.
            if(Math.abs(this.tileX-((player.posX>>8)/16))<8 && Math.abs(this.tileY-((player.posY>>8)/16))<10)
            {
                if(introPending)
                {
                    introPending=false;
                    GameScene.owner.pushScreen(new GameDialog(19, null, warningText,1));
                    GameDialog.open = true;
                }
            }
        }
        // Stage 0 waits for nearness, stage 1 acts on the next update, and stage 2 and above do
        // nothing, so the hazard fires only once.
        switch(stage)
        {

        case 0:
            if(nearPlayer)
            {
                stage=1;
                triggerFlag=true;
                nearPlayer=false;
            }
            break;
        case 1:
            if(triggerFlag){
                triggerFlag=false;
                player.health=0;
                player.setState(114);
                player.updatePower(3);
                stage++;
            }
            break;
        }
        if(leftAnim != null && subTick++ > 5)
        {
            subTick = 0;
            frame=leftAnim.nextFrame(frame);
        }
        if(rightAnim != null && subTick++ > 5)
        {
            subTick = 0;
            frame=leftAnim.nextFrame(frame);
        }
    }
    
    @Override
    public final void place(int tilex, int y, int tiley, int wave, int param)
    {
        this.tileX = tilex;
        this.tileY = tiley;
        this.pixelX = tilex * 16;
        this.pixelY = y * 16;
    }
    
    @Override
    public final void render(Graphics g, int ox, int oy)
    {
        if(nearPlayer)
        {
            PlayerCharacter player=GameMap.player;
            g.drawImage(player.dangerIcon,(player.posX>>8)-GameScene.cameraX - 5,(player.posY>>8)-GameScene.cameraY - 120, 0);
        }
        // All four sprites share one frame index and are placed in two rows around the pixel
        // position.
        this.leftAnim.draw(frame, this.pixelX - ox-10, this.pixelY - oy-10, g);
        this.rightAnim.draw(frame, this.pixelX - ox+10, this.pixelY - oy-10, g);
        this.leftAnim.draw(frame, this.pixelX - ox+5, this.pixelY - oy+10, g);
        this.rightAnim.draw(frame, this.pixelX - ox+20+5, this.pixelY - oy+10, g);
    }
}
