/*
 * Shows a HomeMessage in a dialog that cannot be cancelled, with two buttons whose labels come
 * from the message. The confirm button can open the message's link. For a message of the blocking
 * type, either button also finishes the host activity before the dialog closes.
 */
package com.melvoto.mobbi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvoto.mobbi.containers.HomeMessage;

public class HomeMessageDialog extends Dialog {

    /**
     * Message type value that makes both buttons finish the host activity.
     */
    final private int block = 4;

    private Activity mContext;

    public HomeMessageDialog(Activity context, final HomeMessage msg) {
        super(context, R.style.courseDialog);
        mContext = context;
        setContentView(R.layout.dialog_block_version);

        // Expects the root view with id privacy_dialog_root_layout in dialog_block_version to be a
        // RelativeLayout, otherwise the cast fails.
        FontUtils fontChanger = new FontUtils(context.getAssets(), "fonts/Assistant-Light.ttf");
        fontChanger.replaceFonts((RelativeLayout)findViewById(R.id.privacy_dialog_root_layout));

        ((TextView)findViewById(R.id.block_version_message)).setText(msg.content);
        ((TextView)findViewById(R.id.block_version_title)).setText(msg.headLine);

        // Back presses and outside taps cannot close the dialog; only the two buttons do.
        setCancelable(false);

        TextView btn = (TextView) findViewById(R.id.denny_block_version);
        btn.setText(msg.abortButtonText);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (msg.msgType == block) { // close the application in case of blocking
                    mContext.finish();
                }
                dismiss();
            }
        });

        TextView btn2 = (TextView) findViewById(R.id.block_version_update);
        btn2.setText(msg.confirmButtonText);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (msg.confirmButtonLink != null) {
                    // Any non-null link is opened with ACTION_VIEW by whichever app handles that
                    // URI.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(msg.confirmButtonLink)));
                }
                if (msg.msgType == block) { // close the application in case of blocking
                    mContext.finish();
                }
                dismiss();
            }
        });
    }
}
