/*
 * Evaluates anomaly expressions such as "$7D_MVA>5" against archived attribute data, where each
 * token after "$" names an averaging window. getValuesForExpression and getGraphAnomaly read an
 * anomaly's two expressions, and getAllExpressionsForQuery finds their window tokens.
 * returnFinalExpression turns each token into a time range, fetches averages per resource and
 * attribute through getValuesFromDB, substitutes them with formExpression and merges both results
 * with formatExpressionMap. The substituted text runs as JavaScript through Rhino. Static lookup
 * maps are filled when the class loads and refilled on a cache miss, and two intro flags are kept
 * in AM_GLOBALCONFIG.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * All members are static and the four maps are shared by every caller; the static block below
 * fills them, so the database is queried when the class first loads.
 */
public class CustomExpressionUtil {
	 /**
	  * Key is "<resourcetype>_<attribute>" and value is [attribute id, data table, archived data
	  * table]; the first row per key is kept, so the lowest ATTRIBUTEID wins.
	  */
	 public static Map attributedetails = new HashMap();
	 /**
	  * Key is the resource name and value is [resource id, type, display name].
	  */
	 public static Map resourcedetails = new HashMap();
	 /**
	  * Key is the resource id; when both keys are new, the value is the same list object stored
	  * under the resource name in resourcedetails.
	  */
	 public static Map resourceiddetails = new HashMap();
	 /**
	  * Maps each token written after "$" to the window label that getTimeStamp understands, for
	  * example 7D_MVA to Seven Days Moving Average.
	  */
	 public static Map systemoptiondetails = new HashMap();
	 static {
	        // Each loader catches its own errors, so a database failure here leaves a map empty
	        // instead of failing class loading; the lookup methods reload on a miss.
	        getAllAttributeDetails();
	        getAllResourceDetails();
	        loadSystemOptions();
	    }
	 public static Map getAllSystemOptions()
	 {
		 try
		 {
			 // Returns the shared map itself, so a caller's changes affect
			 // getEquivalentMethodForExpression and returnFinalExpression.
			 return systemoptiondetails;
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
			 return systemoptiondetails;
		 }
	 }
	 /**
		 * to get splited expression from the actual expression 
		 */
	 public static List getListOFExpression(String exp,String regex)
	 {
		 // The separator is found with indexOf, so it matches literally and not as a pattern, and
		 // index+1 skips exactly one character. With "." the input "a.b.c" gives [a, b, c] and
		 // "a.b" gives [a, b]. If the separator is absent, substring(0,-1) throws and the empty
		 // list is returned.
		 List a1=new ArrayList();
		 try
		 {
			   //get the total length of the string
			   int totalstringlength=exp.length();
			   
			   //get the index to split
			   int firstindex=exp.indexOf(regex);
			   String s1=exp.substring(0,firstindex);
			   a1.add(s1); 
			   String nextpart=exp.substring(firstindex+1,totalstringlength);
			   //check for next "." in the next part
			   if(nextpart.indexOf(".")!=-1)
			   {
				   // Entered only when the remainder still holds a literal "."; the second cut at
				   // the next separator yields the middle and last parts.
				   int indexinnextpart=nextpart.indexOf(regex);
				   String s2=nextpart.substring(0,indexinnextpart);
				   a1.add(s2);
				   String s3=nextpart.substring(indexinnextpart+1,nextpart.length());
				   a1.add(s3); 
			   }
			   else
			   {
				   // Same text as nextpart, taken again from exp.
				   String s2=exp.substring(firstindex+1,totalstringlength);
				   a1.add(s2);
			   }
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
		 return a1; 
	 }
	 /**
	  * to get all expressions
	  * $__$__$
	  */
	 public static List getSplitedExpression(String exp)
	 {
		 // Collects the text between each pair of "$" signs. For "$a$+$b$" the first pass takes
		 // "a" and moves j to 3. The second pass finds "b" in "+$b$" and moves j to 7. The empty
		 // rest then ends the loop, giving [a, b].
		 List allexp=new ArrayList();
		 try
		 {
			  int totalstringlength=exp.length();
			  int firstindex;
			  int nextindex;
			  String exp1=null;
			  // j moves past the text before the opening "$", the opening "$", the token and the
			  // closing "$"; the two +1 steps cover both signs.
			  for(int j=0;j<=totalstringlength;j=j+nextindex+firstindex+1+1)
			  {
				  exp1=exp.substring(j,totalstringlength);
				  if(exp1.indexOf("$")==-1)
				  {
					  return allexp;  
				  }
				  firstindex=exp1.indexOf("$");
				  String s2=exp1.substring(firstindex+1,exp1.length());
				  // An unmatched "$" leaves nextindex at -1, so the substring below throws and
				  // only the tokens already found are returned.
				  nextindex=s2.indexOf("$");
				  String s3=exp1.substring(firstindex + 1,firstindex + 1 + nextindex);
				  allexp.add(s3);
			  }
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
		 return allexp;
	 }
	 /**
	  * to get all the expressions and its equivallent method printed in queries 
	  */
	 public static List getAllExpressionsForQuery(String exp)
	 {
		 // Returns the system option keys named in exp, in order. Text without any "$" comes back
		 // as a one-item list holding exp itself.
		 int j=0;
		 String exp1=null;
		 String s2=null;
		 String s3=null;
		 List a1=new ArrayList();
		 try
		 {
			 //get the index to split
			 if(exp.indexOf("$")==-1)
			 {
				 a1.add(exp);
				 return a1;  
			 }
			 else
			 {
				 int totalstringlength=exp.length();
				 int firstindex;
				 int nextindex;
				 // j moves past the "$" and the matched key. For "$7D_MVA>5" the key 7D_MVA is
				 // found and j becomes 0+1+6=7. The rest, ">5", has no "$", so the result is
				 // [7D_MVA].
				 for(;j<=totalstringlength;j=j+firstindex+1+nextindex)
				 {
					 exp1=exp.substring(j,totalstringlength);
					 if(exp1.indexOf("$")==-1)
					 {
						 return a1;  
					 }
					 firstindex=exp1.indexOf("$");
					 //get the next string length
					 int nextstringlength=exp1.length();
					 s2=exp1.substring(firstindex+1,nextstringlength);
					 // Unrecognised text after "$" yields "0". That value is still added and moves
					 // j only one character past the "$". Later steps skip it because "0" is not a
					 // key in systemoptiondetails.
					 s3=getEquivalentMethodForExpression(s2);
					 a1.add(s3);
					 nextindex=s3.length();
				 }
			 }
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
		 return a1; 
	 }
	 /**
	  * to get the equivallent method of the expression
	  */
	 public static String getEquivalentMethodForExpression(String input)
	 {
		 // Returns the first key in systemoptiondetails that is a prefix of input, or "0" when
		 // none is. Among the keys loadSystemOptions adds, none is a prefix of another, so the
		 // HashMap's iteration order does not change the answer.
		 String key="";
		 String s1="0";
		 String expression=null;
		 if(true)
		 {
			 try
			 {
				 Collection c=systemoptiondetails.keySet();
				 Iterator itr=c.iterator();
				 while(itr.hasNext())
				 {
					 key=itr.next().toString();
					 int keylength=key.length();
					// Keys longer than the input are skipped so the substring cannot run past its
					// end.
					if(keylength<=input.length())
					{
				     expression=input.substring(0,keylength);
					 if(key.equals(expression))
					 {
						 s1=key;
						 return s1;
					 }
					}
				 }
			 }
			 catch(Exception ex)
			 {
				 ex.printStackTrace();
				 return s1;
			 }
		 }
		 return s1;
	 }
	 
	 /**
	  * Returns [end, start] in milliseconds for a window label. The end is inputtime, or the
	  * current time when inputtime is 0. Each moving-average label and its plain-average twin get
	  * the same window, and any other label returns null.
	  */
	 public static long[] getTimeStamp(String options,long inputtime)
	 {
		 long[] t1=null;
		 try
		 {
			 if("Thirty Days Moving Average".equals(options))
			 {
				 t1=getThirtydaystime(inputtime);
			 }
			 else if("Thirty Days Average".equals(options))
			 {
				 t1=getThirtydaystime(inputtime);
			 }
			 else if("Seven Days Moving Average".equals(options))
			 {
				 t1=getSevendaystime(inputtime);
			 }
			 else if("Seven Days Average".equals(options))
			 {
				 t1=getSevendaystime(inputtime);
			 }
			 else if("Ten Days Moving Average".equals(options))
			 {
				 t1=getTendaystime(inputtime);
			 }
			 else if("Ten Days Average".equals(options))
			 {
				 t1=getTendaystime(inputtime);
			 }
			 else if("Ten Hours Moving Average".equals(options))
			 {
				 t1=getTenHourstime(inputtime);
			 }
			 else if("Ten Hours Average".equals(options))
			 {
				 t1=getTenHourstime(inputtime);
			 }
			 else if("Six Hours Moving Average".equals(options))
			 {
				 t1=getSixHourstime(inputtime);
			 }
			 else if("Six Hours Average".equals(options))
			 {
				 t1=getSixHourstime(inputtime);
			 }
			 else if("Last Hour Average".equals(options))
			 {
				 t1=getLastHourstime(inputtime);
			 }
		 }
		 catch(Exception ex)
		 {
		  ex.printStackTrace();
		 }
		 return t1;
	 }
	/**
	 *  to form the expression
	 */
	 public static Map formExpression(Map m1,String exp,String alarm)
	 {
		 // m1 maps an option key to a map from "resid_attid" to [resource name, attribute name,
		 // averages...]. The result maps each "resid_attid" to [resource name, attribute name,
		 // substituted expression, Boolean result, alarm or "0_clear"].
		 Map data=new HashMap();
		 List l1=null;
		 try
		 {
	    	 Collection c=m1.keySet();
	    	 Iterator itr=c.iterator();
	    	 while(itr.hasNext())
	    	 {
	    		 String options=itr.next().toString();
	    		 //get the map with attrid and res is and the databasedvalues
	    		 Map dbval=(Map)m1.get(options);
	    		 //iterate through each dbvalues and change it to exp and store is t map 
	    		 Collection c1=dbval.keySet();
	    		 Iterator itr1=c1.iterator();
	    		 while(itr1.hasNext())
	    		 {
	    			 String res_attids=itr1.next().toString();
	    		     //get the list now
	    			 List resvals=(List)dbval.get(res_attids);
	    			 String resname=resvals.get(0).toString();
	    			 String attname=resvals.get(1).toString();
	    			 // Only index 2 is read. For this key it holds the average of the earliest
	    			 // archived row in the window, because getValuesFromDB returns rows in
	    			 // ascending ARCHIVEDTIME.
	    			 String avg=resvals.get(2).toString();
	    			 /**
	    			  * replace the option placeholder with the average value
	    			  */
	    			 String exp1=data.containsKey(res_attids)?((List)data.get(res_attids)).get(2).toString():exp;
	    			 if(exp1.indexOf("$")!=-1)
	    			 {
	    				 // Each key continues from the expression already built for this res_attids,
	    				 // so every option's placeholder is substituted in turn. "$7D_MVA>5" with an
	    				 // average of 3.2 becomes "3.2>5".
	    				 exp1=exp1.replace("$"+options,avg);
	    			 }
	    			 if(data.containsKey(res_attids)==false)
	    			 {
	    			 l1=new ArrayList();
	    			 l1.add(resname);
	    			 l1.add(attname);
	    			 l1.add(exp1);
	    			 data.put(res_attids,l1);
	    			 }
	    			 else
	    			 {
	    				 List l2=(ArrayList)data.get(res_attids);
	    				 // Swaps the expression at index 2 so the list stays three items long
	    				 // until results are appended below.
	    				 l2.remove(2);
	    				 l2.add(exp1);
	    				 data.put(res_attids,l2);
	    			 }
	    		 }
	    	 }
	    	 /**
	    	  * now evaluate each expression and add the result and alarm
	    	  */
	    	 boolean b=false;
	    	 Collection c2=data.keySet();
	    	 Iterator itr2=c2.iterator();
	    	   while(itr2.hasNext())
	    	   {
	    		   String key=itr2.next().toString();
	    		   List a1=(ArrayList)data.get(key);
	    		   String expres=a1.get(2).toString();
	    		   // An expression still holding "_" or "$" is not run and counts as not
	    		   // triggered. "_" is what getValuesFromDB stores for a null average, and "$"
	    		   // marks a token that was never substituted.
	    		   if((expres.indexOf("_")==-1)&&(expres.indexOf("$")==-1))
	    		   {
	    			     String temp[]={expres};
	    			     b=executeExpressionForBoolean(temp);
	    		   }
	    		   else
	    		   {
	    			   AMLog.debug("**There is some problem in executing expression =====>"+expres);
	    			   b=false;
	    		   }
	    			// Appending makes index 3 the result and index 4 the alarm, the positions
	    			// formatExpressionMap reads.
	    			a1.add(b);
	    			if(b==true)
	    			{
	    				// alarm arrives from returnFinalExpression as "<severity>_upperAlert" or
	    				// "<severity>_lowerAlert".
	    				a1.add(alarm);
	    			}
	    			else
	    			{
	    				a1.add("0_clear");
	    			}
	    	   }
		 }
		 catch(Exception ex)
		 {
		   ex.printStackTrace();
		 }
		 return data;
	 }
	 /**
	  * Appends the expression, result and alarm of each m2 entry to m1's list for the same key,
	  * then returns m1 after changing it in place. A key in both maps ends with eight items,
	  * [name, attribute, exp1, result1, alarm1, exp2, result2, alarm2]. A key only in m1 keeps
	  * five items and a key only in m2 gets three. getValuesForExpression relies on the eight-item
	  * shape.
	  */
	 public static Map formatExpressionMap(Map m1,Map m2)
	 {
		 try
		 {
			 Collection c=m2.keySet();
			 Iterator itr=c.iterator();
			 while(itr.hasNext())
			 {
				 String key=itr.next().toString();
				 List a1=(ArrayList)m2.get(key);
				 String exp2=a1.get(2).toString();
				 String b=a1.get(3).toString();
				 String alarm=a1.get(4).toString();
				 if(m1.containsKey(key))
				 {
					 List a2=(ArrayList)m1.get(key);
				     a2.add(exp2);
				     a2.add(b);
				     a2.add(alarm);
				 }
				 else
				 {
					 List a3=new ArrayList();
					 a3.add(exp2);
				     a3.add(b);
				     a3.add(alarm);
				     m1.put(key,a3);
				 }
				 
			 }
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
		 return m1;
	 }
	 /**
	  * Each operator is tested separately, so several can match. For "a>=b" the list becomes [a,
	  * b, >=, a, =b, >] because ">" also splits it. Callers read only the first three items, so
	  * the earliest match in the order >=, <=, >, <, ==, != wins.
	  */
	 public static List getExpressionForEdit(String exp)
	 {
		  List a1=new ArrayList();
		  String data[]=null;
		  try
		   {
			   if(exp.indexOf(">=")!=-1)
		       {
				   data=exp.split(">=");
				   for(int i=0;i<data.length;i++)
				   {
					   a1.add(data[i]);
				   }
				   a1.add(">=");
		       }
		       if(exp.indexOf("<=")!=-1)
		       {
		    	   data=exp.split("<=");
				   for(int i=0;i<data.length;i++)
				   {
					   a1.add(data[i]);
				   }
				   a1.add("<=");
		       }
		       if(exp.indexOf(">")!=-1)
		       {
		    	   data=exp.split(">");
				   for(int i=0;i<data.length;i++)
				   {
					   a1.add(data[i]);
				   }
				   a1.add(">");
		       }
		       if(exp.indexOf("<")!=-1)
		       {
		    	   data=exp.split("<");
				   for(int i=0;i<data.length;i++)
				   {
					   a1.add(data[i]);
				   }
				   a1.add("<");
		       }
		       if(exp.indexOf("==")!=-1)
		       {
		    	   data=exp.split("==");
				   for(int i=0;i<data.length;i++)
				   {
					   a1.add(data[i]);
				   }
				   a1.add("==");
		       }
		       if(exp.indexOf("!=")!=-1)
		       {
		    	   data=exp.split("!=");
				   for(int i=0;i<data.length;i++)
				   {
					   a1.add(data[i]);
				   }
				   a1.add("!=");
		       }
		       
		   }
		   catch(Exception ex)
		   {
		    ex.printStackTrace();
		   }
	 return a1;
	 }
		/**
		 * Runs each side of a comparison through Rhino and rounds both to two decimals, returning
		 * [left, right, operator]. If any step fails, the entries not yet filled stay null.
		 */
		public static  String[] getExecutedExpression(String exp)
		{
			String s1[]=new String[3];
			List explist=null;
			String e1;
			String e2;
			String sep;
			String expval1;
			String expval2;
			try
			{
				   explist=getExpressionForEdit(exp);
				   e1=explist.get(0).toString();
				   e2=explist.get(1).toString();
				   sep=explist.get(2).toString();
				   expval1=executeExpression(new String[]{e1});
				   expval2=executeExpression(new String[]{e2});
				   expval1=String.valueOf(ReportDataUtilities.roundOff(expval1,2));
				   expval2=String.valueOf(ReportDataUtilities.roundOff(expval2,2));
				   s1[0]= expval1;
				   s1[1]=expval2;
				   s1[2]=sep;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		        return s1;
		}
		/**
		 * Builds graph rows for one anomaly. t1 becomes a map from point key to [collection time,
		 * value], and for each point both expressions are evaluated over windows that end at that
		 * point's collection time.
		 */
		public static Map getGraphAnomaly(String t1,String t2,String anomalyid,String resid,String attid,String atable)
		{
			List anomalyValues=null;
			String upperpercentalarm=null;
			String lowerpercentalarm=null;
			String expone=null;
			String exptwo=null;
			Map m1=null;
			String lasthourvalue=null;
			String baselinerange=null;
			String message=null;
			Map data=new HashMap();
			 String basecoltime=null;
			 String thishourvalue=null;
			try
			{
				// Anomaly details are read by position: 1 is the name, 9 and 10 the upper and
				// lower alarm severities, and 13 and 14 the two expressions.
				anomalyValues=ReportDataUtilities.getAnomalyDataDetailsFromMap(anomalyid);
			    String anomalyName=anomalyValues.get(1).toString();
			    String enable=anomalyValues.get(6).toString();
			    String upperpercent=anomalyValues.get(7).toString();
			    String lowerpercent=anomalyValues.get(8).toString();
			     upperpercentalarm=anomalyValues.get(9).toString();
			     lowerpercentalarm=anomalyValues.get(10).toString();
			    String actid=anomalyValues.get(12).toString();
			    String type=anomalyValues.get(15).toString();
			     expone=anomalyValues.get(13).toString();
			    exptwo=anomalyValues.get(14).toString();
				m1=ReportDataUtilities.getValuesInMapFromString(t1);
				 // The parentheses turn the ids into the IN lists that getValuesFromDB puts
				 // straight into its query.
				 resid="("+resid+")";
				 attid="("+attid+")";
				 Collection c=m1.keySet();
				 Iterator itr=c.iterator();
				 
				 while(itr.hasNext())
				 {
					 String key=itr.next().toString();
					 List a1=(List)m1.get(key);
					 String coltime=a1.get(0).toString();
				     thishourvalue=a1.get(1).toString();
				     basecoltime=coltime;
					//defaults when no expression result is available
				     lasthourvalue="-";
				     baselinerange="-";
				    message="-";
				     List exps1=getAllExpressionsForQuery(expone);
					 List exps2=getAllExpressionsForQuery(exptwo);
					 String[] s2=null;
					 // coltime becomes the end of every window, so each point is compared against
					 // the averages leading up to it.
					 Map finalexp=returnFinalExpression(exps1,exps2,resid,attid,atable,upperpercentalarm,lowerpercentalarm,expone,exptwo,coltime);
					 if(finalexp.size()>0)
					 {
						 Collection c1=finalexp.keySet();
		    	         Iterator itr1=c1.iterator();
		    	         // When several resource and attribute keys come back, the last one
		    	         // iterated sets the values for this point.
		    	         while(itr1.hasNext())
		    	         {
		    	        	 String key1=itr1.next().toString();
		    	        	 List a2=(List)finalexp.get(key1);
		    	        	 baselinerange=a2.get(2).toString();
		    	        	 String expandalarm=a2.get(3).toString();
		    	        	 message=a2.get(4).toString();
		    	        	 String temp[]=null;
		    	        	 s2=getExecutedExpression(baselinerange);
		    	        	 // Index 1 is the evaluated right-hand side of the first expression
		    	        	 // after substitution.
		    	        	 lasthourvalue=s2[1];
		    	        	 // message has the form "<severity>_<suffix>". Severity 1 becomes
		    	        	 // Critical, 4 becomes Warning, and anything else, including
		    	        	 // "0_clear", becomes Clear.
		    	        	 if(message.indexOf("_")!=-1)
		    	        	 {
		    	        	  temp=message.split("_");
		    	        	 if("1".equals(temp[0]))
		    	        	 {
		    	        		 message="Critical";
		    	        	 }
		    	        	 else if("4".equals(temp[0]))
		    	        	 {
		    	        		 message="Warning";
		    	        	 }
		    	        	 else
		    	        	 {
		    	        		 message="Clear";
		    	        	 }
		    	        	 }
		    	        	 }
					 }
					 if(!data.containsKey(key))
					 {
						 List a3=new ArrayList();
						 // Index 2 repeats coltime, since basecoltime was set to it above.
						 a3.add(coltime);
						 a3.add(thishourvalue);
						 a3.add(basecoltime);
						 a3.add(lasthourvalue);
						 a3.add(baselinerange);
						 a3.add(message);
						 data.put(key,a3);
					 }
				 }
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return data;
		}
		/**
		 * Resolves each option token of both expressions into a window ending at
		 * starttimeforgraph, where "0" means now. It fetches the averages for each window and
		 * evaluates both expressions. The result is the map merged by formatExpressionMap, or an
		 * empty map when neither expression yields data.
		 */
		public static Map returnFinalExpression(List exps1,List exps2,String resids, String allAttributeid,String atable,String upperpercentalarm,String lowerpercentalarm,String expone,String exptwo,String starttimeforgraph)
		{
			String ex1;
			String ex2;
			String options=null;
			long t1[]=null;
			String upperalarm;
			String loweralarm;
			Map datadb1;
			Map datadb2;
			Map firstexp;
			Map secondexp;
			Map data=new HashMap();
			long starttime=0;
		    long endtime=0;
			try
			{
				datadb1=new HashMap();
				datadb2=new HashMap();
				 firstexp=new HashMap();
				 secondexp=new HashMap();
				for(int j=0;j<exps1.size();j++)
		    	 {
		    		ex1=exps1.get(j).toString();
		    	    // Tokens that are not option keys, such as "0" or a whole expression without
		    	    // "$", are skipped.
		    	    if(systemoptiondetails.get(ex1)!=null)
		    	    {
			    	options=systemoptiondetails.get(ex1).toString();
			    	t1=getTimeStamp(options,Long.parseLong(starttimeforgraph));
			    	//start time here
			    	 starttime=t1[1];
			    	if(Long.parseLong(starttimeforgraph)>0)
			    	{
			    		 // Only the first expression's windows start 300000 ms (five minutes)
			    		 // later, and only when a graph time is given. With an end of
			    		 // 1000000000000 and 7D_MVA, the start is 1000000000000-604800000+300000 =
			    		 // 999395500000.
			    		 starttime=starttime+300000;
			    	}
			    	 endtime=t1[0];
				     Map m1=getValuesFromDB(resids,allAttributeid,atable,starttime,endtime);
				     // A repeated token is queried again, but the first result stored for it is
				     // kept.
				     if(datadb1.containsKey(ex1)==false)
				     {
				      datadb1.put(ex1,m1);
				     }
		    	    }
		    	 }
		    	 for(int j=0;j<exps2.size();j++)
		    	 {
		    		ex2=exps2.get(j).toString();
		    	    if(systemoptiondetails.get(ex2)!=null)
		    	    {
			    	options=systemoptiondetails.get(ex2).toString();
			    	t1=getTimeStamp(options,Long.parseLong(starttimeforgraph));
			    	//start time here
			    	 starttime=t1[1];
			    	 endtime=t1[0];
				     Map m1=getValuesFromDB(resids,allAttributeid,atable,starttime,endtime);
				      if(datadb2.containsKey(ex2)==false)
				      {
				       datadb2.put(ex2,m1);
				      }
		    	    }
		    	 }
		    	 // Prefixing the configured alarm severity gives strings such as "1_upperAlert";
		    	 // getGraphAnomaly reads the part before "_".
		    	 upperalarm=upperpercentalarm+"_"+"upperAlert";
		    	 loweralarm=lowerpercentalarm+"_"+"lowerAlert";
		    	if(datadb1.size()>0)
		    	{
		    	 firstexp=CustomExpressionUtil.formExpression(datadb1, expone,upperalarm);
		    	}
		    	if(datadb2.size()>0)
		    	{
		    	 secondexp=CustomExpressionUtil.formExpression(datadb2, exptwo,loweralarm);
		    	}
		    	if((firstexp.size()>0)||(secondexp.size()>0))
		    	{
		    	data=CustomExpressionUtil.formatExpressionMap(firstexp, secondexp);
		    	}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return data;
		}
		/**
		 * collects the anomaly details of each expression result into m4
		*/
		public static void getValuesForExpression(List values,Map m4)
		{
			 String toReturn = null;
		    ResultSet rs=null;
		    AMConnectionPool.getInstance();
		    try {
		    	String expdefined=null;
		    	// values holds [anomaly id, archive table, loc, start, end, weeks], then one
		    	// "resid_attid" string per series. Items 3 to 5 must parse as numbers, or the
		    	// whole call ends in the catch.
		    	String anomalyid=values.get(0).toString();
		    	List alist=ReportDataUtilities.getAnomalyDataDetailsFromMap(anomalyid);
			     // Positions match getGraphAnomaly: 13 and 14 are the two expressions, 9 and 10
			     // the alarm severities, and 7 and 8 the percentages copied into each row.
			     expdefined=alist.get(12).toString();
			     String duration=alist.get(2).toString();
			     String type=alist.get(15).toString();
			     String expone=alist.get(13).toString();
			     String exptwo=alist.get(14).toString();
			     String anomalyName=alist.get(1).toString();
			     String enable=alist.get(6).toString();
			     String upperpercent=alist.get(7).toString();
			     String lowerpercent=alist.get(8).toString();
			     String upperpercentalarm=alist.get(9).toString();
			     String lowerpercentalarm=alist.get(10).toString();
			     String actid=alist.get(11).toString();
			     String atable=values.get(1).toString();
				 String loc=values.get(2).toString();
			     long starttime=Long.parseLong(values.get(3).toString());
				 long endtime=Long.parseLong(values.get(4).toString());
				 int weeks=Integer.parseInt(values.get(5).toString());
			    List aids=new ArrayList();
				List rids=new ArrayList();
				// Each entry from index 6 on splits into a resource id and an attribute id; an
				// entry without "_" makes temp[1] throw and ends the whole call.
				for(int j=6;j<values.size();j++)
				{
					String s1=values.get(j).toString();
					String temp[]=s1.split("_");
					aids.add(temp[1]);
					rids.add(temp[0]);
				}
				 String allAttributeid=ReportDataUtilities.getCommaSeparatedIds(aids);
			     String resids=ReportDataUtilities.getCommaSeparatedIds(rids);
				  boolean ismoving=false;
				  /**
				   * to get both expressions
				   *  
				   */
				  List exps1=getAllExpressionsForQuery(expone);
					 List exps2=getAllExpressionsForQuery(exptwo);
				 // Passing "0" makes every window end at the current time.
				 Map finalexp=returnFinalExpression(exps1,exps2,resids,allAttributeid,atable,upperpercentalarm,lowerpercentalarm,expone,exptwo,"0");
				
				 
		    	 Collection c=finalexp.keySet();
		    	 Iterator itr=c.iterator();
		    	 List e1=null;
		    	 List anomalydetails=null;
		    	 List outerlist=null;
		    	 String resourcename=null;
		    	 String attributename=null;
		    	 String lastweekvalue=null;
		    	 String thisweekvalue=null;
		    	 while (itr.hasNext()) 
		    	 {
		    		 String key1 = itr.next().toString();
		    		 e1=(ArrayList)finalexp.get(key1);
		    		 // Only keys present in both expression results have eight items; the others
		    		 // are skipped.
		    		 if(e1.size()<8)
		    		 {
		    			 continue;
		    		 }
		    		 resourcename=e1.get(0).toString();
		    		 attributename=e1.get(1).toString();
		    		 lastweekvalue=e1.get(2).toString();
		    		 String message=e1.get(4).toString();
		    		 thisweekvalue=e1.get(5).toString();
		    		 // If the first expression did not fire, the second expression's alarm at
		    		 // index 7 is reported instead, and that alarm may itself be "0_clear".
		    		 if("0_clear".equals(message))
		    		 {
		    			 message=e1.get(7).toString();
		    		 }
		    		 	// The row key is "resid_attid_anomalyid". Rows for one anomaly accumulate
		    		 	// in a list stored under its id in m4, which the caller supplies and
		    		 	// keeps.
		    		 	String key=key1+"_"+anomalyid;
						anomalydetails=new ArrayList();
						anomalydetails.add(anomalyName);
						anomalydetails.add(resourcename);
						anomalydetails.add(attributename);
						anomalydetails.add(lastweekvalue);
						anomalydetails.add(thisweekvalue);
						anomalydetails.add(upperpercent);
						anomalydetails.add(lowerpercent);
						anomalydetails.add(actid);
						anomalydetails.add(message);
						anomalydetails.add(key);
						if(!m4.containsKey(anomalyid))
		    		 {
		    			 
		    			 outerlist=new ArrayList();
		    			 outerlist.add(anomalydetails);
		    			 m4.put(anomalyid,outerlist);
		    		 }
		    		 else
		    		 {
		    			 List a4=(ArrayList)m4.get(anomalyid);
		    			 a4.add(anomalydetails);
		    			m4.put(anomalyid,a4);
		    		 }
		    	 }
		    	AMLog.debug("**************custom expression util m4 is =====>"+m4);
		   }
		   catch(Exception ex)
		   {
		    ex.printStackTrace();
		   }
		   finally
		   {
			 try
				 {
				  if(rs != null)
				  {AMConnectionPool.closeStatement(rs);}
				 }
			 catch(Exception ex)
			 {
			  ex.printStackTrace();
			 }
		   }
		}
		/**
		 * Returns a map from "resid_attid" to [resource display name, attribute display name, one
		 * average per archived time in the window]. resids and allAttributeid must be
		 * parenthesized lists because they follow IN directly.
		 */
		public static Map getValuesFromDB(String resids, String allAttributeid,String atable,long startime,long endtime)
		{
			String avg="0";
			String query=null;
			ResultSet rs=null;
			List a1=null;
			Map data=new HashMap();
			AMConnectionPool.getInstance();
			try
			{
				// Validation runs before any text enters the SQL string. A bad table name or id
				// throws; the catch prints it and an empty map is returned.
				checkTableName(atable);
				checkIdList(allAttributeid);
				checkIdList(resids);
				query = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,AM_ManagedObject.resourceid,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME as DNAME,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(SUM(TOTAL)/SUM(TOTALCOUNT)) as AVG from " + atable + ",AM_ManagedObject,AM_ATTRIBUTES  where  " + atable + ".ATTRIBUTEID in  "+allAttributeid+" and "+atable+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid in "+resids+" and AM_ManagedObject.resourceid=resid  and DURATION=1 and ARCHIVEDTIME >=" + startime + " and ARCHIVEDTIME <=" + endtime + "   group by AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.resourceid,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME  order by AM_ManagedObject.resourceid,ARCHIVEDTIME";
				AMLog.debug("************the query to be printed for custom expression method to get $ param value is ====>"+query);
		     	
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next())
				{
					String resid=rs.getString("RESOURCEID");
					String attid=rs.getString("ATTRIBUTEID");
					String dname=rs.getString("DISPLAYNAME");
					String attname=rs.getString("DNAME");
					String restype=rs.getString("resourcetype");
					 avg = rs.getString("AVG");
					String key=resid+"_"+attid;
					 // A null average is stored as "_", which formExpression later treats as not
					 // evaluable.
					 if ("null".equals(avg) || avg == null) 
					 {
					  avg = "_";
					 }
					 else
					 {
						 avg=String.valueOf(ReportDataUtilities.roundOff(avg, 2));
					 }
				
					
					 // Rows come ordered by resource and ascending ARCHIVEDTIME, so later averages
					 // for the same key are appended after index 2 in time order.
					 if(data.containsKey(key)==false)
					 {
						 a1=new ArrayList();
					 a1.add(dname);
					 a1.add(attname);
					 a1.add(avg);
					 data.put(key,a1);
					 }
					 else
				     {
						 List a2=(ArrayList)data.get(key);
						 a2.add(avg);
					     data.put(key,a2);
				     }
				}
			}
			catch (Exception ex) 
			{
			   ex.printStackTrace();
			} 
			finally 
			{
			  try 
			   {
				if (rs != null) 
				{
				  AMConnectionPool.closeStatement(rs);
			    }
			   } 
			 catch (Exception ex) 
			 {
			   ex.printStackTrace();
			 }
			}
			return data;
		}
		/**
		 * Returns [resource id, type] for a resource name, or an empty list. On a miss the whole
		 * table is reloaded once; cached entries keep their first values, so only new resources
		 * are added.
		 */
		public static  List getResIdFromRestype(String resname)
		{
			String resid=null;
			String restype=null;
			List resdetails=new ArrayList();
			List toreturn=new ArrayList();
			try
			{
				if(resourcedetails.containsKey(resname))
				{
				 resdetails=(List)resourcedetails.get(resname);
				}
				else
				{
					getAllResourceDetails();
					if(resourcedetails.containsKey(resname))
					{
					resdetails=(List)resourcedetails.get(resname);
					}
				}
				if(resdetails.size()>0){
					resid=resdetails.get(0).toString();
					toreturn.add(resid);
					restype=resdetails.get(1).toString();
					toreturn.add(restype);
				}
			}
			catch(Exception ex)
			{
			  ex.printStackTrace();	
			}
			return toreturn;
		}
		/**
		 * Same lookup keyed by resource id. It returns the type, or null when the id is still
		 * unknown after a reload.
		 */
		public static  String getResourcetypeFromResourceid(String resid)
		{
			String restype=null;
			List resdetails=new ArrayList();
			try
			{
				if(resourceiddetails.containsKey(resid))
				{
				 resdetails=(List)resourceiddetails.get(resid);
				}
				else
				{
					getAllResourceDetails();
					if(resourceiddetails.containsKey(resid))
					{
					resdetails=(List)resourceiddetails.get(resid);
					}
				}
				if(resdetails.size()>0)
				{
					restype=resdetails.get(1).toString();
				}
			}
			catch(Exception ex)
			{
			  ex.printStackTrace();	
			}	
			return restype;
		}
		/**
		 * att must be "<resourcetype>_<attribute>". The method returns [attribute id, archived
		 * data table], or an empty list, and reloads the attribute cache once on a miss.
		 */
		public static List getAttributeIdDetails(String att)
		{
			String attid=null;
			String atable=null;
			List attdetails=new ArrayList();
			List adetails=new ArrayList();
			try
			{
				if(attributedetails.containsKey(att))
				{
					 attdetails=(List)attributedetails.get(att);
				}
				else
				{
					getAllAttributeDetails();
					 if(attributedetails.containsKey(att))
						{
							 attdetails=(List)attributedetails.get(att);
						}
				}
				if(attdetails.size()>0){
				 attid=attdetails.get(0).toString();
				 atable=attdetails.get(2).toString();
				adetails.add(attid);
				adetails.add(atable);
				}
			           }
			catch(Exception ex)
			{
			  ex.printStackTrace();	
			}	
			return adetails;
		}
		/**
		 * Skips attributes displayed as Availability or Health and those with type 2 or above.
		 * Rows come by ascending ATTRIBUTEID and only the first row per key is kept, so a reload
		 * never replaces an entry.
		 */
		public static  void getAllAttributeDetails()
		{
			 AMConnectionPool.getInstance();
			 ResultSet rs = null;
			try 
			{
				
				String query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.ATTRIBUTE,DATATABLE,ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.displayname not in('Availability','Health') and AM_ATTRIBUTES.type <2 and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID order by AM_ATTRIBUTES.ATTRIBUTEID";
		     	
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next())
				{
					List a1=new ArrayList();
					String attid=rs.getString("ATTRIBUTEID");
					String restype=rs.getString("RESOURCETYPE");
					String attribute=rs.getString("ATTRIBUTE");
					String datatable=rs.getString("DATATABLE");
					String atable=rs.getString("ARCHIVEDDATA_TABLENAME");
					String key=restype+"_"+attribute;
					a1.add(attid);
					a1.add(datatable);
					a1.add(atable);
					if(attributedetails.containsKey(key)==false)
					{
					attributedetails.put(key,a1);
					}
				}
			 }
			
			catch (Exception ex) 
			{
			   ex.printStackTrace();
			} 
			finally 
			{
			  try 
			   {
				if (rs != null) 
				{
				  AMConnectionPool.closeStatement(rs);
			    }
			   } 
			 catch (Exception ex) 
			 {
			 }
			}
		}
	
	/**
		  * sums the archived averages of an attribute of a resource between starttime and endtime,
		  * divided by the number of rows when ismoving is set
		  */
		public static  double getAvgValue(String resid,String attid,String archivedTableName,long starttime,long endtime,boolean ismoving)
		{
			double toreturn=0;
			AMConnectionPool.getInstance();
			ResultSet rs = null;
			try {
				
				// The table name and ids are validated before concatenation; resid and attid are
				// compared with "=", so each is expected to be a single id.
				checkTableName(archivedTableName);
				checkIdList(resid);
				checkIdList(attid);
				String query = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from " + archivedTableName + ",AM_ManagedObject,AM_ATTRIBUTES where RESID = " + resid + " and " + archivedTableName + ".ATTRIBUTEID = " + attid + " and "+archivedTableName+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid  and AM_ManagedObject.resourceid=resid and  DURATION=1 and ARCHIVEDTIME >=" + starttime + " and ARCHIVEDTIME <=" + endtime + " group by RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT),AM_ManagedObject.DISPLAYNAME  order by AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME desc";
		      	
				rs = AMConnectionPool.executeQueryStmt(query);
               double avg=0;
               double i=0;
				while (rs.next()) 
		       {
		    	   // getDouble returns 0 for a NULL average, so such rows add nothing to the sum
		    	   // but still count in i. With no rows and ismoving set, 0.0/0.0 makes the result
		    	   // NaN.
		    	   avg=avg+rs.getDouble("AVG");
		    	   i=i+1;
		       }
				if(ismoving)
				{
				 toreturn=avg/i;
				}
				else
				{
			     toreturn=avg;
				}
			} 
			catch (Exception ex) 
			{
			   ex.printStackTrace();
			} 
			finally 
			{
			  try 
			   {
				if (rs != null) 
				{
				  AMConnectionPool.closeStatement(rs);
			    }
			   } 
			 catch (Exception ex) 
			 {
			 }
			}
			return toreturn;
		}
		 public static void getAllResourceDetails()
		 {
			 AMConnectionPool.getInstance();
			 ResultSet rs = null;
			 List a1=null;
			 String resid=null;
			 String resname=null;
			 String restype=null;
			 String dname=null;
			 List a2=null;
			 try 
			 {
				
				 // Rows come in resourceid order. For each row the same [id, type, display name]
				 // list goes under the name and under the id when those keys are new, and existing
				 // keys keep their first list.
				 String query = "select resourceid,resourcename,type,displayname from AM_ManagedObject order by resourceid";
		     	
				 rs = AMConnectionPool.executeQueryStmt(query);
				 while(rs.next())
				 {
					  a1=new ArrayList();
					  a2=new ArrayList();
					  resid=rs.getString("resourceid");
					  resname=rs.getString("resourcename");
					  restype=rs.getString("type");
					  dname=rs.getString("displayname");
					  a1.add(resid);
					  a1.add(restype);
					  a1.add(dname);
					  a2.add(resname);
					  a2.add(restype);
					  a2.add(dname);
					 if(resourcedetails.containsKey(resname)==false)
					 {
						 resourcedetails.put(resname,a1);
					 }
					 if(resourceiddetails.containsKey(resid)==false)
					 {
						 resourceiddetails.put(resid,a1);
					 }
				}
			}
			
			catch (Exception ex) 
			{
			   ex.printStackTrace();
			} 
			finally 
			{
			try 
			{
			if (rs != null) 
			{
			  AMConnectionPool.closeStatement(rs);
			}
			} 
			catch (Exception ex) 
			{
			}
			}
		 }
		 /**
		  * Evaluates arg[0] as JavaScript in a fresh Rhino scope by defining test(arg){return
		  * eval(arg);} and calling it, then returns the result as text; "3.2>5" gives "false". It
		  * returns null if the call throws, and the exception message if setup fails.
		  */
		 public static  String executeExpression(String arg[])
			{
				Context cx = null;
				try
				{
					 String functionname = "test";
					 Scriptable scope=null;
					 Object result = null;
					 String s="";
					 Object[] functionArgs = null;
					 if (cx == null) 
					 {
						 cx = Context.enter();
						 scope = cx.initStandardObjects();
						 s = "function test(arg){return eval(arg); "
					                + "}";
						 result = cx.evaluateString(scope, s, "<cmd>", 1,
								  null);
					 }
				// try to get test() function defined on global scope
					 Object fObj = scope.get(functionname, scope);
					 String funcRes = null;
					 // The shutter hides every Java class from the script, so the evaluated text
					 // can reach only standard JavaScript objects.
					 cx.setClassShutter(new ClassShutter()
					 {
						 public boolean visibleToScripts(String fullClassName)
						 {
							 return false;
						 }
					 });
					 if (!(fObj instanceof Function)) 
					 {
						 AMLog.debug(functionname + " is undefined or not a function.");
					 }
					 else
					 {
						 functionArgs = arg;
						 Function f = (Function) fObj;
						 try {
						// Concatenating with "" turns any result into text, including a null one.
						funcRes = "" + f.call(cx, scope, scope, functionArgs);
						 }
						 catch(Exception ex)
						 {
							 ex.printStackTrace();
						 }
						 String report = functionname + " = " + funcRes;
				 }
					 return funcRes;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return e.getMessage();
				}
				finally
				{
					if(cx!=null)
					{
						// Context.exit pairs with Context.enter above and runs even when
						// evaluation fails.
						Context.exit();
					}
				}
			}
		 /**
		  * Same evaluation, but the result is cast to Boolean. A non-boolean result throws inside
		  * the inner catch, and false is returned; "3.2>5" gives false.
		  */
		 public static  boolean executeExpressionForBoolean(String arg[])
			{
				Context cx = null;
				try
				{
					 String functionname = "test";
					 Scriptable scope=null;
					 Object result = null;
					 String s="";
					 Object[] functionArgs = null;
					 if (cx == null) 
					 {
						 cx = Context.enter();
						 scope = cx.initStandardObjects();
						 s = "function test(arg){return eval(arg); "
					                + "}";
						 result = cx.evaluateString(scope, s, "<cmd>", 1,
								  null);
					 }
				// try to get test() function defined on global scope
					 Object fObj = scope.get(functionname, scope);
					 boolean funcRes = false;
					 cx.setClassShutter(new ClassShutter()
					 {
						 public boolean visibleToScripts(String fullClassName)
						 {
							 return false;
						 }
					 });
					 if (!(fObj instanceof Function)) 
					 {
						 AMLog.debug(functionname + " is undefined or not a function.");
					 }
					 else
					 {
						 functionArgs = arg;
						 Function f = (Function) fObj;
						 try {
						    // Unboxing a null result also lands in the inner catch, which leaves
						    // funcRes false.
						    funcRes = (Boolean)f.call(cx, scope, scope, functionArgs);
						 }
						 catch(Exception ex)
						 {
							 ex.printStackTrace();
						 }
						 String report = functionname + " = " + funcRes;
				 }
					 return funcRes;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return false;
				}
				finally
				{
					if(cx!=null)
					{
						Context.exit();
					}
				}
			}
		  /**
		   * Maps severity code 1 to Critical and 4 to Warning through FormatUtil.getString. Any
		   * other number, or text that does not parse, gives Clear.
		   */
		  public static  String getAlarmTypeAsString(String type)
		  {
			  String toreturn=FormatUtil.getString("Clear");
			  int t1=0;
			  try
			  {
				  t1=Integer.parseInt(type);
				  if(t1==1)
				  {
					  toreturn=FormatUtil.getString("Critical");
				  }
				  else if(t1==4)
				  {
					  toreturn=FormatUtil.getString("Warning");
				  }
				
			  }
			  catch(Exception ex)
			  {
				  ex.printStackTrace();
			  }
			  return toreturn;
		  }
		  public static  void updateGlobalSettings()
		  {
			  AMConnectionPool.getInstance();
			  String query=null;
			  try
			  {
				   // Writes the text false, so getAnomalyIntroTab returns "false" afterwards.
				   query="update AM_GLOBALCONFIG set VALUE='false' where NAME='anomalytab'";
				   AMConnectionPool.executeUpdateStmt(query);
			  }
			  catch(Exception ex)
			  {
				  ex.printStackTrace();
			  }
		  }
		  public static  String getAnomalyIntroTab()
		  {
			  ResultSet rs=null;
			  String query=null;
			  // Defaults to "true" when no anomalytab row exists or the query fails.
			  String toreturn="true";
			  AMConnectionPool.getInstance();
			  try
			  {
	        	query = "Select value from AM_GLOBALCONFIG where name='anomalytab'";
	        	rs = AMConnectionPool.executeQueryStmt(query);
	        	if (rs.next()) 
	        	{
	        	toreturn=rs.getString("value");
	        	}
	           }
			  catch(Exception ex)
			  {
				  ex.printStackTrace();
			  }
			  finally 
		    	{
		    	  try 
		    	   {
		    		if (rs != null) 
		    		{
		    		  AMConnectionPool.closeStatement(rs);
		    	    }
		    	   } 
		    	 catch (Exception ex) 
		    	 {
		    	 }
		    	}
			  return toreturn;
		  }
		  public static  void updateRBMGlobalSettings(String val)
		  {
			  AMConnectionPool.getInstance();
			  String query=null;
			  try
			  {
				   // escape single quotes so the value stays a SQL string literal
				   String safeval=(val==null)?null:val.replace("'","''");
				   // A null val is concatenated as the text null, so the stored value becomes
				   // 'null'.
				   query="update AM_GLOBALCONFIG set VALUE='"+safeval+"' where NAME='rbmintro'";
				   AMConnectionPool.executeUpdateStmt(query);
			  }
			  catch(Exception ex)
			  {
				  ex.printStackTrace();
			  }
		  }
		  public static  String getRBMIntroTab()
		  {
			  ResultSet rs=null;
			  String query=null;
			  // Same default of "true" for a missing rbmintro row or a failed query.
			  String toreturn="true";
			  AMConnectionPool.getInstance();
			  try
			  {
	        	query = "Select value from AM_GLOBALCONFIG where name='rbmintro'";
	        	rs = AMConnectionPool.executeQueryStmt(query);
	        	if (rs.next()) 
	        	{
	        	toreturn=rs.getString("value");
	        	}
	           }
			  catch(Exception ex)
			  {
				  ex.printStackTrace();
			  }
			  finally 
		    	{
		    	  try 
		    	   {
		    		if (rs != null) 
		    		{
		    		  AMConnectionPool.closeStatement(rs);
		    	    }
		    	   } 
		    	 catch (Exception ex) 
		    	 {
		    	 }
		    	}
			  return toreturn;
		  }
		  public static void loadSystemOptions()
		  {
			  try
			  {
				  // Keys are the tokens written after "$" in expressions, and each value matches a
				  // label handled by getTimeStamp. No key is a prefix of another, which keeps the
				  // prefix match in getEquivalentMethodForExpression unambiguous.
				  systemoptiondetails.put("30D_MVA","Thirty Days Moving Average");
				  systemoptiondetails.put("7D_MVA","Seven Days Moving Average");
				  systemoptiondetails.put("10D_MVA","Ten Days Moving Average");
				  systemoptiondetails.put("10H_MVA","Ten Hours Moving Average");
				  systemoptiondetails.put("6H_MVA","Six Hours Moving Average");
				  systemoptiondetails.put("LastHourValue","Last Hour Average");
			  }
			  catch(Exception ex)
			  {
				  ex.printStackTrace();
			  }
		  }
		  /**
		   * Returns [end, start]. The end is inputtime, or now when inputtime is 0, and the start
		   * is 30 days earlier: 30*86400000 = 2592000000 ms.
		   */
		  public static long [] getThirtydaystime(long inputtime)
		  {
			  long [] t1=new long[2];
			  if(inputtime==0)
			  {
			   t1[0]=System.currentTimeMillis();
			  }
			  else
			  {
				  t1[0]=inputtime;
			  }
			   t1[1]=t1[0]-2592000000L;
			  return t1;
		  }
		  /**
		   * Seven-day window, with the start 7*86400000 = 604800000 ms before the end.
		   */
		  public static long [] getSevendaystime(long inputtime)
		  {
			  long [] t1=new long[2];
			  if(inputtime==0)
			  {
			   t1[0]=System.currentTimeMillis();
			  }
			  else
			  {
				  t1[0]=inputtime;
			  }
			   t1[1]=t1[0]-604800000L;
			  return t1;
		  }
		  /**
		   * Ten-day window, with the start 10*86400000 = 864000000 ms before the end.
		   */
		  public static long [] getTendaystime(long inputtime)
		  {
			  long [] t1=new long[2];
			  if(inputtime==0)
			  {
			   t1[0]=System.currentTimeMillis();
			  }
			  else
			  {
				  t1[0]=inputtime;
			  }
			  t1[1]=t1[0]-864000000L;
			  return t1;
		  }
		  /**
		   * Ten-hour window, with the start 10*3600000 = 36000000 ms before the end.
		   */
		  public static long [] getTenHourstime(long inputtime)
		  {
			  long [] t1=new long[2];
			  if(inputtime==0)
			  {
			   t1[0]=System.currentTimeMillis();
			  }
			  else
			  {
				  t1[0]=inputtime;
			  }
			   t1[1]=t1[0]-36000000L;
			  return t1;
		  }
		  /**
		   * Six-hour window, with the start 6*3600000 = 21600000 ms before the end.
		   */
		  public static long [] getSixHourstime(long inputtime)
		  {
			  long [] t1=new long[2];
			  if(inputtime==0)
			  {
			   t1[0]=System.currentTimeMillis();
			  }
			  else
			  {
				  t1[0]=inputtime;
			  }
			   t1[1]=t1[0]-21600000L;
			  return t1;
		  }
		  /**
		   * Allows only letters, digits, "_" and "." so that only such names reach the SQL text. A
		   * null name or any other character throws IllegalArgumentException.
		   */
		  private static void checkTableName(String name)
		  {
			  if(name==null || !name.matches("[A-Za-z0-9_.]+"))
			  {
				  throw new IllegalArgumentException("Invalid table name: "+name);
			  }
		  }
		  /**
		   * Accepts one optional pair of outer parentheses, and each id may be wrapped in single
		   * quotes. It throws if any part is not a whole number: "(101,'102')" passes, while "()"
		   * fails because its empty part does not parse. A null list throws at trim.
		   */
		  private static void checkIdList(String ids)
		  {
			  String inner=ids.trim();
			  if(inner.startsWith("(") && inner.endsWith(")"))
			  {
				  inner=inner.substring(1,inner.length()-1);
			  }
			  String[] parts=inner.split(",");
			  for(int i=0;i<parts.length;i++)
			  {
				  String v=parts[i].trim();
				  if(v.length()>1 && v.startsWith("'") && v.endsWith("'"))
				  {
					  v=v.substring(1,v.length()-1);
				  }
				  Long.parseLong(v);
			  }
		  }
		  /**
		   * One-hour window, with the start 3600000 ms before the end, or before now when
		   * inputtime is 0.
		   */
		  public static long [] getLastHourstime(long inputtime)
		  {
			  long [] t1=new long[2];
			  if(inputtime==0)
			  {
			   t1[0]=System.currentTimeMillis();
			  }
			  else
			  {
				  t1[0]=inputtime;
			  }
			   t1[1]=t1[0]-3600000L;
			  return t1;
		  }
}
