/*
 * Robolectric tests of the login screen against the test server. A student login stores the login
 * with the student's name and a guid, then opens Home. A password with quotes, a backslash, an
 * ampersand and a plus still logs in. A wrong password or an empty field stores and sends nothing.
 * A guest entry stores only a guid, and a stored login skips straight to Home.
 */
package com.melvoto.mobbi.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melvoto.mobbi.AppTest;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.db.DBManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void studentLoginStoresTheLoginAndOpensHome() {
        // logIn returns the intent the login screen started.
        Intent next = logIn("123456789", "pass1234");

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        LoginInfo li = new DBManager(app).getLoginInfo();
        assertEquals("123456789", li.sId);
        assertEquals("נועה כהן", li.studentName);
        // The guid comes from the server's reply.
        assertNotNull(li.guid);
    }

    @Test
    public void aPasswordWithQuotesAndFormSignsReachesTheServerAsTyped() {
        // These characters need escaping in JSON or form encoding; the login succeeds only if the
        // server receives them unchanged.
        server.setPassword("123456789", "a\"b\\c&d+e");
        assertEquals(HomeActivity.class.getName(), logIn("123456789", "a\"b\\c&d+e").getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStoresNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.student_id)).setText("123456789");
        EditText password = (EditText) login.findViewById(R.id.password);
        password.setText("wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        idle();

        // The wrong password is reported on the password field, with no login stored and no screen
        // started.
        assertEquals(app.getString(R.string.error_incorrect_password), password.getError().toString());
        assertNull(new DBManager(app).getLoginInfo());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsReportedAndNothingIsSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_in_button).performClick();
        idle();

        // With both fields empty, the student id field carries the error and no checkLogin2 call
        // is made.
        assertNotNull(((EditText) login.findViewById(R.id.student_id)).getError());
        assertTrue(server.calls("checkLogin2").isEmpty());
    }

    @Test
    public void guestEntryStoresAGuidAndHomeOffersStudentLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.guest_button).performClick();
        idle();

        LoginInfo li = new DBManager(app).getLoginInfo();
        assertNotNull(li.guid);
        // A guest has a guid but no student id; Home then offers student login and hides the
        // button row.
        assertNull(li.sId);
        HomeActivity home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_as_student_button).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.buttons_line_up).getVisibility());
    }

    @Test
    public void storedLoginGoesStraightToHome() {
        logIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // With a login stored, the screen finishes itself and starts Home.
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
