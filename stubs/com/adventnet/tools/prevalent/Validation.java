/*
 * Stand-in for the licence library (com.adventnet.tools.prevalent): registers a licence file
 * for a user. No licence file can be validated here: doValidation always fails (the reason is in
 * LUtil), and copyLicenseFile refuses, as nothing was validated.
 */
package com.adventnet.tools.prevalent;

public class Validation {
    private static Validation instance = null;

    private Validation() {
    }

    public static synchronized Validation getInstance() {
        if (instance == null) {
            instance = new Validation();
        }
        return instance;
    }

    /**
     * @return whether the licence file is valid for the user: never
     */
    public boolean doValidation(String homeDir, String user, String licenceFile, boolean showUI, boolean checkMac) {
        LUtil.setError(LUtil.NO_LICENCE_CODE, LUtil.NO_LICENCE_MESSAGE,
                "Licence file " + licenceFile + " for user " + user + " was not validated");
        return false;
    }

    /**
     * Installs a validated licence file as the product licence. Nothing is ever validated, so
     * this always refuses.
     */
    public void copyLicenseFile(String homeDir, String licenceFile) {
        throw new IllegalStateException("Licence file " + licenceFile + " was not validated and is not installed");
    }
}
