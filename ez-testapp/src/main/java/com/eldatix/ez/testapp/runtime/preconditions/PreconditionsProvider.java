/*
 * Source of the preconditions that PreconditionsEvaluatingLMManager evaluates before starting.
 */
package com.eldatix.ez.testapp.runtime.preconditions;

import java.util.Set;

public interface PreconditionsProvider {
	Set<Precondition> getPreconditions();
}
