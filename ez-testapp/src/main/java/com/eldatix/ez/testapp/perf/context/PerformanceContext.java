/*
 * Mutable settings for one performance measurement session: which measurements run and the
 * sampling step for CPU load and memory allocation. PerformanceContextBuilder creates it with
 * everything enabled at the defaults, then overrides values from the license and the environment.
 */
package com.eldatix.ez.testapp.perf.context;

public class PerformanceContext {
    /**
     * Default step in milliseconds; the builder also uses it as the fallback when the step
     * variable is unset.
     */
    public static final long DEFAULT_CPU_LOAD_STEP_MILLIES = 1000;
    public static final long DEFAULT_MEMORY_ALLOCATION_STEP_MILLIES = 1000;
    private boolean isUserActionsDurationMeasured;
    private boolean isCPULoadMeasured;
    private boolean isMemoryAllocationMeasured;
    /**
     * Only overwritten by the builder when CPU load is measured; otherwise it keeps the default of
     * 1000.
     */
    private long cpuLoadStep;
    private long memoryAllocationStep;
    /**
     * The only final field: the session cannot change after construction, while every other
     * setting stays mutable through setters.
     */
    private final Long sessionId;

    // default builder constructor
    PerformanceContext(Long sessionId) {
        // Starts fully enabled with 1000 ms steps, so a context built outside the builder measures
        // everything by default.
        this.sessionId = sessionId;
        this.isUserActionsDurationMeasured = true;
        this.isCPULoadMeasured = true;
        this.isMemoryAllocationMeasured = true;
        this.cpuLoadStep = DEFAULT_CPU_LOAD_STEP_MILLIES;
        this.memoryAllocationStep = DEFAULT_MEMORY_ALLOCATION_STEP_MILLIES;
    }

    public boolean isUserActionsDurationMeasured() {
        return isUserActionsDurationMeasured;
    }

    public void setUserActionsDurationMeasured(boolean isUserActionsDurationMeasured) {
        this.isUserActionsDurationMeasured = isUserActionsDurationMeasured;
    }

    public boolean isCPULoadMeasured() {
        return isCPULoadMeasured;
    }

    public void setCPULoadMeasured(boolean isCPULoadMeasured) {
        this.isCPULoadMeasured = isCPULoadMeasured;
    }

    public boolean isMemoryAllocationMeasured() {
        return isMemoryAllocationMeasured;
    }

    public void setMemoryAllocationMeasured(boolean isMemoryAllocationMeasured) {
        this.isMemoryAllocationMeasured = isMemoryAllocationMeasured;
    }

    public long getMemoryAllocationStep() {
        return memoryAllocationStep;
    }

    public void setMemoryAllocationStep(long memoryAllocationStep) {
        this.memoryAllocationStep = memoryAllocationStep;
    }

    public long getCpuLoadStep() {
        return cpuLoadStep;
    }

    public void setCpuLoadStep(long cpuLoadStep) {
        this.cpuLoadStep = cpuLoadStep;
    }

    public Long getSessionId() {
        return sessionId;
    }

}
