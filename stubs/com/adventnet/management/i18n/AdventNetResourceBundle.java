// Stand-in for the vendor framework's resource bundle: the translations of
// html/EnglishToNative_<locale>.properties, per thread and for the whole server.
package com.adventnet.management.i18n;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

public class AdventNetResourceBundle
{
    private static AdventNetResourceBundle instance = null;
    private final Hashtable bundles = new Hashtable();
    private final ThreadLocal current = new ThreadLocal();

    private AdventNetResourceBundle()
    {
    }

    public static synchronized AdventNetResourceBundle getInstance()
    {
        if (instance == null)
        {
            instance = new AdventNetResourceBundle();
        }
        return instance;
    }

    /**
     * Makes the translations of the locale (e.g. "ja_JP") the ones of the calling thread.
     */
    public void loadBundleForLocale(String locale)
    {
        current.set(getBundle(locale));
    }

    /**
     * @return the translation for the calling thread, or the text itself
     */
    public String getString(String text)
    {
        Properties p = (Properties) current.get();
        String value = (p != null) ? p.getProperty(text) : null;
        return (value != null) ? value : NmsUtil.GetString(text);
    }

    /**
     * Makes the translations of the locale the server's.
     */
    public static void setSystemLocale(String locale)
    {
        File f = bundleFile(locale);
        if (!f.exists())
        {
            return;
        }
        try
        {
            NmsUtil.initializeResourceBundle(new FileInputStream(f));
        }
        catch (Exception e)
        {
            System.err.println("Could not load " + f + " : " + e);
        }
    }

    private synchronized Properties getBundle(String locale)
    {
        if (locale == null)
        {
            return null;
        }
        Properties p = (Properties) bundles.get(locale);
        if (p == null)
        {
            p = new Properties();
            File f = bundleFile(locale);
            if (f.exists())
            {
                try
                {
                    FileInputStream in = new FileInputStream(f);
                    try
                    {
                        p.load(in);
                    }
                    finally
                    {
                        in.close();
                    }
                }
                catch (Exception e)
                {
                    System.err.println("Could not load " + f + " : " + e);
                }
            }
            bundles.put(locale, p);
        }
        return p;
    }

    private static File bundleFile(String locale)
    {
        return new File(PureUtils.rootDir + "html", "EnglishToNative_" + locale + ".properties");
    }
}
