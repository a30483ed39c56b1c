/*
 * Sets one of the bundled Platform font files on a TextView according to a Typeface style
 * constant. Each asset is loaded once and kept in a static map, keyed first by family name and
 * then by style. Bold and bold-italic share the medium file, while normal and italic share the
 * regular file.
 */
package py.com.personal.asteriscopdv.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

public class FontUtils {

    private static final String PLATFORM = "Platform";
    private static final HashMap<String, HashMap<Integer, Typeface>> fuentes = new HashMap<>();

    public static <T extends TextView> void setearFuente(Context c, T textView, int fuente) {

        // The inner map for the family is created on the first call, so the lookup below never
        // works on a missing group.
        HashMap<Integer, Typeface> gruposEstilos = fuentes.get(PLATFORM);
        if (gruposEstilos == null) {
            gruposEstilos = new HashMap<>();
            fuentes.put(PLATFORM, gruposEstilos);
        }


        Typeface tf = fuentes.get(PLATFORM).get(fuente);

        // On a cache miss the file is loaded from assets and stored under the style int. Later
        // calls with the same style reuse that Typeface.
        if (tf == null) {
            tf = Typeface.createFromAsset(c.getAssets(), getTypeFaceString(fuente));
            gruposEstilos.put(fuente, tf);
        }

        textView.setTypeface(tf);
    }

    private static String getTypeFaceString(int styleParam) {

        String fontFile;

        // Keys are the Typeface style ints, and each one is mapped directly to an asset path.
        switch (styleParam) {
            case Typeface.BOLD:
                fontFile = "fonts/Platform-Medium.otf";
                break;

            case Typeface.ITALIC:
                fontFile = "fonts/Platform-Regular.otf";
                break;

            case Typeface.BOLD_ITALIC:
                fontFile = "fonts/Platform-Medium.otf";
                break;

            case Typeface.NORMAL:
                fontFile = "fonts/Platform-Regular.otf";
                break;

            default: fontFile = null;
        }

        return fontFile;
    }
}
