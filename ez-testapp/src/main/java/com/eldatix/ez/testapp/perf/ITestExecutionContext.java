/*
 * Read-only view of what a metering needs about one test: its class and method names, its
 * capabilities, the shared performance context, and the database, persistence and delegate objects
 * used to store results. The implementing class supplies the setters separately.
 */
package com.eldatix.ez.testapp.perf;

import com.eldatix.ez.testapp.perf.context.PerformanceContext;
import com.eldatix.ez.testapp.perf.persistence.jdbc.DatabaseInstanceProvider;
import com.eldatix.ez.testapp.perf.persistence.jdbc.IPersistenceManager;
import com.eldatix.ez.testapp.perf.persistence.jdbc.delegates.MeasurementsDelegateProvider;

import org.openqa.selenium.remote.DesiredCapabilities;

public interface ITestExecutionContext
{
    String getClassName();

    String getMethodName();

    DesiredCapabilities getCapabilities();

    PerformanceContext getPerformanceContext();

    DatabaseInstanceProvider getDatabaseInstanceProvider() throws Exception;

    IPersistenceManager getPersistenceManager() throws Exception;

    MeasurementsDelegateProvider getMeasurementsDelegateProvider();
}
