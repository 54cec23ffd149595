/*
 * Runs the main screen of a bill and tip calculator. onCreate loads AppSettings from the
 * activity's private preferences, builds a BillCalculator over seven input views, and resets the
 * bill from the stored defaults before applying any deep-link parameters. Text watchers on the
 * editable fields call calculator update methods in a chain, so the field being edited drives the
 * others. A navigation drawer opens dialogs that change the stored defaults, toggles ads, shares
 * the bill and opens the store page. Most actions log a FirebaseAnalytics event with a settings
 * bundle or a bill bundle.
 */
package com.telbezo.turtlebill;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.androidadvance.topsnackbar.TSnackbar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import me.angrybyte.circularslider.CircularSlider;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in onCreate before any listener is attached, so every handler that logs events can
     * rely on it being set.
     */
    private FirebaseAnalytics analytics;
    /**
     * Most recently created settings dialog, or null before the first one. onDrawerClosed reads it
     * so the keyboard is not raised behind a dialog that is still open.
     */
    private AlertDialog currentDialog = null;
    /**
     * Created in onCreate from the seven bill views. It is also the slider's move listener, so
     * slider moves reach it directly and bypass the watchers below.
     */
    private BillCalculator calculator;

    /**
     * Recalculates all accessory (auto-calculated fields) values.
     */
    private void refreshCalculations() {
        // Tip percentage is the source here: the slider and tip amount follow it, then total
        // payment, then the per-person share. Changing this order could compute a later field from
        // a stale earlier one.
        calculator.updateSlider();
        calculator.updateTipAmountFromPercentage();
        calculator.updateTotalPayment();
        calculator.updatePerPersonAmount();
    }

    /**
     * Parses the view's text as an int. Blank, non-numeric or out-of-range text falls back to 1
     * because every Exception is caught. For example, "abc" reads as 1.
     */
    private int readIntOrDefault(final TextView textBox) {
        int	value;
        try {
            value = Integer.parseInt(textBox.getText().toString());
        }
        catch (Exception e) {
            value = 1;
        }
        return value;
    }

    /**
     * Prepares a general collection of FirebaseAnalytics bundle information relevant to this app.
     */
    private Bundle buildSettingsBundle() {
        // Shared base for all analytics bundles: the four stored settings as they are at the time
        // of the call.
        Bundle data = new Bundle();
        data.putBoolean("isAdsEnabled", AppSettings.getInstance().isAdsEnabled());
        data.putString("currencyCode", AppSettings.getInstance().getCurrencyCode());
        data.putInt("defaultPaxCount", AppSettings.getInstance().getDefaultPaxCount());
        data.putInt("defaultTipPercentage", AppSettings.getInstance().getDefaultTipPercentage());
        return data;
    }

    /**
     * Prepares a collection of FirebaseAnalytics bundle information relevant to the current
     * bill.
     */
    private Bundle buildBillBundle() {
        TextView total = findViewById(R.id.total);
        TextView tipPercentage = findViewById(R.id.tipPercentage);
        TextView tipAmount = findViewById(R.id.tipAmount);
        TextView totalPayment = findViewById(R.id.totalPayment);
        TextView numberOfPeople = findViewById(R.id.numberOfPeople);
        TextView perPersonAmount = findViewById(R.id.perPersonAmount);
        // Starts from the settings bundle, so bill events carry the defaults as well. Field values
        // are sent as the displayed strings, not parsed numbers.
        Bundle data = this.buildSettingsBundle();

        data.putString("total", total.getText().toString());
        data.putString("tipPercentage", tipPercentage.getText().toString());
        data.putString("tipAmount", tipAmount.getText().toString());
        data.putString("totalPayment", totalPayment.getText().toString());
        data.putString("numberOfPeople", numberOfPeople.getText().toString());
        data.putString("perPersonAmount", perPersonAmount.getText().toString());
        return data;
    }

    private void onRateSnackbarAction(View v) {
        openAppStore();
    }

    /**
     * Completion handler for requestReviewFlow. On success it launches the in-app review. On
     * failure it shows a snackbar with an Ok action that opens the store, but only when
     * showRequest is true; otherwise the failure passes silently.
     */
    private void handleReviewResult(ReviewManager mgr, boolean showRequest, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = task.getResult();
            mgr.launchReviewFlow(this, reviewInfo);
        }
        else if (showRequest) {
            TSnackbar theBar = this.makeSnackbar("Please consider rating us...", R.drawable.ic_done);
            theBar.setAction("Ok", this::onRateSnackbarAction);
            theBar.setActionTextColor(getResources().getColor(R.color.colorAccent));
            theBar.show();
        }
    }

    /**
     * Builds the snackbar anchored to mainPanel with long duration, a left icon and white message
     * text. The caller decides when to show it, so an action can be attached first.
     */
    private TSnackbar makeSnackbar(String message, int ico) {
        TSnackbar snackbar = TSnackbar.make(findViewById(R.id.mainPanel), message, TSnackbar.LENGTH_LONG);

        snackbar.setIconPadding(20);
        snackbar.setIconLeft(ico, 24f);

        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        return snackbar;
    }

    /**
     * Lets the user pick the default currency from the currency_symbols array resource. OK stores
     * the pick and updates every currency label; Cancel only logs. Either way focus returns to
     * total.
     */
    private void showCurrencyDialog() {
        final ArrayAdapter<CharSequence> adapter;
        final Spinner currencySpinner;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Currency Symbol");
        View theDialogContent = getLayoutInflater().inflate(R.layout.currency_symbol, null);

        builder.setView(theDialogContent);
        currencySpinner = theDialogContent.findViewById(R.id.currency_spinner);
        adapter = ArrayAdapter.createFromResource(this,
                R.array.currency_symbols, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(adapter);
        // Preselects the entry matching the currently stored currency code.
        currencySpinner.setSelection(adapter.getPosition(AppSettings.getInstance().getCurrencyCode()));

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // ArrayAdapter item ids equal positions, so the selected id is used as the
                // position of the chosen string.
                String currencyString = (String) adapter.getItem((int) currencySpinner.getSelectedItemId());

                AppSettings.getInstance().setCurrencyCode(currencyString);
                updateCurrencyDisplay();
                analytics.logEvent("dfltCurrencyUpdated", buildSettingsBundle());
                findViewById(R.id.total).requestFocus();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                analytics.logEvent("dfltCurrencyCancelled", buildSettingsBundle());
                findViewById(R.id.total).requestFocus();
            }
        });
        // Kept in currentDialog so the drawer-close handler can tell that this dialog is on
        // screen.
        currentDialog = builder.create();
        currentDialog.setCanceledOnTouchOutside(true);
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal happens after OK, Cancel or an outside touch, and each path restores
                // the keyboard on the total field.
                showSoftKeyboard(findViewById(R.id.total));
            }
        });
        currentDialog.show();
    }

    /**
     * Edits the default number of people. The plus and minus buttons keep the value between 1 and
     * 99, while typed text is checked only when OK is pressed.
     */
    private void showPeopleDialog() {
        final EditText numberOfPeople;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Default Number of People");
        View theDialogContent = getLayoutInflater().inflate(R.layout.default_people, null);

        builder.setView(theDialogContent);
        numberOfPeople = theDialogContent.findViewById(R.id.dfltNumberOfPeople);
        numberOfPeople.setText(String.valueOf(AppSettings.getInstance().getDefaultPaxCount()));
        numberOfPeople.requestFocus();
        // Set up the increase and decrease buttons
        theDialogContent.findViewById(R.id.increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unreadable text counts as 1, so pressing plus on an empty box gives 2. Values
                // are capped at 99.
                int guests = readIntOrDefault(numberOfPeople);

                if (guests < 99) {
                    numberOfPeople.setText(String.valueOf(guests + 1));
                }
            }
        });
        theDialogContent.findViewById(R.id.decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Will not go below 1. Unreadable text also reads as 1, so minus leaves such text
                // unchanged.
                int guests = readIntOrDefault(numberOfPeople);

                if (guests > 1) {
                    numberOfPeople.setText(String.valueOf(guests - 1));
                }
            }
        });
        // Set up the Ok and Cancel buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int selectedPaxCount;
                try {
                    // Non-numeric text makes OK return without saving. The stored default and the
                    // bill stay as they were.
                    selectedPaxCount = Integer.parseInt(numberOfPeople.getText().toString());
                } catch (NumberFormatException e) {
                    // Ignore non-numbers
                    return;
                }

                // Zero or negative counts are refused with an error snackbar, so a stored default
                // is always at least 1 when set here.
                if (selectedPaxCount <= 0) {
                    showSnackbar("Invalid number of people", R.drawable.ic_error_outline);
                } else {
                    AppSettings.getInstance().setDefaultPaxCount(selectedPaxCount);
                    // Writes the new default into the bill's people field, which then recalculates
                    // the per-person amount.
                    updatePeopleDisplay();
                    analytics.logEvent("dfltPaxUpdated", buildSettingsBundle());
                    findViewById(R.id.total).requestFocus();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                analytics.logEvent("dfltPaxCancelled", buildSettingsBundle());
                findViewById(R.id.total).requestFocus();
            }
        });
        currentDialog = builder.create();
        // Opens the soft keyboard together with the dialog, since its number field takes focus.
        currentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        currentDialog.setCanceledOnTouchOutside(true);
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showSoftKeyboard(findViewById(R.id.total));
            }
        });
        currentDialog.show();
    }

    /**
     * Edits the default tip percentage. Any integer that parses is stored; only non-numeric text
     * is rejected.
     */
    private void showTipDialog() {
        final EditText tipPercent;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Default Tip Percentage");
        View theDialogContent = getLayoutInflater().inflate(R.layout.default_percent, null);

        builder.setView(theDialogContent);
        tipPercent = theDialogContent.findViewById(R.id.dfltPercent);
        tipPercent.setText(String.valueOf(AppSettings.getInstance().getDefaultTipPercentage()));
        tipPercent.requestFocus();

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int selectedPercent;
                try {
                    selectedPercent = Integer.valueOf(tipPercent.getText().toString());
                }
                catch (NumberFormatException e) {
                    // Ignore non-numbers
                    return;
                }
                AppSettings.getInstance().setDefaultTipPercentage(selectedPercent);
                // Copies the new default into the bill and reruns the full recalculation chain.
                updateTipDisplay();
                analytics.logEvent("dfltTipUpdated", buildSettingsBundle());
                findViewById(R.id.total).requestFocus();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                analytics.logEvent("dfltTipCancelled", buildSettingsBundle());
                findViewById(R.id.total).requestFocus();
            }
        });
        currentDialog = builder.create();
        // Shows the keyboard with the dialog so the focused percent field can be typed into at
        // once.
        currentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        currentDialog.setCanceledOnTouchOutside(true);
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showSoftKeyboard(findViewById(R.id.total));
            }
        });
        currentDialog.show();
    }

    /**
     * Reads bill parameters from the fragment of the launching intent's data URI. It runs after
     * resetBill, so values from the link replace the stored defaults.
     */
    private void applyDeepLinkParams() {
        Uri theLink = this.getIntent().getData();

        if (theLink != null && theLink.getFragment() != null) {
            try {
                // Apply the bill parameters carried in the link's fragment.
                this.setCurrencySymbols(this.calculator.applyParameters(theLink.getFragment()));
                // Moves focus to the per-person field, so the total watcher ignores any later
                // edits to total until the user focuses it.
                findViewById(R.id.perPersonAmount).requestFocus();
            }
            catch(Throwable t) {
                // Report invalid parameters instead of crashing.
                this.showSnackbar("Ignoring invalid parameters", R.drawable.ic_error_outline);
            }
        }
    }

    /**
     * Tries the store app's market: scheme first. If no activity handles it, it falls back to the
     * web store URL.
     */
    private void openAppStore() {
        try {
            startActivity(this.buildStoreIntent("market://details"));
        }
        catch (ActivityNotFoundException anfe) {
            startActivity(this.buildStoreIntent("http://play.google.com/store/apps/details"));
        }
    }

    private Intent buildStoreIntent(String uri) {
        Intent rc = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", uri, getPackageName())));
        // No-history keeps the store screen out of this app's back stack; new-document and
        // multiple-task open it as a separate task.
        rc.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return rc;
    }

    /**
     * Asks the Play review API for a review flow asynchronously. showRequest decides whether a
     * failure falls back to a visible rating prompt.
     */
    private void requestReview(boolean showRequest) {
        ReviewManager mgr =	ReviewManagerFactory.create(this);

        mgr.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task)
            {
                handleReviewResult(mgr, showRequest, task);
            }
        });
    }

    /**
     * Resets the bill back to a default state.
     */
    private void resetBill() {
        // Clears total first and gives it focus, then copies the stored defaults into the currency
        // labels, tip percentage and people fields.
        TextView theTotal = findViewById(R.id.total);

        theTotal.setText("");
        theTotal.requestFocus();
        updateCurrencyDisplay();
        updateTipDisplay();
        updatePeopleDisplay();
        // Recalculates once more after all defaults are in place, so every derived field reflects
        // the cleared total.
        calculator.updateTipAmountFromPercentage();
        calculator.updateTotalPayment();
        calculator.updatePerPersonAmount();
        calculator.updateSlider();
    }

    /**
     * Presents the send bill Android dialog.
     */
    private void shareBill() {
        // Uses the currency symbol currently shown, which may come from a deep link rather than
        // the stored setting.
        TextView ccy = findViewById(R.id.totalCurrency);
        String currencySym = ccy.getText().toString();
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        try {
            sendIntent.putExtra(Intent.EXTRA_TEXT, calculator.buildShareText(currencySym));
        }
        catch (BillCalculator.BillException ce) {
            showSnackbar(ce.getMessage(), R.drawable.ic_error_outline);
            analytics.logEvent("sendBillFailed", buildBillBundle());
            return;
        }
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_bill)));
        analytics.logEvent("sendBill", buildBillBundle());
    }

    private void showSnackbar(String message, int ico) {
        this.makeSnackbar(message, ico).show();
    }

    /**
     * Shows and loads the banner when ads are enabled. Each call issues a new ad request.
     */
    private void updateAdVisibility() {
        View outerParent = findViewById(R.id.mainPanel);
        AdView adView = findViewById(R.id.adView);

        if (AppSettings.getInstance().isAdsEnabled()) {
            outerParent.setPadding(0, 0, 0, 0);
            adView.setEnabled(true);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            // With ads off, the banner is removed from layout with GONE and a 16dp top padding,
            // converted through DisplayUtils, is given to mainPanel.
            outerParent.setPadding(0, DisplayUtils.dpToPx(16.0F, this.getResources()), 0, 0);
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * The menu entry names the action a tap will perform, so its title and icon show the opposite
     * of the current ads setting.
     */
    private void updateAdsMenuItem() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        MenuItem adsToggleItem = menu.findItem(R.id.adsToggle);
        int ico;

        if (AppSettings.getInstance().isAdsEnabled()) {
            adsToggleItem.setTitle("Disable Ads (free)");
            ico = R.drawable.ic_close;
        } else {
            adsToggleItem.setTitle("Re-enable Ads");
            ico = R.drawable.ic_check;
        }
        adsToggleItem.setIcon(ico);
    }

    /**
     * Updates all currency symbols on the app to be the new selected symbol that is stored in our
     * shared app settings.
     */
    private void updateCurrencyDisplay() {
        this.setCurrencySymbols(AppSettings.getInstance().getCurrencyCode());
    }

    /**
     * Sets the same symbol on all four currency labels: total, total payment, tip and per person.
     */
    private void setCurrencySymbols(String symbol) {
        TextView ccy;

        ccy = findViewById(R.id.totalCurrency);
        ccy.setText(symbol);
        ccy = findViewById(R.id.totalPaymentCurrency);
        ccy.setText(symbol);
        ccy = findViewById(R.id.tipCurrency);
        ccy.setText(symbol);
        ccy = findViewById(R.id.perPersonCurrency);
        ccy.setText(symbol);
    }

    /**
     * Updates the number of people value on the app, and causes a refresh of values.
     */
    private void updatePeopleDisplay() {
        // Writing the people field triggers that field's watcher, which has no focus check, and
        // per-person is also recalculated directly here.
        int paxCount = AppSettings.getInstance().getDefaultPaxCount();
        TextView people = findViewById(R.id.numberOfPeople);

        people.setText(String.valueOf(paxCount));
        calculator.updatePerPersonAmount();
    }

    /**
     * Updates the tip percentage on the app, and causes a refresh of values.
     */
    private void updateTipDisplay() {
        int tipPercent = AppSettings.getInstance().getDefaultTipPercentage();
        TextView tipPct = findViewById(R.id.tipPercentage);

        tipPct.setText(String.valueOf(tipPercent));
        this.refreshCalculations();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each settings item opens its dialog and logs that the selector was opened. Closing the
        // drawer afterwards runs onDrawerClosed while the dialog is already showing.
        if (id == R.id.nav_currency) {
            showCurrencyDialog();
            analytics.logEvent("dfltCurrencySelectorOpen", buildSettingsBundle());
        }
        else if (id == R.id.nav_pax) {
            showPeopleDialog();
            analytics.logEvent("dfltPaxSelectorOpen", buildSettingsBundle());
        }
        else if (id == R.id.nav_tip) {
            showTipDialog();
            analytics.logEvent("dfltTipSelectorOpen", buildSettingsBundle());
        }
        else if (id == R.id.adsToggle) {
            // Flips the stored ads flag, then refreshes the menu entry and the banner to match it.
            AppSettings.getInstance().toggleAds();
            this.updateAdsMenuItem();
            this.updateAdVisibility();
            if (AppSettings.getInstance().isAdsEnabled())
                showSnackbar("Ads re-enabled... thanks!", R.drawable.ic_mood);
            else {
                // Turning ads off asks for a review and shows a rating prompt if the review flow
                // cannot be obtained.
                this.requestReview(true);
            }
            analytics.logEvent("adsToggled", buildSettingsBundle());
        }
        else if (id == R.id.shareBill) {
            shareBill();
        }
        else if (id == R.id.rateApp) {
            openAppStore();
            analytics.logEvent("rateApp", buildSettingsBundle());
        }

        // The drawer is closed after every item, recognised or not, and the selection is always
        // reported as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Back first closes an open drawer; only when it is closed does the default back behaviour
        // run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        // Settings must be loaded before updateAdVisibility and resetBill below, since both read
        // them.
        AppSettings.getInstance().load(this.getPreferences(MODE_PRIVATE));
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Mobile Ads is initialised before updateAdVisibility may load the first banner.
        MobileAds.initialize(this.getApplicationContext());
        this.updateAdVisibility();

        final TextView total = findViewById(R.id.total);
        final CircularSlider percentSlider = findViewById(R.id.tipSlider);
        final TextView tipPercent = findViewById(R.id.tipPercentage);
        final TextView tipAmount = findViewById(R.id.tipAmount);
        final TextView totalPayment = findViewById(R.id.totalPayment);
        final TextView people = findViewById(R.id.numberOfPeople);
        final TextView payment = findViewById(R.id.perPersonAmount);

        // The calculator must exist before resetBill and the deep-link step, which both call into
        // it.
        calculator = new BillCalculator(total, percentSlider, tipPercent, tipAmount,
                totalPayment, people, payment);
        resetBill();
        this.applyDeepLinkParams();

        // Determine if we should provide them with an in-app review request.
        if (AppSettings.getInstance().getLaunchCount() % 4 == 0)
            requestReview(false);

        findViewById(R.id.reducePeople).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculator.decreasePeople();
            }
        });

        findViewById(R.id.increasePeople).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculator.increasePeople();
            }
        });

        total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits are ignored unless total has focus. Values written into it by code while
                // another field is focused therefore do not start a second round of recalculation.
                if (!total.isFocused())
                    return;

                // Total is the source here: tip amount follows the current percentage, then total
                // payment and per person.
                calculator.updateTipAmountFromPercentage();
                calculator.updateTotalPayment();
                calculator.updatePerPersonAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tipAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!tipAmount.isFocused())
                    return;

                // A typed tip amount works backwards to the percentage and slider, then forwards
                // to total payment and per person.
                calculator.updateTipPercentageFromAmount();
                calculator.updateSlider();
                calculator.updateTotalPayment();
                calculator.updatePerPersonAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        percentSlider.setOnSliderMovedListener(calculator);

        tipPercent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!tipPercent.isFocused())
                    return;

                // A typed percentage runs the full chain, the same one as after a new default
                // percentage.
                refreshCalculations();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        totalPayment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!totalPayment.isFocused())
                    return;

                // A typed total payment derives the tip amount from it, then the percentage and
                // slider, then per person.
                calculator.updateTipAmountFromTotalPayment();
                calculator.updateTipPercentageFromAmount();
                calculator.updateSlider();
                calculator.updatePerPersonAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        people.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No focus check here, so plus and minus presses and default updates that change
                // this field also recalculate the per-person amount.
                calculator.updatePerPersonAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        payment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!payment.isFocused())
                    return;

                // A typed per-person amount rebuilds total payment from it, then works back
                // through tip amount, percentage and slider.
                calculator.updateTotalPaymentFromPerPerson();
                calculator.updateTipAmountFromTotalPayment();
                calculator.updateTipPercentageFromAmount();
                calculator.updateSlider();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareBill();
            }
        });

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                updateAdsMenuItem();
                imm.hideSoftInputFromWindow(drawer.getWindowToken(), 0);
                analytics.logEvent("menuDrawerOpened", buildBillBundle());
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The keyboard returns to total only when no settings dialog is showing. Otherwise
                // it would open behind a dialog just started from the drawer.
                if (currentDialog == null || !currentDialog.isShowing())
                    showSoftKeyboard(total);
                analytics.logEvent("menuDrawerClosed", buildBillBundle());
            }
        });
        // The toggle is registered as a listener as well, so the toolbar icon follows the drawer
        // state; syncState sets it to match at start.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        analytics.logEvent("appLaunched", this.buildSettingsBundle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Reset logs the bill as it was before clearing, then resets it and reopens the keyboard
        // on total.
        if (id == R.id.action_reset) {
            analytics.logEvent("reset", buildBillBundle());
            this.resetBill();
            this.showSoftKeyboard(findViewById(R.id.total));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The keyboard is requested only if the view actually takes focus.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
