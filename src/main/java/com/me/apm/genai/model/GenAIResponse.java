package com.me.apm.genai.model;

/**
 * The answer of a GenAI chat: its status, the text, the tokens used and the time the call took.
 */
public class GenAIResponse {

    private String status;
    private String output;
    private long tokensUsed;
    private long timeTaken;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public long getTokensUsed() {
        return tokensUsed;
    }

    public void setTokensUsed(long tokensUsed) {
        this.tokensUsed = tokensUsed;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }
}
