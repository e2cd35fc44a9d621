/*
 * Holds one long, set with setValue, and hands it to JFreeChart as a DefaultValueDataset. The
 * params are ignored, and the value is 0 until set.
 */
package com.adventnet.awolf.data.support;

import com.adventnet.awolf.data.DatasetProducer;

import java.util.Map;

import org.jfree.data.general.DefaultValueDataset;

public class DialChartSupport implements DatasetProducer {
    private long value;
    
    public DialChartSupport(){
        
    }
    public Object produceDataset(Map params) throws com.adventnet.awolf.data.DatasetProduceException{
        return new DefaultValueDataset(getValue());
    }
    
    public static void main(String[] args){
        
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
    
}
