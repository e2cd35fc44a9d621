package com.adventnet.appmanager.reportbook.generation.datafetchers;

import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.ReportContext;

/**
 * A data fetcher of a report book placeholder, made by DataFetcherFactory from its Fetcher
 * configuration. generateReport gives the placeholder's data (a text or a ReportResult table), or
 * null when there is nothing to put in.
 */
public abstract class DataFetcherStrategy {

    protected final Fetcher fetcher;

    protected DataFetcherStrategy(Fetcher fetcher) {
        this.fetcher = fetcher;
    }

    public abstract Object generateReport(ReportContext reportContext);
}
