package unnamed;

public class GameMap
{

    public static  PlayerCharacter player;
    public static  int gameTime;
    Widget tiles[];
    Widget tileGrid[][];
    Scene gridOfTextureTiles_1[][];
    
    private   TextLoader textLoader = null;
    
    public GameMap()
    {
    }
    /**
     * The no-argument constructor leaves textLoader null.
     */
    public GameMap(GameThread gamethread)
    {
        
        textLoader = new TextLoader();
    }
}
