package com.norneno.realvisori;

public class Archive_Activity extends android.app.Activity {
}
