package com.me.apm.microsoftazure.virtualmachine.Utility;

import com.adventnet.appmanager.logging.AMLog;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.compute.InstanceViewStatus;
import com.microsoft.azure.management.compute.RunCommandResult;
import com.microsoft.azure.management.compute.VirtualMachine;
import com.microsoft.azure.management.network.NetworkInterface;
import com.microsoft.azure.management.network.PublicIPAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * The configuration of an Azure virtual machine (conf attributes) and the table of its services,
 * read through the Azure SDK.
 */
public class AzureVMConfMetricsUtil
{
	/**
	 * The virtual machine's configuration: its resource id, name, size, OS, location, resource
	 * group, provisioning state and its primary private and public IP addresses. Values Azure does
	 * not give are left out (Hashtable takes no nulls).
	 */
	public static Hashtable<String, String> getConfTabMetrics(VirtualMachine vm, Azure azure)
	{
		Hashtable<String, String> conf = new Hashtable<String, String>();
		put(conf, "ResourceId", vm.id());
		put(conf, "VMName", vm.name());
		put(conf, "ComputerName", vm.computerName());
		put(conf, "VMSize", vm.size() != null ? vm.size().toString() : null);
		put(conf, "OSType", vm.osType() != null ? vm.osType().toString() : null);
		put(conf, "Location", vm.regionName());
		put(conf, "ResourceGroup", vm.resourceGroupName());
		put(conf, "ProvisioningState", vm.provisioningState());
		try
		{
			NetworkInterface nic = vm.getPrimaryNetworkInterface();
			put(conf, "PrivateIP", nic != null ? nic.primaryPrivateIP() : null);
			PublicIPAddress publicIP = vm.getPrimaryPublicIPAddress();
			put(conf, "PublicIP", publicIP != null ? publicIP.ipAddress() : null);
		}
		catch(Exception e)
		{
			AMLog.debug("AzureVMConfMetricsUtil : getConfTabMetrics() : VM " + vm.id() + " : network lookup failed : " + e.getMessage());
		}
		return conf;
	}

	/**
	 * The AzureVMServices table: when the poll asks for services (GetServices, set when the
	 * monitor already has service rows), the state of each service of alreadyAddedServices, read
	 * inside the virtual machine with Azure's run command (Get-Service on Windows, systemctl
	 * elsewhere). Empty when no services are asked for.
	 */
	public static String getTableMetrics(VirtualMachine vm, Properties props)
	{
		StringBuilder output = new StringBuilder();
		String added = props.getProperty("alreadyAddedServices", "");
		if(!"true".equalsIgnoreCase(props.getProperty("GetServices")) || added.trim().isEmpty())
		{
			return output.toString();
		}
		List<String> services = new ArrayList<String>();
		for(String service : added.split(","))
		{
			if(service.trim().matches("[A-Za-z0-9_.@-]+"))
			{
				services.add(service.trim());
			}
		}
		boolean windows = "Windows".equals(String.valueOf(vm.osType()));
		RunCommandResult result;
		if(windows)
		{
			result = vm.runPowerShellScript(vm.resourceGroupName(), vm.name(), Arrays.asList("foreach ($n in '" + String.join("','", services) + "') { $s = Get-Service -Name $n -ErrorAction SilentlyContinue; if ($s) { $n + '|' + $s.Status } else { $n + '|NotFound' } }"), null);
		}
		else
		{
			result = vm.runShellScript(Arrays.asList("for n in " + String.join(" ", services) + "; do echo \"$n|$(systemctl is-active $n)\"; done"), null);
		}
		output.append("<--table AzureVMServices starts-->\n");
		output.append("ServiceName|ServiceStatus\n");
		for(InstanceViewStatus status : result.value())
		{
			for(String line : String.valueOf(status.message()).split("\\r?\\n"))
			{
				int bar = line.indexOf('|');
				if(bar > 0 && services.contains(line.substring(0, bar).trim()))
				{
					output.append(line.trim()).append("\n");
				}
			}
		}
		output.append("<--table AzureVMServices ends-->\n");
		return output.toString();
	}

	private static void put(Hashtable<String, String> conf, String key, String value)
	{
		if(value != null)
		{
			conf.put(key, value);
		}
	}
}
