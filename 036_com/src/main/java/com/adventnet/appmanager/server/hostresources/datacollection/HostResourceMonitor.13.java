/*
 * Parses text output collected from hosts: one method turns partition CPU statistics into a
 * whole-number utilization percentage, and another extracts a zone table section from
 * multi-section output. Both methods catch their own parsing exceptions and fall back to a
 * sentinel or to the input, so callers never see a parse failure thrown. A main entry point runs a
 * port test on its first argument.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.util.StringTokenizer;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

 /**
  * Takes key=value settings from line index 1 and takes the fifth and sixth columns of line index
  * 7 as physc and entc. A dedicated type returns -1 at once.
  */
 private long getAIXCPUUtilization(Vector<String> pOutput, String command) {
     float CPUUtilization=-1;
     
	 try {
		 String pOut0 = pOutput.get(1);
		 String pOut1 = pOutput.get(7);

		 StringTokenizer tokeniz = new StringTokenizer(pOut0, " ");

		 String[] pOut1Tokens = pOut1.trim().split(" ");

		 Vector<String> pOut1TokenTrimmed = new Vector<String>();

		 for (String out : pOut1Tokens) {
			 if (out.trim().length() > 0) {
				 pOut1TokenTrimmed.add(out.trim());
			 }
		 }

		 boolean smt = false, isShared = false, isUNCapped = false;

		 int lcpu;
		 float ent = -1, physc = -1, entc = -1, maxCPU = -1;
		 lcpu = -1;
		 physc = Float.parseFloat(pOut1TokenTrimmed.get(4));
		 entc = Float.parseFloat(pOut1TokenTrimmed.get(5));

		 while(tokeniz.hasMoreTokens()) {
			 String metrics = tokeniz.nextToken();
			 if (metrics.contains("type") && (metrics.contains("Dedicated") || metrics.contains("dedicated"))) {
				 return -1;
			 }
			 else if (metrics.contains("smt") && metrics.contains("On")) {
				 smt = true;
			 }
			 else if (metrics.contains("type") && metrics.contains("Shared")) {
				 isShared = true;
			 }
			 else if(metrics.contains("mode") && metrics.contains("Uncapped")){
				 isUNCapped = true;
			 }
			 else if (metrics.contains("lcpu")) {
				 String[] token = metrics.split("=");
				 lcpu = Integer.parseInt(token[1]);
			 }
			 else if (metrics.contains("ent")) {
				 String[] token = metrics.split("=");
				 ent = Float.parseFloat(token[1]);
			 }
		 }

		 //Value calculation
		 
		 if(smt){
			 // With smt on, the logical CPU count is halved. For example, lcpu=8 becomes 4, and a
			 // shared uncapped partition with physc 1.0 gives 1.0*100/4 = 25.
			 lcpu/=2;
		 }
		 
		 if(isShared && isUNCapped){
			 maxCPU = lcpu;
		 } else if(isShared && !isUNCapped){
			 maxCPU = ent;
		 }
		 
		 // If the type is not shared, maxCPU stays -1 and the negative result is turned into -1
		 // below. A zero divisor gives infinity, which is also rejected by the range check.
		 CPUUtilization = physc*100/maxCPU;

		 System.out.println("LPAR CpuUtilization is ------>" + CPUUtilization);
	 } catch (Exception e) {
		 System.out.println("<--------LPAR CpuUtilization parsing failed------->");
		 e.printStackTrace();
		 CPUUtilization=-1;
	 }
	 long toReturn = (long) Math.rint(CPUUtilization);
	 // Any parse failure or any value outside 0..100 is reported as -1.
	 if(toReturn < 0 || toReturn > 100){
		 toReturn = -1;
	 }
	 return toReturn;

 }

 /**
  * Keeps the line that starts with ZONEID and contains MEMORY and CPU, plus every later line. If a
  * following line starts with "0", it instead returns the lines before the header, leaving out the
  * line just above it. An empty result returns the input unchanged.
  */
 private static Vector getSolarisZonesOutput(Vector output){
	 Vector parsedOutputLines = null;
	 AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: output before pasring: "+output);
	 try{
		 parsedOutputLines = new Vector();
		 int zoneOutputLineNo = -1;
		 for (int i = 0; i < output.size(); i++) {
			 String line = (String) output.get(i);
			 line = line.trim();
			 if(line.startsWith("ZONEID") && line.indexOf("MEMORY") > 0 && line.indexOf("CPU") > 0){
				 parsedOutputLines.add(line);
				 zoneOutputLineNo = i;
				 continue;
			 }
			 if(zoneOutputLineNo == -1){
				 continue;
			 }
			 if(line.startsWith("0")){
				 parsedOutputLines.clear();
				 parsedOutputLines.addAll(output.subList(0, zoneOutputLineNo-1));
				 break;
			 }
			 parsedOutputLines.add(line);
		 }
	 }catch (Exception ex) {
		 ex.printStackTrace();
	 }
	 AMLog.debug("HOSTRESOURCES : SOLARIS ZONE: output after pasring: "+parsedOutputLines);
	 if(parsedOutputLines == null || parsedOutputLines.size() == 0) return output;
	 return parsedOutputLines;
 }

public static void main(String[] args) {
	try{
		// A missing argument throws, and the exception is caught and printed.
		System.out.println(" Result is ... "+(new HostResourceMonitor()).testPorts(args[0]));
	}catch(Exception ex){
		ex.printStackTrace();
	}
}

}
