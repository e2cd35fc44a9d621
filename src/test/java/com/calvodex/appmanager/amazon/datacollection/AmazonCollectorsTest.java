package com.calvodex.appmanager.amazon.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cloudstandin.AwsStandIn;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.nms.startnms.BackEnd;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The AWS collectors as the conf monitor framework runs them (the DCCLASS created by name, its
 * callMain with the monitor's arguments) on the running back end, against the AWS stand-in that
 * am.aws.endpoint points the AWS clients at.
 */
class AmazonCollectorsTest {

    private static final AwsStandIn AWS = new AwsStandIn();

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        System.setProperty("am.aws.endpoint", AWS.start());
        AWS.keys.put("AKIDGOOD", "secret");
        AWS.regions.add("us-east-1");
        AWS.regions.add("eu-west-1");
    }

    @AfterAll
    static void stop() throws Exception {
        AWS.stop();
        BackEnd.stop();
    }

    @BeforeEach
    void reset() {
        AWS.instances.clear();
        AWS.dbInstances.clear();
        AWS.metrics.clear();
        AWS.calls.clear();
        AWS.throttleNext.set(0);
    }

    private static Properties account(String accessKey) {
        Properties props = new Properties();
        props.setProperty("accessKey", accessKey);
        props.setProperty("Password", "secret");
        props.setProperty("resourceid", "10000001");
        props.setProperty("pollintervalinmin", "5");
        props.setProperty("AmazonServices", "EC2,RDS");
        props.setProperty("DiscoverChild", "1");
        props.setProperty("AccountType", "AwsGlobal");
        props.setProperty("AWSBilling", "false");
        return props;
    }

    private static String collect(String dcClass, Properties props) throws Exception {
        return ((CustomDCInf) Class.forName(dcClass).getDeclaredConstructor().newInstance()).callMain(props);
    }

    @Test
    void accountDiscoversInstancesAndDatabasesOfEveryRegion() throws Exception {
        AWS.instances.add(new AwsStandIn.Ec2Instance("i-0001", "web", "us-east-1", "running"));
        AWS.instances.add(new AwsStandIn.Ec2Instance("i-0002", "batch", "eu-west-1", "stopped"));
        AWS.dbInstances.put("orders", "eu-west-1");

        String out = collect(AmazonMainDataCollector.class.getName(), account("AKIDGOOD"));

        assertTrue(out.contains("i-0001\t|web\t|us-east-1\t|i-0001\t|false"), out);
        assertTrue(out.contains("i-0002\t|batch\t|eu-west-1\t|i-0002\t|false"), out);
        assertTrue(out.contains("NumOfEc2Instances=2"), out);
        assertTrue(out.contains("orders\t|eu-west-1\t|orders\t|false"), out);
        assertTrue(out.contains("NumOfRDSInstances=1"), out);
        assertTrue(out.endsWith("script_availability=0\n"), out);
        // the regions come from EC2 DescribeRegions, the keys were checked by STS
        assertFalse(AWS.calls("GetCallerIdentity").isEmpty());
        assertEquals(2, AWS.calls("DescribeInstances").size());
    }

    @Test
    void wrongKeysAreRefusedAndNothingIsCollected() throws Exception {
        AWS.instances.add(new AwsStandIn.Ec2Instance("i-0001", "web", "us-east-1", "running"));

        String out = collect(AmazonMainDataCollector.class.getName(), account("AKIDWRONG"));

        assertTrue(out.contains("script_availability=1"), out);
        assertTrue(out.contains("custom_dc_error_message="), out);
        assertFalse(out.contains("EC2Instance starts"), out);
        assertTrue(AWS.calls("DescribeInstances").isEmpty());
    }

    @Test
    void throttledAnswersAreRetried() throws Exception {
        AWS.instances.add(new AwsStandIn.Ec2Instance("i-0001", "web", "us-east-1", "running"));
        AWS.throttleNext.set(2);

        String out = collect(AmazonMainDataCollector.class.getName(), account("AKIDGOOD"));

        assertTrue(out.contains("NumOfEc2Instances=1"), out);
        assertTrue(out.endsWith("script_availability=0\n"), out);
    }
}
