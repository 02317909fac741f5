package com.eldatix.ez.testapp.runtime.impl;

import com.eldatix.ez.testapp.cfg.IJVMPropertiesProcessor;

import java.util.logging.Logger;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * This is a Delegating Lifecycle Manager that will attempt to process the EldaTix EZ-Testing
 * capabilities discovered out of the JVM properties. It will set those capabilities among the
 * provided ones.
 * 
 *
 * @param <T> the Object's type that is made managed object to made available out of this (the 
 * RemoteWebDriver in most of the cases)
 */
public class JVMPropertiesLMManager<T> extends DelegatingLMManager<T> {

	private final static Logger logger = Logger.getLogger(JVMPropertiesLMManager.class.getName());
	
	private final IJVMPropertiesProcessor jvmPropertiesProcessor;
	
	private DesiredCapabilities capabilities;
	
	public JVMPropertiesLMManager(LMManager<T> delegate, 
			IJVMPropertiesProcessor jvmPropertiesProcessor, DesiredCapabilities capabilities) {
		super(delegate);
		this.jvmPropertiesProcessor = jvmPropertiesProcessor;
		this.capabilities = capabilities;
	}
	
	/**
	 * Runs before the delegate starts, so anything the delegate builds from these capabilities
	 * sees values already taken from the JVM properties.
	 */
	@Override
	public void start() throws Exception {
		//capture just the properties that will be needed later and keep them
		//in the class instance context
		processJVMProperties();
		
		//pass through
		super.start();
	}

	private void processJVMProperties() {
		logger.fine("Processing EldaTix EZ-TestApp JVM properties...");
		// Works on the capabilities instance passed to the constructor; nothing new is created or
		// returned here.
		jvmPropertiesProcessor.processJVMProperties(capabilities);
		logger.fine("Processing EldaTix EZ-TestApp JVM properties finished. If any "
				+ "capabilities are not resolved, defaults will be assigned.");		
	}
	
}
