/*
 * Tests the GenAI vendor setup and the MCP chat store against the running back end. Local servers
 * (fields ollama and google) answer model listings and chats. Setup starts both and writes the
 * google server's address into the google_ai properties file. Each test registers a vendor under
 * its own organization name and reads the stored vendor id back by that name, so the tests can run
 * in any order. The tests then send an alarm summary prompt through PlatformAIManager, check the
 * refusals of bad vendors and models, and check how MCPDao stores agents and a chat session.
 */
package com.me.apm.genai.api.v3.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.genai.framework.PlatformAIManager;
import com.me.apm.genai.model.GenAIRequest;
import com.me.apm.genai.model.GenAIResponse;
import com.me.apm.genai.model.GenAIVendor;
import com.me.apm.mcp.dao.MCPDao;
import com.me.apm.mcp.model.MCPAgent;
import com.me.apm.mcp.model.MCPAudit;
import com.me.apm.mcp.model.MCPFeedback;
import com.me.apm.mcp.model.MCPMessage;
import genaistandin.GoogleAIStandIn;
import genaistandin.OllamaStandIn;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A GenAI vendor (Ollama, a stand-in on localhost reached through the vendor's base URL) is
 * configured through GenAIService, its rows are stored, and an alarm summary prompt is answered
 * through PlatformAIManager and the PlatformAI connector; the error paths of unknown vendors, a
 * vendor that is down and a model the vendor lacks; and an MCP chat kept by MCPDao.
 */
class GenAIServiceTest {

    /**
     * Both local servers and the service are shared by all tests. Each test tells its vendors
     * apart by organization name.
     */
    static OllamaStandIn ollama = new OllamaStandIn();
    static GoogleAIStandIn google = new GoogleAIStandIn();
    static String url;
    static GenAIService service = new GenAIService();

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // Starts the ollama server and keeps its base URL, which ollamaVendor puts into each
        // vendor.
        url = ollama.start();
        ollama.models.add("llama3.2");
        ollama.models.add("nomic-embed-text");
        google.apiKey = "genai-google-key";
        // Each model is mapped to the methods it supports. Only gemini-2.0-flash supports
        // generateContent, and it is the only one listed as a chat model below.
        google.models.put("gemini-2.0-flash", new String[] {"generateContent", "countTokens"});
        google.models.put("text-embedding-004", new String[] {"embedContent"});
        // The Google AI address setting of the program points at the stand-in.
        try (FileWriter writer = new FileWriter("conf/PlatformAI/googleai.properties")) {
            // The google_ai vendor takes its address from this file rather than from the vendor's
            // base URL, which the google test leaves null.
            writer.write("api.base.url=" + google.start() + "/\n");
        }
    }

    @AfterAll
    static void stop() {
        ollama.stop();
        google.stop();
    }

    /**
     * An ollama vendor that has consent, the single model llama3.2 and that model as its default.
     * Tests change single fields from here.
     */
    static GenAIVendor ollamaVendor(String baseUrl) {
        GenAIVendor vendor = new GenAIVendor();
        vendor.setVendorKey("ollama");
        vendor.setBaseUrl(baseUrl);
        vendor.setOrganizationName("genai-ollama");
        vendor.setConsentStatus(true);
        vendor.setModels(List.of("llama3.2"));
        vendor.setDefaultModel("llama3.2");
        return vendor;
    }

    /**
     * An ALARM_SUMMARY prompt of type SINGLE_ALARM for one critical alert, asking for the answer
     * in English through the {{LANG}} value.
     */
    static GenAIRequest summaryRequest(long productId, String model) {
        GenAIRequest request = new GenAIRequest();
        request.setProductId(productId);
        request.setModelName(model);
        request.setModuleName("ALARM_SUMMARY");
        request.setPromptType("SINGLE_ALARM");
        request.setPromptReplaceableValues(Map.of("{{LANG}}", "English"));
        request.setInputData(new JSONObject().put("alerts", new JSONArray().put(
                new JSONObject().put("displayName", "genai-web").put("severity", "Critical").put("message", "down"))));
        return request;
    }

    @Test
    void anAlarmSummaryIsAnsweredByTheConfiguredOllamaVendor() throws Exception {
        // A trailing slash on the URL still works. The embedding model nomic-embed-text is left
        // out of otherModels.
        Map<String, Object> models = service.listAvailableModels("ollama", ollamaVendor(url + "/"));
        assertEquals("[{modelName=llama3.2}]", String.valueOf(models.get("otherModels")));

        // Stores the vendor. Its id in AM_GENAI_VENDOR_DETAILS is also the product id in
        // AM_INTEGRATEDPRODUCTS, named GENAI_OLLAMA.
        service.createVendor(ollamaVendor(url));
        long productId = Long.parseLong(Monitors.value("select ID from AM_GENAI_VENDOR_DETAILS where ORGANIZATION_NAME='genai-ollama'"));
        assertEquals("GENAI_OLLAMA", Monitors.value("select PRODUCT_NAME from AM_INTEGRATEDPRODUCTS where ID=?", productId));
        assertEquals(url, Monitors.value("select BASE_URL from AM_GENAI_VENDOR_DETAILS where ID=?", productId));
        assertEquals("1", Monitors.value("select IS_DEFAULT from AM_GENAI_MODEL_DETAILS where ID=? and MODEL_NAME='llama3.2'", productId));
        assertTrue(service.isConfigured());
        assertEquals("llama3.2", ((Map<?, ?>) service.getAllVendorDetails().get("meta")).get("defaultModel"));

        GenAIRequest request = summaryRequest(productId, "llama3.2");
        GenAIResponse response = PlatformAIManager.getGenAIResponse(request);
        assertEquals("success", response.getStatus());
        // The assertion expects the reply to be the model name in brackets followed by the input
        // JSON.
        assertEquals("[llama3.2] " + request.getInputData(), response.getOutput());
        assertTrue(response.getTokensUsed() > 0);

        // The last chat the ollama server received. Its first message is the system prompt, with
        // {{LANG}} already replaced by English.
        JSONArray sent = ollama.chats.get(ollama.chats.size() - 1).getJSONArray("messages");
        assertEquals("system", sent.getJSONObject(0).getString("role"));
        String system = sent.getJSONObject(0).getString("content");
        assertTrue(system.contains("concise markdown response in English"), system);
        assertFalse(system.contains("{{LANG}}"));

        Properties conf = new Properties();
        try (FileReader reader = new FileReader("conf/PlatformAI/ollama.properties")) {
            conf.load(reader);
        }
        // Creating the vendor also wrote its base URL into ollama.properties.
        assertEquals(url, conf.getProperty("api.base.url"));
    }

    @Test
    void aGoogleAIVendorListsItsChatModelsAndAnswersWithItsKey() throws Exception {
        // Starts from the ollama template with a null base URL, so the address comes from
        // googleai.properties.
        GenAIVendor vendor = ollamaVendor(null);
        vendor.setVendorKey("google_ai");
        vendor.setOrganizationName("genai-google");
        vendor.setModels(List.of("gemini-2.0-flash"));
        vendor.setDefaultModel(null);
        // A key the google server does not accept: the listing fails with INVALID_API_KEY.
        vendor.setApiKey("wrong-key");
        APMAPIException e = assertThrows(APMAPIException.class, () -> service.listAvailableModels("google_ai", vendor));
        assertEquals("INVALID_API_KEY", e.getErrorCode());

        vendor.setApiKey("genai-google-key");
        Map<String, Object> models = service.listAvailableModels("google_ai", vendor);
        assertEquals("[{modelName=gemini-2.0-flash}]", String.valueOf(models.get("otherModels")));
        service.createVendor(vendor);
        long productId = Long.parseLong(Monitors.value("select ID from AM_GENAI_VENDOR_DETAILS where ORGANIZATION_NAME='genai-google'"));
        GenAIRequest request = summaryRequest(productId, "gemini-2.0-flash");
        // The google vendor answers in the same bracketed form with its own model name.
        assertEquals("[gemini-2.0-flash] " + request.getInputData(), PlatformAIManager.getGenAIResponse(request).getOutput());
    }

    @Test
    void unknownVendorsVendorsThatAreDownAndMissingModelsAreRefused() throws Exception {
        GenAIVendor acme = ollamaVendor(url);
        acme.setVendorKey("acme");
        // An unknown vendor key is refused with 400 INVALID_VENDOR_KEY.
        APMAPIException e = assertThrows(APMAPIException.class, () -> service.createVendor(acme));
        assertEquals(400, e.getHttpStatus().getStatusCode());
        assertEquals("INVALID_VENDOR_KEY", e.getErrorCode());

        int closed;
        // Binds a free port and closes it at the end of the try, leaving a port number that
        // nothing in the test listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        GenAIVendor down = ollamaVendor("http://127.0.0.1:" + closed);
        e = assertThrows(APMAPIException.class, () -> service.createVendor(down));
        // A vendor whose address cannot be reached is refused with 502 UPSTREAM_UNAVAILABLE, and
        // no row is stored for that URL.
        assertEquals(502, e.getHttpStatus().getStatusCode());
        assertEquals("UPSTREAM_UNAVAILABLE", e.getErrorCode());
        assertEquals("0", Monitors.value("select count(*) from AM_GENAI_VENDOR_DETAILS where BASE_URL=?", down.getBaseUrl()));

        GenAIVendor noConsent = ollamaVendor(url);
        // A null consent, not just false, is refused with CONSENT_REQUIRED.
        noConsent.setConsentStatus(null);
        e = assertThrows(APMAPIException.class, () -> service.createVendor(noConsent));
        assertEquals("CONSENT_REQUIRED", e.getErrorCode());

        GenAIVendor other = ollamaVendor(url);
        other.setOrganizationName("genai-ollama-other");
        other.setDefaultModel(null);
        service.createVendor(other);
        long productId = Long.parseLong(Monitors.value("select ID from AM_GENAI_VENDOR_DETAILS where ORGANIZATION_NAME='genai-ollama-other'"));
        // mistral is not among the ollama server's models, so the request fails with
        // MODEL_NOT_AVAILABLE.
        e = assertThrows(APMAPIException.class, () -> PlatformAIManager.getGenAIResponse(summaryRequest(productId, "mistral")));
        assertEquals("MODEL_NOT_AVAILABLE", e.getErrorCode());
        // A product id that no vendor has gives a null response, not an exception.
        assertNull(PlatformAIManager.getGenAIResponse(summaryRequest(987654321L, "llama3.2")));
    }

    @Test
    void theModelsOfAStoredVendorAreListedFromItsOwnAddressOnly() throws Exception {
        GenAIVendor own = ollamaVendor(url);
        own.setOrganizationName("genai-ollama-own");
        service.createVendor(own);
        long productId = Long.parseLong(Monitors.value("select ID from AM_GENAI_VENDOR_DETAILS where ORGANIZATION_NAME='genai-ollama-own'"));
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // No key in the request: the stored vendor's key goes to its stored address, not to the
        // one in the request.
        GenAIVendor request = ollamaVendor("http://127.0.0.1:" + closed);
        // The request names the stored vendor but carries the closed port's address. The listing
        // still succeeds, so the models come from the stored address.
        request.setProductId(productId);
        assertEquals("[{modelName=llama3.2}]", String.valueOf(service.listAvailableModels("ollama", request).get("otherModels")));
        // Asking under the vendor key google_ai for a vendor stored as ollama is refused with
        // INVALID_VENDOR_KEY.
        APMAPIException e = assertThrows(APMAPIException.class, () -> service.listAvailableModels("google_ai", request));
        assertEquals("INVALID_VENDOR_KEY", e.getErrorCode());
    }

    @Test
    void aVendorWithoutModelRowsIsListed() throws Exception {
        GenAIVendor vendor = ollamaVendor(url);
        vendor.setOrganizationName("genai-ollama-nomodels");
        vendor.setDefaultModel(null);
        service.createVendor(vendor);
        long productId = Long.parseLong(Monitors.value("select ID from AM_GENAI_VENDOR_DETAILS where ORGANIZATION_NAME='genai-ollama-nomodels'"));
        // Removes every model row of the vendor, leaving only its vendor details.
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("delete from AM_GENAI_MODEL_DETAILS where ID=?")) {
            ps.setLong(1, productId);
            ps.executeUpdate();
        }
        // The vendor without model rows is still among the listed vendors.
        List<?> vendors = (List<?>) service.getAllVendorDetails().get("vendors");
        assertTrue(vendors.stream().anyMatch(v -> ((GenAIVendor) v).getProductId() == productId), String.valueOf(vendors));
    }

    @Test
    void anAgentWithoutAModelIsSavedAndEdited() throws Exception {
        MCPAgent agent = new MCPAgent();
        agent.setAgentName("genai-agent-nomodel");
        // An agent with no tools and no integration id or model.
        agent.setToolIds(List.of());
        MCPDao.insertAgent(agent);
        agent.setDescription("no model yet");
        MCPDao.updateAgent(agent);
        MCPAgent saved = MCPDao.getAgent(agent.getAgentId());
        // Saving and editing keep the integration id null, while the edit of the description is
        // kept.
        assertNull(saved.getIntegrationId());
        assertEquals("no model yet", saved.getDescription());
    }

    @Test
    void anMcpChatIsKeptWithItsToolCallsAndFeedbackUntilItsSessionIsDeleted() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Two enabled tools: list_alarms is read-only and clear_alarm is not.
            st.execute("insert into AM_MCP_TOOL (TOOL_ID, NAME, UI_NAME, IS_READ_ONLY, ENABLED) values (9107001, 'list_alarms', 'List alarms', true, true), (9107002, 'clear_alarm', 'Clear alarm', false, true)");
        }
        MCPAgent agent = new MCPAgent();
        agent.setAgentName("genai-agent");
        agent.setIntegrationId(0L);
        agent.setModelName("llama3.2");
        agent.setToolIds(List.of(9107001L, 9107002L));
        MCPDao.insertAgent(agent);
        // Tool ids are sorted before comparing, so the order in which they are stored does not
        // matter.
        assertEquals(List.of(9107001L, 9107002L), MCPDao.getAgent(agent.getAgentId()).getToolIds().stream().sorted().toList());
        // With false as the second argument, only the read-only list_alarms is returned, although
        // both tools are assigned and enabled.
        assertEquals(List.of("list_alarms"), MCPDao.getEnabledToolNamesForAgent(agent.getAgentId(), false));

        long sessionId = MCPDao.getNextSessionId();
        // The session belongs to user 1, which the feedback and delete checks below rely on.
        MCPDao.insertSession(sessionId, 1L, "alarms chat", System.currentTimeMillis());
        long messageId = MCPDao.getNextMessageId();
        MCPDao.insertMessage(messageId, sessionId, "genai-agent", "Which alarms are critical?", "genai-web is down", true, System.currentTimeMillis());
        MCPAudit audit = new MCPAudit();
        audit.setToolName("list_alarms");
        audit.setToolParam("{\"severity\":\"critical\"}");
        audit.setStatus("success");
        audit.setDurationMs(12L);
        // Records one tool call, with its parameters as a JSON string, against the message.
        MCPDao.insertAudits(messageId, List.of(audit));
        MCPFeedback feedback = new MCPFeedback();
        feedback.setMessageId(messageId);
        feedback.setPositive(true);
        feedback.setComments("right");
        // User 1, the session's owner, can leave feedback on the message. User 2 is refused, and
        // the call returns false.
        assertTrue(MCPDao.insertFeedback(1L, feedback));
        assertFalse(MCPDao.insertFeedback(2L, feedback));

        // Lists up to ten messages of the session in USER text mode. The tool parameters come back
        // parsed, so severity can be read as a key.
        List<MCPMessage> messages = MCPDao.listMessages(sessionId, null, 10, MCPDao.MessageTextMode.USER);
        assertEquals(1, messages.size());
        assertEquals("genai-web is down", messages.get(0).getResponseText());
        assertEquals("critical", messages.get(0).getToolCalls().get(0).getToolParams().get("severity"));
        assertEquals("right", messages.get(0).getFeedback().getComments());

        // Deleting the session as its owner returns one deleted session, and the message's audit
        // rows go with it.
        assertEquals(1, MCPDao.deleteSessions(1L, List.of(sessionId)));
        assertEquals("0", Monitors.value("select count(*) from AM_MCP_AUDIT where MESSAGE_ID=?", messageId));
    }
}
