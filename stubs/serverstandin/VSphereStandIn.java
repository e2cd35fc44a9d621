// Stand-in for a VMware ESX host's vSphere API (vim25 SOAP over https at /sdk) on a loopback address: answers RetrieveServiceContent, Login (a wrong password gets the InvalidLogin fault), Logout, CurrentTime, RetrieveProperties (the objects a filter's traversal reaches and the properties asked), QueryPerf (the samples of the counters asked) and the power operations PowerOnVM_Task, PowerOffVM_Task and ResetVM_Task (a Task whose info reads running once, then success with the virtual machine's power state changed, or error in a state that forbids the operation), from the inventory, counters and samples a test gives it.
package serverstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data, one item a line ("#" lines and blank lines skipped):
 * <pre>
 * object TYPE ID                      a managed object (the service content names ServiceInstance's
 *                                     rootFolder, propertyCollector, sessionManager, perfManager)
 * prop PATH XSITYPE VALUE             a property of the last object: xsd:string, xsd:int, xsd:long,
 *                                     xsd:short, xsd:boolean, xsd:dateTime or an enum type give the
 *                                     value as text; ManagedObjectReference "TYPE:ID";
 *                                     ArrayOfManagedObjectReference "TYPE:ID,TYPE:ID"
 * counter KEY GROUP NAME ROLLUP       a performance counter (the perfManager's perfCounter)
 * metric TYPE:ID KEY INSTANCE V1,V2   the latest samples of a counter on an entity ("-" is the
 *                                     aggregate instance, "")
 * </pre>
 */
public class VSphereStandIn {

    private static final String ROOT = "ha-folder-root";
    private static final String COLLECTOR = "ha-property-collector";
    private static final String SESSIONS = "ha-sessionmgr";
    private static final String PERF = "ha-perfmgr";

    private final HttpsServer server;
    private final String user;
    private final String password;
    /** The objects by "TYPE:ID", each its properties (path to {xsi type, value}). */
    private final Map<String, Map<String, String[]>> objects = new LinkedHashMap<>();
    private final List<String[]> counters = new ArrayList<>();
    private final List<String[]> metrics = new ArrayList<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** The power operations asked, "OPERATION TYPE:ID" in order. */
    public final List<String> powerCalls = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The tasks still running by "Task:ID": what ends each one. */
    private final Map<String, Runnable> running = new ConcurrentHashMap<>();
    private int tasks;

    public VSphereStandIn(String user, String password, String data) throws Exception {
        this("127.0.0.1", user, password, data);
    }

    /** The stand-in at another loopback address of this machine, a host of its own to clients that key their sessions by host. */
    public VSphereStandIn(String address, String user, String password, String data) throws Exception {
        this.user = user;
        this.password = password;
        Map<String, String[]> last = null;
        for (String line : data.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+", 4);
            switch (f[0]) {
                case "object":
                    last = new LinkedHashMap<>();
                    objects.put(f[1] + ":" + f[2], last);
                    break;
                case "prop":
                    last.put(f[1], new String[] {f[2], f.length > 3 ? f[3] : ""});
                    break;
                case "counter":
                    counters.add(line.split("\\s+"));
                    break;
                case "metric":
                    metrics.add(line.split("\\s+"));
                    break;
                default:
                    throw new IllegalArgumentException(line);
            }
        }
        server = HttpsServer.create(new InetSocketAddress(address, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/sdk", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The virtual machine's power state now, null when it has none. */
    public synchronized String powerState(String vm) {
        String[] p = objects.getOrDefault("VirtualMachine:" + vm, Map.of()).get("summary.runtime.powerState");
        return p == null ? null : p[1];
    }

    /** The virtual machine deleted from the host's inventory. */
    public synchronized void remove(String vm) {
        objects.remove("VirtualMachine:" + vm);
    }

    /** A TLS context over a key pair made for localhost by the JDK's keytool. */
    private static SSLContext tls() throws Exception {
        File store = File.createTempFile("vsphere", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "localhost",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    private synchronized void answer(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        String op = "?";
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Element envelope = dbf.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
            Element call = first(first(envelope, "Body"), null);
            op = call.getLocalName();
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            String session = cookie == null ? null : cookie.replaceAll(".*vmware_soap_session=\"?([^\";]*)\"?.*", "$1");
            if (!op.equals("RetrieveServiceContent") && !op.equals("Login") && !sessions.contains(session)) {
                throw new Fault("NotAuthenticated", "The session is not authenticated.");
            }
            StringBuilder out = new StringBuilder();
            switch (op) {
                case "RetrieveServiceContent":
                    // The service content names only the root folder, property collector, session
                    // manager and performance manager, with a fixed about block. An ESX host's
                    // service content also refers to further managers, such as its search index,
                    // view manager and event manager, which a client sees as absent here.
                    out.append("<returnval>").append(mor("rootFolder", "Folder", ROOT)).append(mor("propertyCollector", "PropertyCollector", COLLECTOR))
                            .append("<about><name>ESX</name><fullName>ESX stand-in</fullName><vendor>stand-in</vendor><version>6.0.0</version><build>1</build>")
                            .append("<osType>vmnix-x86</osType><productLineId>embeddedEsx</productLineId><apiType>HostAgent</apiType><apiVersion>6.0</apiVersion></about>")
                            .append(mor("sessionManager", "SessionManager", SESSIONS)).append(mor("perfManager", "PerformanceManager", PERF)).append("</returnval>");
                    break;
                case "Login":
                    if (!user.equals(text(call, "userName")) || !password.equals(text(call, "password"))) {
                        throw new Fault("InvalidLogin", "Cannot complete login due to an incorrect user name or password.");
                    }
                    String key = UUID.randomUUID().toString();
                    sessions.add(key);
                    ex.getResponseHeaders().add("Set-Cookie", "vmware_soap_session=\"" + key + "\"; Path=/; HttpOnly; Secure;");
                    String now = Instant.now().toString();
                    out.append("<returnval><key>").append(key).append("</key><userName>").append(esc(user)).append("</userName><fullName>").append(esc(user))
                            .append("</fullName><loginTime>").append(now).append("</loginTime><lastActiveTime>").append(now)
                            .append("</lastActiveTime><locale>en</locale><messageLocale>en</messageLocale></returnval>");
                    break;
                case "Logout":
                    sessions.remove(session);
                    break;
                case "CurrentTime":
                    out.append("<returnval>").append(Instant.now()).append("</returnval>");
                    break;
                case "RetrieveProperties":
                    for (Element spec : children(call, "specSet")) {
                        retrieve(spec, out);
                    }
                    break;
                case "QueryPerf":
                    for (Element spec : children(call, "querySpec")) {
                        queryPerf(spec, out);
                    }
                    break;
                case "PowerOnVM_Task":
                case "PowerOffVM_Task":
                case "ResetVM_Task":
                    out.append("<returnval type=\"Task\">").append(powerTask(op, ref(first(call, "_this")))).append("</returnval>");
                    break;
                default:
                    throw new Fault("NotImplemented", "The stand-in does not answer " + op + ".");
            }
            body = "<" + op + "Response xmlns=\"urn:vim25\">" + out + "</" + op + "Response>";
        } catch (Fault f) {
            status = 500;
            body = "<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>" + esc(f.getMessage()) + "</faultstring><detail><" + f.type
                    + "Fault xmlns=\"urn:vim25\" xsi:type=\"" + f.type + "\"></" + f.type + "Fault></detail></soapenv:Fault>";
        } catch (Exception e) {
            status = 500;
            body = "<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></soapenv:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soapenv:Envelope xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** One PropertyFilterSpec: the objects its object specs and their traversals reach, with the asked properties of the asked types. */
    private void retrieve(Element filter, StringBuilder out) throws Fault {
        Map<String, Element> named = new HashMap<>();
        List<Element> props = children(filter, "propSet");
        Set<String> reached = new java.util.LinkedHashSet<>();
        for (Element os : children(filter, "objectSet")) {
            collectNames(os, named);
            String obj = ref(first(os, "obj"));
            if (!"true".equals(text(os, "skip"))) {
                reached.add(obj);
            }
            traverse(obj, children(os, "selectSet"), named, reached, new HashSet<>());
        }
        for (String obj : reached) {
            Map<String, String[]> values = objects.get(obj);
            String type = obj.substring(0, obj.indexOf(':'));
            StringBuilder set = new StringBuilder();
            boolean asked = false;
            for (Element ps : props) {
                if (!isA(type, text(ps, "type"))) {
                    continue;
                }
                asked = true;
                List<String> paths = new ArrayList<>();
                for (Element p : children(ps, "pathSet")) {
                    paths.add(p.getTextContent());
                }
                if ("true".equals(text(ps, "all"))) {
                    paths.addAll(values.keySet());
                }
                for (String path : paths) {
                    String val = value(obj, path);
                    // A path the object lacks is simply left out here. vSphere answers a path that
                    // the object's type does not define with an InvalidProperty fault, and leaves
                    // out only properties that are unset.
                    if (val != null) {
                        set.append("<propSet><name>").append(esc(path)).append("</name>").append(val).append("</propSet>");
                    }
                }
            }
            if (asked) {
                out.append("<returnval>").append(mor("obj", type, obj.substring(type.length() + 1))).append(set).append("</returnval>");
            }
        }
    }

    /** Follows the selection specs from the object: a traversal spec of the object's type goes along its path to each object referred there. */
    private void traverse(String obj, List<Element> selects, Map<String, Element> named, Set<String> reached, Set<String> seen) {
        for (Element sel : selects) {
            Element spec = sel;
            if (first(sel, "path") == null) {
                spec = named.get(text(sel, "name"));
                if (spec == null) {
                    continue;
                }
            }
            String type = obj.substring(0, obj.indexOf(':'));
            if (!isA(type, text(spec, "type")) || !seen.add(obj + "/" + System.identityHashCode(spec))) {
                continue;
            }
            String[] prop = objects.getOrDefault(obj, Map.of()).get(text(spec, "path"));
            if (prop == null || !prop[0].contains("ManagedObjectReference") || prop[1].isEmpty()) {
                continue;
            }
            for (String target : prop[1].split(",")) {
                if (!objects.containsKey(target)) {
                    continue;
                }
                if (!"true".equals(text(spec, "skip"))) {
                    reached.add(target);
                }
                traverse(target, children(spec, "selectSet"), named, reached, seen);
            }
        }
    }

    private static void collectNames(Element e, Map<String, Element> named) {
        for (Element sel : children(e, "selectSet")) {
            if (first(sel, "path") != null && text(sel, "name") != null) {
                named.put(text(sel, "name"), sel);
            }
            collectNames(sel, named);
        }
    }

    private static boolean isA(String type, String wanted) {
        // Any type not ending in Manager, other than PropertyCollector, counts as a ManagedEntity
        // here, Task and ServiceInstance included, though in vSphere they are not managed
        // entities. Of the other subtypes only ClusterComputeResource is taken as a
        // ComputeResource, so a spec for ResourcePool does not match a VirtualApp as it does in
        // vSphere.
        return type.equals(wanted) || ("ClusterComputeResource".equals(type) && "ComputeResource".equals(wanted))
                || "ManagedEntity".equals(wanted) && !type.endsWith("Manager") && !type.equals("PropertyCollector");
    }

    /** A property as a "val" element, or null when the object has none of that path. */
    private String value(String obj, String path) {
        if (obj.equals("PerformanceManager:" + PERF) && path.equals("perfCounter")) {
            StringBuilder v = new StringBuilder("<val xsi:type=\"ArrayOfPerfCounterInfo\">");
            for (String[] c : counters) {
                // Each counter's unit is reported as number and its stats type as rate. Its name's
                // label, summary and key all repeat the data's NAME, and the group's repeat GROUP,
                // whatever unit and stats type an ESX host would report for that counter.
                v.append("<PerfCounterInfo><key>").append(c[1]).append("</key><nameInfo><label>").append(c[3]).append("</label><summary>").append(c[3])
                        .append("</summary><key>").append(c[3]).append("</key></nameInfo><groupInfo><label>").append(c[2]).append("</label><summary>")
                        .append(c[2]).append("</summary><key>").append(c[2]).append("</key></groupInfo><unitInfo><label>-</label><summary>-</summary>")
                        .append("<key>number</key></unitInfo><rollupType>").append(c[4]).append("</rollupType><statsType>rate</statsType></PerfCounterInfo>");
            }
            return v.append("</val>").toString();
        }
        String[] p = objects.getOrDefault(obj, Map.of()).get(path);
        if (p == null) {
            return null;
        }
        if (p[0].equals("TaskInfo")) {
            Runnable end = running.remove(obj);
            if (end != null) {
                end.run();
            }
            return "<val xsi:type=\"TaskInfo\">" + p[1] + "</val>";
        }
        if (p[0].equals("ManagedObjectReference")) {
            return "<val type=\"" + p[1].substring(0, p[1].indexOf(':')) + "\" xsi:type=\"ManagedObjectReference\">" + esc(p[1].substring(p[1].indexOf(':') + 1)) + "</val>";
        }
        if (p[0].equals("ArrayOfManagedObjectReference")) {
            StringBuilder v = new StringBuilder("<val xsi:type=\"ArrayOfManagedObjectReference\">");
            for (String r : p[1].isEmpty() ? new String[0] : p[1].split(",")) {
                v.append(mor("ManagedObjectReference", r.substring(0, r.indexOf(':')), r.substring(r.indexOf(':') + 1)));
            }
            return v.append("</val>").toString();
        }
        return "<val xsi:type=\"" + p[0] + "\">" + esc(p[1]) + "</val>";
    }

    /**
     * A power operation on a virtual machine as a new Task, running until its info is first read;
     * then it ends: the machine in the state asked, or an InvalidPowerState error when the machine
     * is not in a state the operation starts from (on for a power-off or reset, off for a power-on).
     */
    private synchronized String powerTask(String op, String vm) throws Fault {
        Map<String, String[]> props = objects.get(vm);
        if (props == null || !vm.startsWith("VirtualMachine:")) {
            throw new Fault("ManagedObjectNotFound", "The object has already been deleted or has not been completely created");
        }
        powerCalls.add(op + " " + vm);
        int n = ++tasks;
        String id = "haTask-" + vm.substring(vm.indexOf(':') + 1) + "-" + op + "-" + n;
        Map<String, String[]> task = new LinkedHashMap<>();
        objects.put("Task:" + id, task);
        String head = "<key>" + id + "</key>" + mor("task", "Task", id) + "<descriptionId>VirtualMachine." + op.replace("VM_Task", "").toLowerCase() + "</descriptionId>"
                + mor("entity", "VirtualMachine", vm.substring(vm.indexOf(':') + 1)) + "<entityName>" + esc(props.get("name") == null ? vm : props.get("name")[1]) + "</entityName>";
        String queued = "<queueTime>" + Instant.now() + "</queueTime><startTime>" + Instant.now() + "</startTime>";
        task.put("info", new String[] {"TaskInfo", head + "<state>running</state><cancelled>false</cancelled><cancelable>false</cancelable>" + queued + "<eventChainId>" + n + "</eventChainId>"});
        running.put("Task:" + id, () -> {
            String state = props.get("summary.runtime.powerState") == null ? "poweredOff" : props.get("summary.runtime.powerState")[1];
            String wanted = op.equals("PowerOnVM_Task") ? "poweredOn" : op.equals("PowerOffVM_Task") ? "poweredOff" : "poweredOn";
            boolean allowed = op.equals("PowerOnVM_Task") ? !state.equals("poweredOn") : state.equals("poweredOn");
            String end;
            if (allowed) {
                props.put("summary.runtime.powerState", new String[] {"VirtualMachinePowerState", wanted});
                end = "<state>success</state><cancelled>false</cancelled><cancelable>false</cancelable>";
            } else {
                end = "<state>error</state><cancelled>false</cancelled><cancelable>false</cancelable><error><fault xsi:type=\"InvalidPowerState\"><requestedState>" + wanted
                        + "</requestedState><existingState>" + state + "</existingState></fault><localizedMessage>The attempted operation cannot be performed in the current state ("
                        + (state.equals("poweredOn") ? "Powered on" : state.equals("suspended") ? "Suspended" : "Powered off") + ").</localizedMessage></error>";
            }
            task.put("info", new String[] {"TaskInfo", head + end + queued + "<completeTime>" + Instant.now() + "</completeTime><eventChainId>" + n + "</eventChainId>"});
        });
        return id;
    }

    /** One PerfQuerySpec: the entity's samples of each counter asked (instance "*": every instance), the last at the end time, 20 seconds apart. */
    private void queryPerf(Element spec, StringBuilder out) {
        String entity = ref(first(spec, "entity"));
        // Of the PerfQuerySpec only entity, endTime, intervalId and metricId are read; startTime,
        // maxSample and format are ignored. Every sample of a metric line comes back however few
        // the query asks for, spaced intervalId seconds (20 when absent) back from endTime or from
        // now.
        Instant end = first(spec, "endTime") == null ? Instant.now() : Instant.parse(text(spec, "endTime").replaceAll("(\\.\\d+)?([+-]\\d\\d:\\d\\d|Z)$", "Z"));
        int interval = first(spec, "intervalId") == null ? 20 : Integer.parseInt(text(spec, "intervalId"));
        StringBuilder series = new StringBuilder();
        int samples = 0;
        for (Element id : children(spec, "metricId")) {
            String counter = text(id, "counterId");
            String instance = text(id, "instance") == null ? "" : text(id, "instance");
            for (String[] m : metrics) {
                String inst = "-".equals(m[3]) ? "" : m[3];
                if (m[1].equals(entity) && m[2].equals(counter) && (instance.equals("*") || instance.equals(inst))) {
                    String[] vals = m[4].split(",");
                    samples = Math.max(samples, vals.length);
                    series.append("<value xsi:type=\"PerfMetricIntSeries\"><id><counterId>").append(counter).append("</counterId><instance>").append(esc(inst))
                            .append("</instance></id>");
                    for (String v : vals) {
                        series.append("<value>").append(v).append("</value>");
                    }
                    series.append("</value>");
                }
            }
        }
        String type = entity.substring(0, entity.indexOf(':'));
        out.append("<returnval xsi:type=\"PerfEntityMetric\">").append(mor("entity", type, entity.substring(type.length() + 1)));
        for (int i = samples - 1; i >= 0; i--) {
            out.append("<sampleInfo><timestamp>").append(end.minusSeconds((long) interval * i)).append("</timestamp><interval>").append(interval).append("</interval></sampleInfo>");
        }
        out.append(series).append("</returnval>");
    }

    private static String mor(String element, String type, String id) {
        return "<" + element + " type=\"" + type + "\">" + esc(id) + "</" + element + ">";
    }

    private static String ref(Element e) {
        return e.getAttribute("type") + ":" + e.getTextContent().trim();
    }

    private static Element first(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static List<Element> children(Element e, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String text(Element e, String name) {
        Element c = first(e, name);
        return c == null ? null : c.getTextContent().trim();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A vim25 fault: its type (InvalidLogin, NotAuthenticated ...) and message. */
    private static final class Fault extends Exception {
        final String type;

        Fault(String type, String message) {
            super(message);
            this.type = type;
        }
    }
}
