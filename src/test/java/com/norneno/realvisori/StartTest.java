/*
 * Builds the Start activity under Robolectric and checks what it does on launch: it sets Start.it,
 * shares its alarm object through Vars and requests five permissions. Its views then open the
 * preferences screen, the help page and the camera service. The clicks must run in this order,
 * since each getNext call takes the next queued intent.
 */
package com.norneno.realvisori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norneno.c.Vars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensSettingsHelpAndService() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		assertEquals(start, Start.it);
		assertNotNull(start.alarmObj);
		assertEquals(start.alarmObj, Vars.alarmObj);
		// Only the latest permission request is read, so all five must be asked in one call;
		// containsAll still allows extra ones.
		java.util.List<String> asked = java.util.Arrays.asList(shadowOf(start).getLastRequestedPermission().requestedPermissions);
		assertTrue(asked.containsAll(java.util.Arrays.asList(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
				android.Manifest.permission.SEND_SMS, android.Manifest.permission.CALL_PHONE, android.Manifest.permission.ACCESS_FINE_LOCATION)));

		MyU.gv(start, "id_settings").performClick();
		Intent settings = shadowOf(start).getNextStartedActivity();
		assertEquals(MyPreferences.class.getName(), settings.getComponent().getClassName());
		// The settings screen is built from Start's own intent, and its status should read the
		// stopped-service text.
		MyPreferences root = Robolectric.buildActivity(MyPreferences.class, settings).setup().get();
		assertEquals(MyU.gs(root, "service_stopped"), ((TextView) MyU.gv(root, "id_status")).getText().toString());

		MyU.gv(start, "id_help").performClick();
		Intent help = shadowOf(start).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("help_main.html", help.getStringExtra("name_help_file"));

		MyU.gv(start, "id_service").performClick();
		// This button starts a service, so it is read from the service queue.
		assertEquals(StartServiceCamera.class.getName(), shadowOf(start).getNextStartedService().getComponent().getClassName());
	}
}
