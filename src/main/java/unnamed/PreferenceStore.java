/*
 * Keeps one shared instance, and reads or commits the Android SharedPreferences file named by the
 * static storeName through the game view's context.
 */
package unnamed;

import act.game.AndroidGameView;

public final class PreferenceStore
{
    private static PreferenceStore instance;

    public static String storeName;

    public static int getEntryCount()
    {
        return AndroidGameView.instance.getContext().getSharedPreferences(storeName, 0).getAll().size();
    }

    public static PreferenceStore getInstance(String name)
    {
        // Each call replaces storeName even when the instance already exists, so the last name
        // given applies to every static method.
        storeName=name;
        if(instance == null)
            instance = new PreferenceStore();
        return instance;
    }

    public static void commit()
    {
        try
        {
            // Commits an editor with no changes; failures are printed, not thrown.
            AndroidGameView.instance.getContext().getSharedPreferences(storeName, 0).edit().commit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
