/*
 * Caches Typeface objects by asset file name, so each font file is created once and then shared by
 * every later caller.
 */
package wei.talktalk;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

// 字型快取: 每個字型檔只從 assets 載入一次
public class FontCache {

	private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

	public static Typeface get(String name, Context context) {
		Typeface tf = fontCache.get(name);
		if (tf == null) {
			tf = Typeface.createFromAsset(context.getAssets(), name);
			fontCache.put(name, tf);
		}
		return tf;
	}
}
