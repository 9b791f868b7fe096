package com.melvoto.mobbi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.melvoto.mobbi.activities.HomeActivity;
import com.melvoto.mobbi.activities.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Scanner;

import campusapi.CampusApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own web API stand-in, loaded with api-data.json, and the app pointed at it.
 * The app's requests run in line and their replies wait on the main looper, so idle() delivers
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected CampusApiServer server;
    protected Application app;

    @Before
    public void startApi() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Scanner data = new Scanner(AppTest.class.getResourceAsStream("/api-data.json"), "UTF-8").useDelimiter("\\A");
        server = CampusApiServer.start(0, new JSONObject(data.next()));
        System.setProperty("mobbi.api.url", server.getApiUrl());
        System.setProperty("mobbi.directions.url", server.getDirectionsUrl());
        app = RuntimeEnvironment.getApplication();
        // Normal permissions, which the phone grants on install.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
    }

    @After
    public void stopApi() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays the list out, so its cards can be found by position.
     */
    protected static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    /**
     * Logs in through the launcher the way a user does; returns the intent it started.
     */
    protected static Intent logIn(String studentId, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.student_id)).setText(studentId);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        idle();
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Re-creates the screen as the phone does on rotation, while the request it sends again is
     * still on its way; returns the new screen.
     */
    protected static <T extends Activity> T recreate(ActivityController<T> controller) {
        ShadowPausedAsyncTask.overrideExecutor(request -> { });
        controller.recreate();
        idle();
        return controller.get();
    }

    /**
     * The list of a pager's current page, laid out.
     */
    protected static RecyclerView shownList(ViewPager pager, int listId) {
        Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return laidOut((RecyclerView) shown.getView().findViewById(listId));
    }

    /**
     * The first student of api-data.json, logged in.
     */
    protected static void logIn() {
        logIn("123456789", "pass1234");
    }

    /**
     * Home, after its start-up requests have come back.
     */
    protected static HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }
}
