/*
 * Adds an AVD-availability check to the license precondition when the capabilities do not describe
 * a real device. Running on a physical device therefore needs only the license check.
 */
package com.eldatix.ez.testapp.runtime.preconditions.android;

import com.eldatix.ez.testapp.environment.TestAppEnvironment;
import com.eldatix.ez.testapp.licensing.EldaTixLicenses;
import com.eldatix.ez.testapp.runtime.preconditions.LicensedPreconditionsProvider;
import com.eldatix.ez.testapp.runtime.preconditions.Precondition;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionsProvider;

import java.util.Set;

import org.openqa.selenium.Capabilities;

public class AndroidPreconditionsProvider extends LicensedPreconditionsProvider implements PreconditionsProvider {

    private final Capabilities capabilities;

    public AndroidPreconditionsProvider(EldaTixLicenses license, Capabilities capabilities) {
        super(license);
        this.capabilities = capabilities;
    }

    @Override
    public Set<Precondition> getPreconditions() {
        // This depends on super returning a fresh mutable set; adding to a shared or unmodifiable
        // set would fail or leak between calls.
        Set<Precondition> result = super.getPreconditions();

        if (isRunningOnEmulator()) {
            result.add(new NoAvdsPrecondition());
        }

        return result;
    }

    private boolean isRunningOnEmulator() {
        // Anything TestAppEnvironment does not report as a real device counts as an emulator.
        return !new TestAppEnvironment(this.capabilities).isRunningOnRealDevice();
    }

}
