/*
 * Runs a GST calculator screen: digit keys build a whole-number amount in inputString and in the
 * net-price display, and each of eight rate keys passes one of four stored rates, with a sign, to
 * applyGst. applyGst either adds tax to the amount or takes it out, and shows the tax split
 * according to the GST type. reset loads the rates and GST type from default shared preferences
 * and relabels the rate keys, so both onCreate and a return from the settings screen go through it
 * before any rate key is used. Typing a digit clears shown results but keeps the entry, while CE
 * clears both. A remote-config flag decides whether the banner ad shows, and each rate key press
 * is logged to analytics.
 */
package in.lanrevo.gstcalculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FullscreenActivity extends AppCompatActivity implements View.OnClickListener{

    public Button button_min_four;
    public Button button_plus_one;
    public Button button_plus_two;
    public Button button_plus_three;
    public Button button_plus_four;
    public Button button_min_one;
    public Button button_min_two;
    public Button button_min_three;
    /**
     * Digits typed so far, with no sign or decimal point; it mirrors what the net-price display
     * shows and is what applyGst parses.
     */
    protected String inputString;

    private TextView txt_net_price;
    private TextView txt_gst_val_one;
    private TextView txt_gst_val_two;
    private TextView txt_gross_price;
    private TextView gst_label_one;
    private TextView gst_label_two;
    private TextView txt_gst_percentage;
    private TextView txt_input_label;
    private TextView txt_output_label;

    private TextView txt_total_tax;

    private AdView mAdView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    SharedPreferences prefs;

    /**
     * The entry grows only while its length is at most this value, so it holds at most 12 digits:
     * at length 11 one more digit is still taken, at 12 none is.
     */
    public int valueLimit = 11;
    /**
     * The four rates as stored text, for example "18"; applyGst parses the chosen one with
     * Integer.parseInt on each press.
     */
    String gst_val_1;
    String gst_val_2;
    String gst_val_3;
    String gst_val_4;
    /**
     * Either "intra_state", which splits the tax into CGST and SGST halves, or any other value,
     * which shows it all as IGST.
     */
    String gst_type;


    /** Set by openSettings, so that only coming back from the settings screen resets. */
    private boolean settingsOpened;

    /**
     * Coming back from the settings screen restarts this activity, so rates, button labels and GST
     * type are read again and any shown result is cleared. Any other return keeps the entry.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (settingsOpened) {
            settingsOpened = false;
            reset();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_fullscreen);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        // The fetch completes asynchronously, so the show_ad value read below comes from values
        // already active when this line runs; a newly fetched value is used by a later onCreate.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {

                    }
                });

        Boolean showAd = mFirebaseRemoteConfig.getBoolean("show_ad");
        mAdView=findViewById(R.id.adView);
        if(showAd) {
            mAdView.setVisibility(View.VISIBLE);
            final AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }else{
        mAdView.setVisibility(View.GONE);
        }

       txt_net_price = findViewById(R.id.net_price);
       txt_gst_val_one = findViewById(R.id.gst_val_1);
       txt_gst_val_two = findViewById(R.id.gst_val_2);
       txt_gst_percentage = findViewById(R.id.gst_percentage);
       txt_total_tax = findViewById(R.id.total_tax);
       txt_gross_price = findViewById(R.id.gross_price);
       gst_label_one = findViewById(R.id.gst_label_1);
       gst_label_two = findViewById(R.id.gst_label_2);
       txt_input_label = findViewById(R.id.input_label);
       txt_output_label = findViewById(R.id.output_label);

        Button button9 = findViewById(R.id.button9);
        Button button8 = findViewById(R.id.button8);
        Button button7 = findViewById(R.id.button7);
        Button button6 = findViewById(R.id.button6);
        Button button5 = findViewById(R.id.button5);
        Button button4 = findViewById(R.id.button4);
        Button button3 = findViewById(R.id.button3);
        Button button2 = findViewById(R.id.button2);
        Button button1 = findViewById(R.id.button1);
        Button button0 = findViewById(R.id.button0);
        button_plus_one = findViewById(R.id.plus_one);
        button_plus_two = findViewById(R.id.plus_two);
        button_plus_three = findViewById(R.id.plus_three);
        button_plus_four = findViewById(R.id.plus_four);
        Button button_ce = findViewById(R.id.button_ce);

        button_min_one = findViewById(R.id.min_one);
        button_min_two = findViewById(R.id.min_two);
        button_min_three = findViewById(R.id.min_three);
        button_min_four = findViewById(R.id.min_four);

        button9.setOnClickListener(this);
        button8.setOnClickListener(this);
        button7.setOnClickListener(this);
        button6.setOnClickListener(this);
        button5.setOnClickListener(this);
        button4.setOnClickListener(this);
        button3.setOnClickListener(this);
        button2.setOnClickListener(this);
        button1.setOnClickListener(this);
        button0.setOnClickListener(this);
        button_plus_one.setOnClickListener(this);
        button_plus_two.setOnClickListener(this);
        button_plus_three.setOnClickListener(this);
        button_plus_four.setOnClickListener(this);
        button_ce.setOnClickListener(this);
        button_min_one.setOnClickListener(this);
        button_min_two.setOnClickListener(this);
        button_min_three.setOnClickListener(this);
        button_min_four.setOnClickListener(this);

        // reset must run after the rate buttons and result views are found, since it writes their
        // text.
        reset();
        inputString="";

    }

    private void reset(){

         // Read again on every reset, so rates changed in settings replace the ones loaded
         // earlier.
         prefs = PreferenceManager.getDefaultSharedPreferences(this);
         gst_val_1 = prefs.getString("gst_per_1","5");
         gst_val_2 = prefs.getString("gst_per_2","12");
         gst_val_3 = prefs.getString("gst_per_3","18");
         gst_val_4 = prefs.getString("gst_per_4","28");
         gst_type = prefs.getString("gst_type","intra_state");

        // A rate of "18" gives "+18%", drawn by getBalancedString with the sign at 0.8 size and
        // the percent sign at half size.
        button_plus_one.setText(getBalancedString("+"+ gst_val_1 +"%"));
        button_plus_two.setText(getBalancedString("+"+ gst_val_2 +"%"));
        button_plus_three.setText(getBalancedString("+"+ gst_val_3 +"%"));
        button_plus_four.setText(getBalancedString("+"+ gst_val_4 +"%"));

        button_min_one.setText(getBalancedString("-"+ gst_val_1 +"%"));
        button_min_two.setText(getBalancedString("-"+ gst_val_2 +"%"));
        button_min_three.setText(getBalancedString("-"+ gst_val_3 +"%"));
        button_min_four.setText(getBalancedString("-"+ gst_val_4 +"%"));

        txt_gross_price.setText("");
        txt_gst_percentage.setText("");
        txt_gst_val_one.setText("");
        txt_gst_val_two.setText("");
        txt_total_tax.setText("");
        txt_gross_price.setText("");
        txt_net_price.setText("");
        inputString = "";
        txt_input_label.setText("Taxable Value");
        txt_output_label.setText("Invoice Value");

        // The labels set here match the split that applyGst later uses for the values.
        if(gst_type.equals("intra_state")) {
            gst_label_one.setText("CGST");
            gst_label_two.setText("SGST");
        }else{
            gst_label_one.setText("IGST");
            gst_label_two.setText("");
        }
    }

    /**
     * Dispatches by view id: rate keys go to applyGst, which vibrates on its own, while digit keys
     * and CE vibrate here.
     */
    @Override
    public void onClick(View v) {
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        switch (v.getId()) {
            case R.id.plus_one:
                applyGst(gst_val_1, true);
                break;
            case R.id.plus_two:
                applyGst(gst_val_2, true);
                break;
            case R.id.plus_three:
                applyGst(gst_val_3, true);
                break;
            case R.id.plus_four:
                applyGst(gst_val_4, true);
                break;

            case R.id.min_one:
                applyGst(gst_val_1, false);
                break;
            case R.id.min_two:
                applyGst(gst_val_2, false);
                break;
            case R.id.min_three:
                applyGst(gst_val_3, false);
                break;
            case R.id.min_four:
                applyGst(gst_val_4, false);
                break;
            case R.id.button9:
                vibrator.vibrate(30);
                // Adds the digit to the display and to inputString together so the two stay the
                // same; clearResults runs even when the digit is refused at the length limit.
                if(inputString.length() <=valueLimit) {
                    appendToDisplay("9");
                    inputString = inputString + "9";
                }
                clearResults();
                break;
            case R.id.button8:
                vibrator.vibrate(30);
                if(inputString.length() <=valueLimit) {
                    appendToDisplay("8");
                    inputString = inputString + "8";
                }
                clearResults();
                break;
            case R.id.button7:
                vibrator.vibrate(30);
                if(inputString.length() <=valueLimit) {
                    appendToDisplay("7");
                    inputString = inputString + "7";
                }
                clearResults();
                break;
            case R.id.button6:
                vibrator.vibrate(30);
                if(inputString.length() <=valueLimit) {
                    appendToDisplay("6");
                    inputString = inputString + "6";
                }
                clearResults();
                break;
            case R.id.button5:
                vibrator.vibrate(30);
                if(inputString.length() <=valueLimit) {
                    appendToDisplay("5");
                    inputString = inputString + "5";
                }
                clearResults();
                break;
            case R.id.button4:
                vibrator.vibrate(30);
                if(inputString.length() <=valueLimit) {
                    appendToDisplay("4");
                    inputString = inputString + "4";
                }
                clearResults();
                break;
            case R.id.button3:
                vibrator.vibrate(30);
                if(inputString.length() <=valueLimit) {
                    appendToDisplay("3");
                    inputString = inputString + "3";
                }
                clearResults();
                break;
            case R.id.button2:
                vibrator.vibrate(30);
                if(inputString.length() <=valueLimit) {
                    appendToDisplay("2");
                    inputString = inputString + "2";
                }
                clearResults();

                break;
            case R.id.button1:
                vibrator.vibrate(30);
                if(inputString.length() <=valueLimit) {
                    appendToDisplay("1");
                    inputString = inputString + "1";
                }
                clearResults();
                break;
            case R.id.button0:
                vibrator.vibrate(30);
                // Zero is refused as the first digit, so a nonempty entry never starts with 0 and
                // always parses to a value above zero.
                if(inputString.length() > 0 && inputString.length() <= valueLimit) {
                    appendToDisplay("0");
                    inputString = inputString + "0";
                }
                clearResults();
                break;
            // Unlike clearResults(), this also empties the entry string and its display.
            case R.id.button_ce:
                vibrator.vibrate(30);
                inputString = "";
                txt_gross_price.setText("");
                txt_gst_percentage.setText("");
                txt_gst_val_one.setText("");
                txt_gst_val_two.setText("");
                txt_total_tax.setText("");
                txt_gross_price.setText("");
                txt_net_price.setText("");
                txt_input_label.setText("Taxable Value");
                txt_output_label.setText("Invoice Value");
                break;
            default:
                break;
        }
    }

    /**
     * Computes the tax on the entered amount at value percent. With isPlus the entry is a taxable
     * value and is multiplied by 1 + rate/100; otherwise the entry is an invoice value and the
     * taxable value is found by dividing the rate out. Nothing is shown for an empty entry, but
     * the analytics event below is still logged.
     */
    private void applyGst(String value,Boolean isPlus){
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(30);
        if(inputString.length() > 0){
            BigDecimal bd_input_val = BigDecimal.valueOf(Double.parseDouble(inputString));
            if (bd_input_val.compareTo(BigDecimal.ZERO) > 0) {
                // A rate of "18" gives 1.18; Integer.parseInt throws on a rate that is not a whole
                // number.
                Double tax_rate = 1+ ( (double)Integer.parseInt(value)/100 );
                BigDecimal bd_gross_price;
                if(isPlus) {
                    bd_gross_price = bd_input_val.multiply(BigDecimal.valueOf(tax_rate));
                }else{
                    // Works out input / (input × rate) to 20 decimal places, which is 1 / rate,
                    // then multiplies by input: for 118 at 18% that is 118 / 139.24 ≈ 0.8474576…,
                    // times 118 ≈ 100.00, so the total tax is about 18.00.
                    bd_gross_price = bd_input_val.divide(bd_input_val.multiply(BigDecimal.valueOf(tax_rate)),20,RoundingMode.HALF_UP).multiply(bd_input_val);
                }
                // abs keeps the tax positive in the minus case, where the result is below the
                // entry.
                BigDecimal bd_total_tax = bd_gross_price.subtract(bd_input_val).abs();
                // Dividing by 2 needs no scale or rounding mode, because half of any finite
                // decimal is itself a finite decimal; a total of 21.24 gives halves of 10.62.
                BigDecimal bd_half_tax = bd_total_tax.divide(BigDecimal.valueOf(2L));
                if(gst_type.equals("intra_state")) {
                    gst_label_one.setText("CGST");
                    gst_label_two.setText("SGST");
                    txt_gst_val_one.setText(filterFinalValue(bd_half_tax));
                    txt_gst_val_two.setText(filterFinalValue(bd_half_tax));
                }else{
                    gst_label_one.setText("IGST");
                    gst_label_two.setText("");
                    txt_gst_val_one.setText(filterFinalValue(bd_total_tax));
                    txt_gst_val_two.setText("");
                }
                // Plus example: 118 at 18% gives a gross of 139.24 and a total tax of 21.24, with
                // CGST and SGST at 10.62 each when the type is intra-state.
                txt_total_tax.setText(filterFinalValue(bd_total_tax));
                txt_gross_price.setText(filterFinalValue(bd_gross_price));
                txt_gst_percentage.setText(getGstPercentageString((isPlus ? "+" : "-")+value+"% GST"));
                // In the minus case the entry was the invoice value, so the input and output
                // labels swap.
                if(!isPlus){
                    txt_output_label.setText("Taxable Value");
                    txt_input_label.setText("Invoice Value");
                }else{
                    txt_output_label.setText("Invoice Value");
                    txt_input_label.setText("Taxable Value");
                }
            }
        }

        // Logs the raw entry and the signed rate, such as "+18", as a select_content event on
        // every press, including a press with an empty entry.
        Bundle bundle = new Bundle();
        bundle.putString("value", inputString);
        bundle.putString("item_category", (isPlus ? "+" : "-")+value);
        mFirebaseAnalytics.logEvent("select_content",bundle);
    }

    /**
     * Clears results and restores the default labels but keeps the net-price text and inputString,
     * so the typed amount stays.
     */
    private void clearResults(){
        txt_gross_price.setText("");
        txt_gst_percentage.setText("");
        txt_gst_val_one.setText("");
        txt_gst_val_two.setText("");
        txt_total_tax.setText("");
        txt_gross_price.setText("");
        txt_input_label.setText("Taxable Value");
        txt_output_label.setText("Invoice Value");
    }

    private String filterFinalValue(BigDecimal toPrint){
        // Rounds to two places with half-even rounding, so 10.625 becomes 10.62 and 10.635 becomes
        // 10.64.
        return toPrint.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString();
    }

    /**
     * Shrinks the last character to half size and the first to 0.8, as on "+5%".
     */
    private SpannableString getBalancedString(String rawString){
        SpannableString spannableString = new SpannableString(rawString);
        spannableString.setSpan(new RelativeSizeSpan(0.5f), rawString.length()-1, rawString.length(), 0);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), 0, 1, 0);
        return spannableString;
    }

    private SpannableString getGstPercentageString(String rawString) {
        Log.v("sign",rawString);
        // For "-12% GST" the percent sign is at index 3 and is drawn at 0.7 size, the sign at 0.8;
        // applyGst always builds the string with a '%'.
        int specialCharIndex = rawString.indexOf('%');
        SpannableString spannableString = new SpannableString(rawString);
        spannableString.setSpan(new RelativeSizeSpan(0.7f), specialCharIndex, specialCharIndex + 1, 0);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), 0, 1, 0);
        return spannableString;
    }

    /**
     * Appends to the shown text, so the display stays in step with inputString only while both are
     * changed together.
     */
    private void appendToDisplay(String append_num){
       txt_net_price.append(append_num);
    }

    /**
     * Sets settingsOpened before starting SettingsActivity, so that when this activity comes back,
     * onRestart reloads the rates through reset.
     */
    public void openSettings(View view) {
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(30);
        settingsOpened = true;
        Intent intent = new Intent(FullscreenActivity.this, SettingsActivity.class);
        startActivity(intent);
    }

}
