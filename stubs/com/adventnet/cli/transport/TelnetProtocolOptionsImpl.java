/*
 * Stand-in for the CLI library (com.adventnet.cli.transport): telnet connection settings,
 * with the prompts that ask for the login name and the password.
 */
package com.adventnet.cli.transport;

public class TelnetProtocolOptionsImpl extends CLIProtocolOptions {
    private String loginPrompt = "login:";
    private String passwdPrompt = "Password:";

    public TelnetProtocolOptionsImpl() {
        setRemotePort(23);
    }

    public void setLoginPrompt(String prompt) {
        loginPrompt = prompt;
    }

    public String getLoginPrompt() {
        return loginPrompt;
    }

    public void setPasswdPrompt(String prompt) {
        passwdPrompt = prompt;
    }

    public String getPasswdPrompt() {
        return passwdPrompt;
    }
}
