package com.km.cutpaste.util;

import android.app.Activity;
import android.os.Bundle;

import com.km.flagprofilepicture.R;

/** Tells the user to cut part of a photo first: there is nothing saved to paste or show yet. */
public class StartScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_screen);
	}
}
