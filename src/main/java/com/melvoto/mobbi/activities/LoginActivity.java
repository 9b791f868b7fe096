/*
 * The launcher's onCreate either leaves at once for HomeActivity when a login is stored, or wires
 * up the password field's action key, the sign-in button and the guest button. Both login paths
 * build a LoginInfo and its post body and pass them to sendLogin. sendLogin runs one
 * ConnectionTask while the progress view shows. On success the reply's cookie is set on that
 * LoginInfo, which is stored before HomeActivity opens; on error the status decides which message
 * appears.
 */
package com.melvoto.mobbi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melvoto.mobbi.ConnectionTask;
import com.melvoto.mobbi.DownloadResponse;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.containers.WebApiResult;
import com.melvoto.mobbi.db.DBManager;

/**
 * The launcher. A stored login opens the home screen at once; otherwise the student logs in with
 * id and password, or enters as a guest.
 */
public class LoginActivity extends AppCompatActivity {

    // Only one login request runs at a time.
    ConnectionTask mAuthTask = null;
    EditText mStudentIdView;
    EditText mPasswordView;
    View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DBManager dbm = new DBManager(this);
        // Checked before setContentView, so a stored login never shows the login layout.
        if (dbm.getLoginInfo() != null) {
            openHome();
            return;
        }

        setContentView(R.layout.activity_login);
        Utils.setToolBar(this);

        mStudentIdView = (EditText) findViewById(R.id.student_id);
        mPasswordView = (EditText) findViewById(R.id.password);
        mProgressView = findViewById(R.id.login_progress);

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Handles both the layout's own action id and IME_NULL, which is what the Enter
                // key on a hardware keyboard reports.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        findViewById(R.id.guest_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same single-request guard that attemptLogin uses.
                if (mAuthTask == null) {
                    LoginInfo li = new LoginInfo();
                    // A guest uses a LoginInfo built with no arguments and the guest form of the
                    // post body.
                    sendLogin(li, li.getPostParamsAsGuest("", "", null));
                }
            }
        });
    }

    /**
     * An empty field is reported on that field and nothing is sent.
     */
    private void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }
        // Old errors are cleared so that only the current check's message shows.
        mStudentIdView.setError(null);
        mPasswordView.setError(null);

        String studentId = mStudentIdView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Only the first empty field is marked; when both are empty, only the id field shows an
        // error.
        if (TextUtils.isEmpty(studentId)) {
            mStudentIdView.setError(getString(R.string.error_field_required));
            mStudentIdView.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            mPasswordView.requestFocus();
        } else {
            LoginInfo li = new LoginInfo(studentId, password);
            sendLogin(li, li.getPostParams("", "", null));
        }
    }

    private void sendLogin(final LoginInfo li, String postData) {
        // The listener captures li, so the same object that built the post body receives the
        // cookie and is stored.
        mAuthTask = new ConnectionTask(new DownloadResponse() {
            @Override
            public void preProcessJSON(WebApiResult results) {

            }

            @Override
            public void getJsonResponse(WebApiResult results) {
                mAuthTask = null;
                Utils.showProgress(mProgressView, false);
                try {
                    // If setCookie cannot read the reply or the insert fails, the catch shows the
                    // no-connection message and the screen stays open.
                    li.setCookie(results.root);
                    DBManager dbm = new DBManager(getThis());
                    dbm.insertLoginInfo(li);
                    openHome();
                } catch (Exception e) {
                    Utils.releaseErrorHandler(getString(R.string.no_connection), getThis());
                }
            }

            @Override
            public void onError(WebApiResult results) {
                mAuthTask = null;
                Utils.showProgress(mProgressView, false);
                // The constant is compared first, so a null status falls through to the
                // no-connection message, like any other unknown status.
                if ("wrongCredentials".equals(results.status)) {
                    mPasswordView.setError(getString(R.string.error_incorrect_password));
                    mPasswordView.requestFocus();
                } else if ("registerToInBarNeeded".equals(results.status)) {
                    Utils.releaseErrorHandler(getString(R.string.password_popup_explain_inbar), getThis());
                } else {
                    Utils.releaseErrorHandler(getString(R.string.no_connection), getThis());
                }
            }

            @Override
            public void onCancel() {
                mAuthTask = null;
                Utils.showProgress(mProgressView, false);
            }
        });
        mAuthTask.execute(postData);
        Utils.showProgress(mProgressView, true);
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // finish removes the login screen, so pressing Back on the home screen does not return to
        // it.
        finish();
    }

    private LoginActivity getThis() {
        return this;
    }
}
