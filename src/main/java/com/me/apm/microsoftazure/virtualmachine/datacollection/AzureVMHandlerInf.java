package com.me.apm.microsoftazure.virtualmachine.datacollection;

import com.microsoft.azure.management.Azure;

import java.util.Properties;

/**
 * One way of collecting an Azure virtual machine (AzureVMJavaHandler: through the Azure SDK), made
 * with the monitor's connection properties.
 */
public interface AzureVMHandlerInf
{
	/** True when the credentials reach the virtual machine; throws the failure otherwise. */
	public boolean isCredentialsValid() throws Exception;

	/** The signed-in Azure client of the given credentials, or null when sign-in fails. */
	public Azure createAuthObject(Properties p);

	/** One poll of the virtual machine resid, as key=value lines and tables. */
	public StringBuffer startDC(Azure azure, String resid, Properties discoverArgs);
}
