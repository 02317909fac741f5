package com.eldatix.ez.testapp.runtime;

import com.eldatix.ez.testapp.runtime.impl.TestArtifactFileStorage;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.remote.Augmenter;

/**
 * <p>
 * A JUnit rule that could be used to take screenshots when test case fails. In fact any exception thrown will trigger this screenshot capture.
 * The screenshot is stored in a file named with the test's display name with extension .png in the test artifact folder failed-tests-screens.
 * </p>
 * <p>
 * To get your failed screenshots captured, follow these steps:
 * <ol>
 * <li>Create an instance of this class encapsulating an instance of {@link EldaTixRuntime}, and annotate with <code>@Rule</code>:<br>
 * {@literal @}Rule<br>
 * <code>public EldaTixScreenshotOnFailure  screenshotRule= new EldaTixScreenshotOnFailure(runtime);</code></li>
 * <li>Write the rest of the test case</li>
 * </ol>
 * </p>
 */
public class EldaTixScreenshotOnFailure implements TestRule {
   
	private static final Logger LOG = Logger.getLogger(EldaTixScreenshotOnFailure.class.getName());
	
	private final TakesScreenshot driver;
	private final TestArtifactFileStorage fileStorage;
	
	/**
	 * @param runtime The runtime whose driver would be screenshots on test failure
	 */
	public EldaTixScreenshotOnFailure(EldaTixRuntime runtime) {
		// The driver is read when the rule is constructed, so the runtime must already expose it
		// at that point.
		this(runtime.getDriver(), new TestArtifactFileStorage("failed-tests-screens"));
	}
	
	/**
	 * @param runtime The runtime whose driver would be screenshots on test failure
	 * @param prependFilenameNumber Whether to prepend a number to the screenshot file names
	 */	
	public EldaTixScreenshotOnFailure(EldaTixRuntime runtime, boolean prependFilenameNumber) {
		this(runtime.getDriver(), new TestArtifactFileStorage("failed-tests-screens", prependFilenameNumber));
	}	
	
	EldaTixScreenshotOnFailure(WebDriver driver, TestArtifactFileStorage fileStorage) {
		// The driver is augmented once when the rule is built. The cast throws at construction if
		// the augmented driver does not implement TakesScreenshot.
		this.driver = (TakesScreenshot)new Augmenter().augment(driver);
		this.fileStorage = fileStorage;
	}
	
	public Statement apply(Statement base, Description description) {
		return new ScreeenshotOnFailureStatement(base, description.getDisplayName());
	}
	
	private class ScreeenshotOnFailureStatement extends Statement {
		private Statement baseStatement;
		private final String displayName;

		public ScreeenshotOnFailureStatement(Statement base, String displayName) {
			baseStatement = base;
			this.displayName = displayName;
		}

		@Override
		public void evaluate() throws Throwable {
			try {
				baseStatement.evaluate();
			} catch (Throwable t) {
				takeScreenShot();
				throw t;
			}
		}

		/**
		 * Only WebDriverException and IOException are caught and logged here. This keeps a failed
		 * capture from replacing the test's own failure.
		 */
		private void takeScreenShot() {
			try {
				if (!(driver instanceof WebDriver)) {
					throw new WebDriverException(String.format("An instance of WebDriver is expected. The passed instance was of type [%s]",
							driver.getClass().getName()));
				}
				WebDriver augmented = new Augmenter().augment((WebDriver) driver);
				// The file is named after the test display name plus ".png" and stored in the
				// failed-tests-screens folder.
				fileStorage.store(displayName + ".png", ((TakesScreenshot) augmented).getScreenshotAs(OutputType.BYTES));
			} catch (WebDriverException e) {
				log(e);
			} catch (IOException e) {
				log(e);
			}
		}

		private void log(Exception e) {
			LOG.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
}
