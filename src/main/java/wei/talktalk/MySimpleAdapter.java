/*
 * Binds list rows as SimpleAdapter does, but gives every text view one cached asset font and fills
 * image views with a solid color parsed from the row value.
 */
package wei.talktalk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

// SimpleAdapter 的文字使用指定字型; 圖片欄位的值是顏色 (例如 "#000000")
public class MySimpleAdapter extends SimpleAdapter {

	private Typeface font;

	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, String fontName) {
		super(context, data, resource, from, to);
		font = FontCache.get(fontName, context);
	}

	@Override
	public void setViewText(TextView v, String text) {
		super.setViewText(v, text);
		v.setTypeface(font);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// super is not called, so the view gets only a background color and no image.
		// Color.parseColor throws IllegalArgumentException for text it cannot parse.
		v.setBackgroundColor(Color.parseColor(value));
	}
}
