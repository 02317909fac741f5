/*
 * Runs one metering task repeatedly on its own scheduler. start() schedules it at a fixed rate
 * with no initial delay and waitStep milliseconds between runs, and stop() shuts the scheduler
 * down, interrupting a run in progress.
 */
package com.eldatix.ez.testapp.perf;

import com.eldatix.ez.testapp.runtime.impl.LMManager;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class Meter<T extends IMetering> implements LMManager<T>
{
    private final T metering;
    private final ScheduledExecutorService executor;
    private final long waitStep;

    public Meter(final T metering, final ScheduledExecutorService executor, final long waitStep)
    {
        this.metering = metering;
        this.executor = executor;
        this.waitStep = waitStep;
    }

    @Override
    public void start() throws Exception
    {
        executor.scheduleAtFixedRate(metering, 0L, waitStep, TimeUnit.MILLISECONDS);
    }

    @Override
    public void stop() throws Exception
    {
        // After this the scheduler rejects new tasks, so calling start() on the same Meter again
        // throws.
        executor.shutdownNow();
    }

    @Override
    public T getManagedObject()
    {
        return metering;
    }
}
