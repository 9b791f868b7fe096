/*
 * When Firebase issues a new messaging token, posts it to the API together with the guid of the
 * saved login. The ConnectionTask has no delegate, so the reply is not handled. Without a saved
 * login or guid the token is not sent.
 */
package com.melvoto.mobbi;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.db.DBManager;

public class FCMIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {

        DBManager dbm = new DBManager(this);
        LoginInfo li = dbm.getLoginInfo();
        if (li != null && li.guid != null) {
            String postData = "methods=[\"refreshFcmToken\"]&parameters="
                    + "{\"guid\": \"" + li.guid + "\", \"fcmToken\": \"" + token + "\"}";
            ConnectionTask t = new ConnectionTask(null);
            t.execute(postData);
        }
    }

}
