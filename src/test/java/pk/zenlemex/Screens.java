/*
 * Builds the activities under test with Robolectric's setup, which takes each through create,
 * start and resume. launch only accepts a class that the package manager lists for the MAIN and
 * LAUNCHER intent. next only accepts the class named by the intent the previous screen started, so
 * a test fails if the manifest or the navigation differs.
 */
package pk.zenlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens screens as the app does: from the manifest's launcher entry, or from the intent that the screen before started. */
final class Screens {
    static <T extends Activity> T launch(Class<T> screen) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("pk.zenlemex");
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(screen.getName())) {
                // setClassName points the launcher intent at this one activity.
                return Robolectric.buildActivity(screen, main.setClassName("pk.zenlemex", screen.getName())).setup().get();
            }
        }
        throw new AssertionError(screen.getSimpleName() + " is not a launcher screen");
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Robolectric removes the intent as it returns it, so each started screen can be taken
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
