/*
 * Stand-in for the Java Service Wrapper's WrapperProcess (org.tanukisoftware.wrapper, version
 * 3.4 and later; Maven Central serves the wrapper only up to 3.2.3): a child process, here a
 * java.lang.Process.
 */
package org.tanukisoftware.wrapper;

import java.io.InputStream;

public class WrapperProcess {
    private final Process process;

    public WrapperProcess(Process process) {
        this.process = process;
    }

    public InputStream getInputStream() {
        return process.getInputStream();
    }

    public InputStream getErrorStream() {
        return process.getErrorStream();
    }
}
