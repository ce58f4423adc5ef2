/*
 * The start command's host, a stand-in for a device: under Robolectric starts the API stand-in on
 * 127.0.0.1 with the one user that -Dhost.user and -Dhost.password name (demo / demo unless given),
 * points StringConstants.BASE_API at it, launches the manifest's launcher activity and prints what
 * its screen shows. Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ironshore.util.StringConstants;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer(Collections.singletonMap(
                System.getProperty("host.user", "demo"), System.getProperty("host.password", "demo")));
        StringConstants.BASE_API = server.url();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        StringBuilder screen = new StringBuilder("API stand-in at " + server.url() + "\n");
        screen.append("Screen of ").append(launcher.getName()).append(":\n");
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
        server.stop();
    }

    /**
     * Only visible TextViews, Buttons and EditTexts included since they extend TextView, are
     * printed with their text and hint, so images and other views leave no trace here, unlike a
     * device screen.
     */
    private static void describe(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            screen.append("  ").append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                screen.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            }
            screen.append(": \"").append(text.getText()).append('"');
            if (text.getHint() != null) {
                screen.append(" (hint \"").append(text.getHint()).append("\")");
            }
            screen.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
