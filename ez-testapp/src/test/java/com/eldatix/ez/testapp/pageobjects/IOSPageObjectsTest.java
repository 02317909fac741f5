/*
 * Drives the iOS page objects (UIControl, Keyboard, UIPickerControl, UIRangedPickerControl,
 * UIScrollableControl, AlertButton, Application) against one shared runtime. The runtime is built
 * from an iPhone capabilities builder with a local app, and is started before the class and
 * stopped after it. Each action is checked against the backend log through StandIns.assertLogged,
 * or through the values the controls read back.
 */
package com.eldatix.ez.testapp.pageobjects;

import static org.junit.Assert.assertEquals;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.ScreenOrientation;
import org.openqa.selenium.remote.RemoteWebDriver;

import com.eldatix.ez.testapp.StandIns;
import com.eldatix.ez.testapp.cfg.ios.IOSCapabilitiesBuilder;
import com.eldatix.ez.testapp.pageobjects.ios.AlertButton;
import com.eldatix.ez.testapp.runtime.impl.LMManager;

/**
 * The page objects on the demo iOS app (src/test/resources/apps/demo.ipa) on the stand-ins.
 */
public class IOSPageObjectsTest {

	private static LMManager<RemoteWebDriver> runtime;
	private static RemoteWebDriver driver;

	@BeforeClass
	public static void startRuntime() throws Exception {
		// setLocalApp returns the builder, so the app path is in the capabilities before the
		// runtime is built from them.
		runtime = StandIns.runtime(IOSCapabilitiesBuilder.createIPhoneCapabilitiesBuilder().setLocalApp(StandIns.app("demo.ipa")));
		runtime.start();
		driver = runtime.getManagedObject();
	}

	@AfterClass
	public static void stopRuntime() throws Exception {
		runtime.stop();
	}


	@Test
	public void keyboardAndTextFields() throws Exception {
		UIControl email = new UIControl(driver, By.name("Email"));
		// Quotes in the value are typed and logged verbatim, with no escaping.
		email.setValue("ann \"a\"@b");
		assertEquals("ann \"a\"@b", email.getValue());
		new Keyboard(driver).pressKey("Delete");
		email.tap();
		email.doubleTap();
		StandIns.assertLogged("type UIATextField[Email] ann \"a\"@b");
		StandIns.assertLogged("key Delete");
		// tap and doubleTap both go to the element's centre and differ only in the tap count.
		StandIns.assertLogged("tap 160,80 x1 UIATextField[Email]\ntap 160,80 x2 UIATextField[Email]");
	}

	@Test
	public void pickersAndScrolling() throws Exception {
		UIPickerControl month = new UIPickerControl(driver, By.name("Month"));
		assertEquals("[Jan, Feb, Mar, Apr]", month.getAllValues().toString());
		// Indexes start at 0: index 1 is Feb, and select(3) picks the fourth value, Apr.
		assertEquals(1, month.getSelectedIndex());
		month.select(3);
		assertEquals("Apr", month.getValue());
		// setValue selects by text, so choosing Jan moves the index back to 0.
		month.setValue("Jan");
		assertEquals(0, month.getSelectedIndex());

		UIRangedPickerControl range = new UIRangedPickerControl(driver, By.name("Range"));
		assertEquals("1-12", range.getMinValue() + "-" + range.getMaxValue());

		UIScrollableControl photos = new UIScrollableControl(driver, By.name("Photos"));
		photos.scrollDown();
		UIScrollableControl notes = new UIScrollableControl(driver, By.name("Notes"));
		notes.scrollUp();
		// scrollDown and scrollUp are logged through two different script forms, and each carries
		// the element's own id.
		StandIns.assertLogged("script au.getElement('" + photos.getId() + "').scrollDown();");
		StandIns.assertLogged("script mobile: scroll {direction=up, element=" + notes.getId() + "}");
	}

	@Test
	public void alertButtonsAndOrientation() throws Exception {
		// the OK button of the alert, not the one on the screen below it
		new AlertButton(driver, By.name("OK")).tap();
		// The logged point belongs to the alert's button, which proves that AlertButton looked it
		// up inside the alert.
		StandIns.assertLogged("tap 100,330 x1 UIAButton[OK]");

		Application application = new Application(driver);
		assertEquals(ScreenOrientation.PORTRAIT, application.getOrientation());
		application.switchToLandscape();
		assertEquals(ScreenOrientation.LANDSCAPE, application.getOrientation());
		application.switchToPortrait();
		// getOrientation reads back each switch, and both switches are logged in order.
		StandIns.assertLogged("orientation LANDSCAPE\norientation PORTRAIT");
	}
}
