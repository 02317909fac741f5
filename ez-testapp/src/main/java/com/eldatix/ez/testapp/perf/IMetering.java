/*
 * A Runnable task that Meter runs periodically, exposing a name and test context for error
 * messages.
 */
package com.eldatix.ez.testapp.perf;

public interface IMetering extends Runnable
{
    String getMeteringName();

    ITestExecutionContext getContext();
}
