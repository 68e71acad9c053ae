/*
 * Wraps an Android Bitmap and opens images or raw streams from the app's assets through the shared
 * AndroidGameView context, first dropping one leading slash because asset paths are relative.
 */
package unnamed;

import act.game.AndroidGameView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmap {

	public AssetBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public AssetBitmap() {
	
	}

	public static AssetBitmap loadAsset(String path) throws IOException {
		if (path.startsWith("/")) {
			path = path.substring(1);
		}

		// A decode or open failure propagates as IOException, and the stream is closed once
		// decoding returns.
		try (InputStream in = AndroidGameView.instance.getContext().getAssets().open(path)) {
			return new AssetBitmap(BitmapFactory.decodeStream(in));
		}
	}

	public static InputStream openAsset(String path) {
		if (path.charAt(0) == 47) {
			path = path.substring(1);
		}

		InputStream stream;
		// Unlike loadAsset, a missing asset is printed and reported as null, so callers must
		// null-check.
		try {
			stream = AndroidGameView.instance.getContext().getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
			stream = null;
		}

		return stream;
	}

	public Bitmap bitmap;
	Bitmap mirroredBitmap, rotatedBitmap;

}
