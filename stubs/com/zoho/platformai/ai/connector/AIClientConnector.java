// Stand-in for the PlatformAI client library's connector: initialized with the folder of the vendors' configurations (and a proxy), it sends a chat (system and user messages, model) to the vendor's chat API at the configured api.base.url and answers {"data": {"results": [text], "usage": {"total_tokens": n}}}, or {"error": ..., "code": HTTP status} when the vendor refuses.
package com.zoho.platformai.ai.connector;

import com.zoho.platformai.ai.auth.Authorization;
import com.zoho.platformai.ai.client.AINetworkClientImpl;
import com.zoho.platformai.ai.conf.CallConfiguration;
import com.zoho.platformai.ai.conf.ConfigurationFactory;
import com.zoho.platformai.ai.constants.PlatformAIConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AIClientConnector {

    private final String vendorKey;

    public AIClientConnector(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    public static void initialize(String configurationPath) {
        ConfigurationFactory.setRoot(configurationPath, null);
    }

    public static void initialize(String configurationPath, HashMap<String, String> proxyConfig, boolean unused) {
        ConfigurationFactory.setRoot(configurationPath, proxyConfig);
    }

    /**
     * token: {"access_token", "organization_id"?}; chat: {"chat": [{"role", "content"}...],
     * "model"}. Connection failures throw.
     */
    public JSONObject generate(JSONObject token, JSONObject chat) throws Exception {
        CallConfiguration call = ConfigurationFactory.getCallConfigurationInstance(vendorKey,
                ConfigurationFactory.getInstance(null, vendorKey, null));
        call.setAuthorization(Authorization.forVendor(vendorKey, token.optString("access_token", null),
                token.optString("organization_id", null)));
        JSONArray messages = chat.getJSONArray(PlatformAIConstants.ModelType.CHAT.getModelLabel());
        String model = chat.optString("model");
        String system = "";
        JSONArray userMessages = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if ("system".equals(m.optString("role"))) {
                system = m.optString("content");
            } else {
                userMessages.put(m);
            }
        }
        JSONObject body = new JSONObject().put("model", model);
        switch (vendorKey) {
            case "ollama":
                call.setApi("api/chat");
                body.put("messages", messages).put("stream", false);
                break;
            case "anthropic":
                call.setApi("messages");
                body.put("system", system).put("messages", userMessages).put("max_tokens", 4096);
                break;
            case "google_ai":
                call.setApi("v1beta/models/" + model + ":generateContent");
                body = new JSONObject();
                body.put("systemInstruction", new JSONObject().put("parts", new JSONArray().put(new JSONObject().put("text", system))));
                JSONArray contents = new JSONArray();
                for (int i = 0; i < userMessages.length(); i++) {
                    contents.put(new JSONObject().put("role", "user").put("parts",
                            new JSONArray().put(new JSONObject().put("text", userMessages.getJSONObject(i).optString("content")))));
                }
                body.put("contents", contents);
                break;
            default:
                call.setApi("chat/completions");
                body.put("messages", messages);
                break;
        }
        Map<String, Object> answer = AINetworkClientImpl.postRequest(call, body.toString());
        int status = (Integer) answer.get("status");
        String text = String.valueOf(answer.get("response"));
        JSONObject reply;
        try {
            reply = new JSONObject(text);
        } catch (Exception e) {
            reply = null;
        }
        if (status >= 400 || reply == null || reply.has("error")) {
            Object error = reply != null && reply.has("error") ? reply.get("error") : text;
            return new JSONObject().put("error", error).put("code", status);
        }
        String result;
        long tokens;
        switch (vendorKey) {
            case "ollama":
                result = reply.getJSONObject("message").getString("content");
                tokens = reply.optLong("prompt_eval_count", 0L) + reply.optLong("eval_count", 0L);
                break;
            case "anthropic":
                result = reply.getJSONArray("content").getJSONObject(0).getString("text");
                JSONObject usage = reply.optJSONObject("usage");
                tokens = usage == null ? 0L : usage.optLong("input_tokens", 0L) + usage.optLong("output_tokens", 0L);
                break;
            case "google_ai":
                result = reply.getJSONArray("candidates").getJSONObject(0).getJSONObject("content")
                        .getJSONArray("parts").getJSONObject(0).getString("text");
                JSONObject meta = reply.optJSONObject("usageMetadata");
                tokens = meta == null ? 0L : meta.optLong("totalTokenCount", 0L);
                break;
            default:
                result = reply.getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content");
                JSONObject u = reply.optJSONObject("usage");
                tokens = u == null ? 0L : u.optLong("total_tokens", 0L);
                break;
        }
        JSONObject data = new JSONObject().put("results", new JSONArray().put(result))
                .put("usage", new JSONObject().put("total_tokens", tokens));
        return new JSONObject().put("status", "success").put("data", data);
    }
}
