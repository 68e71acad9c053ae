/*
 * Holds the static player and character count that the hazards read, plus per-wave widget and
 * scene tables and a TextLoader.
 */
package unnamed;

public class GameMap
{

    public static  PlayerCharacter player;
    public static  int characterCount;
    Widget players[];
    Widget charactersByWave[][];
    Scene eventsByWave[][];
    
    private   TextLoader textLoader = null;
    
    public GameMap()
    {
    }
    public GameMap(GameThread gamethread)
    {
        
        textLoader = new TextLoader();
    }
}
