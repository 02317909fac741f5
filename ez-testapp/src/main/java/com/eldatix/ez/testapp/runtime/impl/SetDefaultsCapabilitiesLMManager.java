package com.eldatix.ez.testapp.runtime.impl;

import com.eldatix.ez.testapp.cfg.ICapabilitiesDefaultsHandler;
import com.eldatix.ez.testapp.cfg.MissingEnvironmentVariableException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a Delegating Lifecycle Manager that will attempt to process the default EldaTix EZ-Testing
 * capabilities discovered out of the Java Envrionment variables. It will set those which are empty
 * among all of the provided capabilities resolved from the framework defaults on runtime, i.e.
 * "ELDATIX_..."="..." capabilities, which are in the scope of the framework defaults.
 * 
 *
 * @param <T> the Object's type that is made managed object to made available out of this (the 
 * RemoteWebDriver in most of the cases)
 */
public class SetDefaultsCapabilitiesLMManager<T> extends DelegatingLMManager<T> {

	private final static Logger logger = Logger.getLogger(SetDefaultsCapabilitiesLMManager.class.getName());
	
	private final ICapabilitiesDefaultsHandler capsDefaultHandler;
	
	public SetDefaultsCapabilitiesLMManager(LMManager<T> delegate, ICapabilitiesDefaultsHandler capsDefaultHandler) {
		super(delegate);
		this.capsDefaultHandler = capsDefaultHandler;
	}
	
	@Override
	public void start() throws Exception {
		//capture just the properties that will be needed later and keep them
		//in the class instance context
		setDefaultCapabilities();
		
		//pass through
		super.start();
	}
	
	/**
	 * A missing variable is logged as SEVERE but swallowed. start() goes on with whatever defaults
	 * were set.
	 */
	private void setDefaultCapabilities() {
		try {
			capsDefaultHandler.setDefaultValues();
		} catch(MissingEnvironmentVariableException e) {
			logger.log(Level.SEVERE, "Some of the necessary environment variables are not set." + e.getMessage());
		}
	}
}
