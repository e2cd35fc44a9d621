/*
 * Holds the shared constants for the GenAI feature: the product-name prefix, regex filters that
 * mark a model name as non-chat, a locale-to-resource-key map, audit message keys, model-list API
 * paths and properties-file paths for each vendor key, default-prompt sentinels, alarm-summary
 * names and METrack column name parts. Two static blocks fill the maps once, when the class is
 * loaded, so they are populated before any caller can read them. GenAIUtil reads these values to
 * build product names, write audit entries, look up a vendor's base URL, resolve prompts and name
 * the METrack usage columns.
 */
package com.me.apm.genai.constants;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

public class GenAIConstants {
    /**
     * GenAIUtil.buildGenAIProductName puts this prefix in front of the upper-cased vendor key, so
     * the key "ollama" gives "GENAI_OLLAMA".
     */
    public static final String GENAI_PREFIX = "GENAI_";
    public static final String SUCCESS = "success";

    // Patterns to filter out non-chat models based on keywords in their name.
    public static final List<Pattern> NON_CHAT_MODEL_PATTERNS = Arrays.asList(
            Pattern.compile("(?i)embed"),        // embeddings (text-embedding-*, nomic-embed-*)
            Pattern.compile("(?i)whisper"),      // speech to text
            Pattern.compile("(?i)(^|[-_])tts([-_]|$)"),              // text to speech (tts / gpt-4o-mini-tts)
            Pattern.compile("(?i)transcribe"),   // transcription models
            Pattern.compile("(?i)realtime"),     // realtime voice models
            Pattern.compile("(?i)(^|[-_])audio([-_]|$)"),            // audio models
            Pattern.compile("(?i)(dall-?e|gpt-image|image-)"),       // image generation
            Pattern.compile("(?i)moderation"),   // moderation models
            Pattern.compile("(?i)^(babbage|davinci|curie|ada)"),     // legacy completion models
            Pattern.compile("(?i)(^|-)search-"), // search models
            Pattern.compile("(?i)(^|-)similarity-"), // similarity models
            Pattern.compile("(?i)computer-use"), // computer-use models
            Pattern.compile("(?i)sora")          // video generation
    );

    /**
     * A LinkedHashMap keeps insertion order, so iterating it returns the locales in the order of
     * the puts below. Each value is a fixed resource-key prefix plus the lower-cased locale, e.g.
     * "fr_FR" maps to "am.webclient.genai.lang.fr_fr".
     */
    public static final LinkedHashMap<String,String> SUPPORTED_LANGUAGES = new LinkedHashMap<>();

    static {
        // The map is filled in this static initializer, which runs once when the class is
        // initialized. Any lookup made before that point cannot see an empty map.
        SUPPORTED_LANGUAGES.put("ar_SA", "am.webclient.genai.lang." + "ar_sa");
        SUPPORTED_LANGUAGES.put("zh_CN", "am.webclient.genai.lang." + "zh_cn");
        SUPPORTED_LANGUAGES.put("zh_TW", "am.webclient.genai.lang." + "zh_tw");
        SUPPORTED_LANGUAGES.put("hr_HR", "am.webclient.genai.lang." + "hr_hr");
        SUPPORTED_LANGUAGES.put("cs_CZ", "am.webclient.genai.lang." + "cs_cz");
        SUPPORTED_LANGUAGES.put("da_DK", "am.webclient.genai.lang." + "da_dk");
        SUPPORTED_LANGUAGES.put("nl_NL", "am.webclient.genai.lang." + "nl_nl");
        SUPPORTED_LANGUAGES.put("en_US", "am.webclient.genai.lang." + "en_us");
        SUPPORTED_LANGUAGES.put("fil_PH", "am.webclient.genai.lang." + "fil_ph");
        SUPPORTED_LANGUAGES.put("fr_FR", "am.webclient.genai.lang." + "fr_fr");
        SUPPORTED_LANGUAGES.put("de_DE", "am.webclient.genai.lang." + "de_de");
        SUPPORTED_LANGUAGES.put("el_GR", "am.webclient.genai.lang." + "el_gr");
        SUPPORTED_LANGUAGES.put("gu_IN", "am.webclient.genai.lang." + "gu_in");
        SUPPORTED_LANGUAGES.put("he_IL", "am.webclient.genai.lang." + "he_il");
        SUPPORTED_LANGUAGES.put("hi_IN", "am.webclient.genai.lang." + "hi_in");
        SUPPORTED_LANGUAGES.put("hu_HU", "am.webclient.genai.lang." + "hu_hu");
        SUPPORTED_LANGUAGES.put("is_IS", "am.webclient.genai.lang." + "is_is");
        SUPPORTED_LANGUAGES.put("id_ID", "am.webclient.genai.lang." + "id_id");
        SUPPORTED_LANGUAGES.put("it_IT", "am.webclient.genai.lang." + "it_it");
        SUPPORTED_LANGUAGES.put("ja_JP", "am.webclient.genai.lang." + "ja_jp");
        SUPPORTED_LANGUAGES.put("ko_KR", "am.webclient.genai.lang." + "ko_kr");
        SUPPORTED_LANGUAGES.put("ms_MY", "am.webclient.genai.lang." + "ms_my");
        SUPPORTED_LANGUAGES.put("mr_IN", "am.webclient.genai.lang." + "mr_in");
        SUPPORTED_LANGUAGES.put("pl_PL", "am.webclient.genai.lang." + "pl_pl");
        SUPPORTED_LANGUAGES.put("pt_PT", "am.webclient.genai.lang." + "pt_pt");
        SUPPORTED_LANGUAGES.put("ro_RO", "am.webclient.genai.lang." + "ro_ro");
        SUPPORTED_LANGUAGES.put("ru_RU", "am.webclient.genai.lang." + "ru_ru");
        SUPPORTED_LANGUAGES.put("sk_SK", "am.webclient.genai.lang." + "sk_sk");
        SUPPORTED_LANGUAGES.put("sl_SI", "am.webclient.genai.lang." + "sl_si");
        SUPPORTED_LANGUAGES.put("es_ES", "am.webclient.genai.lang." + "es_es");
        SUPPORTED_LANGUAGES.put("sv_SE", "am.webclient.genai.lang." + "sv_se");
        SUPPORTED_LANGUAGES.put("tl_PH", "am.webclient.genai.lang." + "tl_ph");
        SUPPORTED_LANGUAGES.put("ta_IN", "am.webclient.genai.lang." + "ta_in");
        SUPPORTED_LANGUAGES.put("th_TH", "am.webclient.genai.lang." + "th_th");
        SUPPORTED_LANGUAGES.put("tr_TR", "am.webclient.genai.lang." + "tr_tr");
        SUPPORTED_LANGUAGES.put("uk_UA", "am.webclient.genai.lang." + "uk_ua");
        SUPPORTED_LANGUAGES.put("ur_PK", "am.webclient.genai.lang." + "ur_pk");
        SUPPORTED_LANGUAGES.put("vi_VN", "am.webclient.genai.lang." + "vi_vn");
    }

    /**
     * GenAIUtil.auditGenAIDelete passes the deletion key and GenAIUtil.auditDefaultModelChange
     * passes the default-model key to AuditUtil as the message key. auditGenAIAddOrUpdate takes
     * its key from the caller.
     */
    public static final String AUDIT_GENAI_CREATION = "am.auditlog.operation.genai.creation";
    public static final String AUDIT_GENAI_UPDATION = "am.auditlog.operation.genai.updation";
    public static final String AUDIT_GENAI_DELETION = "am.auditlog.operation.genai.deletion";
    public static final String AUDIT_GENAI_DEFAULT_MODEL = "am.auditlog.operation.genai.defaultmodel";

    // Vendor Model List Paths
    public static final String OPENAI_MODELS_PATH = "models";
    /**
     * These are relative paths with no leading slash. The base URL is supplied separately;
     * getApiUrlFromProps strips a single trailing slash from it. The siliconflow path carries a
     * query string that limits the listing to the chat sub-type.
     */
    public static final String DEEPSEEK_MODELS_PATH = "models";
    public static final String SILICONFLOW_MODELS_PATH = "models?sub_type=chat";
    public static final String OLLAMA_TAGS_PATH = "api/tags";
    public static final String ANTHROPIC_MODELS_PATH = "models";
    public static final String GOOGLEAI_MODELS_PATH = "v1beta/models";
    public static final String GOOGLEAI_CHAT_METHOD = "generateContent";
    public static final String GOOGLEAI_MODEL_PREFIX = "models/";

    /**
     * getApiUrlFromProps reads this property key from a vendor's properties file and then
     * normalizes the value.
     */
    public static final String PROP_API_BASE_URL = "api.base.url";

    /**
     * File.separator makes the path platform-specific, e.g. "conf/PlatformAI/" on Unix-like
     * systems and "conf\PlatformAI\" on Windows. The trailing separator lets a file name be
     * appended directly.
     */
    public static final String VENDOR_PROPERTIES_PATH =
            "conf" + File.separator + "PlatformAI" + File.separator;

    /**
     * Maps each lower-case vendor key to its properties-file path. Key and file name do not always
     * match: "google_ai" maps to "googleai.properties". A HashMap gives no iteration order.
     */
    public static final HashMap<String, String> VENDOR_PROPERTIES =
            new HashMap<>();
    static {
        // These entries are added in a second static block, which runs after the fields above are
        // initialized, so VENDOR_PROPERTIES_PATH is already set when it is concatenated here.
        VENDOR_PROPERTIES.put("openai",      VENDOR_PROPERTIES_PATH + "openai.properties");
        VENDOR_PROPERTIES.put("deepseek",    VENDOR_PROPERTIES_PATH + "deepseek.properties");
        VENDOR_PROPERTIES.put("siliconflow", VENDOR_PROPERTIES_PATH + "siliconflow.properties");
        VENDOR_PROPERTIES.put("ollama",      VENDOR_PROPERTIES_PATH + "ollama.properties");
        VENDOR_PROPERTIES.put("anthropic",   VENDOR_PROPERTIES_PATH + "anthropic.properties");
        VENDOR_PROPERTIES.put("google_ai",   VENDOR_PROPERTIES_PATH + "googleai.properties");
    }

    // Default fallback entry (0 = no specific product)
    public static final int GLOBAL_DEFAULT_ID = 0;
    // Default model name sentinel
    public static final String GLOBAL_DEFAULT_MODEL = "default";
	/**
	 * toMETrackKey strips the underscore from this name to give the METrack key part
	 * "ALARMSUMMARY". loadGenAITrackingDetails loads the usage counters for this module only.
	 */
	public static final String ALARM_SUMMARY_MODULE = "ALARM_SUMMARY";
    public static final String SINGLE_ALARM = "SINGLE_ALARM";
    public static final String MULTI_ALARM = "MULTI_ALARM";
    public static final String GROUP_SUMMARY = "GROUP_SUMMARY";

    // METrack columns used to track GenAI usage.
    public static final String METRACK_MODULE_NAME = "GENAI";
    /**
     * Joined after a module key to form column names, e.g. "ALARMSUMMARYTOTAL" and
     * "ALARMSUMMARYCURRENTMONTH".
     */
    public static final String METRACK_TOTAL_SUFFIX = "TOTAL";
    public static final String METRACK_CURRMONTH_SUFFIX = "CURRENTMONTH";
    /**
     * Evaluates to "GENAICURRENTMONTH". This column holds the "yyyy-MM" of the last counter
     * update, not a count; recordModuleUsage and loadModuleUsage compare it with the current
     * month.
     */
    public static final String METRACK_CURRENT_MONTH_KEY = "GENAI" + METRACK_CURRMONTH_SUFFIX;
    public static final String METRACK_MODELS_COUNT_SUFFIX = "MODELSCOUNT";
    /**
     * loadGenAITrackingDetails stores the cached default model name under this key.
     */
    public static final String METRACK_DEFAULT_MODEL_KEY = "DEFAULTMODEL";
}
