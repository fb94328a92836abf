/*
 * getTypeface looks a FontType up in a static map. Only on a miss does it read the file at that
 * type's path from the context's assets, so each face is created once per process and then reused.
 */
package com.project.tiseno.oasisdomain.functions;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Hands out the app's font faces, read from assets/fonts once and then kept for reuse.
 */
public class FontUtil {

    public enum FontType {
        HELVETICA_REGULAR_FONT("fonts/helvetica_regular.ttf"),
        HELVETICA_LIGHT_FONT("fonts/helvetica_light.ttf"),
        HELVETICA_BOLD_FONT("fonts/helvetica_bold.ttf"),
        HELVETICA_BOLD_ITALIC_FONT("fonts/helvetica_bold_italic.ttf"),
        AVENIR_BLACK_FONT("fonts/avenir_black.ttf");

        private final String path;

        FontType(String path) {
            this.path = path;
        }
    }

    /**
     * Holds at most one Typeface per FontType, so at most five, for the life of the process.
     */
    private static final HashMap<FontType, Typeface> cache = new HashMap<>();

    public static Typeface getTypeface(Context ctx, FontType type) {
        Typeface typeface = cache.get(type);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(ctx.getAssets(), type.path);
            cache.put(type, typeface);
        }
        return typeface;
    }
}
