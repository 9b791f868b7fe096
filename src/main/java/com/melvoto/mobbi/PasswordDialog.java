/*
 * Asks the user for a password in a dialog and hands the typed text to a callback. A static
 * counter shared by every instance lets show open only one prompt at a time. Both show and dismiss
 * skip the window call when the owning activity is finishing. setStatus picks the title and
 * message text before the dialog is shown.
 */
package com.melvoto.mobbi;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PasswordDialog extends Dialog {
    private AppCompatActivity mContext;
    /**
     * Number of prompts counted as open across all instances; show raises it, and each call to
     * dismiss lowers it, including those from the cancel and OK buttons.
     */
    public static int numOfPopups = 0;

    public interface onClickListener {
        void onClick(String passwd);
    }

    /**
     * Gives the anonymous OK listener a plain reference to the dialog.
     */
    public PasswordDialog getThis() {
        return this;
    }

    public PasswordDialog(AppCompatActivity context) {
        // Builds the view through the Context constructor, then keeps the activity so show and
        // dismiss can check isFinishing. With the other constructor mContext stays null and those
        // checks pass.
        this((Context)context);
        mContext = context;
    }

    public PasswordDialog(@NonNull Context context) {
        super(context, R.style.courseDialog);
        setContentView(R.layout.dialog_password);
        FontUtils fontChanger = new FontUtils(context.getAssets(), "fonts/Assistant-Light.ttf");
        fontChanger.replaceFonts((RelativeLayout)this.findViewById(R.id.password_dialog_root_layout));
        findViewById(R.id.password_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
     public void show() {
        // A second prompt is ignored while one is counted as open. The counter rises only when the
        // prompt is shown, so one skipped for a finishing activity holds back no later prompt.
        if (numOfPopups <= 0) {
            if (mContext == null || !mContext.isFinishing()) {
                numOfPopups++;
                super.show();
            }
        }
    }

    @Override
     public void dismiss() {
        // The counter drops before the finishing check, so it is lowered even when the window is
        // left alone.
        numOfPopups--;
        if (mContext == null || !mContext.isFinishing()) {
            super.dismiss();
        }
    }

    public void setOkListener(final onClickListener listener) {
        findViewById(R.id.password_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView passTv = (TextView)getThis().findViewById(R.id.password);
                // The listener gets the field text, which may be empty, before the dialog closes.
                listener.onClick(passTv.getText().toString());
                dismiss();
            }
        });
    }

    public void setStatus(String status) {
        TextView msg = (TextView)this.findViewById(R.id.password_message);
        TextView title = (TextView)this.findViewById(R.id.password_title);
        // Only "wrongCredentials" gives the normal texts; any other status gives the other pair,
        // and a null status throws.
        if (status.equals("wrongCredentials")) {
            msg.setText(R.string.password_popup_explain_normal);
            title.setText(R.string.password_popup_title_normal);
        } else {
            msg.setText(R.string.password_popup_explain_inbar);
            title.setText(R.string.password_popup_title_inbar);
        }
        // Makes links in the message text clickable.
        msg.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
