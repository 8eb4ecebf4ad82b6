package com.norneno.realvisori;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.norneno.c.Consts;
import com.norneno.c.Vars;

/**
 * A single listener handles every preference on the screen. Keys are matched case-insensitively,
 * each change updates the matching Vars field, and most branches also save the value through MyU.
 */
public class MyPreferencesActivity2 extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    /**
     * Holds the last checkbox preference whose summary was updated.
     */
    CheckBoxPreference cbox;
    ListPreference list = null;
    /**
     * The relays mode in effect before the most recent relays_mode change.
     */
    int old_relays_mode = 0;
    boolean was_changed_preferces = false;
    /**
     * Created when the activity object is constructed, so it is bound to that thread's Looper. It
     * is passed to Start.it.submit with the relay-mode message.
     */
    final Handler mHandler = new Handler();

    @Override
    public boolean onPreferenceChange(final Preference preference, Object newValue) {
        // Both flags are set before the key is examined, so any change marks the settings as
        // changed, including keys that no branch below handles.
        was_changed_preferces = true;
        Vars.preferences_was_changed = true;
        // Every cast and call below is inside this one try. A thrown exception, such as a value of
        // the wrong type for its key, skips the rest of the handling for that change without any
        // message.
        try
        {

            // These five keys must deliver Integer values. Any other type makes the cast throw,
            // the Vars field keeps its old value, and nothing after this chain runs for the
            // change.
            if (preference.getKey().equalsIgnoreCase("porog_dtc_recognition_procent100")) {
                Vars.porog_dtc_recognition_procent100 = (Integer) newValue;
            } else if (preference.getKey().equalsIgnoreCase("min_height_object_as_part_of_frame100")) {
                Vars.min_height_object_as_part_of_frame100 = (Integer) newValue;
            } else if (preference.getKey().equalsIgnoreCase("max_height_object_as_part_of_frame100")) {
                Vars.max_height_object_as_part_of_frame100 = (Integer) newValue;
            } else if (preference.getKey().equalsIgnoreCase("minimal_Continuous_duration_msec")) {
                Vars.minimal_Continuous_duration_msec = (Integer) newValue;
            } else if (preference.getKey().equalsIgnoreCase("fps_dtc")) {
                Vars.fps_dtc = (Integer) newValue;
            }
            else {
                // Every key in this condition must belong to a ListPreference, because the
                // preference is cast to one below. To add a list setting, add its key here and
                // also in the branch that stores it.
                if (preference.getKey().equalsIgnoreCase("write_mode") || preference
                        .getKey().equalsIgnoreCase("when_used_log") ||
                        preference
                                .getKey().equalsIgnoreCase("custom_style")|| preference.getKey().equalsIgnoreCase("vpn_mode") ||


                        preference.getKey().equalsIgnoreCase("ringer_mode") || preference

                        .getKey().equalsIgnoreCase("hidden_mode")

                        || preference.getKey().equalsIgnoreCase("cam_api_mode")

                        || preference

                        .getKey().equalsIgnoreCase("invoke_mode_public_ip") ||

                        preference.getKey().equalsIgnoreCase("mail_server")

                        || preference

                        .getKey()
                        .equalsIgnoreCase("email_mode") ||
                        preference
                                .getKey()
                                .equalsIgnoreCase("pref_box_email_from") ||




                        preference.getKey().equalsIgnoreCase("relays_mode")||	preference.getKey().equalsIgnoreCase("smoke_orientation")||

                        preference.getKey().equalsIgnoreCase("lockscreen_mode")||
                        preference.getKey().equalsIgnoreCase("display_live_camera")|
                        preference.getKey().equalsIgnoreCase("camera_formatsize")||
                        preference.getKey().equalsIgnoreCase("photo_formatsize")||
                        preference.getKey().equalsIgnoreCase("photo_write_mode")||
                        preference.getKey().equalsIgnoreCase("usbcam_formatsize")||
                        preference.getKey().equalsIgnoreCase("usbcam_drivertype")||
                        preference.getKey().equalsIgnoreCase("ping_alg")        ||
                        preference.getKey().equalsIgnoreCase("what_use_camera") ||
                        preference.getKey().equalsIgnoreCase("what_netcam_interface")||
                        preference.getKey().equalsIgnoreCase("amount_netcams")||

                        preference.getKey().equalsIgnoreCase("camera_formatsize_net")||
                        preference.getKey().equalsIgnoreCase("usbcamera_formatsize_net")||
                        preference.getKey().equalsIgnoreCase("usbcam_mediatype")||
                        preference.getKey().equalsIgnoreCase("sip_formatsize")||
                        preference.getKey().equalsIgnoreCase("sip_video_audio")||
                        preference.getKey().equalsIgnoreCase("my_server_works_via_internet_or_locally")||
                        preference.getKey().equalsIgnoreCase("camera_index")||
                        preference.getKey().equalsIgnoreCase("geo_provider")||
                        preference.getKey().equalsIgnoreCase("dtc_mode") ||
                        preference.getKey().equalsIgnoreCase("what_microphone")||
                        preference.getKey().equalsIgnoreCase("heightimage") || preference.getKey().equalsIgnoreCase("FPS"))
                {

                    // The new index comes from parsing the chosen entry value, not from the
                    // entry's position. Each entry value must therefore be a decimal string, "0",
                    // "1", "2" and so on, in list order. If parsing fails, new_index stays 0, and
                    // 0 is what gets applied to Vars and saved.
                    int new_index = 0;
                    String my_key = preference.getKey();
                    boolean yes_sip_formatsize_KEY = preference.getKey().equalsIgnoreCase("sip_formatsize");
                    boolean yes_sip_video_audio_KEY = preference.getKey().equalsIgnoreCase("sip_video_audio");
                    boolean camera_formatsize_KEY = preference.getKey().equalsIgnoreCase("camera_formatsize");
                    boolean what_microphone_KEY = preference.getKey().equalsIgnoreCase("what_microphone");
                    boolean yes_sip = yes_sip_formatsize_KEY||yes_sip_video_audio_KEY;
                    boolean zapret_change = false;

                    // This local list hides the field of the same name, so the field is not
                    // touched by list changes.
                    ListPreference list = (ListPreference) preference;

                    if(zapret_change){
                        new_index = Vars.camera_formatsize;
                        ((ListPreference) list).setValueIndex(new_index);
                        MyU.Save_preferences(preference.getKey(),
                                String.valueOf(new_index));
                        Start.it.submit(this, "oper_limit_full", null,
                                null, null);
                    } else {
                        try {
                            // On a parse failure setPersistent is skipped here, but it is still
                            // called near the end of this branch.
                            String new_value = (String) newValue;
                            new_index = (int) Integer.parseInt(new_value);
                            preference.setPersistent(true);
                        } catch (Exception ex) {
                        }

                        if (preference.getKey().equalsIgnoreCase("ringer_mode")) {
                            Vars.ringer_mode = new_index;
                        }

                        if (preference.getKey().equalsIgnoreCase("vpn_mode")) {
                            Vars.vpn_mode = new_index;
                        }

                        // setValueIndex(n) selects entryValues[n], so the stored value is
                        // unchanged only when the values match their positions. For example, value
                        // "3" must sit at index 3. An index past the end throws, and that
                        // exception is ignored here.
                        try {
                            ((ListPreference) list).setValueIndex(new_index);
                        } catch (Exception ex) {
                        }


                        // Vars.what_microphone is written before restart_microphone so the restart
                        // can read the new choice.
                        if (  what_microphone_KEY)
                        {
                            Vars.what_microphone = new_index;
                            restart_microphone();
                        }else

                        if (preference.getKey().equalsIgnoreCase("write_mode")) {
                            // The old value is kept so the video-record controls are refreshed
                            // only on a real change. Re-selecting the same entry does nothing
                            // more.
                            int old_val = Vars.writemode;

                            Vars.writemode = new_index;

                            if (old_val != new_index)
                                set_controls_videorecord(true);

                        } else if (preference.getKey().equalsIgnoreCase("relays_mode")) {
                            // The previous mode is kept in the field before it is overwritten.
                            // set_controls_relay runs only after Vars.relays_mode holds the new
                            // mode.
                            old_relays_mode = Vars.relays_mode;
                            Vars.relays_mode = new_index;
                            set_controls_relay();

                            // The extra message is shown only when the battery-recharge relay mode
                            // is chosen. mHandler is passed along with it.
                            if (new_index == Consts.use_rele_to_recharge_battery_MODE)
                                Start.it
                                        .submit(
                                                this,
                                                MyU.gs(this,
                                                        "can_use_rele_to_recharge_battery2"),
                                                MyU.gs(this,
                                                        "can_use_rele_to_recharge_battery"), mHandler,
                                                null);
                        }
                    }

                    // These keys only raise the camera-restart flag. The camera is not restarted
                    // from here.
                    if (my_key.equalsIgnoreCase("camera_index") ||
                            my_key.equalsIgnoreCase("camera_formatsize")
                            ||   my_key.equalsIgnoreCase("usbcam_formatsize")
                            ||   my_key.equalsIgnoreCase("usbcam_mediatype")
                            || my_key.equalsIgnoreCase("amount_netcams") )

                    {
                        Vars.preferences_was_changed_need_restart_camera = true;
                    }

                    // restart app to apply the changed USB camera driver type
                    if (my_key.equalsIgnoreCase("usbcam_drivertype")) {
                        {
                            // This compares with Vars.usbcam_drivertype, which this branch does
                            // not update. The app restart happens only when the chosen index
                            // differs.
                            boolean made_change = Vars.usbcam_drivertype !=  new_index;
                            if(made_change) {
                                Vars.preferences_was_changed_need_restart_camera = true;

                                // The value is saved before restart_app so it is already stored
                                // when the app comes back up.
                                MyU.Save_preferences(my_key, String.valueOf(new_index));

                                String text = MyU.gs(this, "restart_app");
                                MyU.restart_app(Start.it, Start.class, 0, 300, text);
                            }
                        }
                    }


                    else if (preference.getKey().equalsIgnoreCase("photo_write_mode")) {
                        Vars.photo_write_mode = new_index;
                        set_controls_when_photo_write_mode();
                    } else if (preference.getKey().equalsIgnoreCase("email_mode")) {
                        Vars.email_mode = new_index;
                        set_scr_alarm_mail_series_pic();
                    } else if (preference.getKey()
                            .equalsIgnoreCase("pref_box_email_from")) {
                        Vars.index_pref_box_email_from = new_index;
                    }
                    else if (preference.getKey()
                            .equalsIgnoreCase("custom_style")) {
                        // check_custom_style runs after Vars.custom_style is set. set_list then
                        // redraws the list from that same value.
                        Vars.custom_style = new_index;
                        Start.it.alarmObj.check_custom_style();
                        MyU.set_list(this, MyPreferencesActivity2.this,
                                "custom_style", Vars.custom_style, true);
                    }

                    else if (preference.getKey()
                            .equalsIgnoreCase("geo_provider")) {
                        Vars.geo_provider = new_index;
                    } else if (preference.getKey()
                            .equalsIgnoreCase("mail_server")) {
                        Vars.index_mail_server = new_index;
                        // Called with false here. The use_custom_box_email checkbox makes the same
                        // call with true.
                        set_controls_when_from_email_mode2(false);
                    }
                    try {

                        // The two SIP keys are saved as ints, and every other list key is saved as
                        // a string.
                        if (!yes_sip)
                            MyU.Save_preferences(my_key,
                                    String.valueOf(new_index));
                        else
                            MyU.Save_int_preferences(my_key, new_index);

                    } catch (Exception ex) {
                    }
                    // The title shows the entry for new_index only because setValueIndex ran
                    // above. After a failed parse it shows entry 0.
                    preference.setTitle(list.getEntry());
                    preference.setPersistent(true);
                    if (preference.getKey()
                            .equalsIgnoreCase("dtc_mode")) {

                        // dtc_mode is handled last, after its index has been saved and the title
                        // updated.
                        when_changed_dtc_mode(new_index);

                    }
                    // Returning here skips everything below, so list keys are never forwarded to
                    // Start.it.onPreferenceChange_remote_access and never reach the checkbox
                    // handling. Any list-key work has to be done above this line.
                    return true;

                }


                else if (preference.getKey().equalsIgnoreCase("tel_sms")) {
                    String legal =(String) newValue;
                    Vars.tel_sms =legal;
                    // tel_call takes the SMS number only while it is empty or still equal to
                    // Vars.tel_sms_default. A number the user has entered is never overwritten
                    // here.
                    if(MyU.Str_is_empty(Vars.tel_call) || (Vars.tel_call.equalsIgnoreCase(Vars.tel_sms_default) )     )
                    { // fill tel_call from tel_sms
                        Vars.tel_call=Vars.tel_sms;
                        MyU.Save_preferences ("tel_call", Vars.tel_call);
                    }
                    preference.setTitle(legal);
                    preference.setPersistent(true);
                    MyU.Save_preferences(preference.getKey(),legal);

                }   else if (preference.getKey().equalsIgnoreCase("tel_sms2")) {
                    String  legal =(String) newValue;
                    Vars.tel_sms2 = legal;
                    preference.setTitle(legal);
                    preference.setPersistent(true);
                    MyU.Save_preferences(preference.getKey(),legal);

                }

                else if (preference.getKey().equalsIgnoreCase("tel_sms3")) {
                    String legal =(String) newValue;
                    Vars.tel_sms3 = legal;
                    preference.setTitle(legal);
                    preference.setPersistent(true);
                    MyU.Save_preferences(preference.getKey(),legal);

                }

                else if (preference.getKey().equalsIgnoreCase("tel_call")
                        ||preference.getKey().equalsIgnoreCase("tel_call2")
                        ||preference.getKey().equalsIgnoreCase("my_sip_prefix")
                        ||preference.getKey().equalsIgnoreCase("my_private_identity")
                        ||preference.getKey().equalsIgnoreCase("my_private_sip_password")
                        ||preference.getKey().equalsIgnoreCase("my_private_sip_server")
                        ||preference.getKey().equalsIgnoreCase("Password_to_enter_to_proga_oper")
                        ||preference.getKey().equalsIgnoreCase("my_private_sip_proxyserver")
                        ||preference.getKey().equalsIgnoreCase("tel_call3")) {
                    String legal =(String) newValue;
                    preference.setTitle(legal);
                    preference.setPersistent(true);
                    MyU.Save_preferences(preference.getKey(),legal);

                    if (preference.getKey().equalsIgnoreCase("tel_call"))
                      Vars.tel_call = legal;
                    if (preference.getKey().equalsIgnoreCase("tel_call2"))
                        Vars.tel_call2 = legal;
                    if (preference.getKey().equalsIgnoreCase("tel_call3"))
                        Vars.tel_call3 = legal;

                }

                else if (preference.getKey().equalsIgnoreCase("tel_sip_call")) {

                    String legal =(String) newValue;
                    preference.setTitle(legal);
                    preference.setPersistent(true);
                    Vars.tel_sip_call = legal;
                    show_PreferenceCategory_sip_call_test_summary();

                    MyU.Save_preferences(preference.getKey(),legal);
                }
                else if (preference.getKey().equalsIgnoreCase("tel_sip_call2")) {
                    String legal =(String) newValue;
                    preference.setTitle(legal);
                    preference.setPersistent(true);
                    Vars.tel_sip_call2 = legal;
                    MyU.Save_preferences(preference.getKey(),legal);
                }
                else if (preference.getKey().equalsIgnoreCase("box_email_to")
                ) {
                    // The text is normalised first. The title and the MyU-saved copy both use the
                    // normalised text, not the raw input.
                    String legal = Start.it.alarmObj.make_legal_box_email_to((String)newValue, true);
                    preference.setTitle(legal);
                    preference.setPersistent(true);
                    MyU.Save_preferences(preference.getKey(), legal);
                }
                else if (preference.getKey().equalsIgnoreCase(
                        "camera_url_rtsp")) {
                    Vars.camera_url_rtsp = (String)newValue;
                    set_controls_on_can_automatic_camera_ip_address();
                    preference.setPersistent(true);
                    MyU.Save_preferences(preference.getKey(),
                            Vars.camera_url_rtsp);
                }
                else if (preference.getKey().equalsIgnoreCase("id_server_my_phone_as_server")||preference.getKey().equalsIgnoreCase("password_my_smart_as_server")||preference.getKey().equalsIgnoreCase("port_server_my_phone_as_server")) {

                    // The title is set first and then read back, so the saved string is exactly
                    // the shown title.
                    preference.setTitle((CharSequence)newValue);
                    MyU.Save_preferences(preference.getKey(),preference.getTitle().toString());
                }
                else if (preference.getKey().equalsIgnoreCase("id_server_my_phone_as_server")||preference.getKey().equalsIgnoreCase("ip_addr_remote_server")||preference.getKey().equalsIgnoreCase("port_remote_server")
                        ||preference.getKey().equalsIgnoreCase("custom_box_email_from")
                        ||preference.getKey().equalsIgnoreCase("custom_password_box_email")
                        ||preference.getKey().equalsIgnoreCase("custom_smtp_email_from")

                        ||preference.getKey().equalsIgnoreCase("password_my_hotspot")
                        ||preference.getKey().equalsIgnoreCase("name_my_hotspot")
                        ||preference.getKey().equalsIgnoreCase("camera_dvr_addr")

                        ||preference.getKey().equalsIgnoreCase("cur_stroka_of_all_canals")||preference.getKey().equalsIgnoreCase("tel_sms_to_invoke_server_wifi")||preference.getKey().equalsIgnoreCase("tel_sms_to_invoke_server_inet")||preference.getKey().equalsIgnoreCase("id_server") || preference.getKey().equalsIgnoreCase("notification") || preference.getKey().equalsIgnoreCase("notification_videocall")
                        ||preference.getKey().equalsIgnoreCase("notification_relay")

                        ||preference.getKey().equalsIgnoreCase("name_system")) {

                    // str is the title text after setting, and it is the value saved and copied
                    // into Vars below.
                    preference.setTitle((CharSequence)newValue);
                    String str = preference.getTitle().toString();
                    MyU.Save_preferences(preference.getKey(), str);
                    boolean isnameSys = preference.getKey().equalsIgnoreCase("name_system");
                    if (preference.getKey().equalsIgnoreCase("custom_box_email_from")) {
                        {
                            Vars.custom_box_email_from = str;
                            on_change_custom_box_email_from();
                            set_controls_when_from_email_mode2(false);
                        }
                    }  else if (preference.getKey().equalsIgnoreCase("camera_dvr_addr")) {
                        Vars.camera_dvr_addr = str; set_controls_on_can_automatic_camera_dvr_address();
                    }
                    else if (preference.getKey().equalsIgnoreCase("password_my_hotspot")) {
                        Vars.password_my_hotspot = str;
                        AlarmClassUtils.On_use_my_phone_as_hotspot(Start.it.alarmObj);
                    }else if (preference.getKey().equalsIgnoreCase("custom_password_box_email"))
                        Vars.custom_password_box_email = str;

                    else if (preference.getKey().equalsIgnoreCase("custom_smtp_email_from"))
                        Vars.custom_smtp_email_from = str;


                    // id_server is written to Vars and saved again under its own key, after the
                    // generic save above.
                    if (preference.getKey().equalsIgnoreCase("id_server")) {
                        Vars.id_server = preference.getTitle().toString();
                        MyU.Save_preferences("id_server", Vars.id_server);
                    }

                }

                else if (preference.getKey().equalsIgnoreCase("password_box_email")) {

                    {
                        preference.setTitle((CharSequence)newValue);
                        MyU.Save_preferences(preference.getKey(),
                                preference.getTitle().toString());
                        String st_new_stroka =  (String) newValue;
                        Start.it.alarmObj.is_my_camvizor_emailaddr(this, st_new_stroka);
                        Vars.password_box_email= st_new_stroka;
                    }
                }
                else if (preference.getKey().equalsIgnoreCase("box_email_from")) {
                    {
                        preference.setTitle((CharSequence)newValue);
                        MyU.Save_preferences(preference.getKey(),
                                preference.getTitle().toString());
                        // The password field's enabled state gets the negation of the mailbox
                        // check, together with the current saved password.
                        boolean can_enable = Start.it.alarmObj.is_my_camvizor_emailaddr(this, (String)newValue);
                        set_enabled_for_password_box_emai(!can_enable, Vars.password_box_email);
                    }
                }

            }


            // This is the only null check on Start.it. Later branches call it directly, so a null
            // there ends up in the outer catch.
            if (Start.it != null)
                Start.it.onPreferenceChange_remote_access( preference, newValue);

            // =========[:Check if can use SMS:]==========
            if (preference.getKey().equalsIgnoreCase("can_sms")) {
                // Each checkbox summary is the state text from MyU.get_state_bool, then a line
                // break, then the key's own summary string.
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"can_SMS_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }
            else  if (preference.getKey().equalsIgnoreCase("can_sms_callback")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"can_sms_callback_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }
            else  if (preference.getKey().equalsIgnoreCase("use_password_enter_to_proga")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"use_password_enter_to_proga_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }


            else if (preference.getKey().equalsIgnoreCase("can_EMAIL")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"can_EMAIL_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);

            }

            else if (preference.getKey().equalsIgnoreCase("can_express_EMAIL")) {
                String s = MyU.get_state_bool(this, (Boolean) newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" + MyU.gs(this, "can_express_EMAIL_summary"));
                MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
                {Vars.can_express_EMAIL = (Boolean) newValue;}
            }


            else if (preference.getKey().equalsIgnoreCase("can_call")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"can_call_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }

            else if (preference.getKey().equalsIgnoreCase("can_sip_call")) {
                String s = MyU.get_state_bool(this, (Boolean) newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" + MyU.gs(this, "can_sip_call_summary"));
                boolean new_val = (Boolean) newValue;
                MyU.Save_bool_preferences(preference.getKey(), new_val);
                Start.it.On_can_sip_call(new_val);
            }

            else if (preference.getKey().equalsIgnoreCase("prerecord_dtc")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"prerecord_dtc_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }


            else if (preference.getKey().equalsIgnoreCase("can_show_dtc_results")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"can_show_dtc_results_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);

            }


            else if (preference.getKey().equalsIgnoreCase("can_black_screen_for_service")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"can_black_screen_for_service_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);

            }


            else if (preference.getKey().equalsIgnoreCase("can_change_my_sip_addr")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"can_change_my_sip_addr_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);

            }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "need_sms_notification_for_battery",  MyU.gs(this ,"need_sms_notification_for_battery_summary"))

            ||
                    onPreferenceChange_cbox( preference,  newValue,"use_ringtone_on_smoke",

                    		MyU.gs(this, "use_ringtone_on_smoke_summary"))


||
onPreferenceChange_cbox( preference,  newValue,"can_use_old_api_camera",

		MyU.gs(this, "can_use_old_api_camera_summary"))
            ||


            onPreferenceChange_cbox( preference,  newValue,
    	                     "need_email_notification_for_battery",  MyU.gs(this ,"need_email_notification_for_battery_summary"))

    ){   }



            else  if(onPreferenceChange_cbox( preference,  newValue,
                  "can_email_dtc",  MyU.gs(this ,"can_email_dtc_summary"))){
                Vars.can_email_dtc = (Boolean)newValue;

            }


            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_email_smoke_dtc",  MyU.gs(this ,"can_email_smoke_dtc_summary"))){
                Vars.can_email_smoke_dtc = (Boolean)newValue;

            }

            // This if starts a new chain. A key handled above is tested again from here on, so a
            // key must not be listed in two chains.
            if (preference.getKey().equalsIgnoreCase("enable_auto_reply_to_incoming_voice_ring")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"enable_auto_reply_to_incoming_voice_ring_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }


            else if (preference.getKey().equalsIgnoreCase("use_log")) {
                boolean new_val = (Boolean)newValue;
                String s = MyU.get_state_bool(this, new_val);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" + MyU.gs(this, "use_log_summary"));
                MyU.Save_bool_preferences(preference.getKey(), new_val);
                Vars.use_log = new_val;
                Start.it.alarmObj.ON_use_log();
            }

            else if (preference.getKey().equalsIgnoreCase("BootUpReceiver")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s + "\n" +MyU.gs(this ,"need_BootUpReceiver_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }
            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_sms_dtc",  MyU.gs(this ,"can_sms_dtc_summary"))){   }

                else  if(onPreferenceChange_cbox( preference,  newValue, "use_sms_in_english",  MyU.gs(this, "use_sms_in_english_summary"))){    Vars.use_sms_in_english = (Boolean)newValue;}


            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_sms_dtc_smoke",  MyU.gs(this ,"can_sms_dtc_smoke_summary"))


||    onPreferenceChange_cbox( preference,  newValue,
                    "can_call_smoke",  MyU.gs(this ,"can_call_smoke_summary"))
    ||    onPreferenceChange_cbox( preference,  newValue,
            "can_call_flame",  MyU.gs(this ,"can_call_flame_summary"))

    ){    }

            else  if(onPreferenceChange_cbox( preference,  newValue, "use_black_scr_at_call",  MyU.gs(this, "use_black_scr_at_call_summary"))){    Vars.use_black_scr_at_call = (Boolean)newValue;}

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_sip_call_smoke",  MyU.gs(this ,"can_sip_call_smoke_summary"))

    ||onPreferenceChange_cbox( preference,  newValue, "enable_videorecord_at_videocall",  MyU.gs(this, "enable_videorecord_at_videocall_summary"))

    ||    onPreferenceChange_cbox( preference,  newValue,
            "can_sip_call_flame",  MyU.gs(this ,"can_sip_call_flame"))
    ||    onPreferenceChange_cbox( preference,  newValue, "can_sms_by_sip_call",  MyU.gs(this, "can_sms_by_sip_call_summary"))

    ){   }
            else  if(onPreferenceChange_cbox( preference,  newValue, "can_video_by_sip_call",  MyU.gs(this, "can_video_by_sip_call_summary"))){    Vars.can_video_by_sip_call = (Boolean)newValue;}


            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_sms_dtc_flame",  MyU.gs(this ,"can_sms_dtc_flame"))

    ||    onPreferenceChange_cbox( preference,  newValue,
            "use_prefer_3G",  MyU.gs(this ,"use_prefer_3G"))


    ||    onPreferenceChange_cbox( preference,  newValue,
            "can_sms_dts",  MyU.gs(this ,"can_sms_dts"))

    ||    onPreferenceChange_cbox( preference,  newValue,
            "use_detector_smoke",  MyU.gs(this ,"use_detector_smoke_summary"))

    ||    onPreferenceChange_cbox( preference,  newValue,
            "use_detector_dtc",  MyU.gs(this ,"use_detector_dtc_summary"))

      ||   onPreferenceChange_cbox( preference,  newValue,
            "use_detector_dts",  MyU.gs(this ,"use_detector_dts_summary"))

    ){   }
    else if(onPreferenceChange_cbox( preference,  newValue,
                "enable_ip_cam",  MyU.gs(this ,"enable_ip_cam_summary"))){

    // prima is true here and false for enable_dvr_cam. The conflict resolver is told which of the
    // two cameras was just switched.
    Vars.enable_ip_cam = (Boolean)newValue;boolean prima = true;Vars.preferences_was_changed_need_restart_camera = true;
                Start.it.alarmObj.resolve_conflict_DVR_and_net_cam(prima);
                MyPreferencesActivity2.set_controls_when_enable_camera(MyPreferencesActivity2.this);



    }
    else if(onPreferenceChange_cbox( preference,  newValue,
            "enable_dvr_cam",  MyU.gs(this ,"enable_dvr_cam_summary"))){

    		Vars.enable_dvr_cam = (Boolean)newValue;boolean prima = false;Vars.preferences_was_changed_need_restart_camera = true;
                Start.it.alarmObj.resolve_conflict_DVR_and_net_cam(prima);
                MyPreferencesActivity2.set_controls_when_enable_camera(MyPreferencesActivity2.this);
}

                    else if(onPreferenceChange_cbox( preference,  newValue,
                            "enable_native_cam",  MyU.gs(this ,"enable_native_cam_summary"))){

                        Vars.enable_native_cam = (Boolean)newValue;
                        boolean prima = true;
                        // The same pattern applies here: true for the native camera and false for
                        // enable_usb_cam below.
                        Start.it.alarmObj.resolve_conflict_native_usb_cam(prima);

                        Vars.preferences_was_changed_need_restart_camera
                       	 = true;

                        MyPreferencesActivity2.set_controls_when_enable_camera(MyPreferencesActivity2.this);

                     }

    else if(onPreferenceChange_cbox( preference,  newValue,
        "enable_low_fps",  MyU.gs(this ,"enable_low_fps_summary"))){
        Vars.enable_low_fps = (Boolean)newValue;
    }
                    else  if(onPreferenceChange_cbox( preference,  newValue,
                            "enable_flash_on_start_camera",  MyU.gs(this ,"enable_flash_on_start_camera_summary"))){

                        Vars.enable_flash_on_start_camera = (Boolean)newValue;
                        // Only switching the flash on triggers the follow-up. Switching it off
                        // just stores the flag.
                        if (Vars.enable_flash_on_start_camera) After_changed_can_new_camera2();



                    }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "enable_usb_cam",  MyU.gs(this ,"enable_usb_cam_summary"))){
                Vars.enable_usb_cam = (Boolean)newValue;
                Start.it.alarmObj.resolve_conflict_native_usb_cam(false);
                MyPreferencesActivity2.set_controls_when_enable_camera(MyPreferencesActivity2.this);

                Vars.preferences_was_changed_need_restart_camera
               	 = true;
                // The counter is set and saved only when the USB camera is enabled.
                if (Vars.enable_usb_cam)
                {Vars.cn_read_inifile=2;MyU.Save_int_preferences("cn_read_inifile", Vars.cn_read_inifile);
                }

                }

            else if (preference.getKey().equalsIgnoreCase("use_ringtone_dtc")) {
            	String s = MyU.get_state_bool(this,(Boolean)newValue);
            cbox = (CheckBoxPreference) preference;
            cbox.setSummary(s +"\n"+ MyU.gs(this, "use_ringtone_dtc_summary"));
            MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            }


            // Another separate chain starts here, again independent of the key tests above.
            if (preference.getKey().equalsIgnoreCase("use_ringtone_videocall")) {
            	String s = MyU.get_state_bool(this,(Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s +"\n"+ MyU.gs(this, "use_ringtone_videocall_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
                }
            else if (preference.getKey().equalsIgnoreCase("send_sms_to_invoke_server_wifi")) {
            	String s = MyU.get_state_bool(this,(Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s +"\n"+ MyU.gs(this, "send_sms_to_invoke_server_wifi_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
                }
            else if (preference.getKey().equalsIgnoreCase("send_sms_to_invoke_server_inet")) {
            	String s = MyU.get_state_bool(this,(Boolean)newValue);
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s +"\n"+ MyU.gs(this, "send_sms_to_invoke_server_inet_summary"));
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
                }


            // This if stands alone. The chain for the keys after it starts at the next if.
            if (preference.getKey().equalsIgnoreCase("use_restart_proga")) {
            	 boolean chk_news=(Boolean)newValue;
        		 String s = MyU.get_state_bool(this,chk_news);
                cbox = (CheckBoxPreference) preference;

                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
                }


            // This chain runs to the end of the try, so keys from here down are tested even if an
            // earlier chain already matched.
            if (preference.getKey().equalsIgnoreCase("use_restart_proga2")) {
            	 boolean chk_news=(Boolean)newValue;
        		 String s = MyU.get_state_bool(this,chk_news);
                cbox = (CheckBoxPreference) preference;

                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
                }


            else if (preference.getKey().equalsIgnoreCase("use_my_phone_as_server")) {

            	// The summary update is wrapped on its own, so a failed cast still leaves the save
            	// and the server call below to run.
            	String s = get_on_off_bool((Boolean)newValue);
            	try {
            cbox = (CheckBoxPreference) preference;
            cbox.setSummary(s +"\n"+ MyU.gs(this, "use_my_phone_as_server_summary"));
            	} catch(Exception ex) {};
            MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
            // This key passes 1 as the first argument. Both use_my_phone_as_server_wifi and
            // use_period_searchForPeers pass 2.
            Start.it.alarmObj.On_use_my_phone_as_server(1,0);
                }


            else if (preference.getKey().equalsIgnoreCase("use_my_phone_as_sip_server")) {
                boolean new_val = (Boolean)newValue;

                String s = get_on_off_bool(new_val);
                try {
                    cbox = (CheckBoxPreference) preference;
                    cbox.setSummary(s + "\n" + MyU.gs(this, "use_my_phone_as_sip_server_summary"));
                } catch (Exception ex) {
                }

                {
                    // The flag is saved and copied into Vars before the server switch, so
                    // On_use_my_phone_as_sip_server sees the new value.
                    MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
                    Vars.use_my_phone_as_sip_server = new_val;
                    Start.it.alarmObj.On_use_my_phone_as_sip_server(new_val, true, true, 0, true);
                }

            }

            else   if (preference.getKey().equalsIgnoreCase("use_my_phone_as_server_wifi")) {

            	String s = get_on_off_bool((Boolean)newValue);
            	try {
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s +"\n"+ MyU.gs(this, "use_my_phone_as_server_wifi_summary"));
            	} catch(Exception ex) {};
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);

                Start.it.alarmObj.On_use_my_phone_as_server(2,0);
            }

            else   if (preference.getKey().equalsIgnoreCase("use_period_searchForPeers")) {

                // This key only saves the flag. It has no summary update.
                MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);

                Start.it.alarmObj.On_use_my_phone_as_server(2,0);


    }
            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "use_sound_detector",  MyU.gs(this ,"use_voice_detector_summary"))){

    Vars.use_sound_detector = (Boolean)newValue;

        // The microphone control starts or stops after Vars.use_sound_detector holds the new
        // value.
        start_control_microphone(Vars.use_sound_detector);

    }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_use_black_color_smoke",  MyU.gs(this ,"can_use_black_color_smoke_summary")) ||

                    onPreferenceChange_cbox( preference,  newValue,
                            "enable_smoke_recognition",  MyU.gs(this ,"enable_smoke_recognition_summary"))


					||  onPreferenceChange_cbox_PREF_DTC_NANO( this,preference,  newValue)


||    onPreferenceChange_cbox( preference,  newValue, "enable_flame_recognition",  MyU.gs(this ,"enable_flame_recognition_summary")))

            {
            }

            else  if(onPreferenceChange_cbox( preference,  newValue, "use_my_phone_as_hotspot",  MyU.gs(this ,"use_my_phone_as_hotspot_summary"))){
                Vars.use_my_phone_as_hotspot = (Boolean)newValue;
                AlarmClassUtils.On_use_my_phone_as_hotspot(Start.it.alarmObj);
            }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "use_geo_location",  MyU.gs(this ,"use_geo_location_summary"))) {}else  if(onPreferenceChange_cbox( preference,  newValue,
                            "use_vibro_videocall",  MyU.gs(this ,"use_vibro_videocall_summary"))) {}else  if(onPreferenceChange_cbox( preference,  newValue,
                                    "can_pause_bluetooth",  MyU.gs(this ,"can_pause_bluetooth_summary"))) {}



                    else  if(onPreferenceChange_cbox( preference,  newValue,
                            "use_ringtone_relay",  MyU.gs(this ,"use_ringtone_relay_summary"))) {
                    }



            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "use_custom_box_email",  MyU.gs(this ,"use_custom_box_email_summary"))){
                Vars.use_custom_box_email = (Boolean)newValue;

                set_controls_when_from_email_mode2(true);
            }

                    else  if(  preference.getKey().equalsIgnoreCase("can_relay_dtc")|| preference.getKey().equalsIgnoreCase("can_relay_smoke")
                            || preference.getKey().equalsIgnoreCase("can_relay_sms")|| preference.getKey().equalsIgnoreCase("can_relay_videocall")){


        Show_mess_payed_version_only();

    }


    else  if(onPreferenceChange_cbox( preference,  newValue,
            "can_relay_sms",  MyU.gs(this ,"can_relay_sms_summary"))){
        zapret_on_set_cbox_freever("can_relay_sms");


    }
    else  if(onPreferenceChange_cbox( preference,  newValue,
            "can_relay_videocall",  MyU.gs(this ,"can_relay_videocalls_summary"))){

        zapret_on_set_cbox_freever("can_relay_videocall");

    }

                    else  if(onPreferenceChange_cbox( preference,  newValue,
                            "use_all_relay",  MyU.gs(this ,"use_all_relay_summary")) ||

                            onPreferenceChange_cbox( preference,  newValue,
                                    "can_send_mail_geo",  MyU.gs(this ,"can_send_mail_geo_summary"))
                            ||    onPreferenceChange_cbox( preference,  newValue,
                            "can_send_sms_geo",  MyU.gs(this ,"can_send_sms_geo_summary"))
                            )
                    {   }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_cleaner2",  MyU.gs(this ,"can_cleaner_summary"))){
                Vars.can_cleaner2 = (Boolean)newValue;


            }
            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "use_raspisanie_nowrite",  MyU.gs(this ,"use_raspisanie_nowrite_summary"))){

            }
            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_use_USB_cam",  MyU.gs(this ,"can_use_USB_cam_summary"))){

            }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_photo_record",  MyU.gs(this ,"can_photo_record_summary"))){
            }
            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_photorecord_to_cloud",  MyU.gs(this ,"can_photorecord_to_cloud_summary"))){
            }
            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_photorecord_to_mail",  MyU.gs(this ,"can_photorecord_to_mail_summary"))){
            }


            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_photo_record_by_button",  MyU.gs(this ,"can_photo_record_by_button_summary"))){
            }
            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_photorecord_to_sdcard",  MyU.gs(this ,"can_photorecord_to_sdcard_summary"))){
            }


            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "enable_all_alarms",  MyU.gs(this ,"enable_all_alarms_summary"))){
            }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "enable_audio_record",  MyU.gs(this ,"enable_audio_record_summary"))){
            }



            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_automatic_camera_ip_address",  MyU.gs(this ,"can_automatic_camera_ip_address_summary"))){
                // The controls are refreshed after the flag is stored, because they depend on it.
                Vars.can_automatic_camera_ip_address = (Boolean)newValue;set_controls_on_can_automatic_camera_ip_address();
            }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_automatic_camera_dvr_address",  MyU.gs(this ,"can_automatic_camera_dvr_address_summary"))){
                Vars.can_automatic_camera_dvr_address = (Boolean)newValue;set_controls_on_can_automatic_camera_dvr_address();
            }

            else  if(onPreferenceChange_cbox( preference,  newValue,
                    "can_videorecord_to_cloud",  MyU.gs(this ,"can_videorecord_to_cloud_summary"))){
            }




            else if ( onPreferenceChange_cbox( preference,  newValue,
                    "can_videorecord_to_youtube",  MyU.gs(this ,"can_videorecord_to_youtube_summary"))){


        boolean vvalue = (Boolean)newValue;
         // paid is false only when Consts.FREE_VERSION is true and MyU.now_mirrow_mission() is
         // false. If either differs, paid is true.
         boolean paid = ! (Consts.FREE_VERSION && !MyU.now_mirrow_mission());
           // Turning the option on without paid saves false and shows the limit message.
           // Vars.can_videorecord_to_youtube is then left unchanged.
           if(!paid  && vvalue ){
              MyU.Save_bool_preferences (preference.getKey(),false);
            Start.it.submit(this, "oper_limit_full", null,null, null);
          } else Vars.can_videorecord_to_youtube = vvalue;

         }


            else  if(onPreferenceChange_cbox( preference,  newValue,
		                    "prerecord_dtc_ipcam",  MyU.gs(this ,"prerecord_dtc_summary")) || onPreferenceChange_cbox( preference,  newValue,
		     	                    "can_use_native_cam",  MyU.gs(this ,"can_use_native_cam_summary")) || onPreferenceChange_cbox( preference,  newValue,
				                    "use_flash",  MyU.gs(this ,"use_flash_summary"))){}

            // =========[:Enable Clouds:]==========
            else if (preference.getKey().equalsIgnoreCase("use_cloude_disk")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue );
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s +"\n"+ MyU.gs(this, "use_cloude_disk_summary"));
                 MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
                Vars.use_cloude_disk = (Boolean)newValue;
                // The control state follows the cloud flag that was just stored.
                setcontrols(Vars.use_cloude_disk);
                Start.it.alarmObj.On_use_cloude(true,1);
                // The icons are refreshed after both the flag and the cloud handler have run.
                show_icons_for_cloude();
            }
            // =========[:Enable Google cloud:]==========
            else if (preference.getKey().equalsIgnoreCase("use_cloude_google_disk")) {
                String s = MyU.get_state_bool(this, (Boolean)newValue );
                cbox = (CheckBoxPreference) preference;
                cbox.setSummary(s +"\n"+ MyU.gs(this, "use_cloude_disk_summary"));
                 MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
                Vars.use_cloude_google_disk = (Boolean)newValue;
                setcontrols(Vars.use_cloude_google_disk);
                // The disk branch passes 0 and use_youtube passes 1. Both call
                // On_use_cloude_google with the activity as context.
                Start.it.alarmObj.On_use_cloude_google(this, true,0,null,null);
                show_icons_for_cloude();
            }
            //=========use_youtube
            else if (preference.getKey().equalsIgnoreCase("use_youtube")) {
                // Unlike the other checkboxes, this key saves and applies the flag without
                // updating the summary.
                boolean iyoutube=(Boolean)newValue;
                String s = MyU.get_state_bool(this, iyoutube );
                cbox = (CheckBoxPreference) preference;
                 MyU.Save_bool_preferences (preference.getKey(),(Boolean)newValue);
                Vars.use_youtube = (Boolean)newValue;
                Start.it.alarmObj.On_use_cloude_google(this, true,1,null,null);
            }
            else if (preference.getKey().equalsIgnoreCase("public_link_to_cloude")) {
            }


        }
        catch (Exception e) {
        }

        // Always returns true, including after an exception was caught. The framework then accepts
        // newValue for the preference, even when the Vars update above was cut short.
        return true;
    }



}
