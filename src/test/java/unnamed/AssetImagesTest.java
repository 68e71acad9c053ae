/*
 * Collects every image path the game can load and checks that each one decodes. Paths come from
 * mid/…png literals in the main sources, from names the code builds per screen size, level and
 * face, and from the tile numbers listed in each level map; animation files in an/ are decoded
 * past their header.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import yl.jhys.AppTestRunner;

/** Every image the code names, builds a name for, or a map or animation file names, decodes. */
@RunWith(AppTestRunner.class)
public class AssetImagesTest {
	@Test
	public void everyImageDecodes() throws Exception {
		Set<String> paths = new TreeSet<>();
		// The leading slash is optional but left out of the group, so "/mid/a.png" and "mid/a.png"
		// give the same asset path.
		Pattern named = Pattern.compile("\"/?(mid/\\w+\\.png)\"");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher m = named.matcher(Files.readString(f));
				while (m.find()) paths.add(m.group(1));
			}
		}
		for (String r : new String[] {"240x320", "320x480", "320x533", "320x569"}) {
			paths.add("mid/beginBG_" + r + ".png");
			for (int level = 1; level <= 5; level++) paths.add("mid/stageBg0" + level + "_" + r + ".png");
		}
		for (int face : new int[] {1, 5, 6}) paths.add("mid/roleface0" + face + ".png");
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		for (int level = 1; level <= 5; level++) {
			try (InputStream map = assets.open("sc/" + level + ".m")) {
				// The first byte counts the tile numbers that follow, one byte each: a map
				// starting 3, 7, 2, 9 adds t_7, t_2 and t_9.
				for (int n = map.read(); n > 0; n--) paths.add("sc/t_" + map.read() + ".png");
			}
		}
		assertTrue(paths.size() > 60);
		for (String path : paths) {
			try (InputStream in = assets.open(path)) {
				assertNotNull(path, BitmapFactory.decodeStream(in));
			}
		}
		for (String fg : assets.list("an")) {
			if (fg.endsWith(".fg")) {
				byte[] b = assets.open("an/" + fg).readAllBytes();
				int skip = 1 + 4 * (b[0] & 0xff);
				assertNotNull(fg, BitmapFactory.decodeByteArray(b, skip, b.length - skip));
			}
		}
	}
}
