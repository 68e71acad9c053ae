/*
 * Saves a boolean array into SharedPreferences as one int per index under the keys "0", "1" and so
 * on, using the store named by PreferenceStore after getInstance(str). Each value is inverted:
 * true is stored as 0 and false as 1. loadFlags returns those raw stored bytes without converting
 * them back. Mode 0 is Context.MODE_PRIVATE.
 */
package unnamed;

import act.game.AndroidGameView;

import android.content.SharedPreferences;

public final class SaveStore {
	
	/**
	 * Static copy of the most recently saved encoding, shared by every caller.
	 */
	private static byte[] flags;
	
	/**
	 * Removes the key named str from the preference file with the same name; it returns true even
	 * after an exception is caught and printed.
	 */
	public static boolean removePreference(String str) {
		try {
			SharedPreferences.Editor editor = AndroidGameView.instance.getContext().getSharedPreferences(str, 0).edit();
			editor.remove(str);
			editor.commit();
		}
		catch (Exception exception) {
			try {
				exception.printStackTrace();
			}
			catch (Exception exception1) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean saveFlags(String str, boolean flags[]) {
		boolean flag;
		SaveStore.flags = new byte[flags.length];
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				SaveStore.flags[i] = 0;
				continue;
			}
			SaveStore.flags[i] = 1;
		}

		try {
			PreferenceStore.getInstance(str);
			// Whatever getEntryCount reports, the same keys and values are written.
			if (PreferenceStore.getEntryCount() > 0) {
				byte[] data = SaveStore.flags;
				try {
					SharedPreferences.Editor editor = AndroidGameView.instance.getContext().getSharedPreferences(PreferenceStore.storeName, 0).edit();
					for (int i = 0; i < data.length; i++) {
						editor.putInt(String.valueOf(i), data[i]);
					}
					editor.commit();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} else {
				byte[] data = SaveStore.flags;
				try {
					SharedPreferences.Editor editor = AndroidGameView.instance.getContext().getSharedPreferences(PreferenceStore.storeName, 0).edit();
					for (int i = 0; i < data.length; i++) {
						editor.putInt(String.valueOf(i), data[i]);
					}
					editor.commit();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			// Any exception from PreferenceStore leads to false, while a failed write inside the
			// inner try is only printed.
			PreferenceStore.commit();
			flag = true;
		} catch (Exception exception) {
			exception.printStackTrace();
			flag = false;
		}
		return flag;
	}

	public static byte[] loadFlags(String str) {
		byte data[];
		try {
			int i = 0;
			PreferenceStore.getInstance(str);
			if (PreferenceStore.getEntryCount() <= 0) {
				data = null;
			} else
			{
				SharedPreferences preferences = AndroidGameView.instance.getContext().getSharedPreferences(PreferenceStore.storeName, 0);
				// The array length is the number of entries in the file, and each slot reads key i
				// with 0 as the default, so extra keys there lengthen the result.
				int size = preferences.getAll().size();
				if (size != 0) {
					data = new byte[size];
					for (; i < size; i++) {
						data[i] = (byte) preferences.getInt(String.valueOf(i), 0);
					}
				} else {
					data = null;
				}
			}
		} catch (Exception exception) {
			// A missing store, an empty file or any exception yields null.
			return null;
		}
		try {
			PreferenceStore.commit();
		} catch (Exception exception) {
		}
		return data;
	}
	
}
