// Stand-in for Microsoft Entra ID sign-in (login.microsoftonline.com) and Microsoft Graph (graph.microsoft.com), reached through the am.cloud.api.endpoint setting: an HTTP server on localhost that issues tokens to the applications a test gives it and answers the Graph calls of the Microsoft 365 monitors (tenant, Exchange Online, SharePoint Online, Teams) from the tenant's users, licences, service health, mailboxes, sites and teams.
package cloudstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tenant: applications ("tenant/client" to secret), users (name to licensed or not), the
 * subscribed licences (sku to enabled and consumed units), the services' health (id to status)
 * and the active users of each service of the usage report; the mailboxes (Exchange Online), the
 * sites (SharePoint Online), the teams, the Teams activities (activity to count and users) and the
 * Teams users per device. The cloud host of a request is read from X-Forwarded-Host. Every Graph
 * call needs a token that this server issued.
 */
public class Microsoft365StandIn {

    public final Map<String, String> applications = new ConcurrentHashMap<>();
    public final Map<String, Boolean> users = new ConcurrentHashMap<>();
    public final Map<String, int[]> licences = new ConcurrentHashMap<>();
    public final Map<String, String> serviceHealth = new ConcurrentHashMap<>();
    public final Map<String, Integer> activeUsers = new ConcurrentHashMap<>();
    public final Map<String, Mailbox> mailboxes = new ConcurrentHashMap<>();
    public final Map<String, Site> sites = new ConcurrentHashMap<>();
    public final List<String> teams = new CopyOnWriteArrayList<>();
    public final Map<String, int[]> teamsActivities = new ConcurrentHashMap<>();
    public final Map<String, Integer> teamsDeviceUsers = new ConcurrentHashMap<>();
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public record Mailbox(long storageBytes, long items, LocalDate lastActivity) {
    }

    public record Site(long usedBytes, long allocatedBytes, int files, boolean deleted) {
    }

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

    private void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("X-Forwarded-Host"));
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        calls.add(host + path + (query != null ? "?" + query : ""));
        if ("login.microsoftonline.com".equals(host)) {
            token(ex, path);
            return;
        }
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (!"graph.microsoft.com".equals(host) || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            send(ex, 401, "application/json", new JSONObject().put("error", new JSONObject().put("code", "InvalidAuthenticationToken").put("message", "Access token is empty or invalid.")).toString());
            return;
        }
        if (path.equals("/v1.0/users/$count")) {
            // Any query string, whatever it says, makes this count only unlicensed users. The
            // ConsistencyLevel: eventual header, which Graph requires for $count, is not checked.
            long count = users.values().stream().filter(licensed -> query == null || !licensed).count();
            send(ex, 200, "text/plain", String.valueOf(count));
        } else if (path.equals("/v1.0/subscribedSkus")) {
            JSONArray skus = new JSONArray();
            // capabilityStatus is always Enabled, and the warning and suspended units are always
            // 0, whatever the licence.
            licences.forEach((sku, units) -> skus.put(new JSONObject().put("skuPartNumber", sku).put("capabilityStatus", "Enabled").put("consumedUnits", units[1])
                    .put("prepaidUnits", new JSONObject().put("enabled", units[0]).put("warning", 0).put("suspended", 0))));
            send(ex, 200, "application/json", new JSONObject().put("value", skus).toString());
        } else if (path.equals("/v1.0/admin/serviceAnnouncement/healthOverviews")) {
            JSONArray services = new JSONArray();
            // $filter: "id eq 'X'" terms (or) pick services, "id ne 'X'" terms (and) leave them out
            String filter = query == null || !query.contains("$filter=") ? "" : query.substring(query.indexOf("$filter=") + 8);
            List<String> eq = new ArrayList<>();
            List<String> ne = new ArrayList<>();
            Matcher term = Pattern.compile("id (eq|ne) '([^']*)'").matcher(filter);
            while (term.find()) {
                ("eq".equals(term.group(1)) ? eq : ne).add(term.group(2));
            }
            serviceHealth.forEach((id, status) -> {
                if ((eq.isEmpty() || eq.contains(id)) && !ne.contains(id)) {
                    // The issues list is always empty, and $filter is read only for "id eq" and
                    // "id ne" terms.
                    services.put(new JSONObject().put("id", id).put("service", id).put("status", status).put("issues", new JSONArray()));
                }
            });
            send(ex, 200, "application/json", new JSONObject().put("value", services).toString());
        } else if (path.startsWith("/v1.0/reports/getOffice365ServicesUserCounts")) {
            // Report calls answer with the CSV directly and status 200, where Graph answers 302
            // with a download location. The period in the path is ignored, and every report gives
            // a period of 7.
            StringBuilder header = new StringBuilder("\ufeffReport Refresh Date");
            StringBuilder row = new StringBuilder(LocalDate.now().toString());
            activeUsers.forEach((service, active) -> {
                header.append(',').append(service).append(" Active,").append(service).append(" Inactive");
                row.append(',').append(active).append(',').append(users.size() - active);
            });
            send(ex, 200, "text/csv", header + "\n" + row + "\n");
        } else if (path.startsWith("/v1.0/reports/getMailboxUsageDetail")) {
            StringBuilder csv = new StringBuilder("\ufeffReport Refresh Date,User Principal Name,Display Name,Is Deleted,Deleted Date,Created Date,Last Activity Date,Item Count,Storage Used (Byte),"
                    + "Issue Warning Quota (Byte),Prohibit Send Quota (Byte),Prohibit Send/Receive Quota (Byte),Deleted Item Count,Deleted Item Size (Byte),Deleted Item Quota (Byte),Has Archive,Report Period\n");
            mailboxes.forEach((name, box) -> csv.append(LocalDate.now()).append(',').append(name.toLowerCase().replace(' ', '.')).append("@contoso.com,").append(name).append(",False,,,")
                    .append(box.lastActivity() != null ? box.lastActivity().toString() : "").append(',').append(box.items()).append(',').append(box.storageBytes()).append(",,,,0,0,,False,7\n"));
            send(ex, 200, "text/csv", csv.toString());
        } else if (path.startsWith("/v1.0/reports/getSharePointSiteUsageDetail")) {
            StringBuilder csv = new StringBuilder("\ufeffReport Refresh Date,Site Id,Site URL,Owner Display Name,Is Deleted,Last Activity Date,File Count,Active File Count,Page View Count,Visited Page Count,"
                    + "Storage Used (Byte),Storage Allocated (Byte),Root Web Template,Owner Principal Name,Report Period\n");
            sites.forEach((url, site) -> csv.append(LocalDate.now()).append(',').append(UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8))).append(',').append(url).append(",,")
                    .append(site.deleted() ? "True" : "False").append(",,").append(site.files()).append(",0,0,0,").append(site.usedBytes()).append(',').append(site.allocatedBytes()).append(",Team Site,,7\n"));
            send(ex, 200, "text/csv", csv.toString());
        } else if (path.equals("/beta/teams")) {
            JSONArray value = new JSONArray();
            teams.stream().limit(query != null && query.contains("$top=1") ? 1 : teams.size()).forEach(name -> value.put(new JSONObject().put("id", UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString()).put("displayName", name)));
            send(ex, 200, "application/json", new JSONObject().put("@odata.count", teams.size()).put("value", value).toString());
        } else if (path.startsWith("/v1.0/reports/getTeamsUserActivityCounts") || path.startsWith("/v1.0/reports/getTeamsUserActivityUserCounts")) {
            // activity counts (the messages, calls, meetings) or the users who had each activity
            int column = path.contains("UserCounts") ? 1 : 0;
            StringBuilder header = new StringBuilder("\ufeffReport Refresh Date,Report Date");
            StringBuilder row = new StringBuilder(LocalDate.now() + "," + LocalDate.now().minusDays(1));
            teamsActivities.forEach((activity, counts) -> {
                header.append(',').append(activity);
                row.append(',').append(counts[column]);
            });
            send(ex, 200, "text/csv", header + ",Report Period\n" + row + ",7\n");
        } else if (path.startsWith("/v1.0/reports/getTeamsDeviceUsageUserCounts") || path.startsWith("/v1.0/reports/getTeamsDeviceUsageDistributionUserCounts")) {
            StringBuilder header = new StringBuilder("\ufeffReport Refresh Date,Report Date");
            StringBuilder row = new StringBuilder(LocalDate.now() + "," + LocalDate.now().minusDays(1));
            teamsDeviceUsers.forEach((device, users) -> {
                header.append(',').append(device);
                row.append(',').append(users);
            });
            send(ex, 200, "text/csv", header + ",Report Period\n" + row + ",7\n");
        } else if (path.startsWith("/v1.0/reports/getOffice365ActivationCounts")) {
            // Only the header row is sent, with no product rows, unlike the real report.
            send(ex, 200, "text/csv", "\ufeffReport Refresh Date,Product Type,Windows,Mac,Android,iOS,Windows 10 Mobile\n");
        } else {
            send(ex, 404, "application/json", new JSONObject().put("error", new JSONObject().put("code", "Request_ResourceNotFound").put("message", "Resource not found")).toString());
        }
    }

    private void token(HttpExchange ex, String path) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        // Only the first path segment is read, as the tenant. The rest of the path, grant_type and
        // scope are not checked, though the Microsoft identity platform requires grant_type.
        String tenant = path.split("/")[1];
        String key = tenant + "/" + form.get("client_id");
        if (applications.keySet().stream().noneMatch(k -> k.startsWith(tenant + "/"))) {
            send(ex, 400, "application/json", new JSONObject().put("error", "invalid_request").put("error_description", "Tenant '" + tenant + "' not found.").toString());
        } else if (!applications.containsKey(key)) {
            send(ex, 400, "application/json", new JSONObject().put("error", "unauthorized_client").put("error_description", "Application not found in the directory.").toString());
        } else if (!applications.get(key).equals(form.get("client_secret"))) {
            send(ex, 401, "application/json", new JSONObject().put("error", "invalid_client").put("error_description", "Invalid client secret provided.").toString());
        } else {
            // The token is a random UUID, not a JWT as Entra ID issues, and this server never lets
            // it expire, despite expires_in.
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(ex, 200, "application/json", new JSONObject().put("token_type", "Bearer").put("expires_in", 3599).put("access_token", token).toString());
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
