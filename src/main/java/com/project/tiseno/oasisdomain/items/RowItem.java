/*
 * Wraps a single Bitmap, set once in the constructor and only package-visible.
 */
package com.project.tiseno.oasisdomain.items;

import android.graphics.Bitmap;

/**
 * One downloaded image.
 */
public class RowItem {

    Bitmap bitmap;

    public RowItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
