/*
 * Reads a ranged picker's values with a script run against the element's id, and treats the first
 * two entries as the minimum and the maximum.
 */
package com.eldatix.ez.testapp.pageobjects;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.remote.RemoteWebDriver;

public class UIRangedPickerControl extends UIControl {

	public UIRangedPickerControl(RemoteWebDriver driver, By findByStatement) {
		super(driver, findByStatement);
	}

	private String getValuesScript(String pickerWheelId) {
		return "au.getElement('" + pickerWheelId + "').values()";
	}

	@SuppressWarnings("unchecked")
	public List<String> getAllValues() {
		return (List<String>) driver.executeScript(this.getValuesScript(this.getProxy().getId()));
	}

	public String getMinValue() {
		List<String> values = getAllValues();
		// Both getters fetch the list again, and they throw if it has fewer entries than the index
		// they read.
		return values.get(0);
	}
	
	public String getMaxValue() {
		List<String> values = getAllValues();
		return values.get(1);
	}
}
