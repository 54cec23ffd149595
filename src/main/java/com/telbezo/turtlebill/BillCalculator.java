package com.telbezo.turtlebill;

import android.net.Uri;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.angrybyte.circularslider.CircularSlider;

/**
 * The bill's arithmetic over the main screen's fields. Each update reads the fields it needs and
 * writes its result to its own field. Amounts are decimal, shown with two places rounded half up,
 * and a field that holds no number counts as zero.
 */
public class BillCalculator implements CircularSlider.OnSliderMovedListener {

    /** The tip percentage at a full turn of the slider, whose positions run from 0 to 1. */
    private static final double SLIDER_FULL_PERCENT = 100.0;
    private static final int MAX_PEOPLE = 99;

    /**
     * A bill that can't be shared, or bill parameters that can't be applied.
     */
    public static class BillException extends Exception {
        public BillException(String message) {
            super(message);
        }
    }

    private final TextView total;
    private final CircularSlider tipSlider;
    private final TextView tipPercentage;
    private final TextView tipAmount;
    private final TextView totalPayment;
    private final TextView numberOfPeople;
    private final TextView perPersonAmount;

    public BillCalculator(TextView total, CircularSlider tipSlider, TextView tipPercentage,
                          TextView tipAmount, TextView totalPayment, TextView numberOfPeople,
                          TextView perPersonAmount) {
        this.total = total;
        this.tipSlider = tipSlider;
        this.tipPercentage = tipPercentage;
        this.tipAmount = tipAmount;
        this.totalPayment = totalPayment;
        this.numberOfPeople = numberOfPeople;
        this.perPersonAmount = perPersonAmount;
    }

    private static BigDecimal read(TextView field) {
        try {
            return new BigDecimal(field.getText().toString().trim());
        }
        catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String amount(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String percent(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * The people count; text that isn't a number, and counts below 1, count as 1.
     */
    private int readPeople() {
        try {
            return Math.max(1, Integer.parseInt(numberOfPeople.getText().toString().trim()));
        }
        catch (NumberFormatException e) {
            return 1;
        }
    }

    public void updateTipAmountFromPercentage() {
        tipAmount.setText(amount(read(total).multiply(read(tipPercentage)).movePointLeft(2)));
    }

    public void updateTotalPayment() {
        totalPayment.setText(amount(read(total).add(read(tipAmount))));
    }

    public void updatePerPersonAmount() {
        perPersonAmount.setText(amount(read(totalPayment).divide(BigDecimal.valueOf(readPeople()),
                2, RoundingMode.HALF_UP)));
    }

    public void updateTipPercentageFromAmount() {
        BigDecimal bill = read(total);
        BigDecimal pct = bill.signum() == 0 ? BigDecimal.ZERO
                : read(tipAmount).movePointRight(2).divide(bill, 2, RoundingMode.HALF_UP);
        tipPercentage.setText(percent(pct));
    }

    public void updateTipAmountFromTotalPayment() {
        tipAmount.setText(amount(read(totalPayment).subtract(read(total))));
    }

    public void updateTotalPaymentFromPerPerson() {
        totalPayment.setText(amount(read(perPersonAmount).multiply(BigDecimal.valueOf(readPeople()))));
    }

    public void updateSlider() {
        tipSlider.setPosition(read(tipPercentage).doubleValue() / SLIDER_FULL_PERCENT);
    }

    @Override
    public void onSliderMoved(double pos) {
        // The slider sets whole percentages.
        tipPercentage.setText(String.valueOf(Math.round(pos * SLIDER_FULL_PERCENT)));
        updateTipAmountFromPercentage();
        updateTotalPayment();
        updatePerPersonAmount();
    }

    public void increasePeople() {
        int people = readPeople();

        if (people < MAX_PEOPLE)
            numberOfPeople.setText(String.valueOf(people + 1));
    }

    public void decreasePeople() {
        int people = readPeople();

        if (people > 1)
            numberOfPeople.setText(String.valueOf(people - 1));
    }

    /**
     * The bill as text to share, ending with a bill link that applyParameters reads back:
     * turtlebill://bill#total=T&tip=P&people=N&currency=C (C URI-encoded).
     */
    public String buildShareText(String currencySymbol) throws BillException {
        BigDecimal bill = read(total);

        if (bill.signum() <= 0)
            throw new BillException("Enter the bill total before sharing");
        String tip = percent(read(tipPercentage));
        int people = readPeople();
        String link = String.format(Locale.US, "turtlebill://bill#total=%s&tip=%s&people=%d&currency=%s",
                bill.toPlainString(), tip, people, Uri.encode(currencySymbol));
        return String.format(Locale.US,
                "Bill total: %1$s%2$s\nTip (%3$s%%): %1$s%4$s\nTotal payment: %1$s%5$s\n"
                        + "People: %6$d\nPer person: %1$s%7$s\n%8$s",
                currencySymbol, amount(bill), tip, amount(read(tipAmount)),
                amount(read(totalPayment)), people, amount(read(perPersonAmount)), link);
    }

    /**
     * Fills the bill from a bill link's decoded fragment and returns its currency symbol. A
     * fragment that lacks a parameter or holds a bad value throws and changes nothing.
     */
    public String applyParameters(String fragment) throws BillException {
        Map<String, String> params = new HashMap<>();
        BigDecimal bill;
        BigDecimal tip;
        int people;

        for (String pair : fragment.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2)
                params.put(keyValue[0], keyValue[1]);
        }
        try {
            bill = new BigDecimal(params.get("total"));
            tip = new BigDecimal(params.get("tip"));
            people = Integer.parseInt(params.get("people"));
        }
        catch (RuntimeException e) {
            throw new BillException("Invalid bill parameters");
        }
        String currency = params.get("currency");
        if (currency == null || people < 1)
            throw new BillException("Invalid bill parameters");

        total.setText(bill.toPlainString());
        tipPercentage.setText(tip.toPlainString());
        numberOfPeople.setText(String.valueOf(people));
        updateTipAmountFromPercentage();
        updateTotalPayment();
        updatePerPersonAmount();
        updateSlider();
        return currency;
    }
}
