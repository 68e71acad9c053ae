package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

/**
 * This class represent a map.
 *
 */
public final class TileMap {
    
    /**
     * Map size in pixels, set by loadMap as tile count times tile size; for example 20 tiles of 16
     * px give 320.
     */
    static int mapPixelWidth;
    
    static int mapPixelHeight;
    
    /**
     * Every tile's width
     */
    static int tileWidth = 16;
    
    /**
     * Every tile's height
     */
    static int tileHeight = 16;
    
    private static int mapWidth;
    
    /** 
     * Map's height
     */
    private static int mapHeight;
    
    /**
     * All the kinds of tile images.
     */
    private AssetBitmap[] tileImages;
    
    /**
     * All the tiles information.  Format is TileImageIndex TileIndex TileAction
     */
    private int[][][] cells;
    
    private static byte[][] tileIds;
    
    /*
     * Returns the tile id at the given tile position, or -1 outside the map.
     */
    public static byte getTile(final int tx, final int ty) {
        // Callers may pass tile indices off the map, such as a scan under a sprite, and get -1
        // instead of an array exception.
        if (tx >= 0 && tx < mapWidth && ty >= 0 && ty < mapHeight) {
            return tileIds[ty][tx];
        }
        return -1;
    }
    
    /*
     * load map data
     */
    public final int loadMap(final int levelId) {
        try (InputStream in = AssetBitmap.openAsset("/sc/" + levelId + ".m")) {

            // Get the number of the tiles'images
            tileImages = new AssetBitmap[in.read()];
            for (int i = 0; i < tileImages.length; i++) {
                tileImages[i] = AssetBitmap.loadAsset("/sc/t_" + in.read() + ".png");
            }

            // Get map's height and width.
            mapHeight = in.read() & 0xFF;
            mapWidth = in.read() & 0xFF;

            mapPixelWidth = mapWidth * tileWidth;
            mapPixelHeight = mapHeight * tileHeight;
            // Get the map datas
            cells = (int[][][]) Array.newInstance(int.class, new int[] {2, mapHeight, mapWidth});

            int tile = 0;
            // Two layers are read in full, one after the other, and drawn in the same order.
            for (int i = 0; i < 2; i++) {
                cells[i] = (int[][]) Array.newInstance(int.class, new int[] {mapHeight, mapWidth});
                for (int j = 0; j < mapHeight; j++) {
                    for (int k = 0; k < mapWidth; k++) {

                        // 0xFF marks an empty cell (-1). Otherwise three bytes pack image << 16,
                        // tile index << 8 and action; bytes 1, 5, 2 give 0x010502 = 66818.
                        int byte0 = in.read() & 0xFF;
                        
                        if (byte0 != 0xFF) {
                            // 0 - 255
                           int byte1 = in.read() & 0xFF;
                           // 0 - 255
                           int byte2 = in.read() & 0xFF;
                           tile = (byte0 << 0x10) + (byte1 << 8) + byte2;
                        } else {
                           tile = -1;
                        }
                        cells[i][j][k] = tile;
                    }
                }
            }
            
            // After both layers comes one signed byte per cell, read row by row. getTile returns
            // these ids.
            tileIds = (byte[][]) Array.newInstance(byte.class, new int[] {mapHeight, mapWidth});
            
            for (int j = 0; j < mapHeight; j++) {
                for (int k = 0; k < mapWidth; k++) {
                    tileIds[j][k] = (byte)in.read();
                }
            }
            // Returns 1 on success and 0 after an IOException.
            return 1;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public final void clearMap() {
        // Tile images are kept; clearImages releases them separately.
        cells = null;
        tileIds = null;
    }

    final void draw(final Graphics g, final int cameraX, final int cameraY) {
        // Get the index of the first column and the last column.
        int firstCol = cameraX / tileWidth;
        // The extra column covers a partly visible tile when the camera is not on a tile edge.
        int lastCol = firstCol + Component.screenWidth / tileWidth + 1;
        // Get the index of the first row and the last row.
        int firstRow = cameraY / tileHeight;
        int lastRow = firstRow + Component.screenHeight / tileHeight + 1;
        // If the last row is lager then the bottom row of the map, adjust the lastRow to be the 
        // bottom row of the map.
        if (lastRow > mapHeight - 1) {
            lastRow = mapHeight - 1;
        }   // Adjust the lastCol.
        if (lastCol > mapWidth - 1) {
            lastCol = mapWidth - 1;
        }
        g.setColor(-1);
        // Calculate the offset of the first column on the map.
        int offsetX = -cameraX % tileWidth;
        int offsetY = -cameraY % tileHeight;
        int cellX = 0;

        // Paint the first layer and second layer.
        for (int i = 0; i < cells.length; i++) {
            int startX = offsetX;
            int startY = offsetY;
            for (int j = firstRow; j <= lastRow; j++) {
                cellX = startX;
                for (int k = firstCol; k <= lastCol; k++) {
                    // The clip limits the draw to this one cell, so only the chosen 16x16 region
                    // of the sheet shows.
                    g.setClip(cellX, startY, tileWidth, tileHeight);
                    int d = cells[i][j][k];
                    if (d != -1) {
                        int imgId = d >> 0x10;
                        int index = (d >> 8) & 0xFF;
                        int action = d & 0xFF;

                        // Sheets are 16 px grids. A width of 128 gives 8 tiles per row, so index
                        // 10 maps to x 32, y 16.
                        int countRow = tileImages[imgId].bitmap.getWidth() >> 4;
                        int col = index % countRow * 16;
                        int row = index / countRow * 16;

                        // Actions 1 and 2 swap their transform values, others are used as they are.
                        int transform = action;
                        // Actions 1 and 2 are passed to drawImageRegion as transforms 2 and 1. Any
                        // other action is passed unchanged.
                        switch (action) {
                        case 1:
                            transform = 2;
                            break;
                        case 2:
                            transform = 1;
                            break;
                        case 3:
                            transform = 3;
                            break;
                        default:
                            break;
                        }
                        g.drawImageRegion(tileImages[imgId], col, row, 16, 16, transform, cellX, startY, 0);
                    }
                    cellX += tileWidth;
                }   // Adjust the StartY.
                startY += tileHeight;
            }  
        }
    }

    public final void clearImages() {
        tileImages = null;
    }
}
