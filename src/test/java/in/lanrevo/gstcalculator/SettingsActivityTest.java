/*
 * Checks the settings screen, reached the way a user reaches it: from the calculator's settings
 * control. The @Before method keeps the calculator's controller in main, stopped as if covered,
 * along with the built settings activity and its preference fragment. Each test works on the
 * fragment's preferences. The last test also resumes main to see the calculator pick up the
 * changes.
 */
package in.lanrevo.gstcalculator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Kept so a test can restart and resume the same calculator after leaving settings.
     */
    private ActivityController<FullscreenActivity> main;
    private SettingsActivity settings;
    private PreferenceFragmentCompat fragment;

    /** Opens the settings screen from the calculator's settings control, as a user does. */
    @Before
    public void openSettings() {
        main = Robolectric.buildActivity(FullscreenActivity.class).setup();
        main.get().findViewById(R.id.open_settings).performClick();
        // The click only records the intent and Robolectric does not start the activity, so the
        // test builds it from this intent.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // Stops the calculator as Android does when another screen covers it, so a later restart
        // follows the real path.
        main.pause().stop();
        settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings);
    }

    @Test
    public void settingsScreenListsPreferencesAndUpArrowClosesIt() {
        String[] keys = {"gst_per_1", "gst_per_2", "gst_per_3", "gst_per_4", "gst_type"};
        // Exactly these five preferences in this order, so adding or moving one fails the test.
        assertEquals(keys.length, fragment.getPreferenceScreen().getPreferenceCount());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], fragment.getPreferenceScreen().getPreference(i).getKey());
        }
        ActionBar actionBar = settings.getSupportActionBar();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void rateEditorsTakeTwoDigitsOnlyAndRefuseEmpty() {
        for (String key : new String[] {"gst_per_1", "gst_per_2", "gst_per_3", "gst_per_4"}) {
            // The click opens the editor as a dialog fragment; idling the main looper lets that
            // transaction run before the lookup below.
            fragment.findPreference(key).performClick();
            shadowOf(getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) fragment.getParentFragmentManager()
                    .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
            EditText edit = dialog.getDialog().findViewById(android.R.id.edit);
            assertEquals(key, InputType.TYPE_CLASS_NUMBER, edit.getInputType());
            InputFilter[] filters = edit.getFilters();
            assertEquals(1, filters.length);
            // A single filter caps input at two characters, so with number input a rate has at
            // most two digits.
            assertEquals(2, ((InputFilter.LengthFilter) filters[0]).getMax());
            // Read before the edit, so the check below proves that the empty entry was refused and
            // the old rate kept.
            String rate = ((EditTextPreference) fragment.findPreference(key)).getText();
            edit.setText("");
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(key, rate, ((EditTextPreference) fragment.findPreference(key)).getText());
        }
    }

    @Test
    public void gstTypeOffersIntraAndInterState() {
        ListPreference type = fragment.findPreference("gst_type");
        assertArrayEquals(new CharSequence[] {"intra_state", "inter_state"}, type.getEntryValues());
        // With nothing saved, the type defaults to intra-state.
        assertEquals("intra_state", type.getValue());
    }

    @Test
    public void backToCalculatorUsesNewRateAndType() {
        ((EditTextPreference) fragment.findPreference("gst_per_1")).setText("7");
        ((ListPreference) fragment.findPreference("gst_type")).setValue("inter_state");
        // Finishing settings returns to main; no new calculator is built, so its restart and
        // resume must reread the rate and type.
        settings.onBackPressed();
        main.restart().resume();
        FullscreenActivity calculator = main.get();
        assertEquals("+7%", text(calculator, R.id.plus_one));
        assertEquals("-7%", text(calculator, R.id.min_one));
        assertEquals("IGST", text(calculator, R.id.gst_label_1));
        assertEquals("", text(calculator, R.id.net_price));
        for (int id : new int[] {R.id.button1, R.id.button0, R.id.button0, R.id.plus_one}) {
            calculator.findViewById(id).performClick();
        }
        // At the new 7% rate, 100 gives 107.00, and inter-state puts the whole 7.00 in the first,
        // IGST row.
        assertEquals("107.00", text(calculator, R.id.gross_price));
        assertEquals("7.00", text(calculator, R.id.gst_val_1));
    }

    private static String text(FullscreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
