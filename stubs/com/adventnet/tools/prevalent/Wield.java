/*
 * Stand-in for the licence library (com.adventnet.tools.prevalent): the licence of the running
 * product. It holds no licence and grants none: validateInvoke always fails (the reason is in
 * LUtil), isBare() is false, no module is present, and there is no user, user type, company,
 * category, licence type, product name or expiry date (null) and no evaluation day left (0).
 */
package com.adventnet.tools.prevalent;

import java.util.Properties;

public class Wield {
    private static Wield instance = null;

    private String language = null;
    private String country = null;
    private String bundleName = null;
    private String searchPath = null;

    private Wield() {
    }

    public static synchronized Wield getInstance() {
        if (instance == null) {
            instance = new Wield();
        }
        return instance;
    }

    /**
     * Locale of the licence messages.
     */
    public void setLocale(String language, String country) {
        this.language = language;
        this.country = country;
    }

    /**
     * Name of the resource bundle with the licence messages.
     */
    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    /**
     * Folder where the licence message bundle is looked for.
     */
    public void setSearchPath(String searchPath) {
        this.searchPath = searchPath;
    }

    /**
     * Checks the product licence in the given folders. With no licence library every check
     * fails: the failure is recorded in LUtil.
     */
    public void validateInvoke(String title, String homeDir, boolean showUI, String licenceDir, boolean checkEvaluation) {
        LUtil.setError(LUtil.NO_LICENCE_CODE, LUtil.NO_LICENCE_MESSAGE,
                "Licence in " + homeDir + "/" + licenceDir + " was not checked (" + title + ")");
    }

    /**
     * Checks the product licence in the given home folder: fails like the other form.
     */
    public void validateInvoke(String title, String homeDir, boolean showUI) {
        LUtil.setError(LUtil.NO_LICENCE_CODE, LUtil.NO_LICENCE_MESSAGE,
                "Licence in " + homeDir + " was not checked (" + title + ")");
    }

    /**
     * Shows the registration screen, where a licence would be registered. This library can
     * register none: the screen says so (on the console when there is no display).
     */
    public void invokeRegistrationScreen(javax.swing.LookAndFeel lookAndFeel) {
        String message = LUtil.NO_LICENCE_MESSAGE;
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            System.out.println(message);
            return;
        }
        javax.swing.JOptionPane.showMessageDialog(null, message, "Registration", javax.swing.JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Whether the last validateInvoke found a valid licence: never.
     */
    public boolean isBare() {
        return false;
    }

    public boolean isModulePresent(String moduleName) {
        return false;
    }

    /**
     * The properties of a licensed module: null, as no module is licensed.
     */
    public Properties getModuleProperties(String moduleName) {
        return null;
    }

    public String getUserType() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getCompanyName() {
        return null;
    }

    public String getProductCategoryString() {
        return null;
    }

    /**
     * The licence type (e.g. evaluation, registered): null, as there is no licence.
     */
    public String getLicenseTypeString() {
        return null;
    }

    /**
     * The licensed product's name: null, as there is no licence.
     */
    public String getProductName() {
        return null;
    }

    public String getEvaluationExpiryDate() {
        return null;
    }

    public long getEvaluationDays() {
        return 0;
    }
}
