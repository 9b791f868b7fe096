package com.melvoto.mobbi;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melvoto.mobbi.db.DBManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FCMIDServiceTest extends AppTest {

    private static void refreshToken() {
        Robolectric.buildService(FCMIDService.class).create().get().onTokenRefresh();
        idle();
    }

    @Test
    public void aRefreshedTokenIsSentForAStoredLoginOnly() throws Exception {
        refreshToken();
        // No login is stored yet, so the refresh must send nothing.
        assertTrue(server.calls("refreshFcmToken").isEmpty());

        logIn();
        refreshToken();

        List<JSONObject> sent = server.calls("refreshFcmToken");
        assertEquals(1, sent.size());
        // The guid is read from the app's own database, so the check follows whatever logIn
        // stored.
        assertEquals(new DBManager(app).getLoginInfo().guid, sent.get(0).getString("guid"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get(0).getString("fcmToken"));
    }
}
