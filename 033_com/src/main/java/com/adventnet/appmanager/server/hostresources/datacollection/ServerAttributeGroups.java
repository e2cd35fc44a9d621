/*
 * Names fixed groups of server monitor attributes, one constant per group, each holding the
 * attribute names that belong together, such as the three load averages under SYSTEM_LOAD. Callers
 * look up a group by its constant and read its names through getAttributeNames. The names mix
 * plain labels and dotted keys and are stored exactly as written. Because enum constants are
 * single shared instances, the array held by each constant is seen by every caller in the JVM.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

public enum ServerAttributeGroups {
	MEMORY_UTILIZATION_MB(new String[] { "Free RAM", "Free swap memory", "Total used memory" }),
	MEMORY_UTILIZATION_PERCENT(new String[] {"Swap Memory Utilization", "Physical Memory Utilization", "Total used memory percentage" }),
	MEMORY_UTILIZATION_EXTENDED(new String[] {"Active memory","Active anonymous memory","Active files memory","Anonymous huge pages memory","Anonymous pages memory","Cached memory","Commit limit memory","Committed memory","Unevictable memory","Unreclaimable memory"}),
	CPU_CORE_UTILIZATION(new String[] { "CPU Utilization", "CpuCoreIdleTime", "CpuCoreIntrsPerSec", "CpuCoreStealTime", "CpuCoreSystemTime", "CpuCoreUserTime", "CpuCoreWaitTime" }),
	NETWORK_STATE(new String[] { "State ESTABLISHED", "State FIN_WAIT1", "State FIN_WAIT2", "State LISTEN", "State TIME_WAIT" }),
	DISK_IO_STATS(new String[] { "% Busy Time", "am.webclient.server.diskio.latency", "am.webclient.server.diskio.readwait", "am.webclient.server.diskio.writewait", "Avg. Queue Length", "ReadsPerSecond", "TransfersPerSecond", "WritesPerSecond" }),
	SYSTEM_LOAD(new String[] { "Load average in 1 minute", "Load average in 5 minutes", "Load average in 15 minutes" }),
	AVERAGE_LOAD(new String[] { "Average load per core in 1 minute", "Average load per core in 5 minutes", "Average load per core in 15 minutes" }),
	NETWORK_INTERFACE_UTILIZATION_AIX(new String[] {"am.webclient.server.aix.input.discards","am.webclient.server.aix.input.errors","am.webclient.server.aix.output.discards","am.webclient.server.aix.output.errors","am.webclient.server.aix.output.queue.length"}),
	NETWORK_INTERFACE_LINUX(new String[] {"Input Traffic","Input Utilization","Output Traffic","Ouput Utilization","Interface Status"}),
	CPU_UTILIZATION(new String[] {"Run Queue", "User Time", "System Time", "BlockedProcess", "InterruptsPerSec", "WaitTime", "Idle Time", "StealTime"}),
	DISK_UTILIZATION_AGGREGATED(new String[] {"Disk Utilization(%)", "Disk Utilization(MB)", "Free Disk Space", "Free Disk SpaceMB"}),
	NTP_STATUS(new String[] { "am.webclient.common.server.ntp.status", "am.webclient.common.server.ntp.stratum", "am.webclient.common.server.ntp.timecorrect.unit", "am.webclient.common.server.time.difference" }),
	
	DISK_UTILIZATION(new String[] { "Total Disk FreeSpace(%)", "Total Disk FreeSpace(MB)", "Total Disk Space", "Total Disk Utilization(%)", "Total Disk Utilization(MB)" }),
	INODE_USAGE(new String[] {"am.webclient.diskinode.totalfreeinodes", "am.webclient.diskinode.totalfreeinodesper", "am.webclient.diskinode.totalinodes", "am.webclient.diskinode.totalusedinodes", "am.webclient.diskinode.totalusedinodesper" }),
	KERNEL_STATISTICS(new String[] {"am.webclient.server.linux.kernel.contextswitches", "am.webclient.server.linux.kernel.majorpagefaults" }),
	SYSTEM_UPTIME(new String[] { "Server Uptime" }),
	TIME_DIFFERENCE(new String[] { "Time Difference" }),
	CPU_CORE_COUNT(new String[] { "CPU core count" }),
	LINUXPROCESSCOUNT(new String[] { "Process Count", "Zombie Process Count", "Thread Count" }),
	VIRTUAL_MACHINE_STATS(new String[] { "am.webclient.server.memory.computational" }),
	VCPU_ENT_CAPACITY(new String[] { "Entitled processor cores", "vCPU" }),
	CPU_ENTITLEMENT_USAGE(new String[] { "Utilization in CPU cores", "Entitled CPU utilization" }),
	PAGE_SPACE(new String[] {"SIZEINMB","USEDINPER","FREEINPER","USEDINMB","FREEINMB"}),
	FIBRE_CHANNEL_STATUS(new String[] {"FCSSTATUS","FSCSILINKSTATUS"});
    
	/**
	 * Set from each constant's declaration and replaceable later through setAttributeNames, since
	 * the field is not final.
	 */
	private String[] attributeNames;
	/**
	 * Enum constructors are implicitly private; each constant passes its own array literal here,
	 * so CPU_CORE_COUNT, for example, holds a one-element array.
	 */
	private ServerAttributeGroups(String[] attributeNames)
	{
	    this.attributeNames= attributeNames;
	}
	/**
	 * Returns the held array itself, not a copy, so changing an element alters the group for every
	 * other reader of that constant.
	 */
	public String[] getAttributeNames() {
	    return attributeNames;
	}
	/**
	 * Replaces the whole array for this constant, affecting all later callers in the process; the
	 * argument is stored as given, so later edits to the caller's array show through, and null is
	 * accepted.
	 */
	public void setAttributeNames(String[] attributeNames) {
		this.attributeNames = attributeNames;
	}
}
