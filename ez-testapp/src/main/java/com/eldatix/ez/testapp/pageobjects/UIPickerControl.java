/*
 * Reads and sets the value of a picker wheel. The full list of values comes from a script that the
 * driver runs against the element's id. The index methods compare that list with the control's
 * current value, and every selection is written by sending the chosen string as keys to the
 * element.
 */
package com.eldatix.ez.testapp.pageobjects;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * UIPicker control used to interactively pick a value from a picker wheel.
 */
public class UIPickerControl extends UIControl {

	public UIPickerControl(RemoteWebDriver driver, By findByStatement) {
		super(driver, findByStatement);
	}

	private String getValuesScript(String pickerWheelId) {
		return "au.getElement('" + pickerWheelId + "').values()";
	}

	@SuppressWarnings("unchecked")
	public List<String> getAllValues() {
		return (List<String>) driver.executeScript(this.getValuesScript(this.getProxy().getId()));
	}

	/**
	 * Returns the position of the first entry equal to the current value, or -1 when no entry
	 * matches or the list is empty.
	 */
	public int getSelectedIndex() {

		String currentValue = this.getValue();
		List<String> allValues = this.getAllValues();
		for (int ii = 0; ii < allValues.size(); ii++) {
			if (allValues.get(ii).equals(currentValue))
				return ii;
		}
		return -1;
	}

	/**
	 * Indices that are negative or not below the list size leave the picker unchanged.
	 */
	public void select(int index) {
		if (index < 0)
			return;

		List<String> allValues = this.getAllValues();
		for (int ii = 0; ii < allValues.size(); ii++) {
			if (ii == index) {
				this.setValue(allValues.get(index));
				return;
			}
		}
	}

	@Override
	public void setValue(String value) {
		// the sendKeys method is simple and works 
		this.getProxy().sendKeys(value);
	}
}
