/*
 * Exercises the /api/v3/cloud routes over real HTTP against the started back end and the local
 * Azure server AZURE, whose address goes into am.cloud.api.endpoint before any request. start
 * seeds one application secret, three subscriptions across two tenants, tags on subscriptions and
 * on a virtual machine, and one monitor of a non-Azure type. Each test sends requests through
 * call, with the admin's API key or none, and reads answers through json. All three tests share
 * the seeded state and none of them changes it, so they can run in any order.
 */
package com.calvodex.apm.cloud.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cloudstandin.AzureStandIn;
import com.adventnet.nms.startnms.BackEnd;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The cloud routes (/api/v3/cloud) on the web server that the back end started: the services
 * of a cloud type, and the Azure tenant's subscriptions and tags from the Azure stand-in that
 * am.cloud.api.endpoint points the sign-in and management calls at.
 */
class CloudControllerTest {

    /**
     * Shared by every test: started once in start and stopped in stop.
     */
    private static final AzureStandIn AZURE = new AzureStandIn();
    static String key;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // Set after the back end is up but before any request reaches the cloud routes.
        System.setProperty("am.cloud.api.endpoint", AZURE.start());
        // The admin's API key, sent as the apikey header by every call that should pass the login
        // check.
        key = BackEnd.apiKey("admin");
        // Key is tenant/client and value is the secret, so an AppKey of cloud-secret signs in and
        // the AppKey=nope request is expected to fail with AZURE_AUTHENTICATION_FAILED.
        AZURE.applications.put("cloud-tenant/cloud-app", "cloud-secret");
        // Two subscriptions of cloud-tenant and one of other-tenant: the listing expects 2, so
        // cccc-3333 and its Env=partner tag must stay out; AAAA-1111 is upper case to check the
        // lower-cased id, and bbbb-2222 has an empty name to check that its id is used as the
        // name.
        AZURE.subscription("AAAA-1111", "cloud-tenant", "Production", Map.of());
        AZURE.subscription("bbbb-2222", "cloud-tenant", "", Map.of());
        AZURE.subscription("cccc-3333", "other-tenant", "Partner", Map.of("Env", "partner"));
        AZURE.tag("AAAA-1111", "Env", "prod");
        // The lower-case key env on a resource of AAAA-1111 is expected to merge with the
        // subscription's Env, giving Env the values prod and staging.
        AZURE.tag(AZURE.virtualMachine("AAAA-1111", "rg1", "vm1", true), "env", "staging");
        AZURE.tag("bbbb-2222", "Owner", "ops");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // A monitor of a non-Azure type, used for the 404 when /azure/tags is given a
            // resourceid that is no Azure monitor.
            st.execute("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME) values (10108001, 'cloud-pg', 'PostgreSQL', 'cloud-pg')");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        AZURE.stop();
        BackEnd.stop();
    }

    /**
     * A null apiKey leaves out the apikey header (the 401 cases). A null form sends no body and no
     * Content-Type; otherwise the form goes as URL-encoded text. Every call builds a new
     * HttpClient.
     */
    static HttpResponse<String> call(String method, String path, String form, String apiKey) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BackEnd.webURL("/api/v3/cloud" + path)));
        if (apiKey != null) {
            req.header("apikey", apiKey);
        }
        if (form != null) {
            req.header("Content-Type", "application/x-www-form-urlencoded");
        }
        req.method(method, form == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(form));
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    static JsonNode json(HttpResponse<String> res, int status) throws Exception {
        // The body is the failure message, so an unexpected status shows the server's error in the
        // report before the body is parsed.
        assertEquals(status, res.statusCode(), res.body());
        return new ObjectMapper().readTree(res.body());
    }

    @Test
    void theServicesOfACloudTypeAreListed() throws Exception {
        JsonNode services = json(call("GET", "/services/microsoft-azure", null, key), 200).get("data");
        assertEquals("MSAzure", services.get(0).get("type").asText());
        // A cloud type with no services is expected to answer 404 rather than an empty list.
        assertEquals(404, call("GET", "/services/no-such-cloud", null, key).statusCode());
        assertEquals(401, call("GET", "/services/microsoft-azure", null, null).statusCode());
    }

    @Test
    void theTenantsSubscriptionsAndTagsComeFromAzure() throws Exception {
        String app = "TenantID=cloud-tenant&ClientID=cloud-app&AppKey=cloud-secret";
        JsonNode subs = json(call("POST", "/azure/tenant/subscriptions", app, key), 200);
        // Those of the tenant only, ids in lower case, the id as name when Azure gives none.
        assertEquals(2, subs.get("data").size(), subs.toString());
        String names = subs.get("data").toString();
        // The order of fields in the JSON object is not fixed, so both orders of name and id are
        // accepted.
        assertTrue(names.contains("{\"name\":\"Production\",\"id\":\"aaaa-1111\"}") || names.contains("{\"id\":\"aaaa-1111\",\"name\":\"Production\"}"), names);
        // The name of bbbb-2222 must be its id: either the id string followed by another field, or
        // a name field equal to it.
        assertTrue(names.contains("\"bbbb-2222\",") || names.contains("\"name\":\"bbbb-2222\""), names);

        JsonNode tags = json(call("POST", "/azure/tags", app + "&OnboardingType=Tenant&refresh=true", key), 200);
        // Keys merged without regard to case, each with its values.
        assertEquals("[\"Env\",\"Owner\"]", tags.get("data").toString());
        // Values come from all scopes of the tenant: prod from the subscription and staging from
        // the virtual machine's lower-case key.
        assertEquals("[\"prod\",\"staging\"]", tags.get("meta").get("values").get("Env").toString());
        // Scoped to the selected subscriptions.
        JsonNode scoped = json(call("POST", "/azure/tags", app + "&OnboardingType=Tenant&refresh=true&SubscriptionScope=SelectSubscriptions&SubscriptionIDs=bbbb-2222", key), 200);
        // With the scope narrowed to bbbb-2222, only its Owner tag is left.
        assertEquals("[\"Owner\"]", scoped.get("data").toString());
    }

    @Test
    void badAzureRequestsAreRefused() throws Exception {
        // Credentials missing, a wrong secret, a monitor that is no Azure monitor, a scope without
        // subscriptions, no login.
        assertEquals(400, call("POST", "/azure/tenant/subscriptions", "TenantID=cloud-tenant&ClientID=cloud-app", key).statusCode());
        JsonNode wrong = json(call("POST", "/azure/tenant/subscriptions", "TenantID=cloud-tenant&ClientID=cloud-app&AppKey=nope", key), 400);
        assertEquals("AZURE_AUTHENTICATION_FAILED", wrong.get("error").get("code").asText(), wrong.toString());
        // Resource 10108001 is the PostgreSQL monitor seeded in start, so a request naming it is
        // refused with 404.
        assertEquals(404, call("POST", "/azure/tags", "resourceid=10108001", key).statusCode());
        // SelectSubscriptions with an empty SubscriptionIDs list is refused with 400 even though
        // the credentials are valid.
        assertEquals(400, call("POST", "/azure/tags", "TenantID=cloud-tenant&ClientID=cloud-app&AppKey=cloud-secret&OnboardingType=Tenant&SubscriptionScope=SelectSubscriptions&SubscriptionIDs=", key).statusCode());
        assertEquals(401, call("POST", "/azure/tags", "TenantID=cloud-tenant", null).statusCode());
    }
}
