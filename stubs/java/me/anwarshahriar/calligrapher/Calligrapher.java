// Stand-in for the Calligrapher library (not served): sets a font from the assets on every
// TextView of an activity, and on the action bar's title when asked.
package me.anwarshahriar.calligrapher;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Calligrapher {
    public Calligrapher(Activity activity) {
    }

    public void setFont(Activity activity, String assetPath, boolean includeActionBar) {
        Typeface font = Typeface.createFromAsset(activity.getAssets(), assetPath);
        View root = includeActionBar ? activity.getWindow().getDecorView()
                : activity.findViewById(android.R.id.content);
        apply(root, font);
    }

    private void apply(View view, Typeface font) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(font);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), font);
            }
        }
    }
}
