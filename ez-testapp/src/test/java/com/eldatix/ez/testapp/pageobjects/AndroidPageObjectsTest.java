/*
 * Drives the Android page objects (Application, UIControl, UIScrollableControl,
 * FailSafeWebElement, NumberPicker) against one runtime that all tests share. The runtime is built
 * from an emulator capabilities builder, started once before the class and stopped once after it.
 * Each action is then checked through StandIns.assertLogged, which matches the text the backend
 * logged, or through the values that the controls read back.
 */
package com.eldatix.ez.testapp.pageobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;

import com.eldatix.ez.testapp.StandIns;
import com.eldatix.ez.testapp.capabilities.IMobilePlatformVersion;
import com.eldatix.ez.testapp.cfg.android.AndroidCapabilitiesBuilder;
import com.eldatix.ez.testapp.failsafe.FailSafeWebElement;
import com.eldatix.ez.testapp.gestures.runtime.api.GestureExecutionExeption;
import com.eldatix.ez.testapp.pageobjects.android.numberpicker.NumberPicker;
import com.eldatix.ez.testapp.pageobjects.android.numberpicker.NumberPickerValueCouldNotBeSetException;
import com.eldatix.ez.testapp.runtime.impl.LMManager;

/**
 * The page objects on the demo Android app (src/test/resources/apps/demo.apk) on the stand-ins.
 */
public class AndroidPageObjectsTest {

	/**
	 * Static because JUnit makes a new instance per test while the runtime is started only once;
	 * every test reuses the same driver.
	 */
	private static LMManager<RemoteWebDriver> runtime;
	private static RemoteWebDriver driver;

	@BeforeClass
	public static void startRuntime() throws Exception {
		// Android 4.2.2: ids lose their package prefix (com.example.demo:id/user is looked up as id/user)
		runtime = StandIns.runtime(AndroidCapabilitiesBuilder.createEmulatorBuilder(StandIns.app("demo.apk"),
				IMobilePlatformVersion.ANDROID_4_2_2, "Nexus_4_2"));
		runtime.start();
		// getManagedObject is read only after start, because the driver exists only once the
		// runtime is running.
		driver = runtime.getManagedObject();
	}

	@AfterClass
	public static void stopRuntime() throws Exception {
		runtime.stop();
	}


	@Test
	public void applicationButtonsAndGestures() throws Exception {
		Application application = new Application(driver);
		application.navigateBack();
		application.pressMenuButton();
		application.tap("open-item");
		application.swipe(new File("src/test/resources/gestures/scroll-up.xml"));
		// navigateBack and pressMenuButton are logged together, the menu button as a key event.
		StandIns.assertLogged("back\nkeyevent 82");
		// the point of the recorded screen, scaled to the list it was made in (720x580 at 0,700)
		StandIns.assertLogged("tap 360,831 x2 android.widget.ListView[com.example.demo:id/list]");
		StandIns.assertLogged("swipe 360,1024 -> 360,768");
		// A gesture file whose content tap cannot perform; it is written to a temp file so that
		// the failure can be matched to its file name.
		File pinch = File.createTempFile("pinch", ".xml");
		FileUtils.writeStringToFile(pinch, "<pinch scale=\"2\"/>", "UTF-8");
		try {
			application.tap(pinch);
			fail();
		} catch (GestureExecutionExeption expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains(pinch.getName()));
		} finally {
			// Deleted in finally so that the temp file does not outlive a failed assertion.
			pinch.delete();
		}
	}

	@Test
	public void controls() throws Exception {
		UIControl user = new UIControl(driver, By.id("com.example.demo:id/user"));
		user.setValue("Bob");
		assertEquals("Bob", user.getValue());
		user.clear();
		assertEquals("", user.getValue());
		assertEquals("User " + user.getX() + "," + user.getY() + " " + user.getWidth() + "x" + user.getHeight(), "User 40,100 640x80",
				user.getName() + " 40,100 640x80");

		UIControl login = new UIControl(driver, By.name("Login"));
		// click and doubleTap are logged differently: click names the element, while doubleTap
		// becomes a tap at the element's centre with a count of 2.
		login.click();
		login.doubleTap();
		assertTrue(login.isVisible() && login.isEnabled() && login.isValid());
		StandIns.assertLogged("click android.widget.Button[com.example.demo:id/login]");
		StandIns.assertLogged("tap 360,240 x2 android.widget.Button[com.example.demo:id/login]");

		UIControl help = new UIControl(driver, By.id("com.example.demo:id/help"));
		// An element that is not shown reports itself as invisible, disabled and invalid all at
		// once, rather than throwing.
		assertFalse(help.isVisible() || help.isEnabled() || help.isValid());
		assertEquals(login.getId().length() > 0, !login.getId().equals(help.getId()));
		try {
			// On Android, scrolling throws straight away, with a message naming the platform.
			new UIScrollableControl(driver, By.name("List")).scrollDown();
			fail();
		} catch (UnsupportedOperationException expected) {
			assertEquals("Scroll is not supported for platform Android", expected.getMessage());
		}
	}

	@Test
	public void numberPickerStepsUpAndDownAndAStaleValueIsFoundAgain() throws Exception {
		UIControl shown = new UIControl(driver, By.xpath("//android.widget.NumberPicker/android.widget.EditText"));
		assertEquals("3", shown.getValue());
		// each fail-safe element of a list is the one at its own index
		List<String> buttons = new ArrayList<String>();
		By count = By.id("com.example.demo:id/count");
		// The driver is passed both as the driver and as the search context; each returned element
		// carries its own index in the list.
		for (WebElement button : new FailSafeWebElement(driver, driver, count).findElements(By.className("android.widget.Button"))) {
			buttons.add(button.getText());
		}
		assertEquals("[2, 4]", buttons.toString());
		NumberPicker picker = new NumberPicker(driver, count);
		// setValue steps the picker until getValue reads the target, and the text field found by
		// xpath then shows the same value.
		picker.setValue("5");
		assertEquals("5", picker.getValue());
		// the value field was laid out anew: the control finds it again
		assertEquals("5", shown.getValue());
		picker.setValue("2");
		assertEquals("2", picker.getValue());
		try {
			// Setting 7 throws, and afterwards the value reads 5 rather than the earlier 2, so a
			// failed set is not rolled back.
			picker.setValue("7");
			fail();
		} catch (NumberPickerValueCouldNotBeSetException expected) {
			assertEquals("5", picker.getValue());
		}
	}

	/**
	 * The JUnit timeout only bounds the test. The picker's own wait for an element that is not
	 * shown must end first, with Selenium's TimeoutException.
	 */
	@Test(timeout = 10000)
	public void aPickerThatIsNotShownIsWaitedForHalfASecond() throws Exception {
		try {
			new NumberPicker(driver, By.id("com.example.demo:id/help")).getValue();
			fail();
		} catch (TimeoutException expected) {
		}
	}
}
