/*
 * Stand-in for the CLI library (com.adventnet.cli.transport.ssh): SSH connection settings,
 * with an optional private key file for public key login.
 */
package com.adventnet.cli.transport.ssh;

import java.io.File;

import com.adventnet.cli.transport.CLIProtocolOptions;

public class SshProtocolOptionsImpl extends CLIProtocolOptions {
    private File privateKeyFile = null;

    public SshProtocolOptionsImpl() {
        setRemotePort(22);
    }

    public void setPrivateKeyFile(File file) {
        privateKeyFile = file;
    }

    public File getPrivateKeyFile() {
        return privateKeyFile;
    }
}
