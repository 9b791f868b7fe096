package com.melvoto.mobbi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import campusapi.CampusApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README), not a test: main starts the web API stand-in with a data file, then runs
 * start() under Robolectric standing in for the phone. It starts MyApp and the manifest's launcher
 * activity, optionally logs in (-Dstart.login=id:password or guest), and prints the visible texts
 * of the screen it reaches, with a picture of it in target/start-screen.png where the machine
 * renders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) throws Exception {
        // args[0] is the path of the data file, read whole as UTF-8; with no argument main fails
        // here before anything starts.
        String data = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        CampusApiServer server = CampusApiServer.start(0, new JSONObject(data));
        System.setProperty("mobbi.api.url", server.getApiUrl());
        System.setProperty("mobbi.directions.url", server.getDirectionsUrl());
        // Runs start() in this JVM under the RobolectricTestRunner named on the class, so it sees
        // the properties set above.
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        // Exit status is 0 only when the test passed; any failure traces were printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The launcher activity's intent comes from the manifest; if none is declared this is null
        // and show() fails on it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = show(launch);

        String login = System.getProperty("start.login", "");
        if (!login.isEmpty()) {
            // Any value other than guest must be id:password; without a colon the second split
            // element does not exist and the test fails.
            if (login.equals("guest")) {
                screen.findViewById(R.id.guest_button).performClick();
            } else {
                ((EditText) screen.findViewById(R.id.student_id)).setText(login.split(":")[0]);
                ((EditText) screen.findViewById(R.id.password)).setText(login.split(":")[1]);
                screen.findViewById(R.id.sign_in_button).performClick();
            }
            Intent next = null;
            // Polls up to 500 times at 20 ms, about 10 s, and stops as soon as the login screen
            // has started another activity.
            for (int i = 0; i < 500 && next == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
            }
            // If nothing was started in time, the login screen itself is reported.
            screen = next == null ? screen : show(next);
        }

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        try {
            View root = screen.getWindow().getDecorView();
            // A decor view with width or height 0 makes createBitmap throw, and drawing can fail
            // where native graphics are unavailable; the catch prints either failure so the texts
            // above remain the result.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream("target/start-screen.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Picture: target/start-screen.png");
        } catch (Throwable e) {
            System.out.println("No picture: " + e);
        }
    }

    /**
     * Starts the intent's activity and lets its requests come back (they run on real threads).
     */
    private static Activity show(Intent intent) throws Exception {
        // The class named by the intent's component is loaded and checked to be an Activity; a
        // name that is not one throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Always waits the full 100 steps of 20 ms, about 2 s, idling the main looper each time so
        // replies posted from request threads are handled.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden group skips
        // its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Blank or whitespace-only text is skipped; other text prints untrimmed. EditText and
        // Button are TextViews too, so typed input and button labels appear.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Children are visited depth first in child index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
