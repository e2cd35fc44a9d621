// Stand-in for the AWS APIs the AWS collectors call (STS, EC2 with VPCs, CloudWatch (GetMetricStatistics, GetMetricData) and RDS, query protocol; S3 ListObjectsV2; Lambda ListFunctions and GetFunction; EFS DescribeFileSystems and DescribeMountTargets; Glue GetDatabase, CreateDatabase, GetTable, CreateTable, GetPartition and Athena StartQueryExecution, GetQueryExecution, GetQueryResults, JSON protocol, the queries run by an in-memory H2 database over the S3 objects' records): an HTTP server on localhost that the AWS clients reach through the am.aws.endpoint setting (the signed framework calls through am.cloud.api.endpoint), answering from the account data a test gives it, and recording the calls it gets.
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
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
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
 * Glue keeps the catalog the calls create (databases, tables, partitions; an Athena ALTER TABLE ...
 * ADD PARTITION adds to it). An Athena SELECT runs, as written, in an in-memory H2 database
 * (identifiers without regard to case) holding each catalog table with the records of the S3
 * objects under its partitions' locations (the table's header lines skipped, fields split on its
 * delimiter, a field that is not a number empty in a number column). Actions named in denied
 * ("athena:StartQueryExecution") are refused as AWS refuses an action the keys may not do.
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

    /** A VPC of the account: its subnets (id to free addresses), network interfaces (id to subnet; private addresses 10.0.0.5, 10.0.0.6 ... in order) and flow log. */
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
    /** "bucket/key" of an S3 object to its text. */
    public final Map<String, String> s3Contents = new ConcurrentHashMap<>();
    /** The Glue catalog: database names, "database.table" to its TableInput, "database.table/value" to the partition's location. */
    public final Set<String> glueDatabases = ConcurrentHashMap.newKeySet();
    public final Map<String, org.json.JSONObject> glueTables = new ConcurrentHashMap<>();
    public final Map<String, String> gluePartitions = new ConcurrentHashMap<>();
    /** Actions ("service:Action") the keys may not do. */
    public final Set<String> denied = ConcurrentHashMap.newKeySet();
    private final Map<String, org.json.JSONObject> queryExecutions = new ConcurrentHashMap<>();
    private final Map<String, org.json.JSONArray> queryResults = new ConcurrentHashMap<>();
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

    /** An S3 object of a bucket with its text. */
    public void putObject(String bucket, String key, String text) {
        s3Objects.computeIfAbsent(bucket, b -> new CopyOnWriteArrayList<>()).add(key);
        s3Contents.put(bucket + "/" + key, text);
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
            String raw = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String target = ex.getRequestHeaders().getFirst("X-amz-target");
            org.json.JSONObject json = target != null ? new org.json.JSONObject(raw.isEmpty() ? "{}" : raw) : null;
            if (json != null) {
                for (String k : json.keySet()) {
                    params.put(k, String.valueOf(json.get(k)));
                }
            } else {
                parse(raw, params);
            }
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            Matcher m = SCOPE.matcher(auth);
            if (!m.find()) {
                send(ex, 403, error("MissingAuthenticationToken", "Request is missing Authentication Token", true));
                return;
            }
            String key = m.group(1), region = m.group(2), service = m.group(3);
            String path = ex.getRequestURI().getPath();
            String action = target != null ? target.substring(target.indexOf('.') + 1)
                    : params.getOrDefault("Action", service.equals("lambda") || service.equals("elasticfilesystem") ? path : "");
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
                case "glue":
                case "athena":
                    glueAndAthena(ex, service, action, json);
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
                    int address = 5;
                    for (Map.Entry<String, String> eni : v.networkInterfaces.entrySet()) {
                        b.append("<item><networkInterfaceId>").append(eni.getKey()).append("</networkInterfaceId><subnetId>").append(eni.getValue()).append("</subnetId><vpcId>").append(v.id)
                                .append("</vpcId><status>in-use</status><interfaceType>interface</interfaceType><privateIpAddress>10.0.0.").append(address++).append("</privateIpAddress></item>");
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

    /** Glue's catalog calls and Athena's query calls, JSON in and out; an error as {"__type", "Message"} with status 400. */
    private void glueAndAthena(HttpExchange ex, String service, String action, org.json.JSONObject in) throws IOException {
        org.json.JSONObject out = new org.json.JSONObject();
        String db = in.optString("DatabaseName", in.optString("Name"));
        String table = db + "." + in.optString("TableName", in.optString("Name"));
        String notFound = null;
        if (denied.contains(service + ":" + action)) {
            jsonError(ex, "AccessDeniedException", "User: arn:aws:iam::" + accountId + ":user/monitor is not authorized to perform: " + service + ":" + action
                    + " because no identity-based policy allows the " + service + ":" + action + " action");
            return;
        }
        switch (action) {
            case "GetDatabase":
                if (glueDatabases.contains(db)) {
                    out.put("Database", new org.json.JSONObject().put("Name", db).put("CatalogId", accountId));
                } else {
                    notFound = "Database " + db + " not found.";
                }
                break;
            case "CreateDatabase":
                glueDatabases.add(in.getJSONObject("DatabaseInput").getString("Name"));
                break;
            case "GetTable":
                if (glueTables.containsKey(table)) {
                    out.put("Table", new org.json.JSONObject(glueTables.get(table).toString()).put("DatabaseName", db));
                } else {
                    notFound = "Table " + in.optString("Name") + " not found.";
                }
                break;
            case "CreateTable":
                if (glueDatabases.contains(db)) {
                    glueTables.put(db + "." + in.getJSONObject("TableInput").getString("Name"), in.getJSONObject("TableInput"));
                } else {
                    notFound = "Database " + db + " not found.";
                }
                break;
            case "GetPartition": {
                String value = in.getJSONArray("PartitionValues").getString(0);
                String location = gluePartitions.get(table + "/" + value);
                if (location != null) {
                    out.put("Partition", new org.json.JSONObject().put("Values", new org.json.JSONArray().put(value)).put("DatabaseName", db).put("TableName", in.getString("TableName"))
                            .put("StorageDescriptor", new org.json.JSONObject().put("Location", location)));
                } else {
                    notFound = "Cannot find partition.";
                }
                break;
            }
            case "StartQueryExecution": {
                String id = UUID.randomUUID().toString();
                org.json.JSONObject status = new org.json.JSONObject().put("State", "SUCCEEDED");
                try {
                    queryResults.put(id, runQuery(in.getString("QueryString")));
                } catch (SQLException | RuntimeException e) {
                    status.put("State", "FAILED").put("StateChangeReason", String.valueOf(e.getMessage()));
                }
                queryExecutions.put(id, new org.json.JSONObject().put("QueryExecutionId", id).put("Query", in.getString("QueryString")).put("Status", status));
                out.put("QueryExecutionId", id);
                break;
            }
            case "GetQueryExecution":
            case "GetQueryResults": {
                String id = in.optString("QueryExecutionId");
                if (!queryExecutions.containsKey(id) || (action.equals("GetQueryResults") && !queryResults.containsKey(id))) {
                    jsonError(ex, "InvalidRequestException", "QueryExecution " + id + " was not found or did not succeed");
                    return;
                }
                if (action.equals("GetQueryExecution")) {
                    out.put("QueryExecution", queryExecutions.get(id));
                } else {
                    out.put("ResultSet", new org.json.JSONObject().put("Rows", queryResults.get(id)));
                }
                break;
            }
            default:
                jsonError(ex, "UnknownOperationException", "Unknown operation " + action);
                return;
        }
        if (notFound != null) {
            jsonError(ex, "EntityNotFoundException", notFound);
        } else {
            send(ex, 200, out.toString(), "application/x-amz-json-1.1");
        }
    }

    private static final Pattern ADD_PARTITION = Pattern.compile("ALTER TABLE (\\S+) ADD IF NOT EXISTS PARTITION\\s*\\(`?(\\w+)`?\\s*=\\s*'([^']*)'\\)\\s*LOCATION '([^']*)'",
            Pattern.CASE_INSENSITIVE);

    /** An ALTER TABLE ... ADD PARTITION into the catalog, else the query in H2 over the catalog's tables: a header row of the column labels, then a row a result. */
    private org.json.JSONArray runQuery(String sql) throws SQLException {
        org.json.JSONArray rows = new org.json.JSONArray();
        Matcher alter = ADD_PARTITION.matcher(sql.trim());
        if (alter.matches()) {
            if (!glueTables.containsKey(alter.group(1).toLowerCase())) {
                throw new SQLException("FAILED: SemanticException [Error 10001]: Table not found " + alter.group(1));
            }
            gluePartitions.putIfAbsent(alter.group(1).toLowerCase() + "/" + alter.group(3), alter.group(4));
            return rows;
        }
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:athena-" + UUID.randomUUID() + ";CASE_INSENSITIVE_IDENTIFIERS=TRUE;DATABASE_TO_LOWER=TRUE");
                Statement st = c.createStatement()) {
            for (Map.Entry<String, org.json.JSONObject> t : glueTables.entrySet()) {
                load(c, t.getKey(), t.getValue());
            }
            try (ResultSet rs = st.executeQuery(sql)) {
                int n = rs.getMetaData().getColumnCount();
                org.json.JSONArray header = new org.json.JSONArray();
                for (int i = 1; i <= n; i++) {
                    header.put(new org.json.JSONObject().put("VarCharValue", rs.getMetaData().getColumnLabel(i)));
                }
                rows.put(new org.json.JSONObject().put("Data", header));
                while (rs.next()) {
                    org.json.JSONArray data = new org.json.JSONArray();
                    for (int i = 1; i <= n; i++) {
                        data.put(rs.getString(i) == null ? new org.json.JSONObject() : new org.json.JSONObject().put("VarCharValue", rs.getString(i)));
                    }
                    rows.put(new org.json.JSONObject().put("Data", data));
                }
            }
        }
        return rows;
    }

    /** A catalog table ("database.table") in H2 with the records of the objects under each of its partitions' locations. */
    private void load(Connection c, String name, org.json.JSONObject input) throws SQLException {
        String[] dbAndTable = name.split("\\.", 2);
        org.json.JSONArray columns = input.getJSONObject("StorageDescriptor").getJSONArray("Columns");
        org.json.JSONArray keys = input.optJSONArray("PartitionKeys") != null ? input.getJSONArray("PartitionKeys") : new org.json.JSONArray();
        List<String> types = new ArrayList<>();
        StringBuilder ddl = new StringBuilder("CREATE TABLE \"").append(dbAndTable[0]).append("\".\"").append(dbAndTable[1]).append("\" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.length() + keys.length(); i++) {
            org.json.JSONObject col = i < columns.length() ? columns.getJSONObject(i) : keys.getJSONObject(i - columns.length());
            String type = col.getString("Type").toUpperCase();
            types.add(type);
            ddl.append(i > 0 ? ", " : "").append('"').append(col.getString("Name")).append("\" ").append(type.equals("STRING") ? "VARCHAR" : type);
            marks.append(i > 0 ? ", ?" : "?");
        }
        try (Statement st = c.createStatement()) {
            st.execute("CREATE SCHEMA IF NOT EXISTS \"" + dbAndTable[0] + "\"");
            st.execute(ddl.append(")").toString());
        }
        String delimiter = input.getJSONObject("StorageDescriptor").getJSONObject("SerdeInfo").getJSONObject("Parameters").optString("field.delim", "\u0001");
        int skip = Integer.parseInt(input.optJSONObject("Parameters") != null ? input.getJSONObject("Parameters").optString("skip.header.line.count", "0") : "0");
        try (PreparedStatement insert = c.prepareStatement("INSERT INTO \"" + dbAndTable[0] + "\".\"" + dbAndTable[1] + "\" VALUES (" + marks + ")")) {
            for (Map.Entry<String, String> p : gluePartitions.entrySet()) {
                if (!p.getKey().startsWith(name + "/")) {
                    continue;
                }
                String location = p.getValue().replaceFirst("^s3://", "");
                String prefix = location.endsWith("/") ? location : location + "/";
                for (Map.Entry<String, String> object : s3Contents.entrySet()) {
                    if (!object.getKey().startsWith(prefix)) {
                        continue;
                    }
                    String[] lines = object.getValue().split("\n");
                    for (int l = skip; l < lines.length; l++) {
                        if (lines[l].isBlank()) {
                            continue;
                        }
                        String[] fields = lines[l].split(java.util.regex.Pattern.quote(delimiter), -1);
                        for (int i = 0; i < types.size(); i++) {
                            String v = i < columns.length() ? (i < fields.length ? fields[i] : null) : p.getKey().substring(name.length() + 1);
                            boolean number = types.get(i).equals("INT") || types.get(i).equals("BIGINT");
                            insert.setString(i + 1, number && (v == null || !v.matches("-?\\d+")) ? null : v);
                        }
                        insert.executeUpdate();
                    }
                }
            }
        }
    }

    private static void jsonError(HttpExchange ex, String type, String message) throws IOException {
        ex.getResponseHeaders().set("x-amzn-ErrorType", type);
        send(ex, 400, new org.json.JSONObject().put("__type", type).put("Message", message).toString(), "application/x-amz-json-1.1");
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
