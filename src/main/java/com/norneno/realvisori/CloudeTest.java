package com.norneno.realvisori;

public class CloudeTest extends android.app.Activity {
}
