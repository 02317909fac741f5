/*
 * Drives a demo app end to end. It types a user name into a field found by resource id and taps
 * the control named Login. It then checks that the field still holds the name and navigates back.
 */
package com.example.demo;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.openqa.selenium.By;

import com.eldatix.ez.testapp.cfg.android.AndroidCapabilitiesBuilder;
import com.eldatix.ez.testapp.pageobjects.Application;
import com.eldatix.ez.testapp.pageobjects.UIControl;
import com.eldatix.ez.testapp.runtime.EldaTixRuntime;

/**
 * A test as a user of EZ TestApp writes it: the licensed runtime starts the backend and the app on
 * an Android emulator, and the page objects drive the app.
 */
public class LoginTest {

	@Rule
	public EldaTixRuntime runtime = new EldaTixRuntime(
			AndroidCapabilitiesBuilder.createEmulatorBuilder(new File("../stubs/data/demo.apk")));

	@Test
	public void userLogsIn() {
		UIControl user = new UIControl(runtime.getDriver(), By.id("com.example.demo:id/user"));
		user.setValue("Anna");
		new UIControl(runtime.getDriver(), By.name("Login")).click();
		assertEquals("Anna", user.getValue());
		new Application(runtime.getDriver()).navigateBack();
	}
}
