/*
 * Turns raw memory and swap text from several Unix-like systems into a Properties object with two
 * entries: "used" and "usedmb". Each parser wraps its input string as the only line of a Vector.
 * It finds a label token with getColumnForParsing, reads the neighbouring token and turns it into
 * bytes with convertToBytes. The line helpers getLineNumber, getLineNumber1 and getFieldLineNumber
 * search multi-line output in other ways. None of the shown methods use fields, so each result
 * depends only on its arguments and the calls need no set order.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants
{

    /**
     * Only the listed attribute ids get the "Physical Memory Utilization" display name and the "%"
     * unit. Every other id goes to the cache with null for both.
     */
    private void cacheAttributeData(int resourceid, int attributeId,  String data){
        String displayName = null;
        String unit = null;
       if( (attributeId == 1932) || (attributeId == 1972) || (attributeId == 702) || 
               (attributeId == 40603) || (attributeId == 1202) || (attributeId == 1302) || (attributeId == 1652)){
           displayName = "Physical Memory Utilization";
           unit = "%";
       }
       AMAttributesCache.setcustomMsgAttrValues( resourceid, attributeId, data, displayName, unit);
    }
    
    private Properties getMacMemory(String meminfo )
    {
        Properties toreturn=new Properties();
        
        Vector v = new Vector();
        v.add(meminfo);
        // If the text contains "wired)," the used/unused layout is parsed; otherwise the
        // wired/active/inactive/free layout is parsed.
        if( (meminfo != null) && (meminfo.indexOf("wired),") != -1)){
            long used = 0;
	    // The number comes before its label, so the token one position before the "used" column is
	    // read. The label must equal the token exactly, with no trailing comma.
	    int usedColumn = getColumnForParsing(1,"used",v);
	    if(usedColumn!=-1)
	    {
		used = convertToBytes(getValueForLineToken(1,usedColumn-1,v));
	    }
            long unused = 0;
	    int unusedCol= getColumnForParsing(1,"unused.",v);
	    if(unusedCol!=-1)
	    {
		unused = convertToBytes(getValueForLineToken(1,unusedCol-1,v));
	    }
            
            // Example: "3G used" and "1G unused." give 3221225472 and 1073741824 bytes, so the
            // result is 3221225472*100/4294967296 = 75. If both are zero, "used" is left unset.
            if ((used + unused)!= 0) 
            {
                
                long usePercentage=(used*100 / (used + unused)) ;
                // The percentage is capped at 100; for example, a failed parse that returns -1 for
                // unused can push the ratio above 100.
                if(usePercentage > 100)
                {
                    usePercentage = 100;
                }
                toreturn.setProperty("used",String.valueOf(usePercentage));
            }
           // Integer division truncates, so 1.5 MB of used memory is reported as 1.
           long usedmb = (used / (1024*1024)); // MEGABYTE
           toreturn.setProperty("usedmb",String.valueOf(usedmb)); //No i18n
           String temp1=meminfo;
           AMLog.info("Class : HostResourceMonitor || method : getMacMemory || used : "+used+" unused : "+unused+ " meminfo : "+temp1);
	     
        }
        else{
        long wired = 0;
        // In this layout, wired memory is added to free below, not to used.
        int wiredcolumn = getColumnForParsing(1, "wired,", v);
        if (wiredcolumn != -1) {
            wired = convertToBytes(getValueForLineToken(1, wiredcolumn - 1, v));
        }
        long active = 0;
        int activecolumn = getColumnForParsing(1, "active,", v);
        if (activecolumn != -1) {
            active = convertToBytes(getValueForLineToken(1, activecolumn - 1, v));
        }
        long inactive = 0;
        int inactivecol = getColumnForParsing(1, "inactive,", v);
        if (inactivecol != -1) {
            inactive = convertToBytes(getValueForLineToken(1, inactivecol - 1, v));
        }
        long free = 0;
        // This label has no trailing comma, unlike the other three.
        int freecol = getColumnForParsing(1, "free", v);
        if (freecol != -1) {
            free = convertToBytes(getValueForLineToken(1, freecol - 1, v));
        }
        long used = 0;
        // Example: active 2048M, inactive 1024M, free 512M and wired 512M give used 3072 MB and
        // free 1024 MB, so the result is 3072*100/4096 = 75.
        used = active + inactive;
        free = free + wired;
        if ((used + free)!= 0) {
            long use = ( (used*100) / (used + free) );
            toreturn.setProperty("used", String.valueOf(use));
        }
        long usedmb = (used / (1024*1024)); // MEGABYTE
        toreturn.setProperty("usedmb", String.valueOf(usedmb)); //No i18n 
        }

        return toreturn;
    }
    
    /**
     * Reads "Free:" and "Real:" lines, in which the value follows its label, so columns +1 are
     * read rather than -1.
     */
    private Properties getOpenBSDMemory(String meminfo )
    {
        Properties toreturn=new Properties();
        
        Vector v = new Vector();
        v.add(meminfo);
	    
	 long free = 0;
	 String used = "";
	 long usedLong = 0;
	 int totColumn = getColumnForParsing(1,"Free:",v);
	 int totColumn1 = getColumnForParsing(1,"Real:",v);
	 
	if(totColumn!=-1)
        {
	    free = convertToBytes(getValueForLineToken(1,totColumn+1,v));
        }

	if(totColumn1!=-1)
	{
		used=getValueForLineToken(1,totColumn1+1,v);
		// The Real value is split at "/" and only the part after it is used; with no slash,
		// usedLong stays 0. Example: "100M/200M" gives 209715200 bytes.
		if(used.indexOf("/") != -1)
		{
		     used = used.substring(used.indexOf("/")+1);
		     usedLong = convertToBytes(used);
		}
	}
	     
	// As on Mac, "used" is left unset when nothing was parsed.
	if ((usedLong + free) != 0) {
		// Example: Real "100M/200M" and Free "50M" give 100*200/250 = 80, since the megabyte
		// factors cancel.
		long use = ((100 * usedLong)/(usedLong + free));
		toreturn.setProperty("used",String.valueOf(use));
	}
	long usedmb = (usedLong / (1024*1024));
	toreturn.setProperty("usedmb",String.valueOf(usedmb));
        return toreturn;
    }
    
    /**
     * Same as the Mac second layout, but with capitalised labels "Active,", "Inact,", "Wired," and
     * "Free".
     */
    private Properties getFreeBSDMemory(String meminfo )
    {
        Properties toreturn=new Properties();
         
        Vector v = new Vector();
        v.add(meminfo);
        long active = 0;
        int activecolumn = getColumnForParsing(1, "Active,", v);
        if(activecolumn!=-1)
        {
            active=convertToBytes(getValueForLineToken(1,activecolumn-1,v));
        }
        long inactive=0;
        int inactivecol= getColumnForParsing(1, "Inact,", v);
        if(inactivecol!=-1)
        {
            inactive=convertToBytes(getValueForLineToken(1,inactivecol-1,v));
        }
        long wired=0;
        int wiredcol= getColumnForParsing(1, "Wired,", v);
        if(wiredcol!=-1)
        {
            wired=convertToBytes(getValueForLineToken(1,wiredcol-1,v));
        }
        long cache=0;
        int cachcol=getColumnForParsing(1, "Cache,", v);
        if(cachcol!=-1)
        {
            cache=convertToBytes(getValueForLineToken(1,cachcol-1,v));
        }
        long buffer=0;
        int buffercol= getColumnForParsing(1, "Buf,", v);
        if(buffercol!=-1)
        {
            buffer=convertToBytes(getValueForLineToken(1,buffercol-1,v));        
        }
        
        long free = 0;
        // The exact token "Free" is tried first, then "Free," for output that puts a comma after
        // it.
        int freecol= getColumnForParsing(1, "Free", v); 
        if(freecol==-1)
        {
            freecol= getColumnForParsing(1, "Free,", v);  
        }
        if(freecol!=-1)
        {
            free= convertToBytes(getValueForLineToken(1,freecol-1,v));
        }
        long used = 0;
        // Example: Active 300M, Inact 100M, Free 50M and Wired 50M give 400*100/500 = 80.
        used = active + inactive ;
        free = free + wired;
        if ((used + free) != 0) {
            long use = ( (used*100) / (used + free) );
            toreturn.setProperty("used", String.valueOf(use));
        }
        long usedmb = (used / (1024*1024)); // MEGABYTE
        toreturn.setProperty("usedmb", String.valueOf(usedmb)); //No i18n
        return toreturn;
    }

    /**
     * Two layouts are handled: "<n> Total, <n> Free" pairs, and otherwise a "Swap: a/b" token.
     */
    private Properties getFreeBSDSwap(String swapinfo)
    {
         Properties toreturn=new Properties();
        
         Vector v = new Vector();
         v.add(swapinfo);
         long total=0;
         int totalcol=getColumnForParsing(1, "Total,", v);
         if(totalcol!=-1)
         {
            total=convertToBytes(getValueForLineToken(1,totalcol-1,v));
         }
         long free=0;
         int freecol = getColumnForParsing(1, "Free", v); 
         if(freecol==-1)
         {
            freecol= getColumnForParsing(1, "Free,", v);  
         }
         if(freecol!=-1)
         {
            free= convertToBytes(getValueForLineToken(1,freecol-1,v));
         }
        // This branch depends on both labels being found, not on the parsed values, so a value
        // that failed to parse still enters the arithmetic.
        if(totalcol!=-1 && freecol!=-1)
         {
            // Example: total 2048M and free 512M give (2048-512)*100/2048 = 75 and usedmb 1536. A
            // zero total yields 0 instead of dividing.
            long use = (total != 0) ? (((total-free)*100)/total) : 0;

            toreturn.setProperty("used", String.valueOf(use));
            long usedmb = ((total-free) / (1024*1024));
            toreturn.setProperty("usedmb", String.valueOf(usedmb)); //No i18n
        }else
         {
             // Fallback: the token after "Swap:" is split at "/" and the part after it is
             // converted. Both properties default to 0 when the label or the slash is missing.
             int swapCol=getColumnForParsing(1,"Swap:",v);
             String swap="";
             long swapVal = 0;
             long swapValmb = 0;
             if(swapCol !=-1)
             {
                 swap=getValueForLineToken(1,swapCol+1,v);                   
                 if(swap.indexOf("/") != -1)
                 {
                            swap = swap.substring(swap.indexOf("/")+1);
                            swapVal = convertToBytes(swap);
                            swapValmb = (swapVal / (1024*1024));
                 }

             }

            toreturn.setProperty("used", String.valueOf(swapVal));
            toreturn.setProperty("usedmb", String.valueOf(swapValmb)); //No i18n
        }
        return toreturn;
    }
    
    /**
     * Reads the "Real:" token, written as active/total. Both properties are always set and are 0
     * when the label is absent.
     */
    private Properties getTru64Memory(String meminfo )
    {
        Properties toreturn=new Properties();
        
        Vector v = new Vector();
        v.add(meminfo);
	 long used = 0;
	 long usedmb = 0;
        int realcolumn = getColumnForParsing(1, "Real:", v);
        if (realcolumn != -1) {
		String mem = "";
		String act = "";
		String tot = "";
		mem = getValueForLineToken(1, realcolumn + 1, v);
		// value is of the form active/total
		StringTokenizer st = new StringTokenizer(mem, "/");
	  	// If the value does not split into exactly two parts, act and tot stay "". convertToBytes
	  	// turns "" into 0, so both results become 0.
	  	if ( st.countTokens() == 2 )
		{
			act  = st.nextToken();
			tot = st.nextToken();
		}

		  //convert to MB
		usedmb = (convertToBytes(act)/(1024*1024));
		// Example: "512M/1024M" gives usedmb 512 and used 100*536870912/1073741824 = 50.
		used = (convertToBytes(tot) != 0) ? ((100*convertToBytes(act))/convertToBytes(tot)) : 0;
        }

        toreturn.setProperty("used", String.valueOf(used));
        toreturn.setProperty("usedmb", String.valueOf(usedmb)); //No i18n
        return toreturn;
    }

        
	/**
	 * A plain integer is returned unchanged as bytes. Upper-case G, K or M suffixes are scaled by
	 * powers of 1024. A failed parse of a suffixed value returns -1. Any other text, including
	 * lower-case suffixes, falls through and returns 0.
	 */
	private long convertToBytes(String value)
	{
		long toreturn = 0;
		try {
			toreturn = Long.parseLong(value);
			return toreturn;
		}
		catch(Exception e){
			//This is to check if it ends with G/K/M
			if(value.endsWith("G")){
				String temp = value.substring(0,value.indexOf("G"));
				try {
					// A fractional G value goes through double and is truncated; for example,
					// "1.5G" gives 1610612736.
					toreturn = (long)(Double.parseDouble(temp) * 1024 * 1024 * 1024);
				}
				catch(Exception e1){
					e1.printStackTrace();
					return -1;
				}
			}
			else if(value.endsWith("K")){
				String temp = value.substring(0,value.indexOf("K"));
				try{
					toreturn = (long)(Double.parseDouble(temp) * 1024);
				}
				catch(Exception e2){
					e2.printStackTrace();
					return -1;
				}
			}
                        else if(value.endsWith("M")){
				String temp = value.substring(0,value.indexOf("M"));
				try{
                                    // M values are parsed as integers first, so "256M" gives
                                    // 268435456.
                                    try
                                    {
					toreturn = Long.parseLong(temp);
                                    }catch(Exception e1)
                                    {
                                        // The fallback keeps the text before the first "." and
                                        // drops the fraction, so "1.5M" gives 1048576. If there is
                                        // no "." the substring call throws, the outer catch runs
                                        // and -1 is returned.
                                        temp = value.substring(0,value.indexOf("."));
                                        toreturn = Long.parseLong(temp);
                                    }
					toreturn = toreturn * 1024 * 1024;
				}
				catch(Exception e3){
					e3.printStackTrace();
					return -1;
				}
			}
		}
		// Also reached when parsing failed and no known suffix matched, so the result is 0.
		return toreturn;
	}
	
	//this function is used to get the line number to parse.
	//returns the 1-based line whose first token equals match, or -1
	private int getLineNumber(Vector stream,String match){
		int linenumber=-1;
		int size=stream.size();
		if(stream.size()==0 ){
			return linenumber;
		}
		for(int i=0;i<size;i++){
			String fromOutput=(String)stream.elementAt(i);	
			StringTokenizer outTok=new StringTokenizer(fromOutput);
			
			int tokens=outTok.countTokens();
			// Blank lines have no tokens and are skipped, so they never match.
			if(tokens>0)
			{
				String temp=outTok.nextToken();
				if(temp.equals(match)){
					return i+1;
				}
			}
		}
		return linenumber;
	}
        
        /**
         * Returns true only when the first line exists and does not contain match. A null or empty
         * Vector, a match, or any exception gives false. Lines after the first are never checked.
         */
        private boolean isLatestLinuxVersion(Vector output, String match){
       
            try{
                if(output == null || output.size() == 0){
                    AMLog.debug("isLatestLinuxVersion :: setting output is zero ");
                    return false;
                }
                String fromOutput = (String)output.elementAt(0);
                if(fromOutput.indexOf(match) != -1){
                    return false;
                }
                else{
                    return true;
                }
            
            }catch(Exception ex){
                AMLog.debug("Exception while setting latestLinuxVersion "+ex);
                ex.printStackTrace();
                return false;
            }
             
        }
        
        //returns the 1-based line that contains match, or -1
	private int getLineNumber1(Vector stream,String match){
		int linenumber=-1;
		int size=stream.size();
		if(stream.size()==0 ){
			return linenumber;
		}
		for(int i=0;i<size;i++){
			String fromOutput=(String)stream.elementAt(i);	
			// This is a substring test, unlike getLineNumber, so the match may sit anywhere in the
			// line, even inside a longer token.
			if(fromOutput.indexOf(match) != -1){
					return i+1;
			}
		}
		return linenumber;
	}
	
	
	//this function is used to get the line number to parse.
	//returns the 1-based line that has a token equal to field, or -1
	private int getFieldLineNumber(Vector stream,String field){
		int linenumber=-1;
		if(stream!=null&&stream.size()!=0)
		{
			// The flag carries the inner loop's break out to the outer loop, so the first matching
			// line wins.
			boolean flag=false;
			for(int i=0;i<stream.size();i++){
				String fromOutput=(String)stream.elementAt(i);	
				StringTokenizer outTok=new StringTokenizer(fromOutput);
				while(outTok.hasMoreTokens()){
					String temp=outTok.nextToken();
					if(temp.equals(field)){
						linenumber=i+1;
						flag=true;
						break;
					}
				}
				if(flag){
					break;
				}
			}
		}
		return linenumber;
	}

	private int getColumnForParsing(int lineNumber,String colname,Vector stream )
	{
	    // Defaults: no alternate suffix, and the first occurrence of the column name.
	    return getColumnForParsing(lineNumber,colname,stream,null,1);
	}
	private int getColumnForParsing(int lineNumber,String colname,Vector stream , int matchingCount)
	{
            return getColumnForParsing(lineNumber,colname,stream,null,matchingCount);
	}	/** 
	*	This function is to find on which positon the column we are 
	*	looking for is available.
	*	For example:
	*	Nname Size S/P TotalSize(MB) % used  Time(Day-Hour:Min:Sec)
	*	Swap_2_0_0000  5 1   64.26     1-00:5:58
	*	We want to get the position of Size then the argument would be "Size"
	*	and it would return 2.
	*/
	private int getColumnForParsing(int lineNumber,String colname,Vector stream , String appendStr)
	{
	    return getColumnForParsing(lineNumber,colname,stream,appendStr,1);				
	}
	/**
	 * 
	 * @param lineNumber
	 * @param colname
	 * @param stream
	 * @param appendStr 
	 * @param matchingCount -- 1st matched element, 2nd matched element
	 *  This function is to find on which positon the column we are 
	*	looking for is available.
	*	For example:
	*	Nname Size S/P TotalSize(MB) % used  Time(Day-Hour:Min:Sec)
	*	Swap_2_0_0000  5 1   64.26     1-00:5:58
	*	We want to get the position of Size then the argument would be "Size"
	*	and it would return 2.
	*	as "size" appear more than once we can give as 1 or more to point on which occurence we are interested
	*	
	 * @return the 1-based column position, or -1 if not found
	 */
	private int getColumnForParsing(int lineNumber,String colname,Vector stream , String appendStr, int matchingCount)
	{
		String fromOutput=null;
		// A lineNumber above the stream size, or a negative one, is logged and gives -1.
		if(stream.size()<lineNumber||lineNumber<0){
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Line less  ")+stream.size()+" < "+lineNumber +ApplnMonitorUtil.getString(" for "),null);
			return -1;
		}
                int noOfTimesMatched = 0;
		fromOutput=(String)stream.elementAt(lineNumber-1);	
		StringTokenizer outTok=new StringTokenizer(fromOutput);
		boolean columnexists=false;
		int tokens=outTok.countTokens();
		int j=0;
		// Tokens are numbered from 1. If no token matches, j ends one past the last token, which
		// is why the columnexists flag decides the result.
		for(j=1;j<=tokens;j++){
			String temp=outTok.nextToken();
			if(temp.equals(colname)){
                                if(++noOfTimesMatched == matchingCount)
                                {
                                    columnexists=true;
                                    break;
                                }

			}
			// A token equal to colname plus appendStr counts toward the same occurrence counter as
			// an exact match. For example, colname "Size" with appendStr "," matches both "Size"
			// and "Size,".
			if(appendStr!=null  && temp.equals(colname+appendStr)){
                                if(++noOfTimesMatched == matchingCount)
                                {
                                    columnexists=true;
                                    break;
                                }
			}
		}
		
		// Example: for the line "a Size b Size" with matchingCount 2, the second match is at token
		// 4, so 4 is returned.
		if(columnexists){
			return j;
		}else{
			return -1;
		}
	}

    /**
     * Delegates to the three-argument overload, passing 1 as the third argument.
     */
    public int insertAMMO(String moname, int resourceid) {
        return insertAMMO(moname, resourceid, 1);
    }
}
