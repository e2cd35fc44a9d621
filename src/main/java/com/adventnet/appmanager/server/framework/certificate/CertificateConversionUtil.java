package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.StartUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Collection;
import java.util.Enumeration;

/**
 * Converts certificate and keystore files between formats: the product keystore and truststore
 * to BCFKS when FIPS mode is switched on, and downloaded DER certificates to PEM.
 */
public class CertificateConversionUtil {

    private static final String BCFKS = "BCFKS"; //No I18N
    private static CertificateConversionUtil instance = null;

    private CertificateConversionUtil() {
    }

    public static synchronized CertificateConversionUtil getInstance() {
        if (instance == null) {
            instance = new CertificateConversionUtil();
        }
        return instance;
    }

    /**
     * Rewrites the product keystore and truststore in the BCFKS format (FIPS first start). The
     * FIPS provider must be registered. The JKS/PKCS12 original is kept next to it as
     * &lt;file&gt;.nonfips. A store that is already BCFKS is left as it is.
     */
    public static void convertCertsToBCFKS() throws Exception {
        convertToBCFKS(Constants.APM_KEYSTORE_PATH, AMSecurityUtil.getAppmanagerKeyStorePassword());
        convertToBCFKS(Constants.APM_TRUSTSTORE_PATH, AMSecurityUtil.getAPMTrustStorePassword());
    }

    private static void convertToBCFKS(String path, String password) throws Exception {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            StartUtil.printStr("CertificateConversionUtil :: " + path + " not present, nothing to convert"); //No I18N
            return;
        }
        char[] pass = password == null ? null : password.toCharArray();
        KeyStore source = null;
        for (String type : new String[]{"JKS", "PKCS12", BCFKS}) { //No I18N
            try (InputStream in = new FileInputStream(file)) {
                KeyStore candidate = KeyStore.getInstance(type);
                candidate.load(in, pass);
                source = candidate;
                break;
            } catch (Exception e) {
                // try the next type
            }
        }
        if (source == null) {
            throw new Exception("Unable to open the keystore " + path); //No I18N
        }
        if (BCFKS.equalsIgnoreCase(source.getType())) {
            return;
        }
        KeyStore target = KeyStore.getInstance(BCFKS);
        target.load(null, pass);
        Enumeration<String> aliases = source.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (source.isKeyEntry(alias)) {
                Key key = source.getKey(alias, pass);
                target.setKeyEntry(alias, key, pass, source.getCertificateChain(alias));
            } else if (source.isCertificateEntry(alias)) {
                target.setCertificateEntry(alias, source.getCertificate(alias));
            }
        }
        File backup = new File(path + ".nonfips"); //No I18N
        Files.copy(file.toPath(), backup.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        try (OutputStream out = new FileOutputStream(file)) {
            target.store(out, pass);
        }
        StartUtil.printStr("CertificateConversionUtil :: converted " + path + " from " + source.getType() + " to " + BCFKS); //No I18N
    }

    /**
     * Rewrites a DER encoded certificate file in place as PEM. A file that is already PEM is left
     * as it is.
     */
    public boolean initiateDERtoPEMConversion(String certificatePath) {
        if (certificatePath == null) {
            return false;
        }
        File file = new File(certificatePath);
        try {
            byte[] content = Files.readAllBytes(file.toPath());
            String text = new String(content, StandardCharsets.US_ASCII);
            if (text.contains("-----BEGIN CERTIFICATE-----")) {
                return true;
            }
            CertificateFactory factory = CertificateFactory.getInstance("X.509"); //No I18N
            Collection<? extends Certificate> certificates = factory.generateCertificates(new ByteArrayInputStream(content));
            StringBuilder pem = new StringBuilder();
            Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
            for (Certificate certificate : certificates) {
                pem.append("-----BEGIN CERTIFICATE-----\n"); //No I18N
                pem.append(encoder.encodeToString(certificate.getEncoded()));
                pem.append("\n-----END CERTIFICATE-----\n"); //No I18N
            }
            Files.write(file.toPath(), pem.toString().getBytes(StandardCharsets.US_ASCII));
            return true;
        } catch (Exception e) {
            AMLog.debug("CertificateConversionUtil.initiateDERtoPEMConversion() | conversion of " + certificatePath + " failed due to " + e.getMessage());
            return false;
        }
    }
}
