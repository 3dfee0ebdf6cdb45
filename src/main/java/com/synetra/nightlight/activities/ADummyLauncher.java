/*
 * Forwards straight to the splash screen and finishes itself. If that activity cannot be found,
 * the exception is swallowed and this activity stays open.
 */
package com.synetra.nightlight.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

@Deprecated()
public class ADummyLauncher extends Activity{

    public ADummyLauncher(){}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent(this, ASplashscreen.class);


        try {
            startActivity(i);
           finish();
        } catch (ActivityNotFoundException e) { }
    }
}
