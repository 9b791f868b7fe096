/*
 * Copies one row of a calendar query into plain fields. The cursor must come from a query that
 * used EVENT_PROJECTION and must already be positioned on a row, because the constructor reads
 * columns by fixed index.
 */
package com.melvoto.mobbi.containers;

import android.database.Cursor;
import android.provider.CalendarContract.Calendars;

public class CalendarHolder {
	// The indices for the projection array below.
    public static final int PROJECTION_ID_INDEX = 0;
    public static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
    public static final int PROJECTION_DISPLAY_NAME_INDEX = 2;
    public static final int PROJECTION_OWNER_ACCOUNT_INDEX = 3;
    
    public static final String[] EVENT_PROJECTION = new String[] {
        Calendars._ID,                           // 0
        Calendars.ACCOUNT_NAME,                  // 1
        Calendars.CALENDAR_DISPLAY_NAME,         // 2
        Calendars.OWNER_ACCOUNT                  // 3
    };
    
    public long calID=0;
    public String displayName=null;
    public String accountName=null;
    public String ownerName=null;
    
    /**
     * Each index constant must match its column's place in EVENT_PROJECTION; reordering the array
     * without changing the constants mixes up the fields.
     */
    public CalendarHolder(Cursor cur){
    	 calID = cur.getLong(PROJECTION_ID_INDEX);
         displayName = cur.getString(PROJECTION_DISPLAY_NAME_INDEX);
         accountName = cur.getString(PROJECTION_ACCOUNT_NAME_INDEX);
         ownerName = cur.getString(PROJECTION_OWNER_ACCOUNT_INDEX);
    }
}
