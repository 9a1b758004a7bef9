/*
 * Checks that Preference returns defaults on a fresh sandbox (first start true, empty uid, start
 * time 0, text size 25) and that each written value reads back, including through a second
 * getInstance call.
 */
package com.obdera.med.ebook.pad.app.config;

import com.obdera.test.Sandbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

	@Before
	public void setUp() throws Exception {
		Sandbox.reset();
	}

	@Test
	public void readersGiveDefaultsUntilWritten() {
		Preference pref = Preference.getInstance();
		assertTrue(pref.isAppFirstStart());
		assertEquals("", pref.readUID());
		assertEquals(0, pref.readAppStartTime());
		assertEquals(25, pref.readReadTextSize());

		pref.writeAppFirstStart(false);
		pref.writeUID("42");
		// The last uid is stored apart from the uid: after both writes, readUID gives 42 and
		// readLastUID gives 7.
		pref.writeLastUID("7");
		pref.writeAppStartTime(1234L);
		pref.writeReadTextSize(30);
		assertFalse(pref.isAppFirstStart());
		assertEquals("42", pref.readUID());
		assertEquals("7", pref.readLastUID());
		assertEquals(1234L, Preference.getInstance().readAppStartTime());
		assertEquals(30, pref.readReadTextSize());
	}
}
