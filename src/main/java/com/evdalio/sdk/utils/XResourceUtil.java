/*
 * Helpers that turn a resource name and type into its id, so layouts, views, strings, styles and
 * mipmaps can be reached by name.
 */
package com.evdalio.sdk.utils;

import android.content.Context;

/**
 * Looks resources up by name in the context's package, so every resource lives in the app's table.
 */
public class XResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getMipmapId(Context context, String name) {
        return getIdentifier(context, name, "mipmap");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists in the context's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
