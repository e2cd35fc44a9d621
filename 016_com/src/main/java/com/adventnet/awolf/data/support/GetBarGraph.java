/*
 * Turns a Hashtable of names to numbers, filled by add or passed in, into a one-series JFreeChart
 * category dataset with each value rounded to two decimals. Columns follow the Hashtable's
 * enumeration order, not insertion order. produceDataset returns null if any key is not a String
 * or any value does not parse as a float.
 */
package com.adventnet.awolf.data.support;

import com.adventnet.awolf.data.DatasetProducer;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import org.jfree.data.category.DefaultCategoryDataset;

public class GetBarGraph implements DatasetProducer,Serializable
    { 
    
    Hashtable values = null;
    DefaultCategoryDataset result = null;
    
        //Default Constructor 
    public GetBarGraph()
        {
        
        values = new Hashtable();
        }
    
        //Constructor with parameters 
    public GetBarGraph(Hashtable values)
        {
        this.values = values; 
        } 
     
     public void add(String key,Number value)
        {
        
        // Hashtable rejects null, so a null key or value throws NullPointerException here.
        values.put(key,value);
        }
     
    public Object  produceDataset(Map params) throws com.adventnet.awolf.data.DatasetProduceException 
        {
        try
            {
            
            result = new DefaultCategoryDataset(); 
            int i=0;
            Enumeration enums = values.keys();
            String key = null;
            while(enums.hasMoreElements())
            {
                key = (String)enums.nextElement();
                // values may hold Strings or the Numbers given to add()
                String str = String.valueOf(values.get(key));
                float score = Float.parseFloat(str);
                // For example, 42.678 gives round(4267.8) = 4268, and dividing by 100 gives 42.68.
                float val = (float) (java.lang.Math.round(score * 100)/100.f);
                result.addValue(val,"" , key);
                i++;
            }
            // An empty table still returns the empty dataset, not null.
            if(i==0)
            {
                System.out.println("Hashtable is empty");
            }
            }
        catch(Exception e)
            {
            System.out.println("Exception "+e);
            e.printStackTrace();
            return null;
            }
        return result;
        }
    
    
    public boolean hasExpired(Map params,Date since)
        {
        return true;
        }
    
    public String getProducerId()
        {
        return("tablespacegraph");
        }
    
   
    }
