/*
 * Turns a list of Properties entries into a JFreeChart dataset for a bar chart. produceDataset
 * first drops entries whose "data" is NA and keeps at most the first twelve. It then builds one of
 * two datasets. For type "availablity" it builds an interval dataset: one row per resource, with
 * Down and Up columns and optional scheduled, unmanaged and unmonitored columns. Otherwise it
 * builds a simple category dataset of the "available" value per resource. The chart flags are read
 * from the last entry in the list. Any failure is printed and yields null.
 */
package com.adventnet.awolf.data.support;

import com.adventnet.awolf.data.DatasetProduceException;
import com.adventnet.awolf.data.DatasetProducer;
import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.DefaultIntervalCategoryDataset;

public class BarSupport implements DatasetProducer,Serializable
{
    public String getString(String i18nKey)
     {
         return NmsUtil.GetString(i18nKey);
     } 

    /**
     * The list of Properties entries. The second constructor keeps the caller's list reference, so
     * add appends to that same list.
     */
    ArrayList values = null;
    DefaultCategoryDataset result = null;
    /**
     * Replaced in the availability branch by an array sized to the chosen columns; the initial
     * four slots are not used.
     */
    String[] categories = new String[4];
    DefaultIntervalCategoryDataset ds = null;
    
    public BarSupport()
    {
        this.values = new ArrayList();
    }

    public BarSupport(ArrayList values)
    {
        this.values = values;
    }
    
    /**
     * Adds a value to a category to be plotted.
     * @param key Category name
     * @param value Value to be plotted
     */
    public void add(String key, Number value)
    {
        
        // produceDataset reads "resname" and "available" from each entry, so they are set here
        // along with the "name" and "value" keys.
        Properties props = new Properties();
        props.setProperty("name",key);
        // put is used because value is a Number; getProperty("value") would return null for a
        // non-String value, so readers use "available" instead.
        props.put("value",value);
        props.setProperty("resname",key);
        props.setProperty("available",String.valueOf(value));
        values.add(props);
    }
        
    public Object produceDataset(Map params) throws DatasetProduceException
    {
        try {
            
        	//Entries whose data is NA are left out of the chart.
        	result = new DefaultCategoryDataset();
            String  type	=		null;
            String mgValue = null;
            String monitor = null;
            String addSchTosla = null;
            String addUnmgTosla = null;
            String addUnMonitorSLA = null;
            Properties p3 = null;
            ArrayList newvalues = new ArrayList();
            // The flag variables are overwritten on each pass before the NA check. So the last
            // entry in values decides type and columns, even if that entry is later dropped as NA.
            for ( int g = 0; g < values.size() ; g++ )
            {
            	p3 = (Properties) values.get(g);
            	type			= p3.getProperty("type");
            	mgValue =	p3.getProperty("MG");
            	monitor		=		p3.getProperty("monitor");
            	addSchTosla = p3.getProperty("add_schtosla");
            	addUnmgTosla = p3.getProperty("add_unmgtosla");
            	addUnMonitorSLA = p3.getProperty("add_unmontosla");
            	String check = p3.getProperty("data");
            	// Only a data value equal to "NA", ignoring case, excludes an entry; a missing
            	// "data" key keeps it.
            	if(check != null && check.equalsIgnoreCase("NA"))
            	{
            		
            		continue;
            	}
            	newvalues.add(p3);
            	
            }

            int i = 0;
            int m = 0; 
            int arraysize = newvalues.size();
            if( arraysize != 0)
            {
            	// Caps the rows at twelve, taken in list order; for example, 20 valid entries give
            	// m = 12, and 5 give m = 5.
            	if( arraysize > 12)
            	{
            		m = 12;
            	}
            	else
            	{
            		m = arraysize;
            	}
            }
            else
            {
            	// An empty list after filtering returns null rather than an empty dataset.
            	return null;
            }

            if(type != null && type.equalsIgnoreCase("availablity")){
            	 List<String> categoriesList = new ArrayList<>();
            	 categoriesList.add(getString("am.webclient.hometab.monitorssnapshot.key.down"));
            	 categoriesList.add(getString("am.webclient.hometab.monitorssnapshot.key.up"));
                 // Column order is Down, Up, then scheduled (legend5) and unmanaged (legend4),
                 // which are added only when MG or monitor is true, then unmonitored. For example,
                 // MG true with add_schtosla and add_unmontosla true gives four columns.
                 if(mgValue != null && mgValue.equalsIgnoreCase("true")  || ( monitor != null && monitor.equalsIgnoreCase("true") ) )
                 {
							if("true".equalsIgnoreCase(addSchTosla)){
								categoriesList.add( getString("am.webclient.dashboard.availability.legend5.text"));
						}
                        if("true".equalsIgnoreCase(addUnmgTosla)){
                        	categoriesList.add( getString("am.webclient.dashboard.availability.legend4.text"));
                        }
                  }
                  if("true".equalsIgnoreCase(addUnMonitorSLA))
                  {
                	  categoriesList.add( getString("am.webclient.un.monitored.time.text"));
                  }
                  categories = categoriesList.toArray(new String[0]);

	           String[]  rowKeys = new String[m];
	           // Sized m by the number of columns. The filling loop below adds a column under
	           // exactly the same conditions as the list above, so every cell is set.
	           Double [][] startValues = new Double[rowKeys.length][categories.length];
	           Double [][] endValues =new Double[rowKeys.length][categories.length];
	           
	           for(int k=0; k<m ; k++)
	             {
	            	 String unmanage = "0";
            		 String schedule = "0";
            		 String unMonitored = "0";
	               // Columns in the row
	               Properties p1 = (Properties) newvalues.get(k);
	               String resname = p1.getProperty("resname");
	               String availablity  = p1.getProperty("available");
	               p1.getProperty("data");
	               String unavailablity = p1.getProperty("downtime");
	               
	               // When MG is true it takes precedence: its values come from the
	               // Services*Percent keys, and monitor's from UnmanagedPer/ScheduledPer. Each
	               // stays "0" when its key is absent.
	               boolean isToAddScheduleOrUnmanage = "true".equalsIgnoreCase(addSchTosla) || "true".equalsIgnoreCase(addUnmgTosla);
	               if(mgValue != null && mgValue.equalsIgnoreCase("true") && isToAddScheduleOrUnmanage)
	               {
	                   if("true".equalsIgnoreCase(addSchTosla)  && p1.getProperty("ServicesSchPercent") != null){
	                	   schedule = p1.getProperty("ServicesSchPercent");

	                   }
	                   if("true".equalsIgnoreCase(addUnmgTosla)  && p1.getProperty("ServicesUnMgPercent") != null){
	                	    unmanage = p1.getProperty("ServicesUnMgPercent");
	                   }
	               }
	               else if(( monitor != null && monitor.equalsIgnoreCase("true") ) && isToAddScheduleOrUnmanage)
	               {
	               
	            	   if("true".equalsIgnoreCase(addUnmgTosla)  && p1.getProperty("UnmanagedPer")  != null){
	            		   unmanage = p1.getProperty("UnmanagedPer");

	 	              }
	               
	            	   if("true".equalsIgnoreCase(addSchTosla)  && p1.getProperty("ScheduledPer") != null)
	            	   {
	            		   schedule = p1.getProperty("ScheduledPer");
	            	   }

	               }

	               if("true".equalsIgnoreCase(addUnMonitorSLA)  && p1.getProperty("unMonitored") != null){
                	   unMonitored = p1.getProperty("unMonitored");
                   }
	               // Names longer than 15 characters are cut to 15 plus "..", so a 20-character
	               // name becomes a 17-character row key.
	               if (resname.length() > 15)
	               {
	                   rowKeys[k] = resname.substring(0, 15)+"..";
	               }
	               else
	               {
	                   rowKeys[k] = resname;
	               }

					// Each bar runs from 0 to the parsed percentage. A missing "downtime" or
					// "available" makes parseDouble throw, which is caught below and returns null.
					startValues[k][0] = new Double(0.0);
					double down = Double.parseDouble(unavailablity);
					endValues[k][0] = new Double(down);

					startValues[k][1] = new Double(0.0);
					double up = Double.parseDouble(availablity);
					endValues[k][1] = new Double(up);
						
					// Starts after the Down and Up columns and advances only when a column is
					// written, which keeps values aligned with the category order.
					int index =2;
					if( ("true".equalsIgnoreCase(addSchTosla) || "true"
							.equalsIgnoreCase(addUnmgTosla))
							&& ((mgValue != null && mgValue
									.equalsIgnoreCase("true")) || (monitor != null && monitor
									.equalsIgnoreCase("true")))) {

						if ("true".equalsIgnoreCase(addSchTosla)) {
							startValues[k][index] = new Double(0.0);
							double scheduled = Double.parseDouble(schedule);
							endValues[k][index++] = new Double(scheduled);
						}

						if ("true".equalsIgnoreCase(addUnmgTosla)) {
							startValues[k][index] = new Double(0.0);
							double unmanaged = Double.parseDouble(unmanage);
							endValues[k][index++] = new Double(unmanaged);
						}

					}
					if("true".equalsIgnoreCase(addUnMonitorSLA)) {
						startValues[k][index] = new Double(0.0);
						double unMon = Double.parseDouble(unMonitored);
						endValues[k][index++] = new Double(unMon);
					}
	             }
	           
	        	  ds = new DefaultIntervalCategoryDataset(rowKeys, categories, startValues, endValues);
	        	  return ds;
	   }

            // Simple path, one bar per entry in a single unnamed series. For example, an available
            // value of "97.456" gives round(9745.6) = 9746, which divided by 100 is 97.46.
            for(i=0; i< m ; i++)
            {
            	Properties p1 = (Properties) newvalues.get(i);
                String key = p1.getProperty("resname");
                String available = p1.getProperty("available");
                float score = Float.parseFloat(available);
               
                float val= Math.round(score*100)/(float)100.0;
                result.addValue(val,"",key);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public boolean hasExpired(Map params, Date since){
	// Always reports the data as expired, whatever the params or time.
	return true;
    }

    public String getProducerId(){
	return "tablespacegraph";
    }
}
