/*
 * Finds, in an X.509 certificate, the URI from which the issuer's own certificate can be fetched,
 * by parsing the Authority Information Access extension with Bouncy Castle. getInstance hands out
 * one lazily created shared instance.
 */
package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.logging.AMLog;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * Reads attributes of certificates.
 */
public class CertificateAttributeManager {

    private static CertificateAttributeManager instance = null;

    public static synchronized CertificateAttributeManager getInstance() {
        if (instance == null) {
            instance = new CertificateAttributeManager();
        }
        return instance;
    }

    /**
     * The address the issuer's certificate can be downloaded from (the CA Issuers URI of the
     * Authority Information Access extension); null when the certificate names none.
     */
    public String getIntermediateFileLink(X509Certificate certificate) {
        try {
            // getExtensionValue gives the DER-encoded OCTET STRING that wraps the extension, or
            // null when the certificate lacks it; parseExtensionValue unwraps that octet string.
            byte[] value = certificate.getExtensionValue(Extension.authorityInfoAccess.getId());
            if (value == null) {
                return null;
            }
            ASN1Primitive primitive = JcaX509ExtensionUtils.parseExtensionValue(value);
            AuthorityInformationAccess access = AuthorityInformationAccess.getInstance(primitive);
            for (AccessDescription description : access.getAccessDescriptions()) {
                // Only a CA Issuers entry whose location is a URI counts; OCSP entries and other
                // GeneralName kinds are skipped, and the first match in extension order wins.
                if (AccessDescription.id_ad_caIssuers.equals(description.getAccessMethod())
                        && description.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier) {
                    return description.getAccessLocation().getName().toString();
                }
            }
        } catch (Exception e) {
            // A malformed extension or any other parse failure is logged at debug level and then
            // ends in null, the same answer as a certificate with no link.
            AMLog.debug("CertificateAttributeManager : unable to read the issuer link : " + e.getMessage());
        }
        return null;
    }
}
