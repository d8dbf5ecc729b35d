/*
 * Drives the calculator screen through Robolectric by pressing its buttons and reading its
 * TextViews. Most tests call start first, which sets the activity field that press and text then
 * use. Results are compared as text, including the two-decimal format of computed values. Side
 * effects are read from the log tags the analytics and banner classes write to. Preferences and
 * remote config defaults are set before start so that creation sees them.
 */
package in.lanrevo.gstcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    private FullscreenActivity activity;

    /** Starts the calculator from the manifest's launcher intent, as Android does. */
    private void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // Fails unless the manifest's launcher entry is the calculator, so every start also checks
        // the manifest.
        assertEquals(FullscreenActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs the activity through creation to resumed, so views and click listeners exist
        // before any press.
        activity = Robolectric.buildActivity(FullscreenActivity.class, launch).setup().get();
    }

    private void press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsDefaultRatesAndLabelsWithoutAdOrActionBar() {
        start();
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("+5%", text(R.id.plus_one));
        assertEquals("+12%", text(R.id.plus_two));
        assertEquals("+18%", text(R.id.plus_three));
        assertEquals("+28%", text(R.id.plus_four));
        assertEquals("-5%", text(R.id.min_one));
        assertEquals("-12%", text(R.id.min_two));
        assertEquals("-18%", text(R.id.min_three));
        assertEquals("-28%", text(R.id.min_four));
        assertEquals("Taxable Value", text(R.id.input_label));
        assertEquals("Invoice Value", text(R.id.output_label));
        assertEquals("CGST", text(R.id.gst_label_1));
        assertEquals("SGST", text(R.id.gst_label_2));
        // No show_ad default is set here, so getBoolean reads false and the banner stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void entryRefusesLeadingZeroAndDigitsPastLimitAndNewDigitClearsResult() {
        start();
        // The first 0 is refused as a leading zero, so the entry reads 100, and +18% gives 100 ×
        // 1.18 = 118.00.
        press(R.id.button0, R.id.button1, R.id.button0, R.id.button0, R.id.plus_three);
        assertEquals("100", text(R.id.net_price));
        assertEquals("118.00", text(R.id.gross_price));
        press(R.id.button5);
        assertEquals("1005", text(R.id.net_price));
        assertEquals("", text(R.id.gross_price));
        assertEquals("", text(R.id.total_tax));
        // Ten 9s are pressed but only eight are kept, because the entry stops at twelve characters
        // (4 + 8 = 12).
        for (int i = 0; i < 10; i++) {
            press(R.id.button9);
        }
        assertEquals("100599999999", text(R.id.net_price));
    }

    @Test
    public void plusRateAddsGstSplitInHalvesAndLogsEvent() {
        start();
        press(R.id.button1, R.id.button0, R.id.button0, R.id.plus_three);
        assertEquals("118.00", text(R.id.gross_price));
        assertEquals("9.00", text(R.id.gst_val_1));
        assertEquals("9.00", text(R.id.gst_val_2));
        assertEquals("18.00", text(R.id.total_tax));
        assertEquals("+18% GST", text(R.id.gst_percentage));
        // The first line under this tag is the first event logged, written as the event name
        // followed by the bundle's text.
        String event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(event, event.startsWith("select_content") && event.contains("item_category=+18"));
    }

    @Test
    public void minusRateRemovesGstAndSwapsLabels() {
        start();
        // At -18%, 118 has its tax backed out: 118 / 1.18 = 100.00, which leaves 18.00 of tax,
        // split 9.00 each way.
        press(R.id.button1, R.id.button1, R.id.button8, R.id.min_three);
        assertEquals("100.00", text(R.id.gross_price));
        assertEquals("18.00", text(R.id.total_tax));
        assertEquals("9.00", text(R.id.gst_val_1));
        assertEquals("-18% GST", text(R.id.gst_percentage));
        // With a minus rate the entry is the tax-inclusive amount, so the input and output labels
        // trade places.
        assertEquals("Invoice Value", text(R.id.input_label));
        assertEquals("Taxable Value", text(R.id.output_label));
    }

    @Test
    public void leavingAppAndComingBackKeepsEntryAndResult() {
        ActivityController<FullscreenActivity> controller =
                Robolectric.buildActivity(FullscreenActivity.class).setup();
        activity = controller.get();
        press(R.id.button1, R.id.button0, R.id.button0, R.id.plus_three);
        // The activity goes to the background and back without being recreated; pressing 5
        // afterwards must append to 100 rather than start fresh.
        controller.pause().stop().restart().resume();
        assertEquals("100", text(R.id.net_price));
        assertEquals("118.00", text(R.id.gross_price));
        press(R.id.button5);
        assertEquals("1005", text(R.id.net_price));
    }

    @Test
    public void interStateTypeShowsWholeTaxAsIgst() {
        // Index 1 of the type values is the inter-state entry, read from resources so the test
        // follows the array.
        String interState = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.gst_type_values)[1];
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("gst_type", interState).commit();
        start();
        assertEquals("IGST", text(R.id.gst_label_1));
        press(R.id.button1, R.id.button0, R.id.button0, R.id.plus_three);
        assertEquals("IGST", text(R.id.gst_label_1));
        assertEquals("18.00", text(R.id.gst_val_1));
        assertEquals("", text(R.id.gst_label_2));
        assertEquals("", text(R.id.gst_val_2));
    }

    @Test
    public void clearEmptiesEntryAndResultsAndRateWithoutEntryShowsNothing() {
        start();
        // CE after a minus result must clear every result field and put the labels back in
        // plus-rate order.
        press(R.id.button1, R.id.button1, R.id.button8, R.id.min_three, R.id.button_ce);
        for (int id : new int[] {R.id.net_price, R.id.gross_price, R.id.gst_val_1,
                R.id.gst_val_2, R.id.total_tax, R.id.gst_percentage}) {
            assertEquals("", text(id));
        }
        assertEquals("Taxable Value", text(R.id.input_label));
        press(R.id.plus_one);
        assertEquals("", text(R.id.gross_price));
        assertEquals("", text(R.id.gst_percentage));
    }

    @Test
    public void showAdInRemoteConfigShowsAndLoadsBanner() {
        // Set before start, since the activity reads show_ad while it starts.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("show_ad", true));
        try {
            start();
        } finally {
            // Reset in finally so the shared instance does not keep show_ad true for later tests,
            // even if start throws.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.emptyMap());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // AdView logs one line per loadAd, so exactly one entry means the banner was loaded once.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
    }
}
