package com.adventnet.appmanager.server.hostresources.datacollection;

/**
 * Patterns (case-insensitive regular expressions) of the error texts that commands run on a
 * server print, each standing for one kind of failure. HostErrorHandler.getMatchingRegex tries
 * them in its own order.
 */
public enum ServerErrorRegexMatcher {

    COMMAND_NOT_FOUND("command not found|is not recognized as an internal or external command|not found in path"), //No I18N
    PERMISSION_DENIED("permission denied|access is denied|operation not permitted"), //No I18N
    NO_SUCH_FILE_OR_DIRECTORY("no such file or directory"), //No I18N
    FILE_DIRECTORY_PATH_NOT_EXISTS("(file|directory|path)[^\\n]*(does not exist|doesn't exist|not exist)|cannot find the path specified|cannot find the file specified"), //No I18N
    NOT_FOUND("\\bnot found\\b"), //No I18N
    NOT_ROOT("must be (run as )?root|you must be root|only root can|requires root|not running as root|root privileges"), //No I18N
    NTP_DAEMON_NOT_RUNNING("ntpd? (daemon )?(is )?not running|unable to talk to ntp daemon|cannot talk to daemon"); //No I18N

    private final String errorMessage;

    ServerErrorRegexMatcher(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** The regular expression of this kind of error. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
