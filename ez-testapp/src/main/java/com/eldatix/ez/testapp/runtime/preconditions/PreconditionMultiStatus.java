/*
 * Combines child statuses into one. Its severity is that of the worst child, and its message lists
 * only the children that are not OK.
 */
package com.eldatix.ez.testapp.runtime.preconditions;

import java.util.ArrayList;
import java.util.List;

public class PreconditionMultiStatus implements IPreconditionStatus {

	private List<IPreconditionStatus> children;

	public PreconditionMultiStatus(List<IPreconditionStatus> children) {
		this.children = children;
	}

	public List<IPreconditionStatus> getChildren() {
		return children;
	}
	
	@Override
	public String getMessage() {
		StringBuilder b = new StringBuilder();
		List<IPreconditionStatus> nonOKStatuses = this.getNonOKStatuses();
		for (int i = 0; i < nonOKStatuses.size(); ++i) {
			// Example: two failing children with messages "A" and "B" give "%n1) A%n2) B", where
			// each %n is the platform line separator; if every child is OK, the result is an empty
			// string.
			b.append(String.format("%n%s) %s", i + 1, nonOKStatuses.get(i).getMessage()));
		}
		
		return b.toString();
	}

	/**
	 * Package-private and final so that the message and callers in this package see the same
	 * filtering.
	 */
	final List<IPreconditionStatus> getNonOKStatuses() {
		List<IPreconditionStatus> result = new ArrayList<IPreconditionStatus>();
		
		for (IPreconditionStatus child : children) {
			if (child.getSeverity() != PreconditionStatusSeverity.OK) {
				result.add(child);
			}
		}
		return result;
	}

	@Override
	public PreconditionStatusSeverity getSeverity() {
		return getMostSevere().getSeverity();
	}
	
	private IPreconditionStatus getMostSevere() {
		// Seeding with OK makes an empty child list report OK. compareTo follows enum declaration
		// order, and the strict "<" keeps the first child found at the highest severity.
		IPreconditionStatus mostSevere = new PreconditionStatus(PreconditionStatusSeverity.OK, null);
		for (IPreconditionStatus child : this.children) {
			if (mostSevere.getSeverity().compareTo(child.getSeverity()) < 0) {
				mostSevere = child;
			}
		}
		return mostSevere;
	}

}
