/*
 * Polls one XenServer host and returns its state as a DC document serialised into the result map.
 * It logs in, following a pool member's pointer to its master once, then finds this host's record
 * among the pool's hosts. It fills the root's attributes and a VM table from the host, its metrics
 * and the VM records that belong to it. Any exception on the way instead yields an error document
 * with script_availability "1". The session is logged out in the finally block on both paths.
 */
package com.calvodex.eum.xen.xenserver.datacollector;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.util.Util;
import com.calvodex.eum.xen.xenserver.client.XenConnection;
import com.xensource.xenapi.Host;
import com.xensource.xenapi.HostCpu;
import com.xensource.xenapi.HostMetrics;
import com.xensource.xenapi.Pool;
import com.xensource.xenapi.Types;
import com.xensource.xenapi.VM;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One poll of a XenServer host over XenAPI (HostName, Port, UserName, Password; UUID when known).
 * A pool member that is not the master is read through the master it names. The result map holds
 * "xmlResponse": a DC element whose attributes are the host's values (availability, pool name and
 * uuid, master address and uuid, the host's uuid, CPU and memory use, VM counts by power state)
 * and a TABULAR "XenServerVM" of the VMs resident on the host (a header row, then one row a VM:
 * uuid, name, power state, memory in MB, vCPUs).
 */
public class XenServerHostAgentDataCollector {

	private static final long MB = 1024L * 1024L;

	public HashMap<String, String> startDatacollection(Properties props) {
		HashMap<String, String> result = new HashMap<String, String>();
		String host = props.getProperty("HostName");
		// Parsed before the try, so a non-numeric Port throws NumberFormatException out of the
		// method instead of producing an error document.
		int port = Integer.parseInt(props.getProperty("Port", "443"));
		String userName = props.getProperty("UserName");
		String password = props.getProperty("Password");
		XenConnection connection = null;
		try {
			Document doc = Util.newDCDocument();
			Element dc = doc.getDocumentElement();
			try {
				connection = new XenConnection(host, port, userName, password);
			} catch (Types.HostIsSlave slave) {
				// Only one redirect: if the master also answers HostIsSlave, that exception
				// reaches the outer catch.
				connection = new XenConnection(slave.masterIPAddress, port, userName, password);
			}
			Map<Pool, Pool.Record> pools = connection.getClient().getAllPools();
			// Takes the first pool record; an empty map throws NoSuchElementException, reported as
			// a failed poll.
			Pool.Record pool = pools.values().iterator().next();
			Host.Record master = pool.master.getRecord(connection.getConnection());
			Host thisHost = null;
			Host.Record record = null;
			String uuid = props.getProperty("UUID", "");
			// Resolved even when a UUID is given, so an unresolvable HostName fails the poll.
			String address = InetAddress.getByName(host).getHostAddress();
			Map<Host, Host.Record> hosts = Host.getAllRecords(connection.getConnection());
			for (Map.Entry<Host, Host.Record> entry : hosts.entrySet()) {
				Host.Record r = entry.getValue();
				// A known UUID matches by uuid alone; with no UUID, the configured name, its
				// resolved address or a case-insensitive hostname must match the record.
				if (uuid.equals(r.uuid) || (uuid.equals("") && (host.equals(r.address) || address.equals(r.address) || host.equalsIgnoreCase(r.hostname)))) {
					thisHost = entry.getKey();
					record = r;
					break;
				}
			}
			// A one-host pool needs no match: its only host is taken.
			if (record == null && hosts.size() == 1) {
				thisHost = hosts.keySet().iterator().next();
				record = hosts.get(thisHost);
			}
			if (record == null) {
				throw new IllegalStateException("The host " + host + " is not among the hosts of its pool"); // No I18N
			}
			// "0" marks the host available; the error path writes "1".
			dc.setAttribute("script_availability", "0");
			dc.setAttribute("PoolName", pool.nameLabel == null ? "" : pool.nameLabel);
			dc.setAttribute("PoolUuid", String.valueOf(pool.uuid));
			dc.setAttribute("MasterIpAddress", String.valueOf(master.address));
			dc.setAttribute("MasterUuid", String.valueOf(master.uuid));
			dc.setAttribute("UUID", String.valueOf(record.uuid));
			dc.setAttribute("HostDisplayName", String.valueOf(record.nameLabel));
			dc.setAttribute("Version", record.softwareVersion != null ? String.valueOf(record.softwareVersion.get("product_version")) : "");
			double cpu = 0;
			int cpus = 0;
			if (record.hostCPUs != null) {
				for (HostCpu hostCpu : record.hostCPUs) {
					cpu += hostCpu.getUtilisation(connection.getConnection());
					cpus++;
				}
			}
			dc.setAttribute("CPUCount", String.valueOf(cpus));
			// Utilisations are summed and averaged, then turned into a percentage with two
			// decimals: 0.5 and 0.25 on two CPUs give 0.75 * 10000 / 2 = 3750, rounded, / 100.0 =
			// 37.5.
			dc.setAttribute("CPUUtilization", String.valueOf(cpus > 0 ? Math.round(cpu * 10000 / cpus) / 100.0 : 0));
			HostMetrics.Record metrics = record.metrics.getRecord(connection.getConnection());
			long total = metrics.memoryTotal == null ? 0 : metrics.memoryTotal;
			long free = metrics.memoryFree == null ? 0 : metrics.memoryFree;
			// Integer division truncates to whole MB.
			dc.setAttribute("TotalMemory", String.valueOf(total / MB));
			dc.setAttribute("FreeMemory", String.valueOf(free / MB));
			// For 8 GB total and 2 GB free, 6 GB * 10000.0 / 8 GB = 7500, / 100.0 = 75.0; zero
			// total reports 0.
			dc.setAttribute("MemoryUtilization", String.valueOf(total > 0 ? Math.round((total - free) * 10000.0 / total) / 100.0 : 0));
			int running = 0, halted = 0, paused = 0, suspended = 0;
			// The first Row of the table holds these column names.
			Element vms = Util.addTable(doc, "XenServerVM", "UUID", "Name", "PowerState", "Memory", "VCPUs"); // No I18N
			vms.setAttribute("Type", "Table");
			vms.setAttribute("Delimeter", "|");
			for (VM.Record vm : VM.getAllRecords(connection.getConnection()).values()) {
				// a halted VM resides nowhere: it counts on the host it has its affinity with
				boolean onHost = thisHost.equals(vm.residentOn) || (vm.powerState == Types.VmPowerState.HALTED && thisHost.equals(vm.affinity));
				// Templates and control domains are left out even when resident on this host.
				if (Boolean.TRUE.equals(vm.isATemplate) || Boolean.TRUE.equals(vm.isControlDomain) || !onHost) {
					continue;
				}
				running += vm.powerState == Types.VmPowerState.RUNNING ? 1 : 0;
				halted += vm.powerState == Types.VmPowerState.HALTED ? 1 : 0;
				paused += vm.powerState == Types.VmPowerState.PAUSED ? 1 : 0;
				suspended += vm.powerState == Types.VmPowerState.SUSPENDED ? 1 : 0;
				Util.addRow(doc, vms, vm.uuid, vm.nameLabel, String.valueOf(vm.powerState), String.valueOf(vm.memoryTarget == null ? 0 : vm.memoryTarget / MB), String.valueOf(vm.VCPUsAtStartup));
			}
			// Only the four states are totalled, so a VM in any other state gets a row but no
			// count.
			dc.setAttribute("TotalVMs", String.valueOf(running + halted + paused + suspended));
			dc.setAttribute("RunningVMs", String.valueOf(running));
			dc.setAttribute("HaltedVMs", String.valueOf(halted));
			dc.setAttribute("PausedVMs", String.valueOf(paused));
			dc.setAttribute("SuspendedVMs", String.valueOf(suspended));
			// Every child of every Row, the header row included, is renamed from Column to Value.
			for (org.w3c.dom.Node row = vms.getFirstChild(); row != null; row = row.getNextSibling()) {
				for (org.w3c.dom.Node value = row.getFirstChild(); value != null; value = value.getNextSibling()) {
					doc.renameNode(value, null, "Value");
				}
			}
			Util.getReponseInMap(doc, result);
		} catch (Exception e) {
			AMLog.debug("[XenServerHostAgentDataCollector] " + host + ":" + port + " data collection failed : " + e); // No I18N
			// Wrong credentials give a message key; any other failure gives its message, or "null"
			// when it has none.
			String message = e instanceof Types.SessionAuthenticationFailed ? "am.webclient.xen.host.discovery.userPassInvalid.errormsg" : String.valueOf(e.getMessage()); // No I18N
			try {
				Document doc = Util.newDCDocument();
				doc.getDocumentElement().setAttribute("script_availability", "1");
				doc.getDocumentElement().setAttribute("custom_dc_error_code", "error"); // No I18N
				doc.getDocumentElement().setAttribute("custom_dc_error_message", message);
				Util.getReponseInMap(doc, result);
			} catch (Exception xe) {
				result.put("script_availability", "1");
				result.put("custom_dc_error_message", message);
			}
		} finally {
			if (connection != null) {
				// Runs after both paths; close ignores a failed logout and a second call.
				connection.close();
			}
		}
		return result;
	}
}
