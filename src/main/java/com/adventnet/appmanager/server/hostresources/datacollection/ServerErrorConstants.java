package com.adventnet.appmanager.server.hostresources.datacollection;

/**
 * Codes of the command errors found on servers (stored with the error response and shown with
 * the message am.webclient.hostResource.servers.error.code.&lt;code&gt;). 0 means no error.
 */
public class ServerErrorConstants {

    public static final int SERVER_ERROR_CODE_COMMAND_NOT_FOUND = 1;
    public static final int SERVER_ERROR_CODE_PERMISSION_DENIED = 2;
    public static final int SERVER_ERROR_CODE_NO_SUCH_FILE = 3;
    public static final int SERVER_ERROR_CODE_NO_ROOT_PRIVILEGES = 4;
    public static final int NTP_DAEMON_NOT_RUNNING = 5;
}
