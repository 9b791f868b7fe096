/*
 * Shows a message dialog with two buttons whose behavior exists only after setButtonListener is
 * called. One button reports the click and closes the dialog; the other first tries to open this
 * app's store listing, then reports and closes.
 */
package com.melvoto.mobbi;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BlockVersionDialog extends Dialog {

    public BlockVersionDialog(final Context context, String message) {
        super(context, R.style.courseDialog);
        mContext = context;
        this.setContentView(R.layout.dialog_block_version);

        FontUtils fontChanger = new FontUtils(context.getAssets(), "fonts/Assistant-Light.ttf");
        fontChanger.replaceFonts((RelativeLayout) this.findViewById(R.id.privacy_dialog_root_layout));

        // A null message keeps whatever text the layout defines.
        if (message != null) {
            ((TextView) this.findViewById(R.id.block_version_message)).setText(message);
        }
    }

    private Context mContext;

    public void setButtonListener(final View.OnClickListener listener) {
        // Back presses and outside taps no longer close the dialog, so the two buttons are the
        // only exits and the listener is always told.
        this.setCancelable(false);
        this.findViewById(R.id.denny_block_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dismiss();
            }
        });
        this.findViewById(R.id.block_version_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Devices with no handler for market links throw here; the exception is swallowed
                // so the listener still runs and the dialog still closes.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.melvoto.mobbi")));
                } catch (ActivityNotFoundException e) {
                    // no store app on the device
                }

                listener.onClick(view);
                dismiss();
            }
        });
    }
}
