/*
 * When a server reply carries a non-null guid, copies its cookie data into the login info and
 * saves that to the local database; any exception goes to Utils.errorHandler instead of
 * propagating.
 */
package com.melvoto.mobbi;

import android.content.Context;

import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.containers.WebApiResult;
import com.melvoto.mobbi.db.DBManager;

public class DrUtils {

    public static void handleCookieInSecondTime(Context context, LoginInfo li, WebApiResult results) {
        try {
            if (!results.root.isNull("guid")) {
                li.setCookie(results.root);

                DBManager dbm = new DBManager(context);
                dbm.insertLoginInfo(li);
            }
        } catch (Exception e) {
            Utils.errorHandler(e, "error: ", context);
        }
    }
}
