package com.adventnet.awolf.data;

import java.util.Map;

/**
 * The class which implements this interface produces the data for a graph dynamically
 * from the given parameters.
 * 
 */
public interface DatasetProducer
{
    /**
     * Implementations here return null on failure rather than throwing this exception.
     */
    public Object produceDataset(Map params) throws DatasetProduceException;
}
