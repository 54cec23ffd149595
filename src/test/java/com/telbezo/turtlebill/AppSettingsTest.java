/*
 * Opens each settings dialog from the drawer, works its controls, and checks both the value stored
 * in AppSettings and what the main screen shows afterwards. The helpers act on the dialog opened
 * most recently, so each dialog(), enter() or press() must follow the pick() that opened it. The
 * ads and rating tests also check the snackbar and the activity started from it.
 */
package com.telbezo.turtlebill;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppSettingsTest extends Screen {

    /**
     * Robolectric records the dialog shown last, which is the one the preceding pick() opened.
     */
    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void enter(int field, String text) {
        ((TextView) dialog().findViewById(field)).setText(text);
    }

    /**
     * The looper is idled after the click so that work posted by the button, such as a snackbar or
     * a recompute, has run before the test asserts.
     */
    private void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private String adsItemTitle() {
        // Reads the title from the drawer menu, whose ads item changes its wording each time ads
        // are toggled.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.adsToggle).getTitle().toString();
    }

    /**
     * OK on spinner entry 1 stores its symbol, €, then Cancel on entry 2 must change neither the
     * labels nor the stored code.
     */
    @Test
    public void currencyDialogStoresOnOkAndKeepsOnCancel() {
        start();
        pick(R.id.nav_currency);
        ((Spinner) dialog().findViewById(R.id.currency_spinner)).setSelection(1);
        press(BUTTON_POSITIVE);
        pick(R.id.nav_currency);
        ((Spinner) dialog().findViewById(R.id.currency_spinner)).setSelection(2);
        press(BUTTON_NEGATIVE);
        assertEquals("€", text(R.id.totalCurrency));
        assertEquals("€", text(R.id.perPersonCurrency));
        assertEquals("€", AppSettings.getInstance().getCurrencyCode());
    }

    /**
     * Decrease at 1 stays at 1 and increase at 99 stays at 99. OK on 98 sets the screen's people
     * count and recomputes: 90 plus the default 15 percent is 103.50, and 103.50 / 98 = 1.056…
     * rounds to 1.06.
     */
    @Test
    public void peopleDialogButtonsStayWithinOneTo99AndOkStores() {
        start();
        type(R.id.total, "90");
        pick(R.id.nav_pax);
        dialog().findViewById(R.id.decrease).performClick();
        assertEquals("1", ((TextView) dialog().findViewById(R.id.dfltNumberOfPeople)).getText().toString());
        enter(R.id.dfltNumberOfPeople, "99");
        dialog().findViewById(R.id.increase).performClick();
        assertEquals("99", ((TextView) dialog().findViewById(R.id.dfltNumberOfPeople)).getText().toString());
        dialog().findViewById(R.id.decrease).performClick();
        press(BUTTON_POSITIVE);
        assertEquals("98", text(R.id.numberOfPeople));
        assertEquals("1.06", text(R.id.perPersonAmount));
        assertEquals(98, AppSettings.getInstance().getDefaultPaxCount());
    }

    /**
     * "0" is refused with a snackbar, and "two" is dropped without a change, so the count and the
     * stored default both stay at 1.
     */
    @Test
    public void peopleDialogRefusesZeroAndIgnoresNonNumbers() {
        start();
        pick(R.id.nav_pax);
        enter(R.id.dfltNumberOfPeople, "0");
        press(BUTTON_POSITIVE);
        assertEquals("Invalid number of people", snackbar());
        pick(R.id.nav_pax);
        enter(R.id.dfltNumberOfPeople, "two");
        press(BUTTON_POSITIVE);
        assertEquals("1", text(R.id.numberOfPeople));
        assertEquals(1, AppSettings.getInstance().getDefaultPaxCount());
    }

    /**
     * The second OK with "x" must keep the stored 20, and 100 at 20 percent gives a payment of
     * 120.00.
     */
    @Test
    public void tipDialogStoresAndRecomputes() {
        start();
        type(R.id.total, "100");
        pick(R.id.nav_tip);
        enter(R.id.dfltPercent, "20");
        press(BUTTON_POSITIVE);
        pick(R.id.nav_tip);
        enter(R.id.dfltPercent, "x");
        press(BUTTON_POSITIVE);
        assertEquals("20", text(R.id.tipPercentage));
        assertEquals("120.00", text(R.id.totalPayment));
        assertEquals(20, AppSettings.getInstance().getDefaultTipPercentage());
    }

    /**
     * Turning ads off hides the ad, sets the panel's top padding to 16dp in pixels (rounded the
     * same way as dpToPx), renames the menu item and asks for a rating. Turning them on again
     * reverses each of these.
     */
    @Test
    public void adsToggleHidesAdAsksForRatingAndShowsItAgain() {
        start();
        pick(R.id.adsToggle);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(Math.round(16 * activity.getResources().getDisplayMetrics().density),
                activity.findViewById(R.id.mainPanel).getPaddingTop());
        assertEquals("Re-enable Ads", adsItemTitle());
        assertEquals("Please consider rating us...", snackbar());
        // The snackbar's Ok opens the store page.
        ((ViewGroup) activity.findViewById(R.id.snackbar_text).getParent()).getChildAt(1).performClick();
        // The rating action first tries the store app's market: link.
        assertEquals("market://details?id=com.telbezo.turtlebill",
                shadowOf(activity).getNextStartedActivity().getDataString());

        pick(R.id.adsToggle);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals("Disable Ads (free)", adsItemTitle());
        assertEquals("Ads re-enabled... thanks!", snackbar());
    }

    @Test
    public void rateAppOpensWebPageWhereNoStoreAppHandlesIt() {
        start();
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.telbezo.turtlebill");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        // Only the web address gets a handler. With checkActivities(true), starting an intent that
        // nothing resolves fails, so the market: link fails and the web page is expected to open
        // instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        pick(R.id.rateApp);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }
}
