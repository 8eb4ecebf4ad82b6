/*
 * Stand-in for the native webcam library, which is not part of this program. It compresses
 * nothing: it hands the film on to the cloud core's test_loader, as the library does when done.
 */
package com.ford.openxc.webcam;

import com.norneno.google.drive.ACloudCoreClass;

public class NativeWebcam {
	public static void compresscloudefile(String path, ACloudCoreClass core) {
		core.test_loader();
	}
}
