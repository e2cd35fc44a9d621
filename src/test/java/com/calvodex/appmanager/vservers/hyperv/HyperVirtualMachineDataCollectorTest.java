package com.calvodex.appmanager.vservers.hyperv;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;
import org.junit.jupiter.api.Test;

/**
 * The Hyper-V virtual machine poll when the host's WMI check fails: off Windows, WMI answers
 * that the server is not on a Windows machine, an error that is neither RPC nor access denied.
 */
class HyperVirtualMachineDataCollectorTest {

    @Test
    void aFailedHostCheckReportsTheErrorWithoutANullAvailability() {
        Properties props = new Properties();
        props.setProperty("HostName", "hv-host1");
        props.setProperty("UserName", "apm");
        props.setProperty("Password", "Hv-s3cret");
        props.setProperty("resourceid", "10000051");
        String output = new HyperVirtualMachineDataCollector().callMain(props);
        assertTrue(output.contains("script_code=error"), output);
        assertFalse(output.contains("script_availability=null"), output);
    }
}
