/*
 * Robolectric tests of the messages screen. With nothing stored, it shows the empty text and hides
 * the list. Stored messages are listed newest first, and each row's delete button removes the
 * message from both the list and DBManager's storage.
 */
package com.melvoto.mobbi.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.melvoto.mobbi.AppTest;
import com.melvoto.mobbi.FCMMessageService;
import com.melvoto.mobbi.R;
import com.melvoto.mobbi.db.DBManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.melvoto.mobbi.FCMMessageServiceTest.receive;
import static com.melvoto.mobbi.FCMMessageServiceTest.text;
import static org.junit.Assert.assertEquals;

public class FcmMessagesActivityTest extends AppTest {

    @Test
    public void withoutMessagesTheScreenSaysSo() {
        FcmMessagesActivity screen = Robolectric.buildActivity(FcmMessagesActivity.class).setup().get();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.noMessagesTextView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.messages_list_rv).getVisibility());
    }

    @Test
    public void shownMessagesAreListedNewestFirstAndTheDeleteButtonRemovesOne() {
        logIn();
        receive("{\"headLine\":\"ראשונה\",\"content\":\"א\",\"notificationType\":2}");
        // The second message goes straight through the service's onMessageReceived after the
        // first, so it heads the list.
        Robolectric.buildService(FCMMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage(null, "שנייה", "ב"));

        FcmMessagesActivity screen = Robolectric.buildActivity(FcmMessagesActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.messages_list_rv);
        assertEquals(2, list.getChildCount());
        assertEquals("שנייה", text(list.getChildAt(0), R.id.messageTitleTextView));
        assertEquals("ראשונה", text(list.getChildAt(1), R.id.messageTitleTextView));

        // Deletes the top row, the newer message.
        list.getChildAt(0).findViewById(R.id.messageDeleteBtn).performClick();
        idle();

        assertEquals(1, list.getChildCount());
        assertEquals("ראשונה", text(list.getChildAt(0), R.id.messageTitleTextView));
        // The delete reaches storage too, leaving one message.
        assertEquals(1, new DBManager(app).getMessages().size());
    }
}
