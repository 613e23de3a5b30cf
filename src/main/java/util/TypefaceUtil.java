package util;

import android.graphics.Typeface;

import application.Dumbstruck;

import java.util.HashMap;

/**
 * Loads font families bundled as assets, fonts/&lt;family&gt;.ttf or .otf, and keeps each one once
 * loaded.
 */
public class TypefaceUtil {

    private static final String FONT_PATH = "fonts/";
    private static final String[] FONT_EXTENSIONS = { ".ttf", ".otf" };

    /**
     * A family that was looked for and not found maps to null, so it is not looked for again.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    /**
     * Null when no asset of that family exists.
     */
    public static Typeface getTypeface(String familyName) {
        synchronized (typefaces) {
            if (!typefaces.containsKey(familyName)) {
                typefaces.put(familyName, loadTypeface(familyName));
            }
            return typefaces.get(familyName);
        }
    }

    private static Typeface loadTypeface(String familyName) {
        for (String extension : FONT_EXTENSIONS) {
            try {
                return Typeface.createFromAsset(Dumbstruck.Current().getAssets(), FONT_PATH + familyName + extension);
            } catch (RuntimeException e) {
                // no asset with this extension; try the next one
            }
        }
        return null;
    }
}
