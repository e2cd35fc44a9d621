/*
 * Builds an interval dataset for stacked bars from a Hashtable that maps each category name to a
 * Number array. The array holds one value per series, in seriesNames order. Every bar starts at 0
 * and ends at its given value, and columns follow Hashtable enumeration order.
 */
package com.adventnet.awolf.data.support;

import com.adventnet.awolf.data.DatasetProduceException;
import com.adventnet.awolf.data.DatasetProducer;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import org.jfree.data.category.DefaultIntervalCategoryDataset;

public class StackedBarSupport implements DatasetProducer,Serializable
{
    /**
     * The only constructor always overwrites this default.
     */
    String[] seriesNames = new String[] {"Up", "Down"};
    
    Hashtable values = null;
    
    DefaultIntervalCategoryDataset ds;
    public StackedBarSupport(String[] seriesnames,Hashtable values)
    {
        this.seriesNames = seriesnames;
        this.values = values;
    }
    
    public Object produceDataset(Map params) throws DatasetProduceException
    {
        try
        {
            String[] categories = new String[values.size()];
            
            // At run time these arrays are Float[], so storing a Number that is not a Float raises
            // ArrayStoreException and the call returns null.
            Number[][] startValues = new Float[seriesNames.length][values.size()];
            Number[][] endValues = new Float[seriesNames.length][values.size()];
            
            int i = 0;
            
            Enumeration enums = values.keys();
            
            while(enums.hasMoreElements())
            {
                categories[i] = (String)enums.nextElement();
                
                Number[] numbers = (Number[])(values.get(categories[i]));
                
                // An array longer than seriesNames throws and yields null; a shorter one leaves
                // the remaining series null for that category.
                for(int j = 0;j<numbers.length;j++)
                {
                    startValues[j][i] = new Float(0);
                    
                    endValues[j][i] = numbers[j];
                }
                
                i++;
            }
            
            
            ds = new DefaultIntervalCategoryDataset(seriesNames, categories, startValues, endValues);
        }//try
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }//catch
        return ds;
    }//produceDataset
    
    
    public boolean hasExpired(Map params, Date since)
    {
        return (true);
    }//hasExpired
    
    public String getProducerId()
    {
        return ("tablespacegraph");
    }//getProducerId
}//class StackedBarSupport
