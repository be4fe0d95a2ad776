package com.galsanix.nonologic;

import static org.junit.Assert.*;

import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		StringBuilder sb = new StringBuilder();
		dump(a.getWindow().getDecorView(), sb);
		System.out.println(sb);
	}
	static void dump(View v, StringBuilder sb) {
		if (v instanceof TextView && v.getVisibility()==View.VISIBLE) sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup) for (int i=0;i<((ViewGroup)v).getChildCount();i++) dump(((ViewGroup)v).getChildAt(i), sb);
	}
}
