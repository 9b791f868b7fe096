/*
 * Holds final and mid averages as text, plus a last-update time in epoch milliseconds.
 */
package com.melvoto.mobbi.containers;

import java.util.Date;

public class Average {
	public String finalAverage=null;
	public String midAverage=null;
	public long lastUpdate=-1;
	
	public Date getDate() {
		return new Date(lastUpdate);
	}
	
}
