/*
 * Inflates every XML file under src/main/res/layout through an AppCompat activity that has the
 * demo theme applied, so any layout that cannot inflate fails the test. The file list comes from
 * the source tree, and each file name is turned back into its generated layout id before it is
 * inflated.
 */
package idm.internet.download.manager.sdk.demo;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Every layout in res/layout inflates under the app's theme. A plain Application stands in for
 * DemoApp: the layouts need none of its state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // The theme is set before setup() runs onCreate, so theme attributes that the layouts
        // reference can be resolved.
        activity.setTheme(R.style.Theme_Demo);
        controller.setup();
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);
        // The relative path resolves against the test's working directory, and a null or empty
        // list fails the next assertion instead of letting the loop pass with nothing checked.
        File[] files = new File("src/main/res/layout").listFiles();
        assertTrue(files != null && files.length > 0);
        for (File file : files) {
            // "row.xml" becomes "row"; replace removes every ".xml" in the name, not only a
            // trailing one.
            String name = file.getName().replace(".xml", "");
            int layout = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            // A zero id means no layout resource has this name, and the name is used as the
            // failure message.
            assertNotEquals(name, 0, layout);
            // Throws InflateException for a layout that does not inflate.
            inflater.inflate(layout, parent, false);
        }
    }
}
