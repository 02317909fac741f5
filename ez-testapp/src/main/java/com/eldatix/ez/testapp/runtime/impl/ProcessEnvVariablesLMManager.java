package com.eldatix.ez.testapp.runtime.impl;

import com.eldatix.ez.testapp.cfg.IEnvironmentVariablesProcessor;
import com.eldatix.ez.testapp.cfg.MissingEnvironmentVariableException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * This is a Delegating Lifecycle Manager that "processes" the environment variables, i.e.
 * it resolves specific capabilities based on what was found in the environment variables. It 
 * uses one of the specific {@link IEnvironmentVariablesProcessor} implementations.
 * 
 * The JVM properties that are analogue of the specific environment variables will also be processed,
 * if the environment variables lookup has failed.
 * 
 *
 * @param <T> the Object's type that is made managed object to made available out of this (the 
 * RemoteWebDriver in most of the cases)
 */
public class ProcessEnvVariablesLMManager<T> extends DelegatingLMManager<T> {

	private static final Logger logger = Logger.getLogger(ProcessEnvVariablesLMManager.class.getName());
	
	private final IEnvironmentVariablesProcessor envVariablesProcessor;

	private DesiredCapabilities capabilities;
	
	public ProcessEnvVariablesLMManager(LMManager<T> delegate, 
			IEnvironmentVariablesProcessor envVarsProcessor, DesiredCapabilities capabilities) {
		super(delegate);
		
		envVariablesProcessor = envVarsProcessor;
		this.capabilities = capabilities;
	}
	
	/**
	 * Environment variables are applied to the capabilities before the delegate starts.
	 */
	@Override
	public void start() throws Exception {
		//capture just the properties that will be needed later and keep them
		//in the class instance context
		processEnvVariables();
		
		//pass through
		super.start();
	}
	
	/**
	 * A missing variable is only logged as a warning and does not abort start(). The delegate
	 * still starts, and those capabilities are left to be resolved elsewhere.
	 */
	private void processEnvVariables() {
		try {
			envVariablesProcessor.processEnvironmentVariables(capabilities);
		} catch(MissingEnvironmentVariableException e) {
			logger.log(Level.WARNING, String.format("Some of the necessary environment variables are not set. [%s]. "
					+ "Will try to resolve them out of JVM properties.", e.getMessage()));
		}
	}
	
}
