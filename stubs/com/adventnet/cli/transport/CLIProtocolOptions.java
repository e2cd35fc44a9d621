/*
 * Stand-in for the CLI library (com.adventnet.cli.transport): the connection settings common
 * to the telnet and SSH transports.
 */
package com.adventnet.cli.transport;

public abstract class CLIProtocolOptions {
    private String remoteHost = null;
    private int remotePort = -1;
    private String loginName = null;
    private String password = null;
    private String prompt = null;
    private int loginTimeout = 30000;

    public void setRemoteHost(String host) {
        remoteHost = host;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemotePort(int port) {
        remotePort = port;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setLoginName(String name) {
        loginName = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The command prompt (or its last characters) that ends the output of a command.
     */
    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getPrompt() {
        return prompt;
    }

    /**
     * Time allowed for connecting and logging in, in milliseconds.
     */
    public void setLoginTimeout(int millis) {
        loginTimeout = millis;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }
}
