/*
 * Shows the push messages stored in the local database as a list of cards, each with a delete
 * button. onCreate builds the adapter, which reads all messages from DBManager once in its
 * constructor, and attaches it only when that list is non-empty; otherwise the empty-state text
 * keeps its layout visibility. Each card's fonts are swapped when it is inflated. A delete removes
 * the row from the database and from the adapter's in-memory list before the whole list is
 * redrawn.
 */
package com.melvoto.mobbi.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvoto.mobbi.FontUtils;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.Utils;
import com.melvoto.mobbi.containers.FcmMessage;
import com.melvoto.mobbi.db.DBManager;

import java.util.ArrayList;

public class FcmMessagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fcm_messages);

        Utils.setToolBar(this);

        RecyclerView mRv = (RecyclerView) findViewById(R.id.messages_list_rv);
        mRv.setHasFixedSize(true);
        mRv.setLayoutManager(new LinearLayoutManager(this));

        // The adapter's constructor already queries the database, so its item count here reflects
        // the messages stored when the screen is created.
        MessagesAdapter adapter = new MessagesAdapter(this);
        // With zero messages the adapter is never attached and neither visibility call runs.
        if(adapter.getItemCount()!=0){
            findViewById(R.id.noMessagesTextView).setVisibility(View.GONE);
            mRv.setVisibility(View.VISIBLE);
            mRv.setAdapter(adapter);
        }
    }

    private FcmMessagesActivity getThis() {
        return this;
    }

    public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessagesViewHolder>{

        private Context mContext;
        private ArrayList<FcmMessage> msgs;

        public MessagesAdapter(Context context) {
            this.mContext = context;
            // Messages are loaded only once here, so later database changes reach the list only
            // through edits to msgs itself, as the delete listener makes.
            DBManager dbm = new DBManager(mContext);
            msgs = dbm.getMessages();
        }

        @Override
        public MessagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fcm_message_card_view, parent, false);

            // Font replacement runs once per inflated card, not per bind, so recycled holders keep
            // the substituted typefaces.
            FontUtils fontChanger = new FontUtils(mContext.getAssets(), "fonts/Assistant-Light.ttf");
            fontChanger.replaceFonts((ViewGroup) v);
            // These two views get their own fonts after the general pass, so they override the
            // light font that was just applied to the whole card.
            FontUtils.replaceOneFont(getAssets(), "fonts/Flaticon.ttf", (TextView) v.findViewById(R.id.messageDeleteBtn));
            FontUtils.replaceOneFont(getAssets(),"fonts/Assistant-Regular.ttf", (TextView) v.findViewById(R.id.messageTitleTextView));

            return new MessagesViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MessagesViewHolder holder, int position) {
            FcmMessage fm = msgs.get(position);
            // A null entry leaves the holder's texts and listener as an earlier bind left them.
            if(fm != null){
                Utils.setTextViewText(fm.mTitle, holder.mTitle);
                Utils.setTextViewText(fm.mDate, holder.mDate);
                Utils.setTextViewText(fm.mMessage, holder.mMessage);

                holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DBManager dbm = new DBManager(mContext);
                        // The database row is deleted first by its ID, then the same message is
                        // dropped from msgs, keeping the stored and shown lists in step.
                        dbm.deleteFcmMessage(fm.ID);
                        msgs.remove(position);
                        MessagesAdapter.this.notifyDataSetChanged();
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return msgs.size();
        }

        public class MessagesViewHolder extends RecyclerView.ViewHolder {

            CardView mCv;
            TextView mTitle;
            TextView mDate;
            TextView mMessage;
            TextView mDeleteBtn;

            public MessagesViewHolder(final View itemView) {
                super(itemView);

                // Each lookup relies on the card layout holding these IDs, and each cast fails if
                // a view of another type carries one of them.
                mCv = (CardView) itemView.findViewById(R.id.FcmMessageCardView);
                mTitle = (TextView) itemView.findViewById(R.id.messageTitleTextView);
                mDate = (TextView) itemView.findViewById(R.id.messageDateTextView);
                mMessage = (TextView) itemView.findViewById(R.id.messageMsgTextView);
                mDeleteBtn = (TextView) itemView.findViewById(R.id.messageDeleteBtn);
            }
        }
    }
}
