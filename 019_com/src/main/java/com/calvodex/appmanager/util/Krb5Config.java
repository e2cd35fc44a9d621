/*
 * Maintains a Kerberos krb5 configuration file under the working directory's conf folder, adding
 * realms, their KDCs and domain_realm mappings as principals are configured, and offers a
 * command-line check that a keytab can authenticate. checkAndAddKrbConf takes the realm from the
 * principal, finds which KDCs are new against the in-memory domainRealm map and
 * DBUtil.realmKdcMap, backs the file up, then calls writeKrb5ConfigFile. That method parses the
 * existing file into sections, builds the new realm and mapping text, and either writes a fresh
 * file or splices the new lines into the old sections. Failures are reported as authentication,
 * filewrite and error keys in the caller's Properties, which restoreKrb5File reads to copy the
 * backup back and reinstate the caller's saved maps. main parses options, either lists a keytab's
 * principals by reading its binary layout or logs in through CustomJaasConfiguration, and prints a
 * likely cause on failure.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class Krb5Config 
{
	/**
	 * Written into [libdefaults] as kdc_timeout, next to max_retries from KDC_MAX_RETRY.
	 */
	private static final int KDC_TIMEOUT=10000;
    private static final int KDC_MAX_RETRY=1;
    /**
     * Resolved once at class load from user.dir, so a later change to that property does not move
     * the file; the backup path below sits in the same folder.
     */
    public static final String KRB5_CONFIG_FILE_PATH = System.getProperty("user.dir") + File.separator  + "conf" + File.separator + "KerberosConfigurations" + File.separator + "apmKrb5.conf";
    public static final String KRB5_CONFIG_BACKUP_FILE_PATH = System.getProperty("user.dir") + File.separator  + "conf" + File.separator + "KerberosConfigurations" + File.separator + "apmKrb5_backup.conf";

    /**
     * Filled once by the static block and read only when a file is created from scratch, where its
     * own "[libdefaults]" header is cut off and written again.
     */
    private static final StringBuilder LIBDEFAULTS = new StringBuilder();
    static {
        // Each setting is followed by a newline and a tab so the next one is indented; the last
        // one ends with a bare newline.
        LIBDEFAULTS.append("[libdefaults]").append("\n\t")
            .append("dns_lookup_realm = false").append("\n\t")
            .append("dns_lookup_kdc = true").append("\n\t")
            .append("ticket_lifetime = 24h").append("\n\t")
            .append("forwardable = yes").append("\n\t")
            .append("kdc_timeout = ").append(KDC_TIMEOUT).append("\n\t")
            .append("max_retries = ").append(KDC_MAX_RETRY).append("\n");
    }

    /**
     * Keyed by domain. Every realm held here is written again by buildNewDomainRealmMappings on
     * each write, and restoreKrb5File replaces the whole map.
     */
    public static HashMap<String, Realm> domainRealm = new HashMap<>();

    /**
     * Registers a realm and its KDCs for a domain and rewrites the file when something is new. The
     * realm is the text after "@" in spn, so without "@" realmName stays null and nothing is
     * written. kdc is a comma-separated list compared case-insensitively. On any exception prop
     * receives authentication=failed, filewrite=failed and an error message, the keys
     * restoreKrb5File checks. The caller is expected to snapshot domainRealm and realmKdcMap
     * beforehand so that restore can put them back.
     */
    public static void checkAndAddKrbConf(String domain, String spn, String kdc, Properties prop)
    {
        String realmName = null;
        Set<String> newKdcList = new HashSet<String>();
        try
        {
            if(spn != null && spn.contains("@"))
            {
                realmName = getRealmFromPrincipalName(spn);
            }
            
            if(domainRealm.containsKey(domain) || DBUtil.realmKdcMap.containsKey(realmName))
            {
                // Known realm: only the KDCs not yet configured are added
                Realm existingRealm = domainRealm.get(domain);
                // An empty KDC collection from realmKdcMap joins to "", so every given KDC then
                // counts as new.
                if (existingRealm == null || (realmName != null && !existingRealm.getName().equalsIgnoreCase(realmName))) 
                {
                    // The domain has not been seen in this run, or was mapped to another realm,
                    // so the realm's KDCs are taken from realmKdcMap.
                    existingRealm = new Realm(realmName, String.join(", ", DBUtil.realmKdcMap.get(realmName)));
                }
                // For example, existing "dc1.example.com" with given "DC1.example.com,
                // dc2.example.com" yields {dc2.example.com}. The result is null when the realm
                // names differ, and then the empty-set check below does not return.
                newKdcList = Realm.getNewKdcList(existingRealm, new Realm(realmName, kdc));
                if(newKdcList != null && newKdcList.size()==0) 
                {
                    // Returning here skips the backup and leaves the file and both maps untouched.
                    AMLog.debug("No new KDCs to add for realm: " + realmName);
                    return;
                }
            }
            else if (kdc != null && !kdc.isEmpty()) 
            {
                // For an unknown realm every given KDC is new: "DC1, ,dc2" gives {dc1, dc2}.
                // Unlike getKdcSet, brackets are not stripped here.
                for(String val : kdc.split(",")) 
                {
                    if(val != null && !val.trim().isEmpty()) 
                    {   
                        newKdcList.add(val.trim().toLowerCase());
                    }
                }
            }
            // Both a realm and a KDC string are required; otherwise the method ends without a
            // backup, a file write or a map change.
            if(realmName != null && !realmName.isEmpty() && kdc != null && !kdc.isEmpty())
            {
                // The backup is taken before the file or the maps change, so restoreKrb5File can
                // copy it back over a partial or failed write.
                PureServerUtils.copyFile(new File(KRB5_CONFIG_FILE_PATH), new File(KRB5_CONFIG_BACKUP_FILE_PATH));
                Realm realm = new Realm(realmName, kdc);
                // Put in place before the write because buildNewRealms and
                // buildNewDomainRealmMappings both iterate domainRealm. realmKdcMap is updated
                // only afterwards, because buildNewRealms uses its lack of the realm to decide to
                // emit a whole realm block.
                domainRealm.put(domain, realm);
                // Errors inside the write are reported through prop, not thrown, so the map
                // updates below still run afterwards.
                writeKrb5ConfigFile(realmName, prop, newKdcList);
                if(newKdcList != null && newKdcList.size() > 1)
                {
                    // Both branches give the same string for one element. {dc2, dc3} gives "dc2,
                    // dc3" in HashSet order, and an empty set gives "".
                    DBUtil.realmKdcMap.put(realmName, String.join(", ", newKdcList));
                }
                else 
                {   
                    DBUtil.realmKdcMap.put(realmName, String.join("", newKdcList));
                }
                // Rebuilt from every KDC value now held for the realm, using the collection's
                // bracketed toString. For example, values "dc1.example.com" and "dc2, dc3" give
                // "[dc1.example.com, dc2, dc3]", which getKdcSet later splits after removing the
                // brackets.
                realm = new Realm(realmName, DBUtil.realmKdcMap.get(realmName).toString());
                domainRealm.put(domain, realm);
            }
        }
        catch(Exception e)
        {
            // These keys are what restoreKrb5File tests to decide whether to roll back.
            prop.setProperty("authentication", "failed");
            prop.setProperty("filewrite", "failed");
            prop.setProperty("error", FormatUtil.getString("am.webclient.monitor.kerberos.krb5.file.error")+"<br>Error: "+e.getMessage());
            AMLog.debug("Exception while writing apmKrb5 file: "+e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Pairs a realm name with its KDCs as one comma-separated string, possibly wrapped in
     * brackets. The string is only split when getKdcSet parses it.
     */
    public static class Realm {
        private String name;
        private String kdc;
        
        public Realm(String name, String kdc) {
            this.name = name;
            this.kdc = kdc;
        }
        
        public String getKdc() { return kdc; }
        public String getName() { return name; }
        /**
         * existingRealm must not be null. Names match case-insensitively, and a mismatch or a null
         * newRealm gives null rather than an empty set, which callers must tell apart from
         * "nothing new".
         */
        public static Set<String> getNewKdcList(Realm existingRealm, Realm newRealm) {
            if(newRealm != null && existingRealm.getName().equalsIgnoreCase(newRealm.getName()))
            {
                Set<String> userGivenNewKdcSet = compareKdcValues(existingRealm.getKdc(), newRealm.getKdc());
                return userGivenNewKdcSet;
            }
            return null;
        }
        private static Set<String> compareKdcValues(String existingKdc, String newKdc) {
            Set<String> existingKdcSet = getKdcSet(existingKdc);
            Set<String> userGivenKdcSet = getKdcSet(newKdc);
            // The copy keeps the parsed given set intact; the result holds given KDCs minus
            // existing ones, and both sides are already lowercased and trimmed.
            Set<String> userGivenNewKdcSet = new HashSet<>(userGivenKdcSet);
            userGivenNewKdcSet.removeAll(existingKdcSet);

            return userGivenNewKdcSet;
        }

        private static Set<String> getKdcSet(String kdcStr) {
            Set<String> set = new HashSet<String>();
            if(kdcStr != null && !kdcStr.isEmpty())
            {
                // Values may arrive as a collection's toString: "[DC1.example.com,
                // dc2.example.com]" yields {"dc1.example.com", "dc2.example.com"}. Any comma
                // separates entries, so "a,b" gives two entries.
                kdcStr = kdcStr.replaceAll("[\\[\\]]",""); 
                for(String kdc : kdcStr.split(",")) 
                {
                    if(kdc != null && !kdc.trim().isEmpty()) 
                    {
                        set.add(kdc.trim().toLowerCase());  
                    }
                }
            }
            // A null or empty input gives an empty set, so every KDC on the other side counts as
            // new.
            return set;
        }
    }

    /**
     * Synchronized on the class so two writes cannot interleave their read, merge and overwrite of
     * the file. The maps it reads are changed by callers outside this lock. On success it points
     * java.security.krb5.conf at the file for the whole JVM; on failure prop receives the same
     * failure keys as checkAndAddKrbConf.
     */
    private static synchronized void writeKrb5ConfigFile(String currentRealmName, Properties prop, Set<String> newKdcList)
    {
        FileWriter writer = null; 
        try
        {   
            File krbFile = new File(KRB5_CONFIG_FILE_PATH);
            // A zero-length file is treated like a missing one and rebuilt from scratch.
            boolean fileExists = krbFile.exists() && krbFile.length() > 0 ;

            StringBuilder finalContent = new StringBuilder();
            HashSet<String> existingDomainRealms = new HashSet<String>();

            List<String> existingLines = fileExists ? Files.readAllLines(krbFile.toPath(), java.nio.charset.StandardCharsets.UTF_8) : new ArrayList<String>();

            StringBuilder realmsSection = new StringBuilder();
            StringBuilder domainRealmSection = new StringBuilder();
            StringBuilder libDefaultsSection = new StringBuilder();

            // Everything outside [realms] and [domain_realm] goes to finalContent. The keys of
            // existing mappings go to existingDomainRealms, so those mappings are not emitted a
            // second time.
            parseExistingSections(existingLines, finalContent, realmsSection, domainRealmSection, libDefaultsSection, existingDomainRealms);

            // Limited to currentRealmName, so only the realm being added is emitted, either as a
            // whole block or as bare kdc lines.
            StringBuilder newRealms = buildNewRealms(krbFile, newKdcList, currentRealmName);
            // Covers every realm in domainRealm, not just the current one, skipping keys already
            // present in the file.
            StringBuilder newDomainRealms = buildNewDomainRealmMappings(existingDomainRealms);

            // A file that exists but has neither section is also overwritten from scratch, which
            // drops its other content, including any [libdefaults] it had.
            if (!fileExists || (realmsSection.length() == 0 && domainRealmSection.length() == 0)) {
                writer = new FileWriter(krbFile);
                StringBuilder newConfig = new StringBuilder();
                // The substring after the header starts with "\n\t", so the output reads
                // "[libdefaults]\n\n\tdns_lookup_realm = false…", with a blank line after the
                // header.
                newConfig.append("[libdefaults]\n")
                    .append(LIBDEFAULTS.substring("[libdefaults]".length())).append("\n")
                    .append("\n[realms]\n").append(newRealms)
                    .append("\n[domain_realm]\n").append(newDomainRealms);
                writer.write(newConfig.toString());
                AMLog.debug("Created new krb5 config from scratch.");
            }
            else
            {
                // The rewritten order is all other content first, then [realms], then
                // [domain_realm], so both sections move to the end of the file whatever their
                // earlier position.
                StringBuilder updatedContent = new StringBuilder();
                updatedContent.append(finalContent);
                updateRealmsSection(realmsSection, updatedContent, newRealms, currentRealmName);
                updateDomainRealmSection(updatedContent, domainRealmSection, newDomainRealms);

                // The writer is opened only after the new text is fully built, so a failure while
                // reading or merging leaves the old file as it was.
                writer = new FileWriter(krbFile);
                writer.write(updatedContent.toString());
                AMLog.debug("Updated krb5 config with new realms/domain_realm mappings.");
            }
            AMLog.debug("Krb5 Config successfully written to apmKrb5.conf");
            System.setProperty("java.security.krb5.conf", KRB5_CONFIG_FILE_PATH);
        }
        catch(Exception e)
        {
            prop.setProperty("authentication", "failed");
            prop.setProperty("filewrite", "failed");
            prop.setProperty("error", FormatUtil.getString("am.webclient.monitor.kerberos.krb5.file.error")+"<br>Error: "+e.getMessage());
            AMLog.debug("Exception while writing apmKrb5 file: "+e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            // The writer is closed even when writing fails; a failure to close is only logged, not
            // reported in prop.
            try
            {
                if(writer != null)
                {
                    writer.close();
                }
            }
            catch(Exception e)
            {
                AMLog.debug("Exception while closing apmKrb5 file: "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    // Splits the existing file into the [realms] and [domain_realm] sections and everything else
    private static void parseExistingSections(List<String> lines, StringBuilder finalContent, StringBuilder realmsSection, StringBuilder domainRealmSection, StringBuilder libDefaultsSection, Set<String> existingDomainRealms)
    {
        // A header is recognised by the trimmed line starting with it, and any other "[" header
        // closes both tracked blocks. Header lines go into their own section's builder. Once a
        // [libdefaults] line is seen, every later line outside the two blocks also lands in
        // libDefaultsSection.
        boolean inRealmBlock = false;
        boolean inDomainRealmBlock = false;

        for(String line : lines)
        {
            String trimmed = line.trim();

            if(trimmed.startsWith("[realms]"))
            {
                inRealmBlock = true;
                inDomainRealmBlock = false;
                realmsSection.append(line).append("\n");
                continue;
            }
            else if(trimmed.startsWith("[domain_realm]"))
            {
                inRealmBlock = false;
                inDomainRealmBlock = true;
                domainRealmSection.append(line).append("\n");
                continue;
            }
            else if(trimmed.startsWith("["))
            {
                inRealmBlock = false;
                inDomainRealmBlock = false;
            }

            if (inRealmBlock) 
            {
                realmsSection.append(line).append("\n");
            } 
            else if (inDomainRealmBlock) 
            {
                domainRealmSection.append(line).append("\n");
                if(trimmed.contains("=")) 
                {
                    // The key is the text before the first "=", so "\t.example.com = EXAMPLE.COM"
                    // records ".example.com"; any line in the block containing "=" counts.
                    String domainKey = trimmed.split("=")[0].trim();
                    existingDomainRealms.add(domainKey);
                }
            }
            else
            {
                finalContent.append(line).append("\n");
                if(trimmed.startsWith("[libdefaults]") || libDefaultsSection.length()>0)
                {
                    libDefaultsSection.append(line).append("\n");
                }
            }
        }
    }

    /**
     * Without a realm filter, lines for every distinct realm in domainRealm are produced.
     */
    public static StringBuilder buildNewRealms(File krbFile, Set<String> newKdcList) 
    {
        return buildNewRealms(krbFile, newKdcList, null);
    }

    // With currentRealmName given, only that realm's lines are produced
    private static StringBuilder buildNewRealms(File krbFile, Set<String> newKdcList, String currentRealmName) 
    {
        StringBuilder newRealms = new StringBuilder();
        Set<String> builtRealms = new HashSet<String>();
        for(Map.Entry<String, Realm> entry : domainRealm.entrySet())
        {
            Realm realm  = entry.getValue();
            String realmName = realm.getName();
            // Each realm is produced once, however many domains map to it
            if((currentRealmName != null && !currentRealmName.equals(realmName)) || !builtRealms.add(realmName))
            {
                continue;
            }
            // A full realm block is written when the file is missing or empty, or when the realm
            // isn't yet in realmKdcMap, which checkAndAddKrbConf updates only after this write.
            // Each realm produced gets newKdcList, in HashSet order. For example,
            // EXAMPLE.COM with {dc1.example.com} gives "\tEXAMPLE.COM = {\n\t\tkdc =
            // dc1.example.com\n\t}\n".
            if(!(krbFile.exists() && krbFile.length() != 0) || !DBUtil.realmKdcMap.containsKey(realmName))
            {
                newRealms.append("\t").append(realmName).append(" = {\n");
                for (String kdc : newKdcList) {
                    newRealms.append("\t\tkdc = ").append(kdc).append("\n");
                }
                newRealms.append("\t}\n");
            }
            else if(DBUtil.realmKdcMap.containsKey(realmName))
            {
                // Realm block already in the file: only the kdc lines are produced
                for(String kdc : newKdcList) {
                    // These lines have no enclosing realm header; updateRealmsSection places them
                    // right after the line that names the realm.
                    newRealms.append("\t\tkdc = ").append(kdc).append("\n");
                }
            }
        }
        return newRealms;
    }

    /**
     * Mappings are derived from each realm name, not from the map's domain keys: EXAMPLE.COM
     * yields "\tEXAMPLE.COM = EXAMPLE.COM" and "\t.EXAMPLE.COM = EXAMPLE.COM". Matching against
     * the set is exact and case-sensitive. Each emitted key is added to the caller's set, so a
     * realm shared by several domains is emitted once.
     */
    public static StringBuilder buildNewDomainRealmMappings(Set<String> existingDomainRealms) 
    {
        StringBuilder newDomainRealms = new StringBuilder();
        for (Map.Entry<String, Realm> entry : domainRealm.entrySet()) {
            Realm realm = entry.getValue();
            String realmName = realm.getName();

            String plainDomain = realmName;
            String dottedDomain = "." + realmName;

            if(!existingDomainRealms.contains(plainDomain)) 
            {
                newDomainRealms.append("\t").append(plainDomain).append(" = ").append(realmName).append("\n");
                existingDomainRealms.add(plainDomain);
            }
            if(!existingDomainRealms.contains(dottedDomain)) 
            {
                newDomainRealms.append("\t").append(dottedDomain).append(" = ").append(realmName).append("\n");
                existingDomainRealms.add(dottedDomain);
            }
        }
        return newDomainRealms;
    }

    /**
     * currentRealmName must not be null, since StringBuilder.indexOf rejects null. The search
     * starts at the appended section, so a match in the earlier content is never used. For
     * example, section "[realms]\n\tEXAMPLE.COM = {\n" with newRealms "\t\tkdc = dc2\n" gets the
     * kdc line directly after the EXAMPLE.COM line.
     */
    public static StringBuilder updateRealmsSection(StringBuilder realmsSection, StringBuilder updatedContent, StringBuilder newRealms, String currentRealmName)
    {
        // When the file had neither [realms] nor anything outside the two sections, the new
        // realms are not added.
        if(updatedContent.length() > 0 || realmsSection.length() > 0)
        {
            int realmsStart = updatedContent.length();
            updatedContent.append(realmsSection);
            // New kdc lines go right after the line naming the current realm
            int index = updatedContent.indexOf(currentRealmName, realmsStart);
            if(index != -1)
            {
                int nextLineIndex = updatedContent.indexOf("\n", index);
                if(nextLineIndex != -1)
                {
                    // The extra "\n" leaves an empty line after the inserted text.
                    updatedContent.insert(nextLineIndex +1 , newRealms + "\n");
                }
            }
            else if(newRealms.length() > 0)
            {
                // When the realm is absent from the section, buildNewRealms produced a whole
                // block, so it is appended at the end.
                updatedContent.append(newRealms);
            }
        }
        return updatedContent;
    }

    /**
     * When the file had no [domain_realm] section nothing is appended, and the new mappings are
     * not written either.
     */
    public static StringBuilder updateDomainRealmSection(StringBuilder updatedContent, StringBuilder domainRealmSection, StringBuilder newDomainRealms)
    {
        if(domainRealmSection.length() > 0 )
        {
            updatedContent.append(domainRealmSection);
            if (newDomainRealms.length() > 0) 
            {
                updatedContent.append(newDomainRealms);
            }
        }
        return updatedContent;
    }

    /**
     * Takes the text after the first "@"; without one, indexOf gives -1 and the whole string is
     * returned, so "svc" stays "svc".
     */
    public static String getRealmFromPrincipalName(String spn)
    {
        return spn.substring(spn.indexOf("@") + 1, spn.length());
    }

    /**
     * Hands JAAS one Krb5LoginModule entry marked REQUIRED, whatever application name is asked
     * for. refreshKrb5Config makes the module reload the krb5 configuration at login, so the file
     * written above is picked up. With a keytab the login is non-interactive for the given
     * principal. Without one no principal is set and prompting is allowed, so a CallbackHandler
     * would then be needed.
     */
    public static class CustomJaasConfiguration extends Configuration 
	{
	    private final String principal;
	    private final String keyTabPath;
	    private boolean debug = false;

	    public CustomJaasConfiguration(String principal, String keyTabPath, boolean debug) {
	        this.principal = principal;
	        this.keyTabPath = keyTabPath;
	        this.debug = debug;
	    }

	    @Override
        public AppConfigurationEntry[] getAppConfigurationEntry(String name) 
	    {  
	        Map<String, String> options = new HashMap<>();
	        options.put("refreshKrb5Config", "true");
	        if (keyTabPath != null && !keyTabPath.isEmpty()) 
	        {
	            options.put("useTicketCache", "false");
	            options.put("useKeyTab", "true");
	            options.put("keyTab", keyTabPath);
	            options.put("doNotPrompt", "true");
	            options.put("principal", principal);
	        } 
	        else 
	        {
	            options.put("useKeyTab", "false");
	            options.put("doNotPrompt", "false");
	        }
	        options.put("storeKey", "true");
	        options.put("debug", Boolean.toString(debug));

	        return new AppConfigurationEntry[] {
	            new AppConfigurationEntry(
	                "com.sun.security.auth.module.Krb5LoginModule",
	                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
	                options)
	        };
	    }
	}

	/**
	 * Returns true only when the keytab's parent folder equals Constants.KEYTAB_FOLDER_PATH and
	 * the file exists and is readable. The paths are compared as normalized text, so
	 * "a/keytabs/../keytabs/x.keytab" has the parent "a/keytabs", and symbolic links are not
	 * resolved. A bare file name has no parent, so Paths.get fails and the catch reports the
	 * generic keytab error. Every false result sets authentication=failed and an error.
	 */
	public static boolean validateKeytabPath(String keytabPath, String notExistsMsgKey, String invalidLocationMsgKey, Properties prop) 
    {
        try 
        {
            File keytabFile = new File(keytabPath);
            Path actualDirPath = Paths.get(keytabFile.getParent()).normalize();
            Path expectedDirPath = Paths.get(Constants.KEYTAB_FOLDER_PATH).normalize();

            if(!actualDirPath.equals(expectedDirPath)) 
            {
                prop.setProperty("authentication", "failed");
                prop.setProperty("error", FormatUtil.getString(invalidLocationMsgKey, new String[]{
                    actualDirPath.toString(),
                    expectedDirPath.toString()
                }));
                return false;
            }

            Path keytabPathObj = Paths.get(keytabPath);
            if (Files.exists(keytabPathObj)) 
            {
                if (!Files.isReadable(keytabPathObj)) 
                {
                    prop.setProperty("authentication", "failed");
                    prop.setProperty("error", FormatUtil.getString("am.webclient.monitor.kerberos.configfile.notreadable", new String[]{
                        keytabPath
                    }));
                    return false;
                }
                return true;
            } 
            else 
            {
                prop.setProperty("authentication", "failed");
                prop.setProperty("error", FormatUtil.getString(notExistsMsgKey));
                return false;
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            prop.setProperty("authentication", "failed");
            prop.setProperty("error", FormatUtil.getString("am.webclient.monitor.keytabpath.error") + "<br>Error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Rolls back when the last write failed or any error was recorded. The backup is copied over
     * the file, and only when the two files are byte-for-byte equal is the backup deleted and the
     * caller's snapshots of domainRealm and realmKdcMap reinstated. A missing backup, or a copy
     * that did not take, leaves the maps as they are.
     */
    public static void restoreKrb5File(Properties prop, HashMap<String, Realm> domainRealmTemp, Multimap<String,String> realmKdcMapTemp)
    {
        boolean fileError = prop.containsKey("filewrite") && prop.getProperty("filewrite").equals("failed");
        boolean dcError = prop.getProperty("error") != null;
        if(fileError || dcError)
        {
            PureServerUtils.copyFile(KRB5_CONFIG_BACKUP_FILE_PATH,KRB5_CONFIG_FILE_PATH);
            try
            {
                if(Files.exists(Paths.get(KRB5_CONFIG_BACKUP_FILE_PATH)) && Files.exists(Paths.get(KRB5_CONFIG_FILE_PATH)))
                {
                    byte[] backupBytes = Files.readAllBytes(Paths.get(KRB5_CONFIG_BACKUP_FILE_PATH));
                    byte[] currentBytes = Files.readAllBytes(Paths.get(KRB5_CONFIG_FILE_PATH));
                    if(Arrays.equals(backupBytes,currentBytes))
                    {
                        PureServerUtils.deleteFile(new File(KRB5_CONFIG_BACKUP_FILE_PATH));
                        domainRealm = domainRealmTemp;
                        DBUtil.realmKdcMap = realmKdcMapTemp;
                    }
                    else
                    {
                        AMLog.debug("Failed to restore apmKrb5.conf. So apmKrb5_backup.conf file will not be deleted.");
                    }
                }
            }
            catch(Exception e)
            {
                AMLog.debug("Exception while restoring apmKrb5.conf file: "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Exit code 0 means success or a completed listing, 1 a failed login, and 2 a usage error, a
     * missing file or an unreadable keytab. For example "--keytab svc.keytab --list" prints the
     * keytab's principals without contacting a KDC.
     */
    public static void main(String[] args) 
    {
        String keytab = null;
        String principal = null;
        String krb5Conf = null;
        boolean debug = false;
        boolean listOnly = false;

        for (int i = 0; i < args.length; i++) {
            // An option that needs a value but is the last argument fails its check and falls to
            // the unknown-option branch.
            boolean hasValue = (i + 1) < args.length;
            if ("--keytab".equals(args[i]) && hasValue) {
                keytab = args[++i];
            } else if ("--principal".equals(args[i]) && hasValue) {
                principal = args[++i];
            } else if ("--krb5-conf".equals(args[i]) && hasValue) {
                krb5Conf = args[++i];
            } else if ("--debug".equals(args[i])) {
                debug = true;
            } else if ("--list".equals(args[i])) {
                listOnly = true;
            } else {
                StartUtil.printStr("Unknown or incomplete option: " + args[i]);
                usage();
                System.exit(2);
            }
        }

        // --list needs only --keytab; a login needs --principal too.
        if (keytab == null || (principal == null && !listOnly)) {
            usage();
            System.exit(2);
        }
        File keytabFile = new File(keytab);
        if (!keytabFile.isFile()) {
            StartUtil.printStr("Keytab not found: " + keytab);
            System.exit(2);
        }

        if (listOnly) {
            try {
                for (String name : readPrincipals(keytabFile)) {
                    StartUtil.printStr(name);
                }
            } catch (Exception e) {
                StartUtil.printStr("Cannot read keytab " + keytab + ": " + e.getMessage());
                System.exit(2);
            }
            System.exit(0);
        }

        if (krb5Conf == null) {
            krb5Conf = Krb5Config.KRB5_CONFIG_FILE_PATH;
        }
        if (!new File(krb5Conf).isFile()) {
            StartUtil.printStr("Kerberos configuration not found: " + krb5Conf);
            System.exit(2);
        }

        // Set before the LoginContext is built so the Kerberos library reads this file, and prints
        // its protocol trace when --debug is given.
        System.setProperty("java.security.krb5.conf", krb5Conf);
        System.setProperty("sun.security.krb5.debug", Boolean.toString(debug));

        LoginContext context = null;
        try {
            // The configuration ignores the application name, and no CallbackHandler is needed
            // because the keytab path is always set, so doNotPrompt is true.
            context = new LoginContext("APMKerberosKeytabCheck", null, null,
                    new CustomJaasConfiguration(principal, keytabFile.getAbsolutePath(), debug));
            context.login();
            StartUtil.printStr("OK: " + principal + " authenticated using " + keytab);
        } catch (LoginException e) {
            StartUtil.printStr("FAILED: " + principal + " could not authenticate.");
            String reasons = printReasons(e);
            explain(reasons, principal);
            System.exit(1);
        } finally {
            // Runs only after a successful login, because System.exit in the catch does not
            // return.
            if (context != null) {
                try {
                    context.logout();
                } catch (LoginException ignored) {
                }
            }
        }
        System.exit(0);
    }
    /**
     * Walks the cause chain and prints one "Class: message" line per cause, skipping a line equal
     * to the one just printed. The first is labelled "Reason: " and the rest "     by: ". A cause
     * without a message prints its class name twice, e.g. "LoginException: LoginException".
     * Returns the printed lines joined by spaces for explain.
     */
    private static String printReasons(Throwable failure) {
        StringBuilder all = new StringBuilder();
        String previous = "";
        String label = "Reason: ";
        for (Throwable t = failure; t != null; t = t.getCause()) {
            String message = t.getMessage();
            if (message == null || message.isEmpty()) {
                message = t.getClass().getSimpleName();
            }
            String line = t.getClass().getSimpleName() + ": " + message;
            if (!line.equals(previous)) {
                StartUtil.printStr(label + line);
                all.append(line).append(' ');
                previous = line;
                label = "     by: ";
            }
        }
        return all.toString();
    }

    /**
     * The realm-case check runs first and ends the advice even when the message points elsewhere.
     * After that the first matching phrase wins, so order matters: a message containing both
     * "expired" and "keytab" gets the expiry advice. Matching is done on the lowercased text.
     */
    private static void explain(String reason, String principal) {
        String text = reason == null ? "" : reason.toLowerCase();
        int at = principal == null ? -1 : principal.indexOf('@');
        if (at >= 0) {
            String realm = principal.substring(at + 1);
            if (!realm.isEmpty() && !realm.equals(realm.toUpperCase())) {
                StartUtil.printStr("  The realm '" + realm + "' is not upper case. Kerberos realm names are");
                StartUtil.printStr("  case sensitive -- use @" + realm.toUpperCase() + " instead.");
                return;
            }
        }

        if (text.contains("pre-authentication") || text.contains("preauthentication")
                || text.contains("checksum failed") || text.contains("integrity check")) {
            StartUtil.printStr("  The key in the keytab is not the account's current key. The password was");
            StartUtil.printStr("  changed, or ktpass was run more than once. Regenerate the keytab on the");
            StartUtil.printStr("  domain controller and copy it across in binary mode.");
            return;
        }
        if (text.contains("expired")) {
            StartUtil.printStr("  The account's password has expired, so the KDC refuses it. Reset the");
            StartUtil.printStr("  password on the domain controller, regenerate the keytab with the new");
            StartUtil.printStr("  one, and copy it across again. Service accounts are normally set to");
            StartUtil.printStr("  'password never expires' so this cannot recur.");
            return;
        }
        if (text.contains("clock skew")) {
            StartUtil.printStr("  This server's clock differs from the domain controller's by more than five");
            StartUtil.printStr("  minutes. Synchronise the time and run the check again.");
            return;
        }
        if (text.contains("client not found") || text.contains("principal unknown")) {
            StartUtil.printStr("  The domain controller has no such principal. Check the spelling and the case");
            StartUtil.printStr("  of the realm, and confirm the SPN with: setspn -L <account>");
            return;
        }
        if (text.contains("no provider") || text.contains("cannot find any provider")) {
            StartUtil.printStr("  The JRE cannot do AES, which means its java.security has lost its");
            StartUtil.printStr("  security.provider entries. Restore that file -- the Kerberos configurator");
            StartUtil.printStr("  backs it up before editing it, under");
            StartUtil.printStr("  working/conf/KerberosConfigurations/backup/.");
            return;
        }
        if (text.contains("unable to obtain password") || text.contains("keytab")) {
            StartUtil.printStr("  The keytab holds no key for this principal. Check the principal against the");
            StartUtil.printStr("  keys the keytab actually contains.");
            return;
        }
        if (text.contains("cannot contact any kdc") || text.contains("cannot locate kdc")
                || text.contains("cannot locate default realm") || text.contains("connection refused")
                || text.contains("connection timed out") || text.contains("receive timed out")
                || text.contains("no route to host") || text.contains("unknown host")
                || text.contains("unknownhostexception")) {
            StartUtil.printStr("  The KDC could not be reached. Check the domain controller name and that");
            StartUtil.printStr("  port 88 is open from this server.");
            return;
        }
        if (text.contains("encryption type")) {
            StartUtil.printStr("  The KDC rejected every encryption type in the keytab. Regenerate it with");
            StartUtil.printStr("  -crypto AES256-SHA1.");
            return;
        }

        StartUtil.printStr("  The reason above is the Kerberos library's own message, printed exactly");
        StartUtil.printStr("  as thrown -- search for it as written.");
    }

    /**
     * Reads a keytab as a two-byte header followed by records, each led by a four-byte signed
     * size, then names the principal of each live record. Within a record come a two-byte
     * component count, the realm and the components as counted strings, and key data that is
     * skipped. A LinkedHashSet keeps file order and lists a principal with several keys once.
     * Throws IOException when the file is under two bytes, the header does not match, or no live
     * record is found.
     */
    public static Set<String> readPrincipals(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (bytes.length < 2) {
            throw new IOException("the file is empty");
        }
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        int magic = buf.get() & 0xff;
        int version = buf.get() & 0xff;
        if (magic != 0x05 || (version != 1 && version != 2)) {
            throw new IOException("not a keytab (starts 0x" + Integer.toHexString(magic)
                    + Integer.toHexString(version)
                    + ", expected 0x0502). A keytab copied in text rather than binary mode is corrupted like this.");
        }
        // Version 1 keytabs use native (little-endian) byte order
        if (version == 1) {
            // Version 2 keeps ByteBuffer's default big-endian order.
            buf.order(ByteOrder.LITTLE_ENDIAN);
        }

        Set<String> names = new LinkedHashSet<String>();
        while (buf.remaining() >= 4) {
            // Negative entry size marks a deleted entry
            int size = buf.getInt();
            // A zero size ends the scan, as does fewer than four bytes remaining.
            if (size == 0) {
                break;
            }
            int length = Math.abs(size);
            // A record running past the end of the file stops the scan without an error; names
            // read so far are still returned.
            if (length > buf.remaining()) {
                break;
            }
            int end = buf.position() + length;
            if (size > 0) {
                int components = buf.getShort() & 0xffff;
                // Version 1 counts the realm among the components
                if (version == 1) {
                    components--;
                }
                String realm = readCountedString(buf);
                StringBuilder name = new StringBuilder();
                for (int i = 0; i < components; i++) {
                    if (i > 0) {
                        name.append('/');
                    }
                    name.append(readCountedString(buf));
                }
                names.add(name + "@" + realm);
            }
            // Jumping to the record's computed end skips the key data of live records and the
            // whole body of deleted ones.
            buf.position(end);
        }
        if (names.isEmpty()) {
            throw new IOException("it holds no keys");
        }
        return names;
    }

    /**
     * Reads a two-byte unsigned length followed by that many bytes decoded as UTF-8. A length
     * beyond the remaining bytes throws BufferUnderflowException, which main's catch reports as an
     * unreadable keytab.
     */
    private static String readCountedString(ByteBuffer buf) {
        int length = buf.getShort() & 0xffff;
        byte[] data = new byte[length];
        buf.get(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * --principal is marked required here, although --list does without it.
     */
    private static void usage() {
        StartUtil.printStr("Verifies a Kerberos keytab against the domain controller.");
        StartUtil.printStr("");
        StartUtil.printStr("  --keytab < file>       keytab to test                      (required)");
        StartUtil.printStr("  --principal <spn>     principal to authenticate as        (required)");
        StartUtil.printStr("  --krb5-conf < file>    krb5 configuration to use");
        StartUtil.printStr("                        (default " + Krb5Config.KRB5_CONFIG_FILE_PATH + ")");
        StartUtil.printStr("  --debug               full Kerberos protocol trace");
        StartUtil.printStr("  --list                with --keytab only: print the principals the");
        StartUtil.printStr("                        keytab holds, one per line, and exit");
    }
}
