/*
 * Shows the app's settings in a preference fragment built from an XML resource and gives the
 * action bar an Up arrow that goes back. The fragment gives each of the four rate editors a number
 * keyboard and a two-character limit and refuses an empty value, so a rate saved through these
 * editors is one or two digits that FullscreenActivity's Integer.parseInt can read. Leaving this
 * screen returns to the calculator, which then reloads its settings.
 */
package in.lanrevo.gstcalculator;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // The fragment fills the container with id settings in the layout set just above, so
        // setContentView must come first.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }



    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the Up arrow; it is handled like Back, which finishes this screen
        // and brings the calculator's onRestart.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Puts limits on the rate fields' editors, since each rate is later read with
     * Integer.parseInt. An empty entry is refused, so the earlier rate stays.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Loads the preference tree from root_preferences before the findPreference calls
            // below, which look up keys in it.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            EditTextPreference gstPer1 = findPreference("gst_per_1");
            EditTextPreference gstPer2 = findPreference("gst_per_2");
            EditTextPreference gstPer3 = findPreference("gst_per_3");
            EditTextPreference gstPer4 = findPreference("gst_per_4");
            // A false result tells the preference library not to store the new value; one listener
            // instance serves all four rate fields.
            Preference.OnPreferenceChangeListener refuseEmpty =
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(@NonNull Preference preference,
                                                          Object newValue) {
                            return !newValue.toString().isEmpty();
                        }
                    };

            // findPreference returns null when the XML has no preference with that key, so the
            // block is then skipped instead of throwing.
            if (gstPer1 != null) {
                gstPer1.setOnPreferenceChangeListener(refuseEmpty);
                // The bind listener runs each time the edit dialog opens, setting a number
                // keyboard and a two-character cap, so typed rates fit in 0 to 99.
                gstPer1.setOnBindEditTextListener(
                        new EditTextPreference.OnBindEditTextListener() {
                            @Override
                            public void onBindEditText(@NonNull EditText editText) {
                                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                editText.setFilters(new InputFilter[] {
                                        new InputFilter.LengthFilter(2)
                                });
                            }
                        }
                );
            }

            // Same limits as the first rate; the four blocks differ only in the key.
            if (gstPer2 != null) {
                gstPer2.setOnPreferenceChangeListener(refuseEmpty);
                gstPer2.setOnBindEditTextListener(
                        new EditTextPreference.OnBindEditTextListener() {
                            @Override
                            public void onBindEditText(@NonNull EditText editText) {
                                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                editText.setFilters(new InputFilter[] {
                                        new InputFilter.LengthFilter(2)
                                });
                            }
                        }
                );
            }

            if (gstPer3 != null) {
                gstPer3.setOnPreferenceChangeListener(refuseEmpty);
                gstPer3.setOnBindEditTextListener(
                        new EditTextPreference.OnBindEditTextListener() {
                            @Override
                            public void onBindEditText(@NonNull EditText editText) {
                                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                editText.setFilters(new InputFilter[] {
                                        new InputFilter.LengthFilter(2)
                                });
                            }
                        }
                );
            }

            if (gstPer4 != null) {
                gstPer4.setOnPreferenceChangeListener(refuseEmpty);
                gstPer4.setOnBindEditTextListener(
                        new EditTextPreference.OnBindEditTextListener() {
                            @Override
                            public void onBindEditText(@NonNull EditText editText) {
                                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                editText.setFilters(new InputFilter[] {
                                        new InputFilter.LengthFilter(2)
                                });
                            }
                        }
                );
            }
        }
    }
}
