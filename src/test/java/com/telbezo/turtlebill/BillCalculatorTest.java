/*
 * Types into one field at a time and checks which other fields BillCalculator derives from it, as
 * text. A field the user typed keeps its text as typed (for example "10" or "100"), derived
 * amounts show two places, and percentages drop trailing zeros. assertSlider expects the slider at
 * percent / 100. The share tests read the text sent through the chooser, and the bill-link tests
 * start the activity with a VIEW intent and check the filled screen.
 */
package com.telbezo.turtlebill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import org.junit.Test;

import me.angrybyte.circularslider.CircularSlider;

public class BillCalculatorTest extends Screen {

    private void assertBill(String tipPercent, String tip, String payment, String perPerson) {
        assertEquals(tipPercent, text(R.id.tipPercentage));
        assertEquals(tip, text(R.id.tipAmount));
        assertEquals(payment, text(R.id.totalPayment));
        assertEquals(perPerson, text(R.id.perPersonAmount));
    }

    private void assertSlider(double position) {
        assertEquals(position, ((CircularSlider) activity.findViewById(R.id.tipSlider)).getPosition(), 1e-9);
    }

    /**
     * The fab starts a chooser that wraps the ACTION_SEND intent. This returns null when nothing
     * was started, as when sharing is refused.
     */
    private Intent share() {
        click(R.id.fab);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void typingTotalFillsTipPaymentAndPerPerson() {
        start();
        type(R.id.total, "100");
        // With the default of 15 percent, a bill of 100 gives a tip of 15.00 and a payment of
        // 115.00, all for one person.
        assertBill("15", "15.00", "115.00", "115.00");
    }

    @Test
    public void typingTipPercentRecomputesAndMovesSlider() {
        start();
        type(R.id.total, "100");
        type(R.id.tipPercentage, "20");
        assertBill("20", "20.00", "120.00", "120.00");
        assertSlider(0.2);
    }

    @Test
    public void movingSliderSetsPercentage() {
        start();
        type(R.id.total, "100");
        CircularSlider slider = activity.findViewById(R.id.tipSlider);
        // Right of the centre is a quarter turn.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                slider.getWidth(), slider.getHeight() / 2f, 0));
        // The quarter turn gives 0.25 × 100 = 25 percent, which then flows on to the tip, the
        // payment and the per-person amount.
        assertBill("25", "25.00", "125.00", "125.00");
    }

    @Test
    public void typingTipAmountDerivesPercentage() {
        start();
        type(R.id.total, "80");
        type(R.id.tipAmount, "10");
        // 10 × 100 / 80 = 12.50, shown as "12.5", and the slider moves to 0.125.
        assertBill("12.5", "10", "90.00", "90.00");
        assertSlider(0.125);
    }

    @Test
    public void typingTotalPaymentDerivesTip() {
        start();
        type(R.id.total, "80");
        click(R.id.increasePeople);
        type(R.id.totalPayment, "100");
        // With 2 people, the tip is 100 − 80 = 20.00, the rate is 2000 / 80 = 25, and each person
        // pays 100 / 2 = 50.00.
        assertBill("25", "20.00", "100", "50.00");
        assertSlider(0.25);
    }

    @Test
    public void typingPerPersonDerivesTotalPaymentAndTip() {
        start();
        type(R.id.total, "80");
        click(R.id.increasePeople);
        type(R.id.perPersonAmount, "46");
        // 46 × 2 = 92.00, so the tip is 12.00 and the rate is 1200 / 80 = 15 percent.
        assertBill("15", "12.00", "92.00", "46");
        assertSlider(0.15);
    }

    @Test
    public void peopleButtonsStayWithinOneTo99() {
        start();
        type(R.id.total, "90");
        click(R.id.reducePeople);
        assertEquals("1", text(R.id.numberOfPeople));
        click(R.id.increasePeople);
        click(R.id.increasePeople);
        assertEquals("3", text(R.id.numberOfPeople));
        // 90 plus 13.50 is 103.50, split 3 ways is 34.50.
        assertEquals("34.50", text(R.id.perPersonAmount));
        type(R.id.numberOfPeople, "99");
        click(R.id.increasePeople);
        assertEquals("99", text(R.id.numberOfPeople));
    }

    @Test
    public void shareSendsTheBillOrShowsWhyNot() {
        start();
        // An empty total makes sharing fail before any chooser starts, and the reason appears in a
        // snackbar.
        assertNull(share());
        assertEquals("Enter the bill total before sharing", snackbar());

        type(R.id.total, "100");
        Intent send = share();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Total payment: $115.00"));
        // The link carries the total as typed and the currency "$" URI-encoded as %24.
        assertTrue(text, text.contains("turtlebill://bill#total=100&tip=15&people=1&currency=%24"));
    }

    @Test
    public void billLinkFillsTheScreen() {
        start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("turtlebill://bill#total=80&tip=10&people=4&currency=%E2%82%AC")));
        assertEquals("80", text(R.id.total));
        assertEquals("4", text(R.id.numberOfPeople));
        assertEquals("€", text(R.id.tipCurrency));
        // From the link: 10 percent of 80 is 8.00, the payment is 88.00, and 88.00 / 4 = 22.00
        // each.
        assertBill("10", "8.00", "88.00", "22.00");
        assertSlider(0.1);
    }

    @Test
    public void badBillLinksAreIgnored() {
        // One fragment holds a tip that isn't a number, and the other lacks people and currency.
        // Each is rejected with a snackbar and leaves the screen at its defaults.
        for (String fragment : new String[] {"total=80&tip=ten&people=4&currency=%24", "total=80&tip=10"}) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse("turtlebill://bill#" + fragment)));
            assertEquals("Ignoring invalid parameters", snackbar());
            assertEquals("", text(R.id.total));
            assertBill("15", "0.00", "0.00", "0.00");
        }
    }

    @Test
    public void amountsRoundHalfUpAndEmptyTotalCountsAsZero() {
        start();
        type(R.id.total, "33.33");
        type(R.id.numberOfPeople, "3");
        // 15% of 33.33 is 4.9995.
        assertBill("15", "5.00", "38.33", "12.78");
        // With the total cleared it reads as zero, so every derived amount becomes 0.00 while the
        // percentage stays at 15.
        type(R.id.total, "");
        assertBill("15", "0.00", "0.00", "0.00");
    }

    @Test
    public void sharedLinkOpensTheSameBill() {
        start();
        type(R.id.total, "42.5");
        type(R.id.tipPercentage, "18");
        type(R.id.numberOfPeople, "3");
        // 18 percent of 42.5 is 7.65, the payment is 50.15, and 50.15 / 3 = 16.716… rounds to
        // 16.72.
        String text = share().getStringExtra(Intent.EXTRA_TEXT);

        // The link is the last line of the shared text. Starting a fresh activity with it must
        // rebuild the same bill, including the total exactly as typed.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.lastIndexOf('\n') + 1))));
        assertEquals("42.5", text(R.id.total));
        assertEquals("3", text(R.id.numberOfPeople));
        assertEquals("$", text(R.id.perPersonCurrency));
        assertBill("18", "7.65", "50.15", "16.72");
    }
}
