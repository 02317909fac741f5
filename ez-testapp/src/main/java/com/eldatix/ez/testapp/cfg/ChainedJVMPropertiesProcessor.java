/*
 * Composite processor that runs each given processor on the same capabilities in
 * constructor-argument order. A later processor's write to a capability replaces an earlier one's.
 */
package com.eldatix.ez.testapp.cfg;

import org.openqa.selenium.remote.DesiredCapabilities;

public class ChainedJVMPropertiesProcessor implements IJVMPropertiesProcessor {

    private IJVMPropertiesProcessor[] processors;

    public ChainedJVMPropertiesProcessor(final IJVMPropertiesProcessor... processors) {
        this.processors = processors;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processJVMProperties(final DesiredCapabilities capabilities) {
        for (IJVMPropertiesProcessor processor : processors) {
            processor.processJVMProperties(capabilities);
        }
    }
}
