/*
 * Stand-in for the CLI library (com.adventnet.cli): a command sent through a CLISession, or
 * the output that came back.
 */
package com.adventnet.cli;

public class CLIMessage {
    private String data;
    private String cliPrompt = null;
    private boolean promptEcho = true;
    private boolean commandEcho = true;
    private int requestTimeout = 5000;

    public CLIMessage(String data) {
        this.data = data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * The prompt that ends the command's output (the session's prompt when not set).
     */
    public void setCLIPrompt(String prompt) {
        cliPrompt = prompt;
    }

    public String getCLIPrompt() {
        return cliPrompt;
    }

    /**
     * Whether the closing prompt stays in the output.
     */
    public void setPromptEcho(boolean echo) {
        promptEcho = echo;
    }

    public boolean isPromptEcho() {
        return promptEcho;
    }

    /**
     * Whether the echoed command line stays in the output.
     */
    public void setCommandEcho(boolean echo) {
        commandEcho = echo;
    }

    public boolean isCommandEcho() {
        return commandEcho;
    }

    /**
     * Time to wait for the closing prompt, in milliseconds; what came until then is the output.
     */
    public void setRequestTimeout(int millis) {
        requestTimeout = millis;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }
}
