/*
 * Checks the main screen's start state, the reset action, how the drawer, Back and the soft
 * keyboard interact, and that settings persist. start() builds a new activity each time while
 * AppSettings stays one shared object, so a second start in the same test reloads what the first
 * stored.
 */
package com.telbezo.turtlebill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowInputMethodManager;

public class MainActivityTest extends Screen {

    @Test
    public void startShowsStoredDefaultsAndAd() {
        start();
        // Every currency label shows the default "$".
        for (int id : new int[] {R.id.totalCurrency, R.id.tipCurrency, R.id.totalPaymentCurrency, R.id.perPersonCurrency})
            assertEquals("$", text(id));
        assertEquals("15", text(R.id.tipPercentage));
        assertEquals("1", text(R.id.numberOfPeople));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void resetGoesBackToStoredDefaults() {
        start();
        type(R.id.total, "50");
        type(R.id.tipPercentage, "20");
        click(R.id.increasePeople);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_reset, 0);
        assertEquals("", text(R.id.total));
        assertEquals("15", text(R.id.tipPercentage));
        assertEquals("1", text(R.id.numberOfPeople));
        assertEquals("0.00", text(R.id.totalPayment));
        assertTrue(activity.findViewById(R.id.total).isFocused());
    }

    @Test
    public void drawerHidesKeyboardAndBackClosesItFirst() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        activity.showSoftKeyboard(activity.findViewById(R.id.total));
        assertTrue(keyboard.isSoftInputVisible());
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        // Opening the drawer must hide the keyboard that was shown for the total field.
        assertFalse(keyboard.isSoftInputVisible());

        // The first Back only closes the drawer, which shows the keyboard again. The activity
        // finishes only on the second Back.
        activity.onBackPressed();
        // Robolectric draws no frames: let the closing animation's time pass, then run its frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        assertTrue(keyboard.isSoftInputVisible());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsSurviveRestartAndLaunchesAreCounted() {
        start();
        // The expected count of 1 means no launch was stored before this test began.
        assertEquals(1, AppSettings.getInstance().getLaunchCount());
        AppSettings.getInstance().setCurrencyCode("£");
        AppSettings.getInstance().setDefaultPaxCount(3);
        AppSettings.getInstance().setDefaultTipPercentage(18);
        // Ads are toggled through the drawer, so the change is stored along with the three setter
        // calls.
        pick(R.id.adsToggle);

        // The new activity reloads the settings, so the launch count rises to 2 and the screen
        // starts from the stored currency, people count, tip and ads choice.
        start();
        assertEquals(2, AppSettings.getInstance().getLaunchCount());
        assertEquals("£", text(R.id.tipCurrency));
        assertEquals("3", text(R.id.numberOfPeople));
        assertEquals("18", text(R.id.tipPercentage));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }
}
