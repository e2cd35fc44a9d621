package com.adventnet.awolf.data;

import java.util.Map;

/**
 * The class which implements this interface produces a url dynamically
 * from the given parameters.
 * 
 */
public interface UrlProducer
{
    /**
     * The result is untyped; callers cast it to what they expect.
     */
    public Object produceUrl(Map params) throws DatasetProduceException;
}
