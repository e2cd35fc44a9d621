/*
 * Bundles the inputs a report transformation needs (a layout, a report tree, the periods and the
 * statistic names) and validates them once at construction. Layout and tree must be non-null and
 * periods must hold at least one entry, otherwise IllegalArgumentException is thrown. A null stats
 * list becomes an empty list, which hasStats reports as false.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer;

import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportTree;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LayoutModel;

import java.util.Collections;
import java.util.List;

public class ReportTransformationContext {
	private final LayoutModel.Layout layout;
	private final ReportTree tree;
	private final List<String> periods;
	private final List<String> stats;

	public ReportTransformationContext(LayoutModel.Layout layout, ReportTree tree, List<String> periods, List<String> stats) {
		if (layout == null) {
			throw new IllegalArgumentException("Layout cannot be null.");
		}
		if (tree == null) {
			throw new IllegalArgumentException("ReportTree cannot be null.");
		}
		if (periods == null || periods.isEmpty()) {
			throw new IllegalArgumentException("Periods list cannot be null or empty. It should contain at least one period.");
		}

		this.layout = layout;
		this.tree = tree;
		// The caller's lists are kept as given, not copied, so later changes to them show through
		// the getters.
		this.periods = periods;
		this.stats = stats == null ? Collections.emptyList() : stats;
	}

	public LayoutModel.Layout getLayout() {
		return layout;
	}

	public ReportTree getTree() {
		return tree;
	}

	public List<String> getPeriods() {
		return periods;
	}

	public List<String> getStats() {
		return stats;
	}

	public boolean hasStats() {
		return !stats.isEmpty();
	}
}
