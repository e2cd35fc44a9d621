package com.adventnet.awolf.data;

/**
 @see com.adventnet.awolf.data.DatasetProducer
 */
public class DatasetProduceException extends Exception
{
    
    /** Creates a new instance of DatasetProduceException */
    public DatasetProduceException()
    {
    }
}
