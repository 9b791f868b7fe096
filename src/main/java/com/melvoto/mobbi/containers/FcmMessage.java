/*
 * Holds one push message's title, text and date string, filling in today's date when the given one
 * is empty.
 */
package com.melvoto.mobbi.containers;

import java.util.Calendar;

public class FcmMessage {

    public String mDate;
    public String mTitle;
    public String mMessage;
    public int ID;


    public FcmMessage(){

    }

    public FcmMessage(String title, String message, String messageDate){
        this();
        this.mTitle = title;
        this.mMessage = message;
        Calendar calendar = Calendar.getInstance();
        // messageDate must not be null; an empty one becomes day/month/year without zero padding,
        // such as 3/1/ followed by the year.
        if(messageDate.isEmpty() == false) {
            this.mDate = messageDate;
        } else {
            this.mDate = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            // Calendar.MONTH is zero-based
            this.mDate += "/" + (calendar.get(Calendar.MONTH) + 1);
            this.mDate += "/" + calendar.get(Calendar.YEAR);
        }
    }
}
