/*
 * Plain holder that implements ITestExecutionContext. The constructor fixes the test's class and
 * method names, and public setters fill the other five references without checks. The fields are
 * not volatile. EldaTixPerformanceEngine fills them all before it schedules any metering, and
 * handing a task to an executor makes the earlier writes visible to it.
 */
package com.eldatix.ez.testapp.perf;

import com.eldatix.ez.testapp.perf.context.PerformanceContext;
import com.eldatix.ez.testapp.perf.persistence.jdbc.DatabaseInstanceProvider;
import com.eldatix.ez.testapp.perf.persistence.jdbc.IPersistenceManager;
import com.eldatix.ez.testapp.perf.persistence.jdbc.delegates.MeasurementsDelegateProvider;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Mutable holder filled by EldaTixPerformanceEngine right after construction. The class and method
 * names are fixed; every other field stays null until its setter runs.
 */
public class TestExecutionContext implements ITestExecutionContext
{
    /**
     * Fixed at construction and may be null, since the constructor checks nothing.
     */
    private final String className;
    private final String methodName;
    /**
     * Each of these stays null until its setter runs; the getters return the fields as they are.
     */
    private DesiredCapabilities capabilities;
    private PerformanceContext performanceContext;
    private DatabaseInstanceProvider databaseInstanceProvider;
    private IPersistenceManager persistenceManager;
    /**
     * Read through getMeasurementsDelegateProvider() and written through
     * setMeasurementDelegateProvider(); the two names differ by one letter.
     */
    private MeasurementsDelegateProvider measurementDelegateProvider;

    public TestExecutionContext(String className, String methodName)
    {
        this.className = className;
        this.methodName = methodName;
    }

    @Override
    public String getClassName()
    {
        return className;
    }

    @Override
    public String getMethodName()
    {
        return methodName;
    }

    @Override
    public DesiredCapabilities getCapabilities()
    {
        return capabilities;
    }

    public void setCapabilities(DesiredCapabilities capabilities)
    {
        this.capabilities = capabilities;
    }

    @Override
    public PerformanceContext getPerformanceContext()
    {
        return performanceContext;
    }

    public void setPerformanceContext(PerformanceContext performanceContext)
    {
        this.performanceContext = performanceContext;
    }

    /**
     * Declared to throw Exception by the interface, though this body only returns the field.
     */
    @Override
    public DatabaseInstanceProvider getDatabaseInstanceProvider() throws Exception
    {
        return databaseInstanceProvider;
    }

    public void setDatabaseInstanceProvider(DatabaseInstanceProvider databaseInstanceProvider)
    {
        this.databaseInstanceProvider = databaseInstanceProvider;
    }

    /**
     * As with the provider getter, the throws clause comes from the interface; the body only
     * returns the field.
     */
    @Override
    public IPersistenceManager getPersistenceManager() throws Exception
    {
        return persistenceManager;
    }

    public void setPersistenceManager(IPersistenceManager persistenceManager)
    {
        this.persistenceManager = persistenceManager;
    }

    @Override
    public MeasurementsDelegateProvider getMeasurementsDelegateProvider()
    {
        return measurementDelegateProvider;
    }

    public void setMeasurementDelegateProvider(MeasurementsDelegateProvider measurementDelegateProvider)
    {
        this.measurementDelegateProvider = measurementDelegateProvider;
    }
}
