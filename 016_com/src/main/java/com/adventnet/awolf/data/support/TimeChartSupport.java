/*
 * Collects long values in one JFreeChart TimeSeries at minute resolution and serves it as a
 * one-series dataset. The constructor's first argument names the series, and timeperiod is
 * ignored.
 */
package com.adventnet.awolf.data.support;

import com.adventnet.awolf.data.DatasetProducer;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.jfree.data.general.SubSeriesDataset;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class TimeChartSupport implements DatasetProducer, Serializable {
    TimeSeries ts = null;
    public TimeChartSupport(String yaxix,String timeperiod){
        ts = new TimeSeries(yaxix, Minute.class);
    }
    public void add(long value, long time){
        // time is in epoch milliseconds. addOrUpdate keeps one value per minute, so a second add
        // in the same minute replaces the first.
        Date d = new Date(time);
        Number num = new Long(value);
        ts.addOrUpdate(new Minute(d), num);
    }
    
    public Object produceDataset(Map params) throws com.adventnet.awolf.data.DatasetProduceException {
        try{
        TimeSeriesCollection col = new TimeSeriesCollection(ts);
        // The lookup is skipped on an empty series, which has no point to print.
        if (ts.getItemCount() > 0)
        System.out.println(col.getY(0, 0));
        // Exposes only series 0 of the collection, which is the one series it holds.
        Object toReturn = new SubSeriesDataset(col, 0);
        return toReturn;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
    
    public boolean hasExpired(Map params, Date since) {
        return true;
    }
    
    public String getProducerId() {
        return ("tablespacegraph");
    }
    
}
