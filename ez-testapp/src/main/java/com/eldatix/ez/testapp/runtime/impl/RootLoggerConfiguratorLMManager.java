package com.eldatix.ez.testapp.runtime.impl;

import com.eldatix.ez.testapp.runtime.MissingLogException;
import com.eldatix.ez.testapp.runtime.RootLoggerConfiguration;

import java.io.IOException;

/**
 * This is a Delegating Lifecycle Manager that configures the root logger through the
 * supplied {@link RootLoggerConfiguration} before the delegate is started.
 * 
 *
 * @param <T> the Object's type that is made managed object to made available out of this (the 
 * WebDriver in most of the cases)
 */
public class RootLoggerConfiguratorLMManager<T> extends DelegatingLMManager<T> {

	private final RootLoggerConfiguration loggerConfiguration;
	
	public RootLoggerConfiguratorLMManager(LMManager<T> delegate, RootLoggerConfiguration loggerConfiguration) {
		super(delegate);
		this.loggerConfiguration = loggerConfiguration;
	}
	
	/**
	 * The root logger is configured before the delegate starts, so inner managers log through it.
	 * A failure here propagates, and the delegate is then never started.
	 */
	@Override
	public void start() throws Exception {
		setRootLoggerConfiguration();
		
		//pass through
		super.start();
	}

	private void setRootLoggerConfiguration() throws SecurityException, IOException, MissingLogException {
		loggerConfiguration.configureRootLogger();
	}
	
}
