package com.norneno.realvisori;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.norneno.c.Vars;

/**
 * Receives the Yandex OAuth token redirect (com.norneno.realvisori.yandex:/token#access_token=...),
 * keeps the token and checks it against the Yandex Disk REST API: a good token switches the
 * client on again, a refused one is dropped.
 */
public class CloudeTest extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TextView tv = new TextView(this);
		setContentView(tv);
		final AlarmClass a = Vars.alarmObj != null ? Vars.alarmObj : new AlarmClass(getApplicationContext(), false);
		Uri u = getIntent().getData();
		if (u != null && u.getFragment() != null) {
			String token = Uri.parse("x:/?" + u.getFragment()).getQueryParameter("access_token");
			if (!MyU.Str_is_empty(token)) a.CloudeObj.set_Token(token);
		}
		new Thread(new Runnable() {
			public void run() {
				int code = 0;
				try {
					code = a.CloudeObj.call("GET", "/", null);
				} catch (Exception e) {
				}
				final boolean ok = code == 200;
				if (code == 401) a.CloudeObj.make_null_Token();
				runOnUiThread(new Runnable() {
					public void run() {
						tv.setText(MyU.gs(CloudeTest.this, ok ? "yandex_token_ok" : "yandex_token_bad"));
						if (ok) a.On_use_cloude(true, 0);
					}
				});
			}
		}).start();
	}
}
