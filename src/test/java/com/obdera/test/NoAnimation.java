package com.obdera.test;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** View animations end at once in tests: an endless loading spin would keep the test looper drawing for ever. */
@Implements(Animation.class)
public class NoAnimation {

	@Implementation
	protected boolean getTransformation(long currentTime, Transformation outTransformation) {
		return false;
	}
}
