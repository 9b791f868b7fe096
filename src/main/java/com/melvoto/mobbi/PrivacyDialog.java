/*
 * Shows the privacy statement and records the user's approval. The approve button is enabled or
 * disabled to match the check box. Pressing it stores approval in the local database, sends a
 * privacyApproved request with the stored login guid, and closes the dialog. setCancelButton wires
 * the deny button to a caller's listener.
 */
package com.melvoto.mobbi;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.db.DBConsts;
import com.melvoto.mobbi.db.DBManager;

public class PrivacyDialog extends Dialog {
    private Context mContext;

    public PrivacyDialog(Context context) {
        super(context, R.style.courseDialog);
        mContext = context;
        setContentView(R.layout.dialog_privacy);
        FontUtils fontChanger = new FontUtils(context.getAssets(), "fonts/Assistant-Light.ttf");
        fontChanger.replaceFonts((RelativeLayout)this.findViewById(R.id.privacy_dialog_root_layout));

        TextView msg = (TextView) this.findViewById(R.id.privacy_message);
        msg.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView okBtn = (TextView) findViewById(R.id.approve_privacy);
        CheckBox checkBox = (CheckBox) findViewById(R.id.approve_check_box);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The enabled state follows only the box; before the first change it is whatever
                // the layout sets.
                okBtn.setEnabled(isChecked);
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DBManager dbm = new DBManager(mContext);
                // value 1: approved
                dbm.insertGlobalValue(DBConsts.GLOBAL_ID_PRIVACY_STATEMENT, 1, null);
                // No response handler is given, so the request's result is not read.
                ConnectionTask task = new ConnectionTask(null, false);
                LoginInfo li = dbm.getLoginInfo();
                // The guid comes from the stored login info; getLoginInfo must return a non-null
                // record here, or this line throws.
                task.execute("methods=[\"privacyApproved\"]&parameters={\"guid\":\""+li.guid+"\"}");
                dismiss();
            }
        });
    }

    public void setCancelButton(final View.OnClickListener listener) {
        // Back presses and touches outside no longer close the dialog, so only the approve and
        // deny buttons do.
        this.setCancelable(false);
        this.findViewById(R.id.denny_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener runs first, then the dialog closes.
                listener.onClick(view);
                dismiss();
            }
        });
    }
}
