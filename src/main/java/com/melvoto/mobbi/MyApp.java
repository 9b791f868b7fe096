/*
 * Starts MobbiService when the application process is created and keeps its Intent in a static
 * field.
 */
package com.melvoto.mobbi;

import android.app.Application;
import android.content.Intent;

public class MyApp extends Application {

    public static Intent service = null;

    @Override public void onCreate() {
        super.onCreate();

        service = new Intent(this, MobbiService.class);
        startService(service);
    }

}
