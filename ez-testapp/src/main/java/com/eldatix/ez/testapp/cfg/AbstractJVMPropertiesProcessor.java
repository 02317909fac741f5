/*
 * Base for JVM-property processors. processJVMProperties passes the JVMHelper given at
 * construction, along with the capabilities, to the subclass hook. setCapabilityAsString writes a
 * value only when it is non-null and logs at fine level otherwise, so a missing property leaves
 * whatever the test already set.
 */
package com.eldatix.ez.testapp.cfg;

import com.eldatix.ez.testapp.perf.common.JVMHelper;

import java.util.logging.Logger;

import org.openqa.selenium.remote.DesiredCapabilities;

public abstract class AbstractJVMPropertiesProcessor implements IJVMPropertiesProcessor {

    private static final Logger logger = Logger.getLogger(AbstractJVMPropertiesProcessor.class.getName());

    private final JVMHelper jvmHelper;

    protected abstract void doProcessJVMProperties(JVMHelper jvmHelper, DesiredCapabilities capabilities);

    public AbstractJVMPropertiesProcessor(final JVMHelper jvmHelper) {
        this.jvmHelper = jvmHelper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processJVMProperties(final DesiredCapabilities capabilities) {
        doProcessJVMProperties(jvmHelper, capabilities);
    }

    /**
     * Unlike the environment-variable helpers, this writes empty strings; only null is skipped.
     */
    protected void setCapabilityAsString(final DesiredCapabilities capabilities,
            final String capabilityName, final String value) {
        if (value == null) {
            logger.fine(String.format("No JVM property for [%s] found." +
                    " Will fall back to configuration defined in test implementation.", capabilityName));
    } else {
        capabilities.setCapability(capabilityName, value);
        logger.info(String.format("Test execution capability [%s]: [%s] set by JVM Property.", capabilityName, value));
    }
    }

}
