/*
 * Drives the app under Robolectric as a user would see it. It starts the backend and resolves the
 * launcher activity from the manifest. It then builds each screen, runs the main looper long
 * enough for network answers, and prints the title and visible texts. A screen that finishes after
 * starting another hands over to that one, up to three screens.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralin.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start (`mvn -q test -Dtest=Start`): starts the backend stand-in, lets Robolectric create the
 * application from the manifest, launches the manifest's launcher activity, runs its looper and
 * prints what the screen shows. When the screen hands over to another screen and finishes (the
 * app's own flow), that screen is launched and printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer.start(18090);
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Takes the first matching launcher; with none, get(0) throws and the run stops.
        Intent intent = main.setClassName(app, launchers.get(0).activityInfo.name);

        // The cap of three screens stops a chain of hand-overs from running on without end.
        for (int screens = 0; intent != null && screens < 3; screens++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            runLooper(3000);
            print(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only a screen that finished and named its successor hands over. Otherwise the loop
            // ends, and a started screen, if any, is only reported by name.
            intent = activity.isFinishing() && next != null && next.getComponent() != null ? next : null;
            if (next != null && intent == null) {
                System.out.println("  started: " + next.getComponent().getClassName());
            }
        }
    }

    /** Runs the main looper for about this long, so that web answers are delivered. */
    private static void runLooper(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Idling only runs what is already posted. The sleeps give network threads time to post
        // their answers, about 150 rounds for 3000 ms.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(Activity activity) {
        // An AppCompat action bar title takes precedence over the window title.
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("screen: " + activity.getClass().getName());
        System.out.println("  title: " + title);
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so it is not descended into.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so only shown words are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
