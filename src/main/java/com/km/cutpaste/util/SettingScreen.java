package com.km.cutpaste.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.km.flagprofilepicture.R;

/** Picks the shape of the next cuts (CutMainActivity.shape); the buttons follow CutShape's order. */
public class SettingScreen extends Activity implements RadioGroup.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		RadioGroup shapes = (RadioGroup) findViewById(R.id.radioGroupShape);
		shapes.check(shapes.getChildAt(CutMainActivity.shape.ordinal()).getId());
		shapes.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		CutMainActivity.shape = CutMainActivity.CutShape.values()[group.indexOfChild(group.findViewById(checkedId))];
	}
}
