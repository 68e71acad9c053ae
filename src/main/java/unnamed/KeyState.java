package unnamed;

/**
 * Slot states: 0 up, 1 pressed this frame, 2 held, -1 released this frame. pendingState defers an
 * edge that arrives while the opposite edge is still showing, so each edge is visible for one
 * frame.
 */
public final class KeyState
{
    /**
     * Indexed by keyToIndex results 0..9.
     */
    private static byte[] currentState = new byte[10];
    private static byte[] pendingState = new byte[10];
    private static byte frameCounter;

    /**
     * Clears all key states and pending changes.
     */
    public static void reset()
    {
        for(int i = 0;i < 10;i++){
            currentState[i] = 0;
            pendingState[i] = 0;
        }
        frameCounter = 0;
    }

    /**
     * Marks a key as pressed. If the key was just released,
     * the press is deferred to the next frame.
     *
     * @param keyCode key code to press
     */
    public static void press(int keyCode)
    {
        byte idx = keyToIndex(keyCode);
        if(idx >= 0)
        {
            frameCounter = 0;
            if(currentState[idx] == -1)
            {
                pendingState[idx] = 1;
            }
            else
            {
                currentState[idx] = 1;
                pendingState[idx] = 0;
            }
        }
    }

    /**
     * Advances key state by one frame: applies pending changes,
     * turns fresh presses into held and releases into neutral,
     * and clears slots 5, 6 and 7.
     */
    static void nextFrame()
    {
        frameCounter++;
        for(int i = 0;i < 10;i++)
        {
            if(pendingState[i] == 0)
            {
                if(currentState[i] == 1)
                {
                    currentState[i] = 2;
                }
                else if(currentState[i] == -1)
                {
                    currentState[i] = 0;
                }
            }
            else
            {
                currentState[i] = pendingState[i];
                pendingState[i] = 0;
            }
        }
        // Slots 5, 6 and 7 never reach held, so they read as pressed only in the frame of the
        // press; a deferred press applied above is kept for its frame.
        for(int i = 5;i < 8;i++)
        {
            if(currentState[i] == 2)
            {
                currentState[i] = 0;
            }
        }
    }

    /**
     * Marks a key as released. If the key was pressed in this frame,
     * the release is deferred to the next frame.
     *
     * @param keyCode key code to release
     */
    public static void release(int keyCode)
    {
        byte idx = keyToIndex(keyCode);
        if(idx >= 0)
        {
            if(currentState[idx] == 1)
            {
                pendingState[idx] = -1;
            }
            else
            {
                currentState[idx] = -1;
                pendingState[idx] = 0;
            }
        }
    }

    /**
     * Translates a key code to an internal slot index.
     *
     * @param keyCode the key code
     * @return slot index, or -1 for unmapped keys
     */
    private static byte keyToIndex(int keyCode)
    {
        // Negative codes and the character codes '2','8','4','6','5' share slots 0-4. '*' maps to
        // 7, '0' to 8 and '#' to 9.
        byte index = -1;
        switch(keyCode)
        {
        case -7:
            index = 6;
            break;
        case -6:
            index = 5;
            break;
        case -5:
        case 53:
            index = 4;
            break;
        case -4:
        case 54:
            index = 3;
            break;
        case -3:
        case 52:
            index = 2;
            break;
        case -2:
        case 56:
            index = 1;
            break;
        case -1:
        case 50:
            index = 0;
            break;
        case 35:
            index = 9;
            break;
        case 42:
            index = 7;
            break;
        case 48:
            index = 8;
        }
        return index;
    }

    public static boolean isSoftLeftPressed()
    {
        return currentState[5] == 1;
    }

    public static boolean isSoftRightPressed()
    {
        return currentState[6] == 1;
    }

    public static boolean isUpPressed()
    {
        return currentState[0] == 1;
    }

    public static boolean isDownPressed()
    {
        return currentState[1] == 1;
    }

    public static boolean isLeftPressed()
    {
        return currentState[2] == 1;
    }

    public static boolean isRightPressed()
    {
        return currentState[3] == 1;
    }

    public static boolean isFirePressed()
    {
        return currentState[4] == 1;
    }

    public static boolean isStarPressed()
    {
        return currentState[7] == 1;
    }

    public static boolean isPoundPressed()
    {
        return currentState[9] == 1;
    }

    /**
     * Held is true for both a fresh press (1) and a continued hold (2).
     */
    public static boolean isLeftHeld()
    {
        return currentState[2] > 0;
    }

    public static boolean isRightHeld()
    {
        return currentState[3] > 0;
    }

    public static boolean isUpHeld()
    {
        return currentState[0] > 0;
    }
    
    public static boolean isDownHeld()
    {
        return currentState[1] > 0;
    }
}
