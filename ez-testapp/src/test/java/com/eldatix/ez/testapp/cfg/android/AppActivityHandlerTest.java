/*
 * Checks that the activity read for a device from the devices.txt listing becomes the appActivity
 * capability. An activity given in short form gets its package put in front; a full one is kept.
 */
package com.eldatix.ez.testapp.cfg.android;

import static org.junit.Assert.assertEquals;

import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;

import com.eldatix.ez.testapp.StandIns;

public class AppActivityHandlerTest {

	@After
	public void removeDevices() {
		StandIns.data("devices.txt").delete();
	}

	private static Object activityOf(String udid) {
		// createDeviceBuilder ties the builder to the udid, and setAppActivity finds that udid's
		// line in devices.txt.
		AndroidCapabilitiesBuilder builder = AndroidCapabilitiesBuilder.createDeviceBuilder(StandIns.app("demo.apk"), udid);
		new AppActivityHandler(builder).setAppActivity();
		return builder.getCapabilities().getCapability("appActivity");
	}

	@Test
	public void theFocusedActivityIsSetWithItsPackageOnlyWhenShort() throws Exception {
		FileWriter devices = new FileWriter(StandIns.data("devices.txt"));
		devices.write("SHORT1 device 4.4.2 com.example.app/.ui.Main\nFULL1 device 4.4.2 com.example.app/com.example.ui.Main\n");
		devices.close();
		// SHORT1 lists ".ui.Main", which starts with a dot, so the package com.example.app is put
		// in front; FULL1 already names the full class and is kept as is.
		assertEquals("com.example.app.ui.Main", activityOf("SHORT1"));
		assertEquals("com.example.ui.Main", activityOf("FULL1"));
	}
}
