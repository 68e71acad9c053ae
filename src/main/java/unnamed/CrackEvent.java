/*
 * Acts as a map hazard that arms once the player comes within 3 tiles on both axes, then plays two
 * animations in turn and harms the player on overlap. update tracks distance to set the
 * warning-icon flag and counts updates after arming. It starts the first animation on the 21st
 * such update, moves to the second when the first reaches its last frame, and paces frames. render
 * draws the icon and the animation for the current stage. place must run first, because the
 * distance checks use its tile coordinates.
 */
package unnamed;

public final class CrackEvent extends Scene
{
    private static boolean enabled=true;
    /**
     * Stays -1 until the step counter reaches 20; at -1 neither the damage switch nor render does
     * anything.
     */
    private byte stage = -1;
    private boolean started = false;
    private SpriteAnimation currentAnim;
    private SpriteAnimation[] anims;
    private int pixelX;
    private int pixelY;
    private int frame;
    private int subTick;
    private int stepCounter;
    private int tileX;
    private int tileY;
    private int hitCounter;
    private boolean triggered;
    private boolean nearPlayer;
    
    public CrackEvent()
    {
        TextLineList animList03 = SpriteAnimation.load("Disaster03");
        TextLineList animList07 = SpriteAnimation.load("Disaster07");
        
        anims=new SpriteAnimation[2];
        anims[0]=SpriteAnimation.findByName(animList07, "01");
        anims[1]=SpriteAnimation.findByName(animList03, "02");
              
    }

    @Override
    public final void update()
    {
        PlayerCharacter player=GameMap.player;
        if(!triggered)
        {
            // posX>>8 is the pixel coordinate that is compared with pixelX elsewhere, and dividing
            // by 16 gives its tile; |dx| and |dy| must both be below 3.
            if(Math.abs(this.tileX-((player.posX>>8)/16))<3 && Math.abs(this.tileY-((player.posY>>8)/16))<3)
            {
                triggered=true;
                nearPlayer=true;
            }
            else
            {
                nearPlayer=false;
            }
        }
        else
        {
            if(Math.abs(this.tileX-((player.posX>>8)/16))<3 && Math.abs(this.tileY-((player.posY>>8)/16))<3)
            {
                triggered=true;
                nearPlayer=true;
            }
            else
            {
                nearPlayer=false;
            }
        
        
        
        
        // The counter advances only in this branch, so the arming update itself isn't counted, and
        // stage 0 starts on the 21st update after it.
        switch(this.stepCounter++)
        {
            case 20:
                stage=0;
                currentAnim=anims[stage];
                break;
        }
        switch(stage)
        {
        case 0:
        {
            // The bounds are tested on the event's offset from the player; any overlap in stage 0
            // sets health to 0.
            if(currentAnim.contains(this.pixelX-(player.posX>>8), this.pixelY-(player.posY>>8), frame))
            {
                player.health=0;
                if(player.canMoveTo(1,true))
                {
                    player.setState(16);
                }
                else
                {
                    player.setState(114);
                }
            }
            // After the first animation's last frame, stage 1 runs the second animation from frame
            // 0 and stays there while it loops.
            if(currentAnim.isLastFrame(frame))
            {
                stage++;
                if(stage < anims.length)
                {
                    currentAnim=anims[stage];
                    frame=0;
                }
            }
        }
        break;
        case 1:
            if(currentAnim.contains(this.pixelX-(player.posX>>8),this.pixelY-(player.posY>>8)-18, frame))
            {
                // Post-increment compares the old count, so damage lands on the 7th overlapping
                // update and on every 7th one after each reset.
                if(this.hitCounter++ > 5)
                {
                    this.hitCounter = 0;
                    player.takeDamage(3);
                    if(player.health == 0)
                    {
                        if(player.canMoveTo(1,true))
                        {
                            player.setState(16);
                        }
                        else
                        {
                            player.setState(114);
                        }
                    }
                    player.updatePower(3);
                }
            }
            break;
        default:
            break;
        }
        // The same post-increment test advances the frame on every third update once an animation
        // is set.
        if(currentAnim != null && subTick++ > 1) 
        {
            subTick = 0;
            frame=currentAnim.nextFrame(frame);
        }
        }
    }
    
    @Override
    public final void place(int tilex, int y, int tiley, int wave, int param)
    {
        this.tileX = tilex;
        this.tileY = tiley;
        // The pixel position uses the y argument while the tile row uses tiley; both scale by the
        // 16-pixel tile.
        this.pixelX = tilex * 16;
        this.pixelY = y * 16;
    }
    
    @Override
    public final void render(Graphics g, int ox, int oy)
    {
        if(nearPlayer)
        {
            PlayerCharacter player=GameMap.player;
            // The icon is drawn in screen space above the player, 5 pixels left and 120 up from
            // its camera-relative position.
            g.drawImage(player.dangerIcon,(player.posX>>8)-GameScene.cameraX - 5,(player.posY>>8)-GameScene.cameraY - 120, 0);
        }
        switch(stage)
        {
        case 0:
            currentAnim.draw(frame,this.pixelX - ox,this.pixelY - oy, g);
            break;
        case 1:
            // Stage 1 draws the same frame twice, offset by 12,0 and by 18,18.
            currentAnim.draw(frame, this.pixelX - ox+12, this.pixelY - oy, g);
            currentAnim.draw(frame, this.pixelX - ox+18, this.pixelY - oy+18, g);
            break;
        }
    }
}
