package com.telbezo.turtlebill;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tests' way to start the app and use its screen as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screen {
    MainActivity activity;

    MainActivity start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Focuses the field and types the text into it, so that its watcher runs. */
    void type(int id, String text) {
        TextView field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the snackbar showing at the top. */
    String snackbar() {
        return text(R.id.snackbar_text);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Picks an item of the navigation drawer. */
    void pick(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }
}
