/*
 * Times a single user action and hands the timing to the performance engine. Whether measuring is
 * on is decided once, in the constructor, by asking the engine provider; when it is off, every
 * public method does nothing. A caller first calls startMeasurement for a By locator or
 * startGestureMeasurement for a gesture. Either one records a description, an action type and the
 * start time. After the action, storeMeasurement takes the end time and passes start, end,
 * description and type to the engine. Each start overwrites the fields, so starts and stores must
 * be paired one to one.
 */
package com.eldatix.ez.testapp.perf.useractions;

import com.eldatix.ez.testapp.gestures.runtime.impl.AbstractGestureRuntime;
import com.eldatix.ez.testapp.perf.IPerformanceEngine;
import com.eldatix.ez.testapp.perf.EldaTixPerformanceEngineProvider;
import com.eldatix.ez.testapp.snooper.gestures.model.Gesture;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.openqa.selenium.By;

public class UserActionsDurationMeter {

	private boolean isUserActionDurationMeasurementEnabled;

	private long start = 0;

	private long end = 0;

	private String userActionDescription;

	private String userActionType;

	public UserActionsDurationMeter() {
		// The flag is fixed here, so an engine that is registered after construction does not
		// switch this meter on.
		isUserActionDurationMeasurementEnabled = isUserActionDurationMeasurementEnabled();
	}

	private boolean isUserActionDurationMeasurementEnabled() {
		IPerformanceEngine performanceEngine = EldaTixPerformanceEngineProvider.INSTANCE.getPerformanceEngine();
		// A missing engine means the code is not running as a performance test, so measuring is
		// off.
		return performanceEngine != null && performanceEngine.getManagedObject().isUserActionsDurationMeasured();
	}

	public void startMeasurement(By findByStatement, String userActionType) {
		if (isUserActionDurationMeasurementEnabled) {
			this.userActionDescription = getBySelectorUserActionDescription(findByStatement);
			this.userActionType = userActionType;
			startMeasurement();
		}
	}

	public <T extends Gesture> void startGestureMeasurement(AbstractGestureRuntime<T> gestureRuntime, Map<String, Object> gestureExecutionOptions) {
		if (isUserActionDurationMeasurementEnabled) {
			this.userActionDescription = getGestureDescription(gestureRuntime, gestureExecutionOptions);
			this.userActionType = gestureRuntime.getGestureTypeAsUserAction();
			startMeasurement();
		}
	}

	private void startMeasurement() {
		this.start = System.currentTimeMillis();
 	}

	private String getBySelectorUserActionDescription(By findByStatement) {
		String bySelectorAsString = findByStatement.toString();
		// Keeps everything after the first space. For "By.id: login" the space is at index 6, so
		// the substring starts at 7 and gives "login". With no space, indexOf gives -1, which
		// becomes 0, and the whole string is kept.
		int indexOfSecondSpace = bySelectorAsString.indexOf(" ") + 1;
		return bySelectorAsString.substring(indexOfSecondSpace);
	}

	private <T extends Gesture> String getGestureDescription(AbstractGestureRuntime<T> gestureRuntime,
			Map<String, Object> options) {

		// Builds the script followed by its options, e.g. "script { x : 10, y : 20 }".
		StringBuilder buff = new StringBuilder(gestureRuntime.getScript()).append(" { ");
		addOptionsToGestureDescription(buff, options);
		buff.append(" }");
		return buff.toString();
	}

	private void addOptionsToGestureDescription(StringBuilder buff, Map<String, Object> options) {
		Set<Entry<String, Object>> optionsEntries = options.entrySet();
		int numberOfOptions = optionsEntries.size();
		int i = 0;		
		for (Entry<String, Object> entry : optionsEntries) {
			buff.append(entry.getKey()).append(" : ").append(entry.getValue());
			// With two options the separator is written only after entry 0, so nothing trails the
			// last entry.
			if (i < numberOfOptions - 1) {
				buff.append(", ");
			}
			i++;
		}
	}

	public void storeMeasurement() {
		if (isUserActionDurationMeasurementEnabled) { 
			this.end = System.currentTimeMillis();
			// The engine is looked up again here rather than kept from the constructor.
			IPerformanceEngine performanceEngine = 
					EldaTixPerformanceEngineProvider.INSTANCE.getPerformanceEngine();
			performanceEngine.storeUserActionDurationMeasurement(start, end, userActionDescription, userActionType);
		}
	}

}
