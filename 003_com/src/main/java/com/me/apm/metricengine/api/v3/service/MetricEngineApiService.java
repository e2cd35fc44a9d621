/*
 * A thin service layer between the REST controller and MetricEngineService. It passes each series
 * request straight through, and each instance holds its own engine instance.
 */
package com.me.apm.metricengine.api.v3.service;

import com.me.apm.metricengine.MetricEngineService;
import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.dto.series.MetricSeriesResponse;
import com.me.apm.metricengine.exception.MetricEngineException;

public class MetricEngineApiService {

    private final MetricEngineService engineService = new MetricEngineService();

    public MetricSeriesResponse fetchSeries(MetricSeriesRequest request) throws MetricEngineException {
        return engineService.fetchSeries(request);
    }
}
