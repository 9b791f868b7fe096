/*
 * Applies a single typeface to views. An instance holds one Typeface, given directly or loaded
 * from an asset file, and replaceFonts walks a view tree applying it. replaceOneFont sets an asset
 * font on a single TextView without needing an instance.
 */
package com.melvoto.mobbi;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtils {

    private Typeface typeface;

    public FontUtils(Typeface typeface) {
        this.typeface = typeface;
    }

    public FontUtils(AssetManager assets, String assetsFontFileName) {
        typeface = Typeface.createFromAsset(assets, assetsFontFileName);
    }

    /**
     * Loads the typeface from assets again on every call; nothing is cached.
     */
    public static void replaceOneFont(AssetManager assets, String assetsFontFileName, TextView tView) {
        tView.setTypeface(Typeface.createFromAsset(assets, assetsFontFileName));
    }

    /**
     * Recurses depth-first through the tree. A TextInputLayout gets the typeface and its children
     * are still visited. Leaves that are not a TextView or a subclass of it, such as Button or
     * EditText, stay unchanged.
     */
    public void replaceFonts(ViewGroup viewTree) {
        for (int i = 0; i < viewTree.getChildCount(); ++i) {
            View child = viewTree.getChildAt(i);
            if (child instanceof ViewGroup) {
                if (child instanceof TextInputLayout) {
                    ((TextInputLayout) child).setTypeface(typeface);
                }
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
