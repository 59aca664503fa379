package com.oblalor.speedgcn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** How the app reads the server's dates (post and comment times): the login's time zone, else GMT-6. */
@RunWith(RobolectricTestRunner.class)
public class DateDeserializerTest {

	static Date read(String text) {
		return new DateDeserializer().deserialize(new JsonPrimitive(text), Date.class, null);
	}

	@Test
	public void readsTheServerZoneOrFallsBack() {
		new SaveData(RuntimeEnvironment.getApplication());
		// 2026-12-17 14:05:09 UTC
		long utc = 1797516309000L;
		SaveData.saveStringData("PREF_TimeZone", "UTC");
		assertEquals(utc, read("Dec 17, 2026 02:05:09 PM").getTime());
		assertEquals(utc, read("  Dec 17, 2026 02:05:09 PM ").getTime());
		SaveData.saveStringData("PREF_TimeZone", "Asia/Shanghai");
		assertEquals(utc - 8 * 3600000L, read("Dec 17, 2026 02:05:09 PM").getTime());
		// No zone stored (the text "null", or blank): GMT-0600.
		SaveData.saveStringData("PREF_TimeZone", "null");
		assertEquals(utc + 6 * 3600000L, read("Dec 17, 2026 02:05:09 PM").getTime());
		SaveData.saveStringData("PREF_TimeZone", " ");
		assertEquals(utc + 6 * 3600000L, read("Dec 17, 2026 02:05:09 PM").getTime());
		// Not the server's form (an event's own yyyy-MM-dd date): no date rather than a failure.
		assertNull(read("2030-03-07"));
	}
}
