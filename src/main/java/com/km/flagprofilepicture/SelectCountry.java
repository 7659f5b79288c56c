/*
 * Shows the country selection layout and adds no behavior of its own.
 */
package com.km.flagprofilepicture;

import android.app.Activity;
import android.os.Bundle;

public class SelectCountry extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
    }
}
