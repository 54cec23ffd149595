package com.telbezo.turtlebill;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsStoredDefaultsAndAd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (int id : new int[] {R.id.totalCurrency, R.id.tipCurrency, R.id.totalPaymentCurrency, R.id.perPersonCurrency})
            assertEquals("$", ((TextView) activity.findViewById(id)).getText().toString());
        assertEquals("15", ((TextView) activity.findViewById(R.id.tipPercentage)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.numberOfPeople)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }
}
