/*
 * Runs the AWS collectors in two ways: through Monitors.add and awaitPoll on the running back end,
 * which store results in the monitor tables, and through collect, which calls callMain on a
 * collector built by class name and returns its text output. The AWS server object AWS is started
 * once; reset clears its resources, recorded calls, denied actions and throttling before each
 * test, so each test sees only what it adds and counts only its own calls. The flow-log helpers
 * write an S3 log object and compute the expected traffic numbers from the same records the log
 * holds, so expected and stored values come from one list.
 */
package com.calvodex.appmanager.amazon.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cloudstandin.AwsStandIn;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The AWS account monitor (type files conf/CustomMonitors/Amazon.xml, EC2Instance.xml,
 * RDSInstance.xml, Lambda.xml) and the EFS and VPC monitors of the framework collector
 * (AmazonElasticFileSystem.xml, AmazonVPC.xml) on the running back end, against the AWS stand-in that
 * am.aws.endpoint points the AWS clients at (am.cloud.api.endpoint the signed framework calls): added by the bulk add and collected on the back end's scheduler; then the
 * collector's rules as the conf framework runs it (the DCCLASS created by name, callMain).
 */
class AmazonCollectorsTest {

    /**
     * Holds the resources the tests add and records every call by action or path with its
     * parameters and region.
     */
    private static final AwsStandIn AWS = new AwsStandIn();

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        String endpoint = AWS.start();
        System.setProperty("am.aws.endpoint", endpoint);
        // Both the AWS clients and the signed framework calls go to the same local address.
        System.setProperty("am.cloud.api.endpoint", endpoint);
        // Access key to secret: AKIDGOOD with secret signs in, AKIDWRONG is unknown.
        AWS.keys.put("AKIDGOOD", "secret");
        // The two regions that region discovery returns, so each scan makes one call per region.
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
        AWS.functions.clear();
        AWS.fileSystems.clear();
        AWS.vpcs.clear();
        AWS.s3Objects.clear();
        AWS.s3Contents.clear();
        AWS.glueDatabases.clear();
        AWS.glueTables.clear();
        AWS.gluePartitions.clear();
        AWS.denied.clear();
        AWS.calls.clear();
        // No answer is throttled unless a test asks for it.
        AWS.throttleNext.set(0);
    }

    /**
     * Properties as the monitor framework passes them to callMain for a global account that
     * discovers EC2 and RDS; resourceid is fixed because these runs store nothing.
     */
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
        // The collector is created through its no-argument constructor and used through
        // CustomDCInf, and callMain's returned text is what the tests inspect.
        return ((CustomDCInf) Class.forName(dcClass).getDeclaredConstructor().newInstance()).callMain(props);
    }

    @Test
    void addedAccountIsCollectedWithItsInstancesAsChildMonitors() throws Exception {
        AWS.instances.add(new AwsStandIn.Ec2Instance("i-0100", "app", "us-east-1", "running"));
        AWS.instances.add(new AwsStandIn.Ec2Instance("i-0200", "worker", "eu-west-1", "running"));
        // Metric key is namespace/metric name/dimension value, here the CPU of i-0100 only.
        AWS.metrics.put("AWS/EC2/CPUUtilization/i-0100", 37.5);
        Map<String, String> args = new HashMap<>();
        args.put("accessKey", "AKIDGOOD");
        args.put("Password", "secret");
        args.put("AccountType", "AwsGlobal");
        args.put("AmazonServices", "EC2");
        // 2: discover the instances and monitor them
        args.put("DiscoverChild", "2");

        Monitors.Added added = Monitors.add("Amazon", "aws-account", 5, args);
        assertTrue(added.resourceId > 0, added.log);
        // One poll within 180 s, with the result Integer 1 expected by the test.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // Numbers may be stored as 2.0, so a trailing .0 is cut before comparing.
        assertEquals("2", Monitors.value("select \"NumOfEc2Instances\" from " + Monitors.scalarTable("Amazon") + " where RESOURCEID=?", (long) added.resourceId).replaceAll("\\.0$", ""));

        // the instances become child monitors (with their region and instance id as arguments)
        // while the poll's output is stored
        String childCount = "select count(*) from AM_PARENTCHILDMAPPER p, AM_ManagedObject m where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE='EC2Instance'";
        // Children are added while the poll's output is stored, so the count is polled every 500
        // ms for up to 30 s until both instances appear.
        for (long end = System.currentTimeMillis() + 30000; !"2".equals(Monitors.value(childCount, (long) added.resourceId)) && System.currentTimeMillis() < end; ) {
            Thread.sleep(500);
        }
        List<List<String>> children = Monitors.rows("select m.RESOURCEID, m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=? order by m.DISPLAYNAME",
                (long) added.resourceId, "EC2Instance");
        assertEquals(2, children.size(), children.toString());
        // Rows are ordered by display name, so app comes before worker.
        assertEquals("app", children.get(0).get(1));
        int app = Integer.parseInt(children.get(0).get(0));
        // the child is collected with the account's keys: its state and its CloudWatch CPU
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(app, 180000));
        // The child's CPU comes from the metric set for i-0100 above.
        assertEquals("37.5", Monitors.value("select \"CPUUtilization\" from " + Monitors.scalarTable("EC2Instance") + " where RESOURCEID=?", (long) app));
    }

    @Test
    void stopAndStartActionsReachTheInstanceOfTheAlarmedMonitor() throws Exception {
        AWS.instances.add(new AwsStandIn.Ec2Instance("i-0300", "db-host", "us-east-1", "running"));
        Map<String, String> args = new HashMap<>();
        args.put("accessKey", "AKIDGOOD");
        args.put("Password", "secret");
        args.put("AccountType", "AwsGlobal");
        args.put("AmazonServices", "EC2");
        args.put("DiscoverChild", "2");
        Monitors.Added added = Monitors.add("Amazon", "aws-actions", 5, args);
        assertTrue(added.resourceId > 0, added.log);
        String child = null;
        for (long end = System.currentTimeMillis() + 30000; child == null && System.currentTimeMillis() < end; Thread.sleep(500)) {
            // The child's resource name is the instance id, so i-0300 finds it; the loop waits up
            // to 30 s at 500 ms steps.
            child = Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.RESOURCENAME=?", (long) added.resourceId, "i-0300");
        }
        assertTrue(child != null, "child monitor of i-0300");

        // actions 14-16 as AMActionExecuter runs them: the class loaded by name, with the
        // alarmed monitor in additionalInfo
        com.adventnet.appmanager.fault.InvokeCallForEc2Inst action = (com.adventnet.appmanager.fault.InvokeCallForEc2Inst)
                Class.forName("com.calvodex.appmanager.amazon.util.EC2InstanceAction").getDeclaredConstructor().newInstance();
        java.util.Hashtable<String, Object> info = new java.util.Hashtable<>();
        info.put("resId", Integer.valueOf(child));
        info.put("TYPE", "15");
        // TYPE 15 is expected to stop the instance: the state becomes stopped and StopInstances
        // carries the id as InstanceId.1 in the instance's region.
        action.executeEc2InstanceAct(901, info);
        assertEquals("stopped", AWS.instance("i-0300").state);
        assertEquals("i-0300", AWS.calls("StopInstances").get(0).params.get("InstanceId.1"));
        assertEquals("us-east-1", AWS.calls("StopInstances").get(0).region);

        info.put("TYPE", "14");
        // TYPE 14 is expected to start it again.
        action.executeEc2InstanceAct(901, info);
        assertEquals("running", AWS.instance("i-0300").state);
        info.put("TYPE", "16");
        action.executeEc2InstanceAct(901, info);
        // TYPE 16 is expected to make exactly one RebootInstances call.
        assertEquals(1, AWS.calls("RebootInstances").size());
    }

    @Test
    void accountWithWrongKeysIsRefusedAtAdd() throws Exception {
        Map<String, String> args = new HashMap<>();
        args.put("accessKey", "AKIDWRONG");
        args.put("Password", "secret");
        args.put("AccountType", "AwsGlobal");
        args.put("AmazonServices", "EC2");
        args.put("DiscoverChild", "1");
        Monitors.Added added = Monitors.add("Amazon", "aws-wrong", 5, args);
        // A refused account gets no resource id, -1, and the add log names the monitor.
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'aws-wrong'"), added.log);
    }

    @Test
    void accountDiscoversInstancesAndDatabasesOfEveryRegion() throws Exception {
        AWS.instances.add(new AwsStandIn.Ec2Instance("i-0001", "web", "us-east-1", "running"));
        AWS.instances.add(new AwsStandIn.Ec2Instance("i-0002", "batch", "eu-west-1", "stopped"));
        AWS.dbInstances.put("orders", "eu-west-1");

        String out = collect(AmazonMainDataCollector.class.getName(), account("AKIDGOOD"));

        // Each discovered instance is a tab-and-pipe separated row with id, name, region and id
        // again; the stopped i-0002 in eu-west-1 is listed as well.
        assertTrue(out.contains("i-0001\t|web\t|us-east-1\t|i-0001\t|false"), out);
        assertTrue(out.contains("i-0002\t|batch\t|eu-west-1\t|i-0002\t|false"), out);
        assertTrue(out.contains("NumOfEc2Instances=2"), out);
        assertTrue(out.contains("orders\t|eu-west-1\t|orders\t|false"), out);
        assertTrue(out.contains("NumOfRDSInstances=1"), out);
        // script_availability=0 must be the last line of the output.
        assertTrue(out.endsWith("script_availability=0\n"), out);
        // the regions come from EC2 DescribeRegions, the keys were checked by STS
        assertFalse(AWS.calls("GetCallerIdentity").isEmpty());
        // One DescribeInstances per region, two regions.
        assertEquals(2, AWS.calls("DescribeInstances").size());
    }

    @Test
    void wrongKeysAreRefusedAndNothingIsCollected() throws Exception {
        AWS.instances.add(new AwsStandIn.Ec2Instance("i-0001", "web", "us-east-1", "running"));

        String out = collect(AmazonMainDataCollector.class.getName(), account("AKIDWRONG"));

        assertTrue(out.contains("script_availability=1"), out);
        assertTrue(out.contains("custom_dc_error_message="), out);
        assertFalse(out.contains("EC2Instance starts"), out);
        // The keys are rejected before any region is scanned, so no DescribeInstances call is
        // made.
        assertTrue(AWS.calls("DescribeInstances").isEmpty());
    }

    @Test
    void throttledAnswersAreRetried() throws Exception {
        AWS.instances.add(new AwsStandIn.Ec2Instance("i-0001", "web", "us-east-1", "running"));
        // The next two answers are throttled; complete output with availability 0 means the
        // collector retried them.
        AWS.throttleNext.set(2);

        String out = collect(AmazonMainDataCollector.class.getName(), account("AKIDGOOD"));

        assertTrue(out.contains("NumOfEc2Instances=1"), out);
        assertTrue(out.endsWith("script_availability=0\n"), out);
    }

    @Test
    void lambdaFunctionsAreDiscoveredAndPolledAsChildMonitors() throws Exception {
        AWS.functions.add(new AwsStandIn.LambdaFunction("resize", "eu-west-1"));
        AWS.metrics.put("AWS/Lambda/Invocations/resize", 50.0);
        Map<String, String> args = new HashMap<>();
        args.put("accessKey", "AKIDGOOD");
        args.put("Password", "secret");
        args.put("AccountType", "AwsGlobal");
        args.put("AmazonServices", "LAMBDA");
        args.put("DiscoverChild", "2");
        Monitors.Added added = Monitors.add("Amazon", "aws-lambda", 5, args);
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // NumOfLambdaFunctions counts the single function resize.
        assertEquals("1", Monitors.value("select \"NumOfLambdaFunctions\" from " + Monitors.scalarTable("Amazon") + " where RESOURCEID=?", (long) added.resourceId).replaceAll("\\.0$", ""));
        String child = null;
        for (long end = System.currentTimeMillis() + 30000; child == null && System.currentTimeMillis() < end; Thread.sleep(500)) {
            child = Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE='Lambda' and m.DISPLAYNAME='resize'", (long) added.resourceId);
        }
        assertTrue(child != null, "child monitor of the function");
        // polled by LambdaMainDataCollector with the account's keys: GetFunction and CloudWatch
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(Integer.parseInt(child), 180000));
        List<List<String>> row = Monitors.rows("select \"Runtime\", \"MemorySize\", \"ActualInvocations\", \"InvocationsPerMin\" from " + Monitors.scalarTable("Lambda") + " where RESOURCEID=?", Long.valueOf(child));
        // InvocationsPerMin is Invocations over the poll interval: 50 / 5 minutes = 10.
        assertEquals("[python3.12, 128, 50, 10]", row.get(0).stream().map(v -> v.replaceAll("\\.0$", "")).toList().toString());
        // The function is read in its own region, eu-west-1, not in a default region.
        assertEquals("eu-west-1", AWS.calls("/2015-03-31/functions/resize").get(0).region);
    }

    @Test
    void deletedLambdaFunctionIsReportedDown() throws Exception {
        Properties props = account("AKIDGOOD");
        props.setProperty("RESOURCETYPE", "Lambda");
        props.setProperty("REGION", "eu-west-1");
        // No function named gone exists, so the collector is expected to report an error and
        // availability 1 as its last line.
        props.setProperty("FUNCTION", "gone");

        String out = collect(LambdaMainDataCollector.class.getName(), props);

        assertTrue(out.contains("custom_dc_error_message="), out);
        assertTrue(out.endsWith("script_availability=1\n"), out);
    }

    @Test
    void efsFileSystemIsCollectedWithItsMountTargets() throws Exception {
        AwsStandIn.FileSystem fs = new AwsStandIn.FileSystem("fs-0a1", "us-east-1", 6144);
        fs.mountTargets.put("fsmt-01", "subnet-a");
        fs.mountTargets.put("fsmt-02", "subnet-b");
        AWS.fileSystems.add(fs);
        AWS.metrics.put("AWS/EFS/ClientConnections/fs-0a1", 4.0);
        Monitors.Added added = Monitors.add("AmazonElasticFileSystem", "efs-data", 5, efsArgs("fs-0a1"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> row = Monitors.rows("select \"LifeCycleState\", \"TotalSize\", \"NumberOfMountTargets\", \"PerformanceMode\", \"ClientConnections\" from "
                + Monitors.scalarTable("AmazonElasticFileSystem") + " where RESOURCEID=?", (long) added.resourceId);
        // TotalSize is the 6144 given to the file system, NumberOfMountTargets the two targets and
        // ClientConnections the metric value 4.
        assertEquals("[Available, 6144, 2, GeneralPurpose, 4]", row.get(0).stream().map(v -> v.replaceAll("\\.0$", "")).toList().toString());
        // Mount targets are child monitors whose rows live in the current tabular table of
        // MountTargets, found through ConfMonitorUtil.
        String table = com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil.getInstance().getCurrentTabularTableName("AmazonElasticFileSystem", "MountTargets");
        List<List<String>> targets = Monitors.rows("select m.DISPLAYNAME, t.\"SubnetId\", t.\"MountTargetState\" from " + table
                + " t, AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and t.RESOURCEID=m.RESOURCEID order by m.DISPLAYNAME", (long) added.resourceId);
        assertEquals("[[fsmt-01, subnet-a, Available], [fsmt-02, subnet-b, Available]]", targets.toString());
    }

    @Test
    void efsFileSystemThatIsGoneIsReportedDown() throws Exception {
        Properties props = account("AKIDGOOD");
        props.putAll(efsArgs("fs-0gone"));
        props.setProperty("RESOURCETYPE", "AmazonElasticFileSystem");
        props.setProperty("displayname", "efs-gone");

        // Runs the framework collector directly with the EFS resource type on a file system that
        // does not exist.
        String out = collect(AmazonFrameworkDataCollector.class.getName(), props);

        assertEquals(1, AWS.calls("/2015-02-01/file-systems").size());
        // A single describe call names the missing file system.
        assertEquals("fs-0gone", AWS.calls("/2015-02-01/file-systems").get(0).params.get("FileSystemId"));
        assertTrue(out.contains("script_availability=1\n"), out);
        assertTrue(out.contains("custom_dc_error_message="), out);
    }

    @Test
    void vpcIsCollectedWithItsSubnetsAndNetworkInterfaces() throws Exception {
        AwsStandIn.Vpc vpc = new AwsStandIn.Vpc("vpc-0c1", "us-east-1");
        vpc.subnets.put("subnet-a", 250);
        vpc.subnets.put("subnet-b", 120);
        vpc.networkInterfaces.put("eni-01", "subnet-b");
        AWS.vpcs.add(vpc);
        Monitors.Added added = Monitors.add("AmazonVPC", "vpc-main", 5, vpcArgs("vpc-0c1"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> row = Monitors.rows("select \"VPCState\", \"SubnetCount\", \"ENICount\", \"TotalAvailableIPAddresses\", \"FlowLogConfigEnabled\" from "
                + Monitors.scalarTable("AmazonVPC") + " where RESOURCEID=?", (long) added.resourceId);
        // TotalAvailableIPAddresses is 250 + 120 = 370 over the two subnets; no flow-log
        // destination gives Not Enabled.
        assertEquals("[available, 2, 1, 370, Not Enabled]", row.get(0).stream().map(v -> v.replaceAll("\\.0$", "")).toList().toString());
        String table = com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil.getInstance().getCurrentTabularTableName("AmazonVPC", "ENIDetails");
        List<List<String>> enis = Monitors.rows("select m.DISPLAYNAME, t.\"ENISubnetID\", t.\"ENIStatus\" from " + table
                + " t, AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and t.RESOURCEID=m.RESOURCEID", (long) added.resourceId);
        assertEquals("[[eni-01, subnet-b, in-use]]", enis.toString());
    }

    @Test
    void vpcFlowLogOfAnotherFormatIsReportedAndNotQueried() throws Exception {
        AwsStandIn.Vpc vpc = new AwsStandIn.Vpc("vpc-0c2", "us-east-1");
        // An S3 destination makes the flow log count as enabled; the format lacks the fields of
        // the default format.
        vpc.flowLogDestination = "arn:aws:s3:::flow-bucket";
        vpc.flowLogFormat = "${version} ${interface-id} ${action}";
        AWS.vpcs.add(vpc);
        Properties props = account("AKIDGOOD");
        props.putAll(vpcArgs("vpc-0c2"));
        props.setProperty("RESOURCETYPE", "AmazonVPC");
        props.setProperty("displayname", "vpc-other");

        String out = collect(AmazonFrameworkDataCollector.class.getName(), props);

        assertTrue(out.contains("FlowLogConfigEnabled=Enabled\n"), out);
        assertTrue(out.contains("FlowLogFormatValid=Not Matched\n"), out);
        // The bucket name is taken from the ARN after arn:aws:s3:::.
        assertTrue(out.contains("FlowLogS3BucketName=flow-bucket\n"), out);
        assertTrue(out.contains("custom_dc_error_message="), out);
        // With a format that does not match, no log object is listed from S3.
        assertTrue(AWS.calls("ListObjectsV2").isEmpty());
    }

    @Test
    void vpcFlowLogTrafficIsCollectedThroughGlueAndAthena() throws Exception {
        // Epoch seconds, the unit of the flow-log start and end fields.
        long now = System.currentTimeMillis() / 1000;
        // Five records within the last 600 s and one started 4000 s ago, which falls outside the
        // window and must count nowhere.
        List<String[]> records = List.of(
                flow("eni-31", "10.0.0.5", "10.1.0.9", 12000, 1258291200L, now - 120, "ACCEPT"),
                flow("eni-31", "10.1.0.9", "10.0.0.5", 6000, 314572800L, now - 90, "ACCEPT"),
                flow("eni-31", "10.2.0.1", "10.0.0.5", 600, 60000L, now - 100, "REJECT"),
                flow("eni-32", "10.0.0.6", "10.1.0.9", 3000, 629145600L, now - 110, "ACCEPT"),
                flow("eni-32", "10.1.0.9", "10.0.0.6", 1200, 125829120L, now - 80, "ACCEPT"),
                flow("eni-31", "10.0.0.5", "10.1.0.9", 90000, 999999999L, now - 4000, "ACCEPT"));
        flowLogVpc("vpc-0c3", records, now);
        Monitors.Added added = Monitors.add("AmazonVPC", "vpc-flow", 10, vpcArgs("vpc-0c3"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));

        // The window is the 10-minute poll interval: 600 s before now.
        long since = now - 600;
        // Worked result: Tx packets (12000 + 3000) / 600 = 25, Tx volume (1258291200 + 629145600)
        // / 629145600 = 3.00 MB/s, Rx packets (6000 + 600 + 1200) / 600 = 13, Rx volume 440461920
        // / 629145600 = 0.70, 4 accepted, 1 rejected, and the one NODATA line.
        List<String> expected = List.of(perSecond(sum(records, since, null, 3, 8)), megabytesPerSecond(sum(records, since, null, 3, 9)),
                perSecond(sum(records, since, null, 4, 8)), megabytesPerSecond(sum(records, since, null, 4, 9)),
                String.valueOf(count(records, since, null, "ACCEPT")), String.valueOf(count(records, since, null, "REJECT")), "1");
        List<List<String>> row = Monitors.rows("select \"TotalTxPacket\", \"TotalTxVolume\", \"TotalRxPacket\", \"TotalRxVolume\", \"AcceptedRequestsCount\", \"RejectedRequestsCount\", "
                + "\"NoDataRecordsCount\" from " + Monitors.scalarTable("AmazonVPC") + " where RESOURCEID=?", (long) added.resourceId);
        // Compared as numbers, so 25 and 25.0 are equal.
        assertEquals(numbers(expected), numbers(row.get(0)));
        String table = com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil.getInstance().getCurrentTabularTableName("AmazonVPC", "ENIDetails");
        List<List<String>> enis = Monitors.rows("select m.DISPLAYNAME, t.\"ENITotalTxPacket\", t.\"ENITotalRxPacket\", t.\"ENIAcceptedRequestsCount\", t.\"ENIRejectedRequestsCount\" from " + table
                + " t, AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and t.RESOURCEID=m.RESOURCEID order by m.DISPLAYNAME", (long) added.resourceId);
        List<List<Double>> expectedEnis = new ArrayList<>();
        for (String eni : List.of("eni-31", "eni-32")) {
            // Per interface: eni-31 sends 12000 / 600 = 20 and receives 6600 / 600 = 11, with 2
            // accepted and 1 rejected; eni-32 sends 5, receives 2, with 2 accepted and 0 rejected.
            expectedEnis.add(numbers(List.of(perSecond(sum(records, since, eni, 3, 8)), perSecond(sum(records, since, eni, 4, 8)),
                    String.valueOf(count(records, since, eni, "ACCEPT")), String.valueOf(count(records, since, eni, "REJECT")))));
        }
        assertEquals(List.of("eni-31", "eni-32"), enis.stream().map(r -> r.get(0)).toList());
        assertEquals(expectedEnis, enis.stream().map(r -> numbers(r.subList(1, 5))).toList());
    }

    @Test
    void athenaAccessRefusedIsReportedAndTheCatalogIsKeptForTheNextPoll() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        flowLogVpc("vpc-0c4", List.<String[]>of(flow("eni-31", "10.0.0.5", "10.1.0.9", 6000, 6291456L, now - 120, "ACCEPT")), now);
        // Athena's StartQueryExecution is refused with access denied on the first run only.
        AWS.denied.add("athena:StartQueryExecution");
        Properties props = account("AKIDGOOD");
        props.putAll(vpcArgs("vpc-0c4"));
        props.setProperty("RESOURCETYPE", "AmazonVPC");
        props.setProperty("displayname", "vpc-denied");
        props.setProperty("pollintervalinmin", "10");
        props.setProperty("AwsAccountId", "123456789012");

        String out = collect(AmazonFrameworkDataCollector.class.getName(), props);

        assertTrue(out.contains("custom_dc_error_message=") && out.contains("not allowed athena:StartQueryExecution"), out);
        // No traffic values at all are written when the query cannot be started.
        assertFalse(out.contains("TotalTxPacket="), out);
        AWS.denied.clear();
        out = collect(AmazonFrameworkDataCollector.class.getName(), props);
        // Across both runs the Glue database and table are created once, so the catalog made by
        // the refused run is reused by the next one.
        assertEquals(1, AWS.calls("CreateDatabase").size());
        assertEquals(1, AWS.calls("CreateTable").size());
        // One record of 6000 packets sent by eni-31's own address: 6000 / 600 = 10.
        assertTrue(out.contains("TotalTxPacket=10\n"), out);
    }

    @Test
    void flowLogOfTodayIsFoundInItsUtcDayFolderWhateverTheServerZone() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        flowLogVpc("vpc-0c5", List.<String[]>of(flow("eni-31", "10.0.0.5", "10.1.0.9", 6000, 6291456L, now - 120, "ACCEPT")), now);
        Properties props = account("AKIDGOOD");
        props.putAll(vpcArgs("vpc-0c5"));
        props.setProperty("RESOURCETYPE", "AmazonVPC");
        props.setProperty("displayname", "vpc-zone");
        props.setProperty("pollintervalinmin", "10");
        props.setProperty("AwsAccountId", "123456789012");
        TimeZone zone = TimeZone.getDefault();
        // a server zone whose date is not UTC's date now (UTC-12 before noon UTC, UTC+14 after)
        TimeZone.setDefault(TimeZone.getTimeZone(LocalTime.now(ZoneOffset.UTC).getHour() < 12 ? "Etc/GMT+12" : "Etc/GMT-14"));
        String out;
        try {
            out = collect(AmazonFrameworkDataCollector.class.getName(), props);
        } finally {
            // The default zone is JVM-wide, so it is put back even when the collector throws.
            TimeZone.setDefault(zone);
        }
        assertTrue(out.contains("TotalTxPacket=10\n"), out);
    }

    /**
     * Each interface's own address; a record whose source is that address counts as sent, one
     * whose destination is that address as received.
     */
    private static final Map<String, String> ENI_ADDRESSES = Map.of("eni-31", "10.0.0.5", "eni-32", "10.0.0.6");

    /** A VPC (subnet-c, interfaces eni-31 10.0.0.5 and eni-32 10.0.0.6) whose flow log (default format, to S3) holds the records and a NODATA record of eni-32 today (AWS dates its folders in UTC). */
    private static void flowLogVpc(String id, List<String[]> records, long now) {
        AwsStandIn.Vpc vpc = new AwsStandIn.Vpc(id, "us-east-1");
        vpc.subnets.put("subnet-c", 100);
        vpc.networkInterfaces.put("eni-31", "subnet-c");
        vpc.networkInterfaces.put("eni-32", "subnet-c");
        vpc.flowLogDestination = "arn:aws:s3:::flow-logs";
        vpc.flowLogFormat = "${version} ${account-id} ${interface-id} ${srcaddr} ${dstaddr} ${srcport} ${dstport} ${protocol} ${packets} ${bytes} ${start} ${end} ${action} ${log-status}";
        AWS.vpcs.add(vpc);
        // The header line names the fields of the default format in the order flow writes them.
        StringBuilder log = new StringBuilder("version account-id interface-id srcaddr dstaddr srcport dstport protocol packets bytes start end action log-status\n");
        records.forEach(r -> log.append(String.join(" ", r)).append('\n'));
        // A NODATA record of eni-32 whose address, port, packet, byte and action fields are
        // dashes, started 100 s ago so it lies within the window.
        log.append("2 123456789012 eni-32 - - - - - - - ").append(now - 100).append(' ').append(now - 40).append(" - NODATA\n");
        // Key is AWSLogs/account/vpcflowlogs/region/yyyy/MM/dd/ with the UTC date, so the zone
        // test finds it only if the collector uses UTC too.
        AWS.putObject("flow-logs", "AWSLogs/123456789012/vpcflowlogs/us-east-1/" + LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + "/fl-1_" + id + ".log",
                log.toString());
    }

    private static String[] flow(String eni, String from, String to, long packets, long bytes, long start, String action) {
        // Fields by index: 2 interface, 3 source, 4 destination, 8 packets, 9 bytes, 10 start, 11
        // end (start + 30), 12 action, 13 log status.
        return new String[] {"2", "123456789012", eni, from, to, "443", "49152", "6", String.valueOf(packets), String.valueOf(bytes), String.valueOf(start),
                String.valueOf(start + 30), action, "OK"};
    }

    /** The sum of a field (8 packets, 9 bytes) over the records since the window's start that an interface (or any) sent (address 3) or received (4). */
    private static long sum(List<String[]> records, long since, String eni, int address, int field) {
        // Keeps records started at or after since, of the given interface or all when eni is null,
        // whose address at the given index is the interface's own; then sums the field.
        return records.stream().filter(r -> Long.parseLong(r[10]) >= since && (eni == null || eni.equals(r[2])) && r[address].equals(ENI_ADDRESSES.get(r[2])))
                .mapToLong(r -> Long.parseLong(r[field])).sum();
    }

    private static long count(List<String[]> records, long since, String eni, String action) {
        // Counts by start time, interface and action only, without the address check, so a REJECT
        // from outside still counts for the interface.
        return records.stream().filter(r -> Long.parseLong(r[10]) >= since && (eni == null || eni.equals(r[2])) && action.equals(r[12])).count();
    }

    private static String perSecond(long total) {
        // Integer division by the 600 s window, so 6600 gives 11 with the remainder dropped.
        return String.valueOf(total / 600);
    }

    private static String megabytesPerSecond(long bytes) {
        // Bytes over 600 s and 1,048,576 bytes per MB, with two decimals and Locale.US so the
        // separator is always a dot.
        return String.format(Locale.US, "%.2f", bytes / (600 * 1048576.0));
    }

    private static List<Double> numbers(List<String> values) {
        return values.stream().map(Double::valueOf).toList();
    }

    private static Map<String, String> vpcArgs(String id) {
        // The VPC monitor takes the EFS arguments with its own ARN key in place of the file
        // system's.
        Map<String, String> args = efsArgs(id);
        args.remove("AmazonElasticFileSystemARN");
        args.put("AmazonVPCARN", "arn:aws:ec2:us-east-1:123456789012:vpc/" + id);
        return args;
    }

    private static Map<String, String> efsArgs(String id) {
        Map<String, String> args = new HashMap<>();
        args.put("accessKey", "AKIDGOOD");
        args.put("Password", "secret");
        args.put("AccountType", "AwsGlobal");
        args.put("REGION", "us-east-1");
        // Region and account in the ARN match REGION and the account of the flow-log keys; the id
        // ends it.
        args.put("AmazonElasticFileSystemARN", "arn:aws:elasticfilesystem:us-east-1:123456789012:file-system/" + id);
        return args;
    }
}
