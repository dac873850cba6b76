/*
 * Uses reflection to replace a static Typeface field, chosen by name, with a face loaded from an
 * asset. Any failure, such as a missing asset or no field of that name, is caught and only
 * printed, so the field keeps its old value.
 */
package com.jalmenia.ringtone.clandestina_emma.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces (for example "SERIF") with a font from the
 * assets, so every view that asks for that face gets the bundled font.
 */
public class FontUtils {
    public static void overrideFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
