// Stand-in for the AWS APIs the AWS collectors call (STS, EC2 with VPCs, CloudWatch (GetMetricStatistics, GetMetricData) and RDS, query protocol; S3 ListObjectsV2; Lambda ListFunctions and GetFunction; EFS DescribeFileSystems and DescribeMountTargets): an HTTP server on localhost that the AWS clients reach through the am.aws.endpoint setting (the signed framework calls through am.cloud.api.endpoint), answering from the account data a test gives it, and recording the calls it gets.
package cloudstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account: its id, the access keys it accepts (the signature of a request is taken as it
 * comes; only the key id in its credential scope is checked), its regions, EC2 instances, RDS
 * instances, VPCs, S3 objects, Lambda functions, EFS file systems with their mount targets and CloudWatch values. Each request is recorded as "service:Action" with its
 * parameters. A number of throttled answers can be asked for before the next calls succeed.
 */
public class AwsStandIn {

    /** An EC2 instance of the account. */
    public static class Ec2Instance {
        public final String id;
        public final String name;
        public final String region;
        public volatile String state;
        public String type = "t3.micro";
        public String platform = null;
        public String launchTime = "2024-01-01T00:00:00.000Z";

        public Ec2Instance(String id, String name, String region, String state) {
            this.id = id;
            this.name = name;
            this.region = region;
            this.state = state;
        }
    }

    /** A Lambda function of the account. */
    public static class LambdaFunction {
        public final String name;
        public final String region;
        public String runtime = "python3.12";
        public int memorySize = 128;

        public LambdaFunction(String name, String region) {
            this.name = name;
            this.region = region;
        }
    }

    /** An EFS file system of the account, with its mount targets (id to subnet). */
    public static class FileSystem {
        public final String id;
        public final String region;
        public volatile String state = "available";
        public long sizeBytes;
        public final Map<String, String> mountTargets = new LinkedHashMap<>();

        public FileSystem(String id, String region, long sizeBytes) {
            this.id = id;
            this.region = region;
            this.sizeBytes = sizeBytes;
        }
    }

    /** A VPC of the account: its subnets (id to free addresses), network interfaces (id to subnet) and flow log. */
    public static class Vpc {
        public final String id;
        public final String region;
        public final Map<String, Integer> subnets = new LinkedHashMap<>();
        public final Map<String, String> networkInterfaces = new LinkedHashMap<>();
        /** The flow log's destination (e.g. arn:aws:s3:::bucket), its type and format; none when null. */
        public String flowLogDestination;
        public String flowLogDestinationType = "s3";
        public String flowLogFormat;

        public Vpc(String id, String region) {
            this.id = id;
            this.region = region;
        }
    }

    /** A recorded call: service (scope of its signature), region, action and parameters. */
    public static class Call {
        public final String service;
        public final String region;
        public final String action;
        public final Map<String, String> params;

        Call(String service, String region, String action, Map<String, String> params) {
            this.service = service;
            this.region = region;
            this.action = action;
            this.params = params;
        }
    }

    private static final Pattern SCOPE = Pattern.compile("Credential=([^/]+)/[^/]+/([^/]+)/([^/]+)/aws4_request");

    public String accountId = "123456789012";
    public final Map<String, String> keys = new ConcurrentHashMap<>();
    public final List<String> regions = new CopyOnWriteArrayList<>();
    public final List<Ec2Instance> instances = new CopyOnWriteArrayList<>();
    /** RDS instance identifier to region. */
    public final Map<String, String> dbInstances = new ConcurrentHashMap<>();
    public final List<Vpc> vpcs = new CopyOnWriteArrayList<>();
    /** S3 bucket to the keys of its objects. */
    public final Map<String, List<String>> s3Objects = new ConcurrentHashMap<>();
    public final List<LambdaFunction> functions = new CopyOnWriteArrayList<>();
    public final List<FileSystem> fileSystems = new CopyOnWriteArrayList<>();
    /** "namespace/metric/dimension value" to the value of the datapoint. */
    public final Map<String, Double> metrics = new ConcurrentHashMap<>();
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    public final AtomicInteger throttleNext = new AtomicInteger();

    private HttpServer server;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public List<Call> calls(String action) {
        List<Call> found = new ArrayList<>();
        for (Call c : calls) {
            if (c.action.equals(action)) {
                found.add(c);
            }
        }
        return found;
    }

    public Ec2Instance instance(String id) {
        for (Ec2Instance i : instances) {
            if (i.id.equals(id)) {
                return i;
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            Matcher m = SCOPE.matcher(auth);
            if (!m.find()) {
                send(ex, 403, error("MissingAuthenticationToken", "Request is missing Authentication Token", true));
                return;
            }
            String key = m.group(1), region = m.group(2), service = m.group(3);
            String path = ex.getRequestURI().getPath();
            String action = params.getOrDefault("Action", service.equals("lambda") || service.equals("elasticfilesystem") ? path : "");
            calls.add(new Call(service, region, action, params));
            boolean ec2 = "ec2".equals(service);
            if (!keys.containsKey(key)) {
                send(ex, ec2 ? 401 : 403, ec2 ? error("AuthFailure", "AWS was not able to validate the provided access credentials", false)
                        : error("InvalidClientTokenId", "The security token included in the request is invalid.", true));
                return;
            }
            if (throttleNext.get() > 0 && throttleNext.decrementAndGet() >= 0) {
                send(ex, ec2 ? 503 : 400, ec2 ? error("RequestLimitExceeded", "Request limit exceeded.", false) : error("Throttling", "Rate exceeded", true));
                return;
            }
            String body;
            switch (service) {
                case "sts":
                    body = "<GetCallerIdentityResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><GetCallerIdentityResult><Arn>arn:aws:iam::" + accountId
                            + ":user/monitor</Arn><UserId>" + key + "</UserId><Account>" + accountId + "</Account></GetCallerIdentityResult><ResponseMetadata><RequestId>1</RequestId></ResponseMetadata></GetCallerIdentityResponse>";
                    break;
                case "ec2":
                    body = ec2(action, region, params);
                    break;
                case "monitoring":
                    body = cloudWatch(action, params);
                    break;
                case "rds":
                    body = rds(region, params);
                    break;
                case "s3":
                    body = s3(params);
                    break;
                case "lambda":
                    lambda(ex, region, path);
                    return;
                case "elasticfilesystem":
                    body = efs(region, path, params);
                    if (body == null) {
                        send(ex, 404, error("FileSystemNotFound", "File system '" + params.get("FileSystemId") + "' does not exist.", true));
                        return;
                    }
                    break;
                default:
                    body = null;
            }
            if (body == null && "DescribeVpcs".equals(action)) {
                send(ex, 400, error("InvalidVpcID.NotFound", "The vpc ID '" + params.get("VpcId.1") + "' does not exist", false));
            } else if (body == null && "s3".equals(service)) {
                send(ex, 404, "<Error><Code>NoSuchBucket</Code><Message>The specified bucket does not exist</Message></Error>");
            } else if (body == null) {
                send(ex, 400, error("InvalidAction", "The action " + action + " is not valid for this web service.", !ec2));
            } else {
                send(ex, 200, body);
            }
        } catch (RuntimeException e) {
            send(ex, 500, error("InternalError", String.valueOf(e), true));
        }
    }

    private String ec2(String action, String region, Map<String, String> params) {
        String ns = "<" + action + "Response xmlns=\"http://ec2.amazonaws.com/doc/2016-11-15/\"><requestId>1</requestId>";
        String end = "</" + action + "Response>";
        List<String> ids = indexed(params, "InstanceId.");
        switch (action) {
            case "DescribeRegions": {
                StringBuilder b = new StringBuilder(ns).append("<regionInfo>");
                for (String r : regions) {
                    b.append("<item><regionName>").append(r).append("</regionName><regionEndpoint>ec2.").append(r).append(".amazonaws.com</regionEndpoint></item>");
                }
                return b.append("</regionInfo>").append(end).toString();
            }
            case "DescribeInstances": {
                StringBuilder b = new StringBuilder(ns).append("<reservationSet>");
                for (Ec2Instance i : instances) {
                    if (i.region.equals(region) && (ids.isEmpty() || ids.contains(i.id))) {
                        b.append("<item><reservationId>r-").append(i.id).append("</reservationId><ownerId>").append(accountId).append("</ownerId><instancesSet><item><instanceId>")
                                .append(i.id).append("</instanceId><imageId>ami-1</imageId><instanceState><code>").append(code(i.state)).append("</code><name>").append(i.state)
                                .append("</name></instanceState><instanceType>").append(i.type).append("</instanceType><launchTime>").append(i.launchTime)
                                .append("</launchTime><placement><availabilityZone>").append(i.region).append("a</availabilityZone></placement>")
                                .append(i.platform != null ? "<platform>" + i.platform + "</platform>" : "")
                                .append("<rootDeviceType>instance-store</rootDeviceType><tagSet><item><key>Name</key><value>")
                                .append(i.name).append("</value></item></tagSet></item></instancesSet></item>");
                    }
                }
                if (!ids.isEmpty() && b.indexOf("<instanceId>") < 0) {
                    return null;
                }
                return b.append("</reservationSet>").append(end).toString();
            }
            case "DescribeVolumes":
                return ns + "<volumeSet/>" + end;
            case "DescribeInstanceAttribute":
                return ns + "<instanceId>" + params.get("InstanceId") + "</instanceId><disableApiTermination><value>false</value></disableApiTermination>" + end;
            case "StartInstances":
            case "StopInstances": {
                boolean start = action.equals("StartInstances");
                StringBuilder b = new StringBuilder(ns).append("<instancesSet>");
                for (String id : ids) {
                    Ec2Instance i = instance(id);
                    String previous = i != null ? i.state : "stopped";
                    if (i != null) {
                        i.state = start ? "running" : "stopped";
                    }
                    String current = start ? "pending" : "stopping";
                    b.append("<item><instanceId>").append(id).append("</instanceId><currentState><code>").append(code(current)).append("</code><name>").append(current)
                            .append("</name></currentState><previousState><code>").append(code(previous)).append("</code><name>").append(previous).append("</name></previousState></item>");
                }
                return b.append("</instancesSet>").append(end).toString();
            }
            case "RebootInstances":
                return ns + "<return>true</return>" + end;
            case "DescribeVpcs": {
                Vpc v = vpc(region, params.get("VpcId.1"));
                return v == null ? null : ns + "<vpcSet><item><vpcId>" + v.id + "</vpcId><ownerId>" + accountId + "</ownerId><state>available</state><cidrBlock>10.0.0.0/16</cidrBlock>"
                        + "<dhcpOptionsId>dopt-1</dhcpOptionsId><instanceTenancy>default</instanceTenancy><isDefault>false</isDefault></item></vpcSet>" + end;
            }
            case "DescribeSubnets":
            case "DescribeNetworkInterfaces":
            case "DescribeFlowLogs": {
                Vpc v = vpc(region, params.get("Filter.1.Value.1"));
                StringBuilder b = new StringBuilder(ns).append(action.equals("DescribeSubnets") ? "<subnetSet>" : action.equals("DescribeFlowLogs") ? "<flowLogSet>" : "<networkInterfaceSet>");
                if (v != null && action.equals("DescribeSubnets")) {
                    for (Map.Entry<String, Integer> sn : v.subnets.entrySet()) {
                        b.append("<item><subnetId>").append(sn.getKey()).append("</subnetId><state>available</state><vpcId>").append(v.id).append("</vpcId><cidrBlock>10.0.")
                                .append(b.length() % 200).append(".0/24</cidrBlock><availableIpAddressCount>").append(sn.getValue()).append("</availableIpAddressCount><availabilityZone>")
                                .append(region).append("a</availabilityZone></item>");
                    }
                } else if (v != null && action.equals("DescribeNetworkInterfaces")) {
                    for (Map.Entry<String, String> eni : v.networkInterfaces.entrySet()) {
                        b.append("<item><networkInterfaceId>").append(eni.getKey()).append("</networkInterfaceId><subnetId>").append(eni.getValue()).append("</subnetId><vpcId>").append(v.id)
                                .append("</vpcId><status>in-use</status><interfaceType>interface</interfaceType><privateIpAddress>10.0.0.5</privateIpAddress></item>");
                    }
                } else if (v != null && v.flowLogDestination != null) {
                    b.append("<item><flowLogId>fl-1</flowLogId><resourceId>").append(v.id).append("</resourceId><logDestinationType>").append(v.flowLogDestinationType)
                            .append("</logDestinationType><logDestination>").append(v.flowLogDestination).append("</logDestination><logFormat>").append(v.flowLogFormat).append("</logFormat></item>");
                }
                return b.append(action.equals("DescribeSubnets") ? "</subnetSet>" : action.equals("DescribeFlowLogs") ? "</flowLogSet>" : "</networkInterfaceSet>").append(end).toString();
            }
            default:
                return null;
        }
    }

    private Vpc vpc(String region, String id) {
        for (Vpc v : vpcs) {
            if (v.region.equals(region) && v.id.equals(id)) {
                return v;
            }
        }
        return null;
    }

    /** ListObjectsV2 of a bucket (Bucket) under Prefix. */
    private String s3(Map<String, String> params) {
        if (!"ListObjectsV2".equals(params.get("Action")) || !s3Objects.containsKey(params.get("Bucket"))) {
            return null;
        }
        StringBuilder b = new StringBuilder("<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>").append(params.get("Bucket")).append("</Name>");
        for (String key : s3Objects.get(params.get("Bucket"))) {
            if (key.startsWith(params.getOrDefault("Prefix", ""))) {
                b.append("<Contents><Key>").append(key).append("</Key><Size>1</Size></Contents>");
            }
        }
        return b.append("</ListBucketResult>").toString();
    }

    /** ListFunctions and GetFunction (by name or ARN) of the region, REST with JSON answers. */
    private void lambda(HttpExchange ex, String region, String path) throws IOException {
        String prefix = "/2015-03-31/functions/";
        String wanted = URLDecoder.decode(path.substring(Math.min(path.length(), prefix.length())), StandardCharsets.UTF_8);
        org.json.JSONArray list = new org.json.JSONArray();
        for (LambdaFunction f : functions) {
            String arn = "arn:aws:lambda:" + f.region + ":" + accountId + ":function:" + f.name;
            if (f.region.equals(region) && (wanted.isEmpty() || wanted.equals(f.name) || wanted.equals(arn))) {
                list.put(new org.json.JSONObject().put("FunctionName", f.name).put("FunctionArn", arn).put("Runtime", f.runtime).put("MemorySize", f.memorySize)
                        .put("Timeout", 3).put("Handler", "app.handler").put("CodeSize", 1024).put("Version", "$LATEST").put("Role", "arn:aws:iam::" + accountId + ":role/fn")
                        .put("LastModified", "2024-01-01T00:00:00.000+0000").put("Description", ""));
            }
        }
        String body;
        if (wanted.isEmpty()) {
            body = new org.json.JSONObject().put("Functions", list).toString();
        } else if (list.isEmpty()) {
            ex.getResponseHeaders().set("x-amzn-ErrorType", "ResourceNotFoundException");
            send(ex, 404, "{\"Type\":\"User\",\"message\":\"Function not found: " + wanted + "\"}", "application/json");
            return;
        } else {
            body = new org.json.JSONObject().put("Configuration", list.get(0)).put("Code", new org.json.JSONObject().put("RepositoryType", "S3")).toString();
        }
        send(ex, 200, body, "application/json");
    }

    /** DescribeFileSystems and DescribeMountTargets of a file system (FileSystemId), in XML as asked. */
    private String efs(String region, String path, Map<String, String> params) {
        FileSystem fs = null;
        for (FileSystem f : fileSystems) {
            if (f.region.equals(region) && f.id.equals(params.get("FileSystemId"))) {
                fs = f;
            }
        }
        if (fs == null) {
            return null;
        }
        if (path.endsWith("/mount-targets")) {
            StringBuilder b = new StringBuilder("<DescribeMountTargetsResponse><MountTargets>");
            int n = 10;
            for (Map.Entry<String, String> mt : fs.mountTargets.entrySet()) {
                b.append("<member><MountTargetId>").append(mt.getKey()).append("</MountTargetId><FileSystemId>").append(fs.id).append("</FileSystemId><SubnetId>").append(mt.getValue())
                        .append("</SubnetId><LifeCycleState>available</LifeCycleState><IpAddress>10.0.0.").append(n++).append("</IpAddress><NetworkInterfaceId>eni-").append(mt.getKey())
                        .append("</NetworkInterfaceId><AvailabilityZoneName>").append(region).append("a</AvailabilityZoneName><VpcId>vpc-1</VpcId></member>");
            }
            return b.append("</MountTargets></DescribeMountTargetsResponse>").toString();
        }
        return "<DescribeFileSystemsResponse><FileSystems><member><FileSystemId>" + fs.id + "</FileSystemId><FileSystemArn>arn:aws:elasticfilesystem:" + region + ":" + accountId
                + ":file-system/" + fs.id + "</FileSystemArn><CreationToken>" + fs.id + "-token</CreationToken><CreationTime>2024-01-01T00:00:00Z</CreationTime><LifeCycleState>" + fs.state
                + "</LifeCycleState><NumberOfMountTargets>" + fs.mountTargets.size() + "</NumberOfMountTargets><SizeInBytes><Value>" + fs.sizeBytes + "</Value><ValueInStandard>" + fs.sizeBytes
                + "</ValueInStandard><ValueInIA>0</ValueInIA><ValueInArchive>0</ValueInArchive></SizeInBytes><PerformanceMode>generalPurpose</PerformanceMode><ThroughputMode>bursting</ThroughputMode>"
                + "<Encrypted>true</Encrypted></member></FileSystems></DescribeFileSystemsResponse>";
    }

    private String cloudWatch(String action, Map<String, String> params) {
        String ns = "<" + action + "Response xmlns=\"http://monitoring.amazonaws.com/doc/2010-08-01/\"><" + action + "Result>";
        String end = "</" + action + "Result><ResponseMetadata><RequestId>1</RequestId></ResponseMetadata></" + action + "Response>";
        if ("ListMetrics".equals(action)) {
            return ns + "<Metrics/>" + end;
        }
        if ("GetMetricData".equals(action)) {
            // one result per query: the value of its metric and first dimension, at EndTime
            StringBuilder b = new StringBuilder(ns).append("<MetricDataResults>");
            for (int n = 1; params.containsKey("MetricDataQueries.member." + n + ".Id"); n++) {
                String q = "MetricDataQueries.member." + n + ".";
                Double value = metrics.get(params.get(q + "MetricStat.Metric.Namespace") + "/" + params.get(q + "MetricStat.Metric.MetricName") + "/"
                        + params.get(q + "MetricStat.Metric.Dimensions.member.1.Value"));
                b.append("<member><Id>").append(params.get(q + "Id")).append("</Id><StatusCode>Complete</StatusCode><Timestamps>")
                        .append(value != null ? "<member>" + params.get("EndTime") + "</member>" : "").append("</Timestamps><Values>")
                        .append(value != null ? "<member>" + value + "</member>" : "").append("</Values></member>");
            }
            return b.append("</MetricDataResults>").append(end).toString();
        }
        if (!"GetMetricStatistics".equals(action)) {
            return null;
        }
        String key = params.get("Namespace") + "/" + params.get("MetricName") + "/" + params.get("Dimensions.member.1.Value");
        Double value = metrics.get(key);
        StringBuilder b = new StringBuilder(ns).append("<Label>").append(params.get("MetricName")).append("</Label><Datapoints>");
        if (value != null) {
            b.append("<member><Timestamp>").append(params.get("EndTime")).append("</Timestamp><Average>").append(value).append("</Average><Sum>").append(value)
                    .append("</Sum><Maximum>").append(value).append("</Maximum><Unit>None</Unit></member>");
        }
        return b.append("</Datapoints>").append(end).toString();
    }

    private String rds(String region, Map<String, String> params) {
        if (!"DescribeDBInstances".equals(params.get("Action"))) {
            return null;
        }
        String wanted = params.get("DBInstanceIdentifier");
        StringBuilder b = new StringBuilder("<DescribeDBInstancesResponse xmlns=\"http://rds.amazonaws.com/doc/2014-10-31/\"><DescribeDBInstancesResult><DBInstances>");
        for (Map.Entry<String, String> db : dbInstances.entrySet()) {
            if (db.getValue().equals(region) && (wanted == null || wanted.equals(db.getKey()))) {
                b.append("<DBInstance><DBInstanceIdentifier>").append(db.getKey()).append("</DBInstanceIdentifier><DBInstanceArn>arn:aws:rds:").append(region).append(":")
                        .append(accountId).append(":db:").append(db.getKey()).append("</DBInstanceArn><DBInstanceStatus>available</DBInstanceStatus><Engine>mysql</Engine><AvailabilityZone>")
                        .append(region).append("a</AvailabilityZone></DBInstance>");
            }
        }
        return b.append("</DBInstances></DescribeDBInstancesResult><ResponseMetadata><RequestId>1</RequestId></ResponseMetadata></DescribeDBInstancesResponse>").toString();
    }

    private static int code(String state) {
        switch (state) {
            case "pending": return 0;
            case "running": return 16;
            case "shutting-down": return 32;
            case "terminated": return 48;
            case "stopping": return 64;
            default: return 80;
        }
    }

    private static List<String> indexed(Map<String, String> params, String prefix) {
        List<String> values = new ArrayList<>();
        for (int n = 1; params.containsKey(prefix + n); n++) {
            values.add(params.get(prefix + n));
        }
        return values;
    }

    private static String error(String code, String message, boolean queryStyle) {
        return queryStyle ? "<ErrorResponse><Error><Type>Sender</Type><Code>" + code + "</Code><Message>" + message + "</Message></Error><RequestId>1</RequestId></ErrorResponse>"
                : "<Response><Errors><Error><Code>" + code + "</Code><Message>" + message + "</Message></Error></Errors><RequestID>1</RequestID></Response>";
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, body, "text/xml");
    }

    private static void send(HttpExchange ex, int status, String body, String contentType) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("x-amzn-RequestId", "1");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }

}
