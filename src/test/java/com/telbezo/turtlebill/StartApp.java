package com.telbezo.turtlebill;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, as the launcher does, or with the bill link given as
 * -Dbill=..., and prints what the screen shows. Run: mvn test -Dtest=StartApp [-Dbill=LINK]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        String bill = System.getProperty("bill");
        Intent intent = bill == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(bill));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String[] names = {"Currency", "Bill total", "Tip %", "Tip amount", "Total payment", "People", "Per person"};
        int[] ids = {R.id.totalCurrency, R.id.total, R.id.tipPercentage, R.id.tipAmount,
                R.id.totalPayment, R.id.numberOfPeople, R.id.perPersonAmount};
        for (int i = 0; i < ids.length; i++)
            System.out.println(names[i] + ": " + ((TextView) activity.findViewById(ids[i])).getText());
    }
}
