package com.km.flagprofilepicture;

import android.app.Application;

import com.a.a.a.a.b.b;
import com.a.a.b.a.d;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.f;

public class ApplicationController extends Application {

	public static final String TAG = ApplicationController.class
			.getSimpleName();

	private static ApplicationController instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Application.onCreate runs once per process before any activity is created, so this setup
		// is in place before any screen starts.
		f.a(getApplicationContext(),"UniversalImageLoader/Cache");

		c_2 options = new c_2.a_2().a(R.drawable.ic_launcher)
				.a().b().a(d.EXACTLY).c();

		d_2.a().a(
				new e_2.a_2(getApplicationContext()).a(5)
						.b(4).a()
						 .a(new com.a.a.a.b.a.d())
						.a(new com.a.a.a.b.a.b(10 * 1024 * 1024)).a(new b())
						.a(options).b());

	}
}
