/*
 * Stand-in for the licence library (com.adventnet.tools.prevalent): reads the users a licence
 * file is issued to. Without the licence library no licence file can be read, so no user is
 * found (an empty list).
 */
package com.adventnet.tools.prevalent;

import java.util.Vector;

public class CMDClass {
    public CMDClass() {
    }

    public Vector getUserList(String licenceFile) {
        return new Vector();
    }
}
