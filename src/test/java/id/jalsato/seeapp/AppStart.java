/*
 * Starts the app from SplashScreen under Robolectric against the local BackendServer and prints
 * what SplashScreen, StartScreen and the RegisterActivity it opens show. print walks each window's
 * view tree depth first. For every visible text view it prints the text, or the hint in brackets
 * when the text is empty, and for other views it prints the content description.
 */
package id.jalsato.seeapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not a test: the README's start command. Starts the app from its launcher activity under
 * Robolectric, with the backend stand-in on this machine, and prints what each screen shows.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        System.out.println("Backend stand-in at " + backend.url());
        show(Robolectric.buildActivity(SplashScreen.class).setup().get());
        // One second, as in launch(), lets the splash start StartScreen.
        idle(1000);
        StartScreen start = open(StartScreen.class);
        show(start);
        // open() asserts that StartScreen itself started RegisterActivity.
        show(open(RegisterActivity.class));
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view.getContentDescription() != null) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
