/*
 * Turns a fetcher's configured class name into a report data strategy. The static block fills the
 * name-to-class registry once, when the class loads. create then looks up the name and builds the
 * strategy by reflection, passing the fetcher to it.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers;

import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.AttributeSummaryDataFetcher;
import com.adventnet.appmanager.reportbook.generation.datafetchers.downstream.DownstreamReportDataFetcher;
import com.adventnet.appmanager.reportbook.generation.datafetchers.queryexecution.QueryExecutionDataFetcher;
import com.adventnet.appmanager.reportbook.generation.datafetchers.textdata.TextDataFetcher;
import com.adventnet.appmanager.reportbook.model.Fetcher;

import java.util.HashMap;
import java.util.Map;

public class DataFetcherFactory {
	/**
	 * Keys are matched as exact strings and need not equal the package of the class they map to.
	 */
	private static final Map<String, Class<? extends DataFetcherStrategy>> REG = new HashMap<>();

	static {
		REG.put("com.report.fetchers.AttributeSummaryDataFetcher", AttributeSummaryDataFetcher.class);
		REG.put("com.report.fetchers.QueryExecutionDataFetcher", QueryExecutionDataFetcher.class);
		REG.put("com.report.fetchers.TextDataFetcher", TextDataFetcher.class);
		REG.put("com.adventnet.appmanager.reportbook.generation.datafetchers.downstream.DownstreamReportDataFetcher", DownstreamReportDataFetcher.class);
		// Add other mappings as needed
	}

	public static DataFetcherStrategy create(Fetcher fetcher) {
		String fqcn = fetcher.getClassName(); // fully-qualified name
		Class<? extends DataFetcherStrategy> c = REG.get(fqcn);
		// A name with no entry, including a null name, fails here before any reflection runs.
		if (c == null) {
			throw new IllegalArgumentException("No fetcher: " + fqcn);
		}
		try {
			// getConstructor finds only a public constructor taking a Fetcher. If it is missing or
			// throws, the error is wrapped in a RuntimeException.
			return c.getConstructor(Fetcher.class).newInstance(fetcher);
		} catch (Exception e) {
			throw new RuntimeException("Failed to create DataFetcherStrategy instance", e);
		}
	}
}
