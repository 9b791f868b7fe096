/*
 * Holds a student's login credentials and the session data returned by the server. It builds form
 * bodies whose methods list starts with a login call, checkLogin2 or registerGuest for guests, and
 * whose parameters start with a uLogin object ahead of the caller's own entries. setCookie stores
 * the cookie, guid and average values from a login response.
 */
package com.melvoto.mobbi.containers;

import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {
    public String sId;
    public String passwd;
    public String cookie;
    public String guid;
    public String average;
    public String averageDate;

    public String studentName;

    public LoginInfo(){
        this.guid = null;
    }

    public LoginInfo(String studentId, String password) {
        this.sId = studentId;
        this.passwd = password;
    }

    /**
     * Each key is optional, but a present average object must hold studentName, lastUpdateAverage
     * and finalAverage or a JSONException is thrown.
     */
    public void setCookie(JSONObject response) throws JSONException {

        if (response.isNull("cookie") == false) {
            this.cookie = response.getString("cookie");
        }
        if (response.isNull("guid") == false) {
            this.guid = response.getString("guid");
        }
        if (response.isNull("average") == false) {
            JSONObject JSONaverage = response.getJSONObject("average");
            this.studentName = JSONaverage.getString("studentName");
            this.averageDate = JSONaverage.getString("lastUpdateAverage");
            this.average = JSONaverage.getString("finalAverage");
        }

    }

    /**
     * Assumes basicParams starts with "methods=[" (9 chars) and contains "]&parameters={" (14
     * chars). With that, ind points just past the "{". The method adds checkLogin2 to the methods
     * and puts uLogin, with an empty FCM token, as the first parameter. For example,
     * methods=["a"]&parameters={"p":1} becomes methods=["checkLogin2",
     * "a"]&parameters={"uLogin":{...}, "p":1}.
     */
    public String getPostParamFromOrigPost(String basicParams) {
        int ind = basicParams.indexOf("]&parameters={")+14;
        // The password is JSON-quoted, which adds quotes and escapes special characters, then
        // percent-encoded except for the double quotes, so it reaches the server as a JSON string
        // inside the form body; the FCM token is left empty here.
        String addParam = "\"uLogin\":{\"idType\":\"ID\",\"studentID\":\"" + this.sId + "\",\"password\":" + Uri.encode(JSONObject.quote(this.passwd), "\"") + ",\"fcmToken\":\"\",\"cType\":\"Android\",\"institution\":\"BIU\",\"appVersion\":16}, ";
        return basicParams.substring(0,9)+"\"checkLogin2\""+", "+basicParams.substring(9,ind)+addParam+basicParams.substring(ind);
    }

    /**
     * methods and params are comma-joined fragments and must not be null; an empty one adds
     * nothing, and methods given as "a" in quotes yields methods=["checkLogin2", "a"].
     */
    public String getPostParams(String methods, String params, String fcmToken) {
        if(methods.isEmpty() == false) {
            methods = ", " + methods;
        }
        if(params.isEmpty() == false) {
            params = ", " + params;
        }
        if(fcmToken == null){// fall back to the current FCM token
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            // getToken can return null before the app has a token, so an empty token is sent in
            // that case.
            if(fcmToken == null){
                fcmToken = "";
            }
        }
        return "methods=[\"checkLogin2\"" + methods
                + "]&parameters={\"uLogin\":{\"idType\":\"ID\",\"studentID\":\""+this.sId+"\",\"password\":" + Uri.encode(JSONObject.quote(this.passwd), "\"") + ",\"fcmToken\":\""+ fcmToken +"\",\"cType\":\"Android\",\"institution\":\"BIU\",\"appVersion\":16}"
                + params + "}";
    }

    /**
     * Same layout as getPostParams, but it opens with registerGuest and its uLogin carries no
     * student id or password.
     */
    public String getPostParamsAsGuest(String methods, String params, String fcmToken) {
        if(methods.isEmpty() == false) {
            methods = ", " + methods;
        }
        if(params.isEmpty() == false) {
            params = ", " + params;
        }
        if(fcmToken == null){// fall back to the current FCM token
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            if(fcmToken == null){
                fcmToken = "";
            }
        }
        return "methods=[\"registerGuest\"" + methods
                + "]&parameters={\"uLogin\":{\"fcmToken\":\"" + fcmToken + "\",\"cType\":\"Android\",\"institution\":\"BIU\",\"appVersion\":16}"
                + params + "}";
    }
}
