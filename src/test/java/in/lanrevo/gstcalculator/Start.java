package in.lanrevo.gstcalculator;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the manifest's launcher activity as Android would, presses
 * the views whose id names -Dkeys lists in order (moving on to an activity a press starts), and
 * prints the id and text of every TextView on the screen it ends on. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Activity activity = launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
        // An unset property splits to one empty key, which is skipped like stray commas.
        for (String key : System.getProperty("keys", "").split(",")) {
            if (key.isEmpty()) continue;
            // Names are resource id names of this package, as in R.id.
            activity.findViewById(activity.getResources()
                    .getIdentifier(key, "id", BuildConfig.APPLICATION_ID)).performClick();
            // Lets work posted by the click run before looking for a started activity.
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Later keys press views of the newly started activity.
            if (next != null) activity = launch(next);
        }
        print(activity.getWindow().getDecorView());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // isShown() leaves out views that are hidden themselves or through a parent.
        if (view instanceof TextView && view.isShown()) {
            String id = view.getId() == View.NO_ID ? "-"
                    : view.getResources().getResourceEntryName(view.getId());
            System.out.println(id + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
