package com.me.apm.genai.model;

import java.util.Map;

/**
 * One GenAI chat request: the integration and model to ask, the module and prompt type that pick
 * the prompt, the values replaced in the prompt text, and the input sent as the user message.
 */
public class GenAIRequest {

    private long productId;
    private String modelName;
    private String moduleName;
    private String promptType;
    private Map<String, Object> promptReplaceableValues;
    private Object inputData;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getPromptType() {
        return promptType;
    }

    public void setPromptType(String promptType) {
        this.promptType = promptType;
    }

    public Map<String, Object> getPromptReplaceableValues() {
        return promptReplaceableValues;
    }

    public void setPromptReplaceableValues(Map<String, Object> promptReplaceableValues) {
        this.promptReplaceableValues = promptReplaceableValues;
    }

    public Object getInputData() {
        return inputData;
    }

    public void setInputData(Object inputData) {
        this.inputData = inputData;
    }
}
