/*
 * Checks AlarmClass's rules directly, without the service: the share of changed rows between
 * luminance frames, the object-height window, how long motion must last before code 8 is posted,
 * battery percentages and the charge-relay bounds, the alarms under the master switch, battery
 * SMS, the sound scale and the cleaner. Tests change static settings in Vars; setUp snapshots them
 * once and tearDown writes them back and turns the four relays off.
 */
package com.norneno.realvisori;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SmsManager;

import com.norneno.c.Vars;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import relay.RelayBoard;

/** The rules the monitoring rests on: frame comparison, battery limits, alarm choices, cleaner. */
@RunWith(RobolectricTestRunner.class)
public class MonitorRulesTest {
	/**
	 * Values of Vars' public fields as first seen; static and filled only while empty, so every
	 * later test restores the same snapshot.
	 */
	static final Map<Field, Object> VARS = new HashMap<Field, Object>();
	Application app;
	final List<Integer> posted = new ArrayList<Integer>();
	AlarmClass alarm;

	@Before
	public void setUp() throws Exception {
		if (VARS.isEmpty()) for (Field f : Vars.class.getFields()) VARS.put(f, f.get(null));
		app = RuntimeEnvironment.getApplication();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		Vars.myprefs = MyU.get_my_pref(app, null);
		// to_service is overridden to append each code to posted, so tests check the codes in
		// order instead of sending them.
		alarm = new AlarmClass(app, true) {
			void to_service(int code, int param, String st) {
				posted.add(code);
			}
		};
	}

	@After
	public void tearDown() throws Exception {
		for (Map.Entry<Field, Object> e : VARS.entrySet()) e.getKey().set(null, e.getValue());
		for (int n = 1; n <= 4; n++) {
			RelayBoard.set(n, false);
			MyU.get_relay(n).on_dtc = false;
		}
	}

	/** A 10x10 luminance frame: value v in its first rows rows. */
	static byte[] frame(int rows, int v) {
		// Rows are 10 bytes: frame(5, 51) fills bytes 0 to 49 with 51 and leaves the other five
		// rows at 0.
		byte[] f = new byte[100];
		Arrays.fill(f, 0, rows * 10, (byte) v);
		return f;
	}

	@Test
	public void changedRowsCountOverThePorogAndObjectHeightLimits() {
		Vars.porog_dtc_recognition_procent100 = 20; // 51 of 255
		// With the threshold at 20 %, a change of exactly 51 counts no row, while 52 counts the 5
		// changed rows of 10, that is 50.
		assertEquals(0, AlarmClass.changed_rows100(frame(0, 0), frame(5, 51), 10, 10));
		assertEquals(50, AlarmClass.changed_rows100(frame(0, 0), frame(5, 52), 10, 10));
		Vars.min_height_object_as_part_of_frame100 = 10;
		Vars.max_height_object_as_part_of_frame100 = 60;
		// Both bounds are inclusive: 10 and 60 count as motion, 9 and 61 do not.
		assertFalse(AlarmClass.is_motion(9));
		assertTrue(AlarmClass.is_motion(10));
		assertTrue(AlarmClass.is_motion(60));
		assertFalse(AlarmClass.is_motion(61));
	}

	@Test
	public void motionMustLastTheMinimalDurationAndPostsOnceUntilStill() {
		Vars.minimal_Continuous_duration_msec = 800;
		alarm.frame_w = 10;
		alarm.frame_h = 10;
		alarm.on_frame(frame(0, 0), 0);
		// Each frame here differs from the one before, so motion runs from 100; at 899 it has
		// lasted 799 ms, short of 800, and nothing is posted.
		alarm.on_frame(frame(5, 200), 100); // moving from 100
		alarm.on_frame(frame(0, 0), 899);
		assertTrue(posted.isEmpty());
		alarm.on_frame(frame(5, 200), 900);
		alarm.on_frame(frame(0, 0), 1000);
		assertEquals(Arrays.asList(8), posted);
		// Two equal frames in a row mean stillness and reset the start; motion from 1200 reaches
		// exactly 800 ms at 2000 and posts then, not at 1999.
		alarm.on_frame(frame(0, 0), 1100); // still: starts anew
		alarm.on_frame(frame(5, 200), 1200);
		alarm.on_frame(frame(0, 0), 1999);
		assertEquals(1, posted.size());
		alarm.on_frame(frame(5, 200), 2000);
		assertEquals(Arrays.asList(8, 8), posted);
		alarm.on_frame(new byte[50], 2100); // a short frame is ignored
		assertEquals(2, posted.size());
	}

	void battery(int level, int scale) {
		// Idling the main looper delivers the sticky broadcast to the registered receiver.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void batteryLimitsForNoticesAndTheChargingRelay() {
		Vars.min_avail_Battery_Level = 30;
		Vars.max_avail_Battery_Level = 80;
		// Below the minimum the charge relay is asked on, above the maximum off, and at either
		// bound null leaves it as it is.
		assertEquals(Boolean.TRUE, AlarmClass.charge_relay_state(29));
		assertNull(AlarmClass.charge_relay_state(30));
		assertNull(AlarmClass.charge_relay_state(80));
		assertEquals(Boolean.FALSE, AlarmClass.charge_relay_state(81));

		alarm.do_register_batteryLevelReceiver(true);
		battery(100, 200); // 50 %
		battery(58, 200); // 29 %
		battery(20, 100);
		battery(30, 100);
		// Every reading posts 22; the fall from 50 % to 29 % adds 20 once, 20 % adds nothing more,
		// and the return to 30 %, the minimum itself, adds 21.
		assertEquals(Arrays.asList(22, 22, 20, 22, 22, 21), posted);
		assertEquals(30, alarm.battery_level());
		alarm.do_register_batteryLevelReceiver(false);
		battery(10, 100);
		assertEquals(6, posted.size());

		Vars.relays_mode = 0; // not the recharge mode: no timer
		alarm.start_stop_autotesttimer(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(RelayBoard.is_on(4));
	}

	@Test
	public void alarmsFollowTheirSettingsUnderTheMasterSwitch() {
		Vars.can_sms_dtc = true;
		Vars.tel_sms2 = "+111";
		Vars.can_call = true;
		Vars.tel_call = "+222";
		Vars.use_all_relay = true;
		MyU.get_relay(3).on_dtc = true;
		SmsManager sms = SmsManager.getDefault();
		alarm.On_alarm_dtc(); // enable_all_alarms off
		assertNull(shadowOf(sms).getLastSentTextMessageParams());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(RelayBoard.is_on(3));

		Vars.enable_all_alarms = true;
		Vars.can_sms_dtc = false;
		Vars.use_all_relay = false;
		alarm.On_alarm_dtc();
		assertNull(shadowOf(sms).getLastSentTextMessageParams());
		// Each alarm kind has its own switch: here only the call runs, as an activity for
		// tel:+222.
		assertEquals("tel:+222", shadowOf(app).getNextStartedActivity().getDataString());
		assertFalse(RelayBoard.is_on(3));

		Vars.can_sms_dtc = true;
		Vars.can_call = false;
		Vars.use_all_relay = true;
		alarm.On_alarm_dtc();
		assertEquals("+111", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(RelayBoard.is_on(3));
		assertFalse(RelayBoard.is_on(1));
		// A detection during the 1 s pulse keeps relay 3 on for 1 s after it.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		alarm.On_alarm_dtc();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		// At 1200 ms, past the first pulse's end, relay 3 is still on; it goes off at 1600, 1 s
		// after the second detection at 600.
		assertTrue(RelayBoard.is_on(3));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		assertFalse(RelayBoard.is_on(3));

		Vars.relays_mode = com.norneno.c.Consts.use_rele_to_recharge_battery_MODE; // relay 4 charges
		MyU.get_relay(4).on_dtc = true;
		// In the recharge mode relay 4 stays off at a detection even with on_dtc set.
		alarm.On_alarm_dtc();
		assertFalse(RelayBoard.is_on(4));
	}

	@Test
	public void batteryMessagesGoOnlyWhereTheirSettingsAsk() {
		Vars.tel_sms = "+333";
		alarm.send_sms_notification_battery_if_Can(null, 20);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		Vars.need_sms_notification_for_battery = true;
		Vars.min_avail_Battery_Level = 25;
		alarm.send_sms_notification_battery_if_Can(null, 20);
		// The text ends with the minimum from Vars, 25, and a percent sign.
		assertEquals(MyU.gs(app, "Low_Battery_Level") + " < 25 %", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void soundLevelScaleAndMessagesOfCodes() {
		AlarmClass.AudioRecoderer r = alarm.new AudioRecoderer();
		assertEquals(0, r.conver100(0));
		assertEquals(100, r.conver100(32767));
		assertEquals(0, r.conver100(-1)); // nothing read yet
		// Code 22 shows no toast, while code 20 shows mess_code_20.
		alarm.Show_warning_to_Screen(app, 22, 50, 0, 0, 0, 0, 0, "", "", true, false);
		assertNull(ShadowToast.getTextOfLatestToast());
		alarm.Show_warning_to_Screen(app, 20, 10, 0, 0, 0, 0, 0, "", "", true, false);
		assertEquals(MyU.gs(app, "mess_code_20"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cleanerKeepsFilmsWhenOffOrWhenSpaceSuffices() throws Exception {
		File dir = Files.createTempDirectory("films").toFile();
		File f = new File(dir, "a.mp4");
		Files.write(f.toPath(), new byte[10]);
		// ShadowStatFs counts 4 KB blocks, so 10 free blocks are 40 KB, under the 1 MB asked for,
		// yet with can_cleaner2 off nothing is removed.
		ShadowStatFs.registerStats(dir, 1000, 10, 10);
		Vars.meg_need_leave_at_SD = 1;
		assertEquals(0, CleanerService.clean(dir)); // can_cleaner2 off
		Vars.can_cleaner2 = true;
		ShadowStatFs.registerStats(dir, 1000, 300, 300); // 1.2 MB free
		// 300 blocks of 4 KB are about 1.2 MB, above meg_need_leave_at_SD of 1, so clean returns 0
		// and the film stays.
		assertEquals(0, CleanerService.clean(dir));
		assertTrue(f.exists());
	}
}
