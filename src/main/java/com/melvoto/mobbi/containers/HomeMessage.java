/*
 * Parses an optional home-screen notice from the notif object of a response. setHomeMessage
 * returns null when notif is absent or null and otherwise builds the message. The headline and
 * content are required, while the button texts, link and type are optional.
 */
package com.melvoto.mobbi.containers;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeMessage {

    public String headLine;
    public String content;
    public String confirmButtonText;
    public String confirmButtonLink;
    public String abortButtonText;
    public int msgType;

    /**
     * Takes the whole response, not notif itself; msgType stays 0 when notificationType is absent,
     * and the button fields stay null.
     */
    public HomeMessage(JSONObject response) throws JSONException {
        this.confirmButtonText = null;
        this.confirmButtonLink = null;
        this.abortButtonText = null;

        JSONObject notif = response.getJSONObject("notif");

        this.headLine = notif.getString("headLine");
        this.content = notif.getString("content");
        if (notif.isNull("confirmButtonText") == false) {
            this.confirmButtonText = notif.getString("confirmButtonText");
        }
        if (notif.isNull("confirmButtonLink") == false) {
            this.confirmButtonLink = notif.getString("confirmButtonLink");
        }
        if (notif.isNull("abortButtonText") == false) {
            this.abortButtonText = notif.getString("abortButtonText");
        }
        if (notif.isNull("notificationType") == false) {
            this.msgType = notif.getInt("notificationType");
        }
    }

    public static HomeMessage setHomeMessage(JSONObject response) throws JSONException {
        HomeMessage homeMessage = null;
        if (response.isNull("notif") == false) {
            homeMessage = new HomeMessage(response);
        }
        return homeMessage;
    }
}
