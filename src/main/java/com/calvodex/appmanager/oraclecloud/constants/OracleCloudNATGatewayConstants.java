package com.calvodex.appmanager.oraclecloud.constants;

/**
 * The OCI NAT gateway as OracleCloudFrameworkDataCollector collects it (loaded by name from the
 * monitor type OracleCloudNATGateway): the Core Services Get API of the gateway, its
 * configuration values, the lifecycle state that lets metrics be collected, and the values of
 * the Get answer that the telemetry calls of conf/OracleCloudConfigurations/
 * OracleCloudNATGatewayFramework.xml take.
 */
public class OracleCloudNATGatewayConstants extends OracleCloudFWConstants {

	public OracleCloudNATGatewayConstants() {
		serviceHostPrefix = "iaas."; // No I18N
		getAPIPath = "/20160918/natGateways/{0}"; // No I18N
		stateMetricValues = new String[] {"NATGatewayState", "Lifecycle State", "AVAILABLE"}; // No I18N
		configurationMetrics.put("NATGatewayName", new String[] {"displayName"}); // No I18N
		configurationMetrics.put("NATGatewayState", new String[] {"lifecycleState"}); // No I18N
		configurationMetrics.put("NATGatewayIP", new String[] {"natIp"}); // No I18N
		configurationMetrics.put("BlockTraffic", new String[] {"blockTraffic"}); // No I18N
		replaceTagMappings.put("##RESOURCEOCID##", "id"); // No I18N
		replaceTagMappings.put("##COMPARTMENTOCID##", "compartmentId"); // No I18N
	}
}
