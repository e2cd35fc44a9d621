/*
 * Builds chart data from a list of Properties entries, one per resource. produceDataset drops
 * entries whose data is NA and keeps at most the first 12. Flags read from the entries then pick
 * one of two paths. Availability mode gives an interval dataset with one series per resource and
 * columns for down and up, plus unmanaged and scheduled when enabled, all starting at zero. Any
 * other type gives a one-series category dataset of each entry's available value rounded to two
 * decimals. It returns null when no entries remain or when anything throws.
 */
package com.adventnet.awolf.data.support;

import com.adventnet.awolf.data.DatasetProducer;
import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.DefaultIntervalCategoryDataset;

public class BarSupport implements DatasetProducer, Serializable
{
    /**
     * Looks up the text for an i18n key through NmsUtil.GetString; used for the availability
     * column labels.
     */
    public String getString(String i18nKey)
    {
        return NmsUtil.GetString(i18nKey);
    }
    /**
     * produceDataset casts each element to Properties, so any other element type makes it return
     * null.
     */
    ArrayList values = null;
    
    /**
     * Rebuilt on every produceDataset call and returned only by the non-availability path.
     */
    DefaultCategoryDataset result = null;
    
    /**
     * Availability mode replaces it with a two- or four-label array, and that length sets how many
     * columns each series gets.
     */
    String[] categories = new String[4];
    
    DefaultIntervalCategoryDataset ds = null;
    
    public BarSupport()
    {
        values = new ArrayList();
    }
    
    public BarSupport(ArrayList values)
    {
        this.values = values;
    }
    /**
     * Stores the value twice: as the object under value, and as its string under available, which
     * is the key produceDataset parses. For example, add("db1", 97.5) gives available "97.5". No
     * downtime or type is set, so these entries chart through the non-availability path.
     */
    public void add(String key, Number value)
    {
        
        java.util.Properties props = new java.util.Properties();
        props.setProperty("name",key);
        props.put("value",value);
        props.setProperty("resname",key);
        props.setProperty("available",String.valueOf(value));
        values.add(props);
    }
    
    public Object produceDataset(Map params) throws com.adventnet.awolf.data.DatasetProduceException
    {
        try
        {
            result = new DefaultCategoryDataset();
            Properties p3 = null;
            String type = null;
            String mgValue = null;
            String monitor = null;
            String addsla = null;
            ArrayList newvalues = new ArrayList();
            
            
            // type, MG, monitor and addunmg_schtosla are reassigned for every entry, NA ones
            // included, so the last entry in the list decides the mode for the whole chart.
            for(int g=0;g<values.size();g++)
            {
                p3 = (Properties)values.get(g);
                type = p3.getProperty("type");
                mgValue = p3.getProperty("MG");
                monitor = p3.getProperty("monitor");
                addsla = p3.getProperty("addunmg_schtosla");
                String check = p3.getProperty("data");
                
                if((check !=null) && (check.equalsIgnoreCase("NA")))
                {
                    continue;
                }
                newvalues.add(p3);
                
            }
            
            int i=0;
            int m=0;
            String key = null;
            String available = null;
            int arraysize = newvalues.size();
            
            // For example, 20 usable entries chart only the first 12, 5 chart all 5, and 0 returns
            // null rather than an empty dataset.
            if(arraysize ==0)
            {
                return null;
            }
            else if(arraysize>12)
            {
                m=12;
            }
            else
            {
                m=arraysize;
            }
            
            
            // In availability mode each resource becomes a series whose bars run from 0 to its
            // percentages, one bar per column label.
            if((type != null) && (type.equalsIgnoreCase("availablity")))
            {
                
                
                // Four columns appear only when addunmg_schtosla is true and the MG or monitor
                // flag is true; otherwise there are just down and up.
                if((addsla != null) && (addsla.equalsIgnoreCase("true")))
                {
                    if(((mgValue != null) && (mgValue.equalsIgnoreCase("true"))) || ((monitor !=null) && (monitor.equalsIgnoreCase("true"))))
                    {
                        categories = new String[] {getString("am.webclient.hometab.monitorssnapshot.key.down"), getString("am.webclient.hometab.monitorssnapshot.key.up"), getString("am.webclient.dashboard.availability.legend4.text"), getString("am.webclient.dashboard.availability.legend5.text")};
                    }
                    else
                    {
                        categories = new String[] {getString("am.webclient.hometab.monitorssnapshot.key.down"), getString("am.webclient.hometab.monitorssnapshot.key.up")};
                    }
                    
                }
                else
                {
                    categories = new String[] {getString("am.webclient.hometab.monitorssnapshot.key.down"), getString("am.webclient.hometab.monitorssnapshot.key.up")};
                }
                
                double down ;
                long downpercent = 0;
                
                double unmanaged;
                long unmanagepercent = 0;
                
                double scheduled ;
                long schedulepercent = 0;
                
                double up;
                long uppercent = 0;
                
                
                
                
                String[] seriesNames = new String[m];
                Double[][] startValues = new Double[seriesNames.length][categories.length];
                Double[][] endValues = new Double[seriesNames.length][categories.length];
                
                for(int k=0;k<m;k++)
                {
                    // These stay 0 when the flags select no source or the entry lacks the
                    // property.
                    String unmanage = "0";
                    String schedule = "0";
                    Properties p1 = (Properties)newvalues.get(k);
                    String resname = p1.getProperty("resname");
                    
                    available = p1.getProperty("available");
                    String data = p1.getProperty("data");
                    String unavailablity = p1.getProperty("downtime");
                    
                    
                    
                    // MG takes precedence when both MG and monitor are true; MG entries read
                    // ServicesUnMgPercent and ServicesSchPercent.
                    if((mgValue != null) && (mgValue.equalsIgnoreCase("true")) && (addsla != null) && (addsla.equalsIgnoreCase("true")))
                    {
                        
                        if(p1.getProperty("ServicesUnMgPercent") != null)
                        {
                            unmanage = p1.getProperty("ServicesUnMgPercent");
                            
                        }
                        if(p1.getProperty("ServicesSchPercent") != null)
                        {
                            schedule = p1.getProperty("ServicesSchPercent");
                            
                        }
                        
                    }
                    
                    else if((monitor != null) && (monitor.equalsIgnoreCase("true")) && (addsla != null) && (addsla.equalsIgnoreCase("true")))
                    {
                        // Monitor entries read UnmanagedPer and ScheduledPer instead.
                        if(p1.getProperty("UnmanagedPer") != null)
                        {
                            unmanage = p1.getProperty("UnmanagedPer");
                            
                        }
                        if(p1.getProperty("ScheduledPer") != null)
                        {
                            schedule = p1.getProperty("ScheduledPer");
                            
                        }
                        
                    }
                    
                    
                    // Names are cut to 15 characters plus two dots, so a 20-character name becomes
                    // 17 characters.
                    if(resname.length()>15)
                    {
                        seriesNames[k] =resname.substring(0,15)+"..";
                    }
                    else
                    {
                        seriesNames[k] =resname;
                    }
                    
                    
                    
                    
                    
                    // Uses the same condition as the column choice above, so the four-value branch
                    // runs exactly when four labels were set and each row matches
                    // categories.length.
                    if((addsla != null) && (addsla.equalsIgnoreCase("true")))
                    {
                        
                        if((  (mgValue !=null) && (mgValue.equalsIgnoreCase("true"))) || ((monitor !=null) && (monitor.equalsIgnoreCase("true"))))
                        {
                            startValues[k][0] =  new Double(0);
                            // downtime, available and the extra percentages must parse as doubles;
                            // a null or non-numeric value throws, and the whole call returns null.
                            down = Double.parseDouble(unavailablity);
                            downpercent=(long)down;
                            endValues[k][0] = new Double(down);
                            
                            
                            startValues[k][1] = new Double(0);
                            up = Double.parseDouble(available);
                            uppercent=(long)up;
                            endValues[k][1] = new Double(up);
                            
                            startValues[k][2] = new Double(0);
                            unmanaged = Double.parseDouble(unmanage);
                            unmanagepercent=(long)unmanaged;
                            endValues[k][2] = new Double(unmanaged);
                            
                            
                            startValues[k][3] = new Double(0);
                            scheduled = Double.parseDouble(schedule);
                            schedulepercent=(long)scheduled;
                            endValues[k][3] = new Double(scheduled);
                            
                        }
                        else
                        {
                            startValues[k][0] =  new Double(0);
                            down = Double.parseDouble(unavailablity);
                            downpercent=(long)down;
                            endValues[k][0] = new Double(down);
                            
                            startValues[k][1] = new Double(0);
                            up = Double.parseDouble(available);
                            uppercent=(long)up;
                            endValues[k][1] = new Double(up);
                            
                            
                        }
                        
                    }
                    else
                    {
                        startValues[k][0] =  new Double(0);
                        down = Double.parseDouble(unavailablity);
                        downpercent=(long)down;
                        endValues[k][0] = new Double(down);
                        
                        startValues[k][1] = new Double(0);
                        up = Double.parseDouble(available);
                        uppercent=(long)up;
                        endValues[k][1] = new Double(up);
                        
                    }
                    
                    
                    
                    
                }
                
                
                
                // Start values are all 0 and end values are the percentages, so each bar spans 0
                // to its value.
                ds = new DefaultIntervalCategoryDataset(seriesNames, categories, startValues, endValues);
                return ds;
            }
            else
            {
                // This path has one series with an empty key and each resource name as a column.
                for(i=0;i<m;i++)
                {
                    Properties p1 = (Properties)newvalues.get(i);
                    key = p1.getProperty("resname");
                    
                    available = p1.getProperty("available");
                    float score = Float.parseFloat(available);
                    // Rounds to two decimals: 97.456 gives round(9745.6) = 9746, and dividing by
                    // 100 gives 97.46.
                    float val = (float) (java.lang.Math.round(score * 100)/100.f);
                    result.addValue(val,"" , key);
                    
                    
                }
                
                return result;
            }
        }
        catch(Throwable e)
        {
            
            // Catches Throwable, so parse errors, bad casts and nulls all end in a logged stack
            // trace and a null dataset.
            e.printStackTrace();
            return null;
        }
    }
    
    
    /**
     * Reports expired for any parameters and time.
     */
    public boolean hasExpired(Map params,Date since)
    {
        return true;
    }
    
    /**
     * GetBarGraph, StackedBarSupport and TimeChartSupport return this same fixed id.
     */
    public String getProducerId()
    {
        return ("tablespacegraph");
    }
}
