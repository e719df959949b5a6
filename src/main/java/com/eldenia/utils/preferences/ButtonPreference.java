/*
 * Preference row painted with a background color taken from its XML backgroundColor attribute. The
 * constructor turns that attribute into _color once. A value starting with '?' is looked up as a
 * theme attribute, and any other value is parsed as a color string. Under the black theme, light
 * colors are swapped for darker ones. onBindViewHolder then paints the row with _color and, under
 * the black theme, turns the title and summary text white. setColor replaces the color used by
 * later binds.
 */
package com.eldenia.utils.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.eldenia.utils.R;
import com.eldenia.utils.ThemeUtils;

public class ButtonPreference extends Preference {
	public int _color;
	public ButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		attrs.getAttributeValue(null, "foregroundColor");
		String bgcolor = attrs.getAttributeValue(null, "backgroundColor"); 
		// A leading '?' marks a theme attribute reference. Only a name containing lightbuttoncolor
		// is mapped to an attribute here.
		if (bgcolor != null && bgcolor.length() > 0 && bgcolor.charAt(0) == '?') {
			int attr = 0;
			if (bgcolor.indexOf("lightbuttoncolor") != -1) 
				attr = R.attr.lightbuttoncolor;
			_color = getAttributeColor(context, attr);
		}
		else {
			try {
				// parseColor throws on null or unrecognised text, so a missing attribute falls
				// back to plain black or white depending on the theme.
				_color = Color.parseColor(bgcolor);
			} catch(Exception e) { 
				_color = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
			}
			// Darken light background colors for the black theme
			if (ThemeUtils.isBlackTheme()) {
				// Three specific light tints have fixed dark replacements. Every other color goes
				// through the generic darkening below.
				if (_color == Color.rgb(250, 250, 210))
					_color = Color.rgb(74, 74, 74);
				else if (_color == Color.rgb(144, 238, 144))
					_color = Color.rgb(16, 176, 16);
				else if (_color == Color.rgb(238, 144, 144))
					_color = Color.rgb(160, 16, 16);
				else {
					int r = Color.red(_color);
					int g = Color.green(_color);
					int b = Color.blue(_color);
					// Darkening applies only when some channel is above 128, and it subtracts 108
					// from each channel with a floor of 10. For example, (200,150,90) becomes
					// (92,42,10). A color such as (100,100,100) is kept as is.
					if (r > 128 || g > 128 || b > 128) {
						r = r > 108 ? r - 108 : 10;
						g = g > 108 ? g - 108 : 10;
						b = b > 108 ? b - 108 : 10;
					}
					_color = Color.rgb(r, g, b);
				}
			}
		}
	}
	/**
	 * A resourceId of 0 means the theme attribute held a literal color, which is returned from
	 * data. Otherwise the referenced color resource is loaded, falling back to white if it is not
	 * found.
	 */
	static public int getAttributeColor(Context context,
            int attributeColor) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attributeColor, value, true);
        if (value.resourceId == 0)
        	return value.data;
        int color = Color.WHITE;
        try {
        	color = getColor(context, value.resourceId);
        }
        catch (Resources.NotFoundException e) {
        	e.printStackTrace();
        	Log.e("JMT", "Not found color resource by id: " + value.resourceId);
        }
        return color;
    }
	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		try {
		int color = _color;
		if (ThemeUtils.isBlackTheme()) {
			TextView t;
			t = (holder.findViewById(android.R.id.title) != null) ? ((TextView)holder.findViewById(android.R.id.title)) : null ;
			if (t != null)
				t.setTextColor(Color.WHITE);
			t = (holder.findViewById(android.R.id.summary) != null) ? ((TextView)holder.findViewById(android.R.id.summary)) : null ;
			if (t != null)
				t.setTextColor(Color.WHITE);
		}
		// The background is set only on API 23 and later. Older devices keep the default row
		// background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			holder.itemView.setBackgroundColor(color);
		}
		}catch(Exception e) {e.printStackTrace();}
		super.onBindViewHolder(holder);
		
	}
	/**
	 * Context.getColor exists from API 23 (M). Earlier versions use the Resources lookup.
	 */
	public final static int getColor(Context ctx, int id) {
	    final int version = Build.VERSION.SDK_INT;
	    if (version >= 23) { 
	        return ctx.getColor(id);
	    } else { 
	        return ctx.getResources().getColor(id);
	    }
	}
	public void setColor(int color) {
		_color = color;
	}
}
