/*
 * Reads and summarizes X.509 certificates and maintains the server's keystore files. Certificates
 * are loaded from files, and their subject, issuer, dates, key and signature algorithm are turned
 * into display maps. An intermediate certificate can be downloaded through URLDataCollector and
 * converted from DER to PEM. Chains are verified against the APM truststore and cacerts, and
 * trusted roots and common names are listed from them. Keystore reads go through
 * loadAndReturnKeyStore, which turns any load failure into null; when the APM keystore can't be
 * loaded, regenerateKeyStorePassword re-saves it under a new password from a freshly written
 * InstanceConfig, or replaces it with an empty store.
 */
package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.tools.update.installer.InstanceConfig;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;
import com.zoho.tools.util.CryptoHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.JCEECPublicKey;
import org.bouncycastle.util.io.pem.PemReader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CertificateUtil {

	/**
	 * Shared instance returned by getInstance, created on its first call.
	 */
	private static CertificateUtil certificateUtil = null;
	/**
	 * Cache filled by getISOCountryNameAndCode on its first call. It is volatile so a map stored
	 * by one thread is seen by others; two threads racing on the first call each build an equal
	 * map and the last assignment stays.
	 */
	private static volatile Map<String, String> countryMap = null;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private CertificateUtil() {
		// don't allow external instantiation
	}

	/**
	 * The class has no instance fields, so every instance behaves the same; the lazy creation only
	 * avoids building one before it is needed.
	 */
	public static CertificateUtil getInstance() {
		if (certificateUtil == null) {
			certificateUtil = new CertificateUtil();
		}
		return certificateUtil;
	}

	/**
	 * This method returns the Certificate details which are required to show in UI.
	 * 
	 * @param X509 Certificate
	 */
	public Map<String, String> getCertificateDetails(X509Certificate cert) {
		// A null certificate yields null, not an empty map, so callers must check for null as well
		// as for missing keys.
		if (cert == null) {
			return null;
		}
		try {
			// LinkedHashMap keeps insertion order, so the UI gets name and topic first, then
			// expiry, issuer fields, key algorithm and length, signature algorithm and creation
			// date, in that order.
			Map<String, String> certificateDetails = new LinkedHashMap<>();
			Date notAfter = cert.getNotAfter();
			Date notBefore = cert.getNotBefore();
			Principal subjectPrincipal = cert.getSubjectDN();
			String subjectName = subjectPrincipal.getName();
			if (subjectName != null) {
				// StringTokenizer splits on commas and each token is trimmed, so a value may
				// contain spaces: "CN=Web Server" yields the token "CN=Web Server" and the name
				// "Web Server".
				StringTokenizer tokenizer = new StringTokenizer(subjectName, ",");
				while (tokenizer.hasMoreElements()) {
					try {

						String token = ((String) tokenizer.nextElement()).trim();
						// Splitting on every "=" keeps only the text between the first and second
						// "=": "CN=a=b" gives ["CN","a","b"] and the name "a". A bare "CN=" gives
						// a one-element array, so strArray[1] throws; the inner catch skips just
						// that token and parsing goes on.
						String[] strArray = token.split("=");
						// put overwrites, so when several CN or UID tokens appear, the last one is
						// the value shown.
						if (token.startsWith("CN=")) {
							certificateDetails.put("Certificate Name", strArray[1]);
						} else if (token.startsWith("UID=")) {
							certificateDetails.put("Topic", strArray[1]);
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("CertificateUtil.getCertificateDetails() | Exception in Certificate Name or Topic due to " + e.getMessage());
					}
				}
			}

			// Pattern: abbreviated weekday, 24-hour time, day, abbreviated month, four-digit year
			// and zone, in the JVM's default locale and time zone. A new SimpleDateFormat is made
			// per call because instances are not thread-safe.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, HH:mm:ss d MMM yyyy z");
			if (notAfter != null) {
				certificateDetails.put("Expiry Date", sdf.format(notAfter));
			}
			X500Principal issuerPrincipal = cert.getIssuerX500Principal();
			// getName() on an X500Principal returns the RFC 2253 form, which has no space after
			// commas, so these tokens are matched without trimming, unlike the subject tokens
			// above.
			String issuerDistinguishedName = issuerPrincipal.getName();
			if (issuerDistinguishedName != null) {
				String[] strIssuerNameArray = issuerDistinguishedName.split(",");
				for (int issuerNameIndex = 0; issuerNameIndex < strIssuerNameArray.length; issuerNameIndex++) {
					try {
						String issuerName = strIssuerNameArray[issuerNameIndex];
						String[] strArray = issuerName.split("=");
						// Only CN, OU and O are kept; attributes such as C or L are ignored. "OU="
						// does not start with "O=", so the order of these checks doesn't change
						// the result.
						if (issuerName.startsWith("CN=")) {
							certificateDetails.put("Issuer Name", strArray[1]);
						} else if (issuerName.startsWith("OU=")) {
							certificateDetails.put("Issuer Organizational Unit Name", strArray[1]);
						} else if (issuerName.startsWith("O=")) {
							certificateDetails.put("Issuer Organization Name", strArray[1]);
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("CertificateUtil.getCertificateDetails() | Exception in getting Issuer Name or Issuer Organization Unit Name or Issuer "
								+ "Organization Name due to " + e.getMessage());
					}

				}

			}
			// getKeyInformation returns an empty map on failure or for an unknown key type, so
			// this merge adds zero or two entries and never throws.
			certificateDetails.putAll(getKeyInformation(cert));

			certificateDetails.put("Signature Algorithm", cert.getSigAlgName());
			if (notBefore != null) {
				certificateDetails.put("Creation Date", sdf.format(notBefore));
			}

			return certificateDetails;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CertificateUtil.getCertificateDetails() | Exception in fetching certificate details due to " + e.getMessage());
			return null;
		}
	}

	/**
	 * This method returns the certificate name from the given certificate.
	 * 
	 * @param X509Certificate
	 * @return certificateName
	 */
	public String getCertificateName(X509Certificate certificate) {
		try {
			// Unlike getCertificateDetails, the first CN wins here. Only the key is trimmed: for
			// "O=Org, CN=Host" the token " CN=Host" has key "CN" and value "Host". A null
			// certificate or a token that is exactly "CN" makes an exception, which is logged, and
			// null is returned.
			String subjectName = certificate.getSubjectDN().getName();
			String[] dnParams = subjectName.split(",");
			for (String param : dnParams) {
				String[] prop = param.split("=");
				if ("CN".equals(prop[0].trim())) {
					return prop[1];
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CertificateUtil.getCertificateName() | Exception in getting certificate name from the given certificate due to " + e.getMessage());
		}
		return null;
	}

	/**
	 * This method returns the expiry date of the given certificate.
	 * 
	 * @param X509Certificate
	 * @return String expiryDate
	 * 
	 */
	public String getExpiryDate(X509Certificate cert) {
		try {
			// Same date pattern as getCertificateDetails, so both show expiry the same way. A null
			// certificate throws inside the try and yields null.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, HH:mm:ss d MMM yyyy z");
			Date expiryDate = cert.getNotAfter();
			return sdf.format(expiryDate);

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CertificateUtil.getExpiryDate() | Exception in getting expiry date from the certificate due to " + e.getMessage());
			return null;
		}
	}

	/**
	 * This method will generate X509 certificate from the given file/Certificate.
	 * 
	 * @param String filePath - single certificate/PEM Encoded file path
	 * @return X509 Certificate
	 */
	public X509Certificate generateCertificateFromFile(String serverCertificateFile) {

		String sourceMethod = "generateCertificateFromFile";
		X509Certificate cert = null;
		InputStream in = null;
		try {
			// A missing file gives null bytes; the ByteArrayInputStream constructor then throws
			// NullPointerException, which the generic catch logs, so a missing file also ends in a
			// null result.
			byte[] certificateBytes = readFileContentAsArray(serverCertificateFile);
			CertificateFactory certFactory = CertificateFactory.getInstance("X." + "509");
			in = new ByteArrayInputStream(certificateBytes);
			// Accepts DER or PEM data and reads one certificate; any further certificates in the
			// same file are not read.
			cert = (X509Certificate) certFactory.generateCertificate(in);

		} catch (CertificateException ex) {
			AMLog.debug("CertificateUtil.generateCertificateFromFile() | Given certificate is not proper/corrupted.."
					+ "Certificate generation failed due to " + ex.getMessage());
		} catch (IOException ex) {
			AMLog.debug("CertificateUtil.generateCertificateFromFile() | Reading the file:"+serverCertificateFile+" failed due to " + ex.getMessage());
		} catch (Exception ex) {
			AMLog.debug("CertificateUtil.generateCertificateFromFile() | Couldn't read the file:" + serverCertificateFile
					+ ".. it may be in use/not accessible.. So Certificate generation failed.. Error:" + ex.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
				AMLog.debug("CertificateUtil.generateCertificateFromFile() | Exception in closing the stream... it can be ignored");
			}
		}
		// Null whenever reading or parsing failed; failures are only logged, never thrown.
		return cert;
	}

	public byte[] readFileContentAsArray(String fileName) throws Exception {
		FileInputStream fis = null;
		byte[] content = null;
		try {
			// A missing file returns null rather than throwing; callers have to handle that.
			if (new File(fileName).exists()) {
				fis = new FileInputStream(fileName);
				// The buffer is sized by available(), which for a local file input stream is the
				// number of bytes left in the file.
				content = new byte[fis.available()];
				fis.read(content);
			}
		} catch (IOException e) {
			AMLog.debug("CertificateUtil.readFileContentAsArray() | Exception occurred while reading file due to " + e.getMessage());
			// Read errors are logged and rethrown; errors while closing are only logged.
			throw e;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					AMLog.debug("CertificateUtil.readFileContentAsArray() | Exception occurred when closing file output stream...");
				}
			}
		}
		return content;
	}

	private Map<String, String> getKeyInformation(X509Certificate cert) {
		// Capacity 2 because at most the algorithm and the length are added.
		Map<String, String> keyInfo = new HashMap<String, String>(2);
		try {
			PublicKey publicKey = cert.getPublicKey();
			int len = -1;
			String keyAlgorithm = null;
			if (publicKey instanceof RSAPublicKey) {
				RSAPublicKey rsapub = (RSAPublicKey) publicKey;
				// RSA length is the modulus bit length, so a 2048-bit modulus gives "2048".
				len = rsapub.getModulus().bitLength();
				keyAlgorithm = "RSA";
			} else if (publicKey instanceof JCEECPublicKey) {
				JCEECPublicKey ecpriv = (JCEECPublicKey) publicKey;
				org.bouncycastle.jce.spec.ECParameterSpec spec = ecpriv.getParameters();
				if (spec != null) {
					len = spec.getN().bitLength();
				} else {
					len = 0;
				}
				keyAlgorithm = "ECC";
			} else if (publicKey instanceof ECPublicKey) {
				ECPublicKey ecpriv = (ECPublicKey) publicKey;
				java.security.spec.ECParameterSpec spec = ecpriv.getParams();
				if (spec != null) {
					len = spec.getOrder().bitLength();
				} else {
					len = 0;
				}
				keyAlgorithm = "ECC";
			} else if (publicKey instanceof java.security.interfaces.DSAPublicKey) {
				java.security.interfaces.DSAPublicKey dsapub = (java.security.interfaces.DSAPublicKey) publicKey;
				// DSA and DH use the bit length of the prime p and fall back to the public value y
				// only when the parameters or p are missing.
				if (dsapub.getParams() != null && dsapub.getParams().getP() != null) {
					len = dsapub.getParams().getP().bitLength();
				} else if (dsapub.getY() != null) {
					len = dsapub.getY().bitLength();
				}
				keyAlgorithm = "DSA";
			} else if (publicKey instanceof javax.crypto.interfaces.DHPublicKey) {
				javax.crypto.interfaces.DHPublicKey dhpub = (javax.crypto.interfaces.DHPublicKey) publicKey;
				if (dhpub.getParams() != null && dhpub.getParams().getP() != null) {
					len = dhpub.getParams().getP().bitLength();
				} else if (dhpub.getY() != null) {
					len = dhpub.getY().bitLength();
				}
				keyAlgorithm = "DH";
			}
			// An unrecognised key type leaves keyAlgorithm null, so neither entry is added and the
			// map stays empty.
			if (keyAlgorithm != null) {
				keyInfo.put("Key Algorithm", keyAlgorithm);
				if (len > 0) {
					keyInfo.put("Key Length", String.valueOf(len));
				} else {
					keyInfo.put("Key Length", "N/A");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CertificateUtil.getKeyInformation() | Exception in getting KeyAlgorithm and KeyLength from given certificate due to " + e.getMessage()
					+ "\n Hence returning empty map");
			// The empty map is immutable; the only caller in this class just copies it with
			// putAll.
			return Collections.emptyMap();
		}
		return keyInfo;
	}

	/**
	 * This method will extract the extension of the given file
	 * 
	 * @param certificateFile
	 * @return file extension
	 */

	public String getExtension(String certificateFile) {
		// Text after the last dot: "server.crt" gives "crt", and a name without a dot gives "".
		return FilenameUtils.getExtension(certificateFile);
	}

	public HashMap downloadIntermediateFromServerCertificate(X509Certificate certificateObj, String toDownloadFilePath) {
		// The cast and unboxing rely on downloadFile putting "isSuccess" into its map.
		HashMap resultMap = getInstance().downloadFile(CertificateAttributeManager.getInstance().getIntermediateFileLink(certificateObj), toDownloadFilePath);
		if ((Boolean) resultMap.get("isSuccess")) {
			// On success the path reported by the downloader replaces the requested one, and that
			// file is converted from DER to PEM.
			toDownloadFilePath = (String) resultMap.get("downloadedFile");
			//Conversion of .Der to .Pem
			CertificateConversionUtil.getInstance().initiateDERtoPEMConversion(toDownloadFilePath);
		} else {
			try {
				// On failure whatever sits at the requested path is deleted; a failed delete is
				// only logged.
				deleteFile(toDownloadFilePath);
			} catch (Exception ex) {
				AMLog.debug("CertificateUtil.downloadIntermediateFromServerCertificate() | Deleting the file in the path:" + toDownloadFilePath + " failed due to " + ex.getMessage());
			}
		}
		return resultMap;
	}

	public HashMap downloadFile(String theLink, String downloadFilePath) {
		// Starting with an empty map means a failure before the download still returns a map to
		// which the status keys can be added.
		HashMap map = new HashMap();
		Boolean isSuccess = Boolean.FALSE;
		try {
			boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
			URLDataCollector url = new URLDataCollector();
			Properties config = new Properties();
			// The collector reads the link from key "a"; the remaining keys ask it to save the
			// response body to downloadPath.
			config.put("a", theLink);
			config.put("downloadResponse", "true");
			config.put("downloadPath", downloadFilePath);
			// Extension is the text after the last dot of the link: ".../ca.cer" gives "cer". A
			// link without a dot gives lastIndexOf -1, so substring(0) and the whole link.
			config.put("downloadExtension", theLink.substring(theLink.lastIndexOf(".") + 1));
			if (isProxyRequired) {
				config.put("isProxyRequired", String.valueOf(Boolean.TRUE));
				// When the global "useproxy" setting is on, proxy host, port and credentials are
				// copied from ProxyUtil into the collector's config.
				java.util.Properties proxyprop = ProxyUtil.getProxyProps(true);
				config.put("proxyHost", proxyprop.getProperty("host"));
				config.put("proxyPort", proxyprop.getProperty("port"));
				config.put("proxyUsername", proxyprop.getProperty("username"));
				config.put("proxyPassword", proxyprop.getProperty("password"));
			} else {
				config.put("isProxyRequired", String.valueOf(Boolean.FALSE));
			}
			// The collector's result replaces the empty map, so the status keys below are added to
			// its response data.
			map = url.startDatacollection(config);
			String respCodeStr = (String) map.get("responsecode");
			// A missing response code makes parseInt throw NumberFormatException; the catch logs
			// it and the download counts as failed.
			int respCode = Integer.parseInt(respCodeStr);
			// Only 200 and 201 count as success; a 301 or 404, for example, is reported as a
			// failure.
			if (((respCode == 200) || (respCode == 201))) {
				isSuccess = Boolean.TRUE;
			}
		} catch (Exception ex) {
			AMLog.debug("CertificateUtil.downloadFile() | File download failed due to " + ex.getMessage());
		}
		// Added after the try, so these keys are also set when the download threw.
		map.put("downloadLink", theLink);
		map.put("isSuccess", isSuccess);
		if (isSuccess) {
			// On success the status text is the collector's httpMessage; on failure it is a fixed
			// message.
			map.put("downloadStatus", map.get("httpMessage"));
		} else {
			map.put("downloadStatus", "Intermediate certificate files not available");
		}
		return map;
	}

	public boolean deleteFile(String fileName) throws Exception {
		// File.delete reports failure, including a missing file, as false rather than by throwing.
		return new File(fileName).delete();
	}

	public boolean deleteDirectory(String dirPath) throws Exception {
		File path = new File(dirPath);
		// A plain file is deleted directly.
		if (path.isFile()) {
			return path.delete();
		}
		if (path.exists()) {
			// Depth first: each subdirectory is emptied and removed before its parent, because
			// File.delete removes only empty directories.
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i].toString());
				} else {
					files[i].delete();
				}
			}
		}
		// Only the top-level delete decides the result; a child that could not be removed shows up
		// as false here because the directory is then not empty. A missing path also gives false.
		return (path.delete());
	}
	
	/**
	 * Synchronized on the shared instance, so concurrent calls create directories and open files
	 * one at a time.
	 */
	public synchronized OutputStream writeFile(String fileName) throws IOException {
        OutputStream fos = null;
        try {
      	    File fname = new File(fileName).getParentFile();
            // Missing parent directories are created; if mkdirs fails, the FileOutputStream
            // constructor below throws FileNotFoundException, which is logged and rethrown.
            if (fname != null && !fname.exists()) {
                fname.mkdirs();
            }
            fos = new FileOutputStream(fileName);
        } catch (IOException e) {
      	    AMLog.debug("CertificateUtil.writeFile() | Exception occurred while writing file due to " + e.getMessage());
            throw e;
        }
        // The caller owns the returned stream and must close it.
        return fos;
    }
	
	public String getNameOfTheFile(String serverCertificateFile){
		// Strips any directory: "/certs/a.pem" gives "a.pem".
		return FilenameUtils.getName(serverCertificateFile);
	}
	
	public synchronized InputStream readFile(String fileName) throws Exception {
        InputStream fis = null;
        try {
            // A missing file yields null; the caller owns and closes a returned stream.
            if (new File(fileName).exists()) {
                fis = new FileInputStream(fileName);
            }
        } catch (Exception e) {
      	    AMLog.debug("CertificateUtil.readFile() | Exception occurred while reading file due to " + e.getMessage());
      	    if (fis != null) fis.close();
      	    throw e;
        }
        return fis;
    }
	
	/**
	 * Reads the specified certificate file and loads into an X509Certificate
	 * object. This method will validate the certificate's expiration date using
	 * the local clock.
	 * 
	 * @param x509CertificateFile
	 *            The filename to read the certificate from.
	 * @return An X509Certificate.
	 * @throws IOException
	 *             if the path does not exist, or the certificate file is not
	 *             readable.
	 * @throws CertificateNotYetValidException
	 *             if the certificate is not yet valid.
	 * @throws CertificateExpiredException
	 *             if the certificate has expired.
	 * @throws CertificateException
	 *             if an error occurs during certificate creation.
	 * @throws Exception
	 */
	public X509Certificate loadX509CertificateFromFile(File x509CertificateFile) throws IOException, CertificateNotYetValidException,
			CertificateExpiredException, CertificateException, Exception {
		X509Certificate x509Certificate = null;
		// Delegates with validation on, so an expired or not-yet-valid certificate throws instead
		// of being returned.
		return loadX509CertificateFromFile(x509CertificateFile, Boolean.TRUE);
	}

	/**
	 * Reads the specified certificate file and loads into an X509Certificate
	 * object.
	 * 
	 * This method performs the following steps: - checks that the file exists
	 * and is readable; - creates an CertificateFactory object with a
	 * "BC" (BouncyCastle) provider - retrieves a
	 * Certificate object from the file using the CertificateFactory - verifies
	 * that the certificate in the file is an X.509 certificate using the
	 * Certificate type. - then, if performValidation is "true", we validate the
	 * certificate's expiration using the local clock
	 * 
	 * @param x509CertificateFile
	 *            The filename to read the certificate from.
	 * @param performValidation
	 *            - if true, perform certificate validation, i.e. check
	 *            expiration using local time; if false no validation
	 * @return An X509Certificate.
	 * @throws IOException
	 *             if the path does not exist, or the certificate file is not
	 *             readable.
	 * @throws CertificateNotYetValidException
	 *             if validation is performed and the certificate is not yet valid.
	 * @throws CertificateExpiredException
	 *             if validation is performed and the certificate has expired.
	 * @throws CertificateException
	 *             if an error occurs during certificate creation.
	 * @throws Exception
	 */
	private X509Certificate loadX509CertificateFromFile(File x509CertificateFile, Boolean performValidation) throws IOException,
			CertificateNotYetValidException, CertificateExpiredException, CertificateException, Exception {
		X509Certificate x509Certificate = null;
		InputStream in = null;
		// Read in the certificate file
		try {
			String certPath = x509CertificateFile.getPath();
			// Existence and readability are checked first so the caller gets a localized message
			// from FormatUtil instead of a raw FileNotFoundException.
			if (!x509CertificateFile.exists()) {
				String message = FormatUtil.getString("am.webclient.certificate.fileNotExist.message", new String[] { x509CertificateFile.getName(),
						x509CertificateFile.getAbsolutePath() });
				throw new IOException(message);
			}
			if (!x509CertificateFile.canRead()) {
				String message = FormatUtil.getString("am.webclient.certificate.fileNotReadable.message", new String[] { x509CertificateFile.getName() });
				throw new IOException(message);
			}

			// Load the certificate file into an X509Certificate object
			CertificateFactory certificateFactory = null;
			try {
				// Needs the BouncyCastle provider registered under "BC"; without it the failure
				// becomes an unchecked RuntimeException with a localized message.
				certificateFactory = CertificateFactory.getInstance("X.509", "BC");
			} catch (NoSuchProviderException e) {
				// Happens when the BouncyCastle provider is not installed.
				throw new RuntimeException(FormatUtil.getString("am.webclient.certificate.providerNotFound.message"), e);
			}

			Certificate certificate = null;
			// try-with-resources closes the file stream
			try (FileInputStream certFile = new FileInputStream(x509CertificateFile);) {
				// Reads one certificate; further certificates in the file are not read.
				certificate = certificateFactory.generateCertificate(certFile);
			}
			if (certificate == null) {
				String message = FormatUtil.getString("am.webclient.certificate.emptyX509Cert.message", new String[] { x509CertificateFile.getName() });
				throw new CertificateException(message);
			}
			// Rejects any certificate type other than X.509 before the cast below.
			if (!certificate.getType().equalsIgnoreCase("x.509")) {
				String message = FormatUtil.getString("am.webclient.certificate.noX509Cert.message", new String[] { x509CertificateFile.getName() });
				throw new CertificateException(message);
			}

			x509Certificate = (X509Certificate) certificate;
			// Verify the expiration of the loaded certificate against the
			// local computer time if validation is turned on by the calling method.
			if (performValidation) {
				// checkValidity compares the certificate's validity period with the current local
				// time and throws CertificateExpiredException or CertificateNotYetValidException.
				x509Certificate.checkValidity();
			}
		} finally {
			if (in != null) {
				// close the certificate file input stream
				in.close();
			}
		}
		return x509Certificate;
	}

	public Boolean isCertificateSelfSigned(X509Certificate cert) throws CertificateException, NoSuchAlgorithmException, NoSuchProviderException {
		try {
			// Try to verify certificate using its own public key
			PublicKey key = cert.getPublicKey();
			// verify succeeds only if the signature was made by the private key matching this
			// certificate's own public key; subject and issuer names are not compared.
			cert.verify(key);
			return true;
		} catch (SignatureException sigEx) {
			// Invalid signature --> not self-signed
			return false;
		} catch (InvalidKeyException keyEx) {
			// Invalid key --> not self-signed
			return false;
		}
	}
	
	public boolean isValidCertificateAndPrivateKey(Certificate certificate, PrivateKey privateKey) throws IOException {
		// Works for RSA only: another key type makes the cast to RSAKeyParameters throw
		// ClassCastException.
		RSAKeyParameters publicKeyParams = (RSAKeyParameters) PublicKeyFactory.createKey(certificate.getPublicKey().getEncoded());    
	    BigInteger publicKeyModulus = publicKeyParams.getModulus();

	    RSAKeyParameters privKeyParams = (RSAKeyParameters) PrivateKeyFactory.createKey(privateKey.getEncoded());
	    BigInteger privateKeyModulus = privKeyParams.getModulus();
	    
		// An RSA public key and its private key share the modulus n, so equal moduli mean the key
		// belongs to the certificate.
		if(publicKeyModulus.equals(privateKeyModulus))
			return true;
		else
			return false;
	}
	/**
	 * Verify the given certificate chain against the APM truststore and the
	 * cacerts containing the signing CA. If no certificate of the chain is
	 * signed by a stored CA, this method returns "false".
	 * 
	 * @param certificateChain
	 *            Certificates to be verified
	 * @return true if a certificate of the chain can be verified, false if not
	 */
	public Boolean verifyCertificateChainAgainstCACertsFile(List<Certificate> certificateChain) {
		Boolean isVerified = Boolean.FALSE;
		KeyStore apmkeyStore = null;
		KeyStore cacerts = null;
		APMCertificateManager certificateManager = APMCertificateManager.getInstance();
		try {
			// If either store file is missing, the result is false without checking any
			// certificate.
			if (new File(certificateManager.getTrustStorePath()).exists() && new File(CertificateConstants.CACERTS_FILE_PATH).exists()) {
				apmkeyStore = this.loadAndReturnKeyStore(certificateManager.getTrustStorePath(), certificateManager.getTrustStorePass(), "JKS");
				// cacerts is opened as JKS with a fixed password; a store that fails to load comes
				// back null, and the check below treats null as not verified.
				cacerts = this.loadAndReturnKeyStore(CertificateConstants.CACERTS_FILE_PATH, "changeit", "JKS");
				for (Certificate certificate : certificateChain) {
					// Each certificate is tried against the APM truststore first and then cacerts,
					// and the loop stops at the first hit. For a chain [leaf, intermediate] whose
					// intermediate is signed by a root in cacerts, the leaf fails both stores, the
					// intermediate passes, and the result is true. An empty chain gives false.
					isVerified = verifyCertificateAgainstCACertsFile((X509Certificate) certificate, apmkeyStore);
					if (!isVerified) {
						isVerified = verifyCertificateAgainstCACertsFile((X509Certificate) certificate, cacerts);
					}
					if (isVerified) {
						break;
					}
				}
			}
		} catch (KeyStoreException ex) {
			AMLog.debug("CertificateUtil.verifyCertificateChainAgainstCACertsFile() | KeyStoreException:" + ex.getMessage());
		} catch (FileNotFoundException ex) {
			AMLog.debug("CertificateUtil.verifyCertificateChainAgainstCACertsFile() | FileNotFoundException:" + ex.getMessage());
		} catch (IOException ex) {
			AMLog.debug("CertificateUtil.verifyCertificateChainAgainstCACertsFile() | IOException:" + ex.getMessage());
		} catch (NoSuchAlgorithmException ex) {
			AMLog.debug("CertificateUtil.verifyCertificateChainAgainstCACertsFile() | NoSuchAlgorithmException:" + ex.getMessage());
		} catch (CertificateException ex) {
			AMLog.debug("CertificateUtil.verifyCertificateChainAgainstCACertsFile() | CertificateException:" + ex.getMessage());
		}
		return isVerified;
	}

	private KeyStore loadAndReturnKeyStore(String keyStorePath, String keyStorePass, String storeType) throws KeyStoreException, FileNotFoundException,
			NoSuchAlgorithmException, CertificateException, IOException {
		FileInputStream fis = null;
		KeyStore keyStore = null;
		// Exceptions are only logged here; null is returned if loading the keystore failed.
		AMLog.debug(" ---  Inside CertificateUtil.loadAndReturnKeyStore()  ---");
		try {
			// A null password, unavailable store type, missing file or wrong password returns
			// null.
			char[] keyStorePassword = keyStorePass.toCharArray();
			keyStore = KeyStore.getInstance(storeType);
			fis = new FileInputStream(keyStorePath);
			// load checks the store's integrity with the password, so a wrong password throws here
			// and ends in the null result described above.
			keyStore.load(fis, keyStorePassword);
		} catch (Exception e) {
			AMLog.debug(" Error : CertificateUtil.loadAndReturnKeyStore() : "+e.getMessage());
			keyStore = null;
			e.printStackTrace();
		}finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					AMLog.debug("CertificateUtil.loadAndReturnKeyStore() | Exception while closing file due to "+ex.getMessage());
				}
			}
		}
		return keyStore;
	}

	/**
	 * Verify the given certificate against the keystore containing the signing
	 * CA. If there is no signing CA for the certificate, this method returns
	 * "false".
	 * 
	 * @param cert
	 *            Certificate to be verified
	 * @param keyStore
	 *            Keystore holding the trusted certificates
	 * @return true if the certificate can be verified, false if not
	 */
	private Boolean verifyCertificateAgainstCACertsFile(X509Certificate cert, KeyStore keyStore) throws KeyStoreException {
		Boolean isVerified = Boolean.FALSE;
		// A null store, as returned by a failed loadAndReturnKeyStore, counts as no signer found.
		if (keyStore == null) {
			return isVerified;
		}
		Enumeration en = keyStore.aliases();
		while (en.hasMoreElements()) {
			X509Certificate storecert = null;
			String ali = (String) en.nextElement();
			// Only trusted-certificate entries are tried; private-key entries are skipped.
			if (!keyStore.isCertificateEntry(ali)) {
				continue;
			}
			// Copy into storecert
			storecert = (X509Certificate) keyStore.getCertificate(ali);
			try {
				// Any exception from verify, whether a wrong key or an unsupported algorithm,
				// means "not signed by this one" and moves to the next alias; the first match ends
				// the search.
				cert.verify(storecert.getPublicKey());
				AMLog.debug("CertificateUtil.verifyCertificateAgainstCACertsFile() | Signature verified on certificate");
				isVerified = Boolean.TRUE;
				break;
			} catch (Exception e) {
				// not signed by this certificate, try the next one
			}
		}
		if (!isVerified) {
			AMLog.debug("CertificateUtil.verifyCertificateAgainstCACertsFile() | FAILED to find a signing certificate in keystore which matches or authenticates the certificate file");
		}
		return isVerified;
	}
	
	public List<Certificate> getTrustedRootCACertificatesFromCACerts() throws FileNotFoundException, KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, InvalidAlgorithmParameterException{
		APMCertificateManager certificateManager = APMCertificateManager.getInstance();
		List<KeyStore> keyStores = new ArrayList<>();
		KeyStore keystore = null;
		// The configured truststore is loaded if its file exists; a null result from a failed load
		// is not added.
		if(new File(certificateManager.getTrustStorePath()).exists()){
			keystore = this.loadAndReturnKeyStore(certificateManager.getTrustStorePath(), certificateManager.getTrustStorePass(), "JKS");
			if(keystore != null){
				keyStores.add(keystore);
			}
		}
		// apm.keystore could not be loaded => regenerate its password and load it again
		if (certificateManager.getTrustStorePath().equals(Constants.APM_KEYSTORE_PATH) && keystore == null) {
			AMLog.debug("CertificateUtil.getTrustedRootCACertificatesFromCACerts() -> Problem in loading apm.keystore => Regenerating password ");
			this.regenerateKeyStorePassword();
			// Reloads with the path and password as they stand after regeneration. The result may
			// still be null and is added anyway; the list overload skips null stores.
			keystore = this.loadAndReturnKeyStore(certificateManager.getTrustStorePath(), certificateManager.getTrustStorePass(), "JKS");
			keyStores.add(keystore);
		}
		if(new File(CertificateConstants.CACERTS_FILE_PATH).exists()){
			// cacerts is added even if loading returned null; the overload below skips it.
			keyStores.add(this.loadAndReturnKeyStore(CertificateConstants.CACERTS_FILE_PATH, "changeit", "JKS"));
		}
		return this.getTrustedRootCACertificatesFromCACerts(keyStores);
	}
	public List<Certificate> getTrustedRootCACertificatesFromCACerts(List<KeyStore> keyStores) throws FileNotFoundException, KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, InvalidAlgorithmParameterException{
		List<Certificate> trustedRootCACertificates = new ArrayList<>();
			for (KeyStore keystore : keyStores) {
				// Null and empty stores are skipped. The PKIXParameters constructor throws
				// InvalidAlgorithmParameterException for a store that has entries but no
				// trusted-certificate entries, and that exception reaches the caller.
				if(keystore != null && keystore.size() > 0){
					PKIXParameters params = new PKIXParameters(keystore);
					// Trust anchors come only from trusted-certificate entries. Duplicates across
					// stores are kept, so a root present in both the truststore and cacerts
					// appears twice.
					for (TrustAnchor ta : params.getTrustAnchors()) {
						X509Certificate cert = ta.getTrustedCert();
						trustedRootCACertificates.add(cert);
					}
				}
			}
		return trustedRootCACertificates;
	}
	
	public Certificate getRootCACertificateFromCertificates(Certificate[] certificates) throws CertificateException, NoSuchAlgorithmException, NoSuchProviderException{
		Certificate rootCACert = null;
		// Returns the first self-signed certificate in array order, or null if none is
		// self-signed.
		for (Certificate certificate : certificates) {
			X509Certificate x509Certificate = (X509Certificate)certificate;
			boolean isCertificateSelfSigned = isCertificateSelfSigned(x509Certificate);
			if(isCertificateSelfSigned){
				rootCACert = certificate;
				break;
			}
		}
		return rootCACert;
	}
	
	 
	 public PrivateKey loadPrivateKey(
	            InputStreamReader privateKeyFile) throws Exception {
	        
		 PemReader pemReader = null;
		 PrivateKey caKey = null; 
	         try {
	        	// Reads the first PEM block and treats its body as PKCS#8 PrivateKeyInfo (a
	        	// "PRIVATE KEY" block). A PKCS#1 "RSA PRIVATE KEY" body is not PKCS#8, so
	        	// generatePrivate throws. Input with no PEM block makes readPemObject return null,
	        	// which throws NullPointerException here.
	        	pemReader = new PemReader(privateKeyFile);
	     	    PKCS8EncodedKeySpec caKeySpec = new PKCS8EncodedKeySpec(pemReader.readPemObject().getContent());
	     	    // The key is always built as RSA through the BouncyCastle provider, so "BC" must
	     	    // be registered.
	     	    KeyFactory kf = KeyFactory.getInstance("RSA", "BC");	    
	     	    caKey =  kf.generatePrivate(caKeySpec);		 
	         } finally {
	             if (pemReader != null) {
	            	 // Closing the PemReader also closes the reader passed in, so the caller's
	            	 // reader is closed once this returns or throws.
	            	 pemReader.close();
	             }
	         }
	         return caKey;
	    }

	    public PrivateKey loadPrivateKeyFromFile(File privateKeyFile) throws Exception {
	        // The FileReader uses the platform default charset, which is enough for ASCII PEM
	        // text; loadPrivateKey closes it.
	        FileReader file = new FileReader(privateKeyFile);
	        return loadPrivateKey(file);
	    }
	 
	    public String getAttributeValueFromServerxml(String tagName, String attributeName) {
			try {
		    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// server.xml is parsed again on every call; nothing is cached.
				Document document = factory.newDocumentBuilder().parse(new File(RequestUtil.APM_SERVER_XML_FILE));

				Element rootElement = document.getDocumentElement();
				// getElementsByTagName matches elements at any depth in document order. If two
				// elements have the tag and only the second has the attribute, the second one's
				// value is returned. No such element, no element with the attribute, or a parse
				// error all give null.
				NodeList nlist = rootElement.getElementsByTagName(tagName);
				int connSize = nlist.getLength();
				if (connSize > 0) {
					for (int i=0; i < connSize; i++) {
						Element connEle = (Element)nlist.item(i);
						if (connEle.hasAttribute(attributeName)) {
							return connEle.getAttribute(attributeName);
						}
					}
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
	    }
 
	    /**
		 * This method is used to regenerate the password for keystore file.
		 */
		public void regenerateKeyStorePassword() {
			InputStream keyStoreStream = null;
			InputStream keyStoreStream_backup=null;
			FileOutputStream fileOutputStream = null;
			AMLog.debug("---  Inside CertificateUtil.regenerateKeyStorePassword() --- ");
			try {
				String filePath = Constants.APM_KEYSTORE_PATH;
				String oldPassword = null;
				if (!DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted")) { // If false
					// key store password is stored in DB POLL , check is made
					// for dbpollEntryDeleted in global config
					oldPassword = AMSecurityUtil.getKeyStorePasswordFromDBPoll();
				} else {
					oldPassword = AMSecurityUtil.getApmKeyStorePassword();
				}
				// A missing keystore file leaves keyStoreStream null, which sends the method to
				// the backup file below.
				if(new File(filePath).exists()){
					keyStoreStream = new FileInputStream(filePath);
				}
				// The JVM's default keystore type is used; the file must be in that format to
				// load.
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				boolean keystoreValid = true;
				if (keyStoreStream != null) {
					try {
						AMLog.debug("CertificateUtil.regenerateKeyStorePassword() -> Loading the current Keystore File... ");
						// A null old password loads the store without an integrity check instead
						// of failing.
						keyStore.load( keyStoreStream, (oldPassword == null) ? null : oldPassword.toCharArray());
						AMLog.debug("CertificateUtil.regenerateKeyStorePassword() -> Current Keystore File loaded without any issues , hence taking backup of this file , before going to regenerate the password... ");
						// A backup is taken only after the store has loaded with the old password,
						// so the backup copy is one known to open with that password.
						backupKeystore();
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("CertificateUtil.regenerateKeyStorePassword() -> Exception occurred while loading the keystore file with the old password : " + e.getMessage());
						// Marked invalid so that the backup file is tried below; if it loads, it is stored to the original file with the new password
						keystoreValid = false;
					}	
				}
				// The backup is tried when the main file failed to load or is missing.
				if((!keystoreValid || keyStoreStream == null) ) {
					File backupFile = new File(Constants.APM_BACKUP_KEYSTORE_PATH);
					if(backupFile.exists()) {
						try {
						AMLog.debug("CertificateUtil.regenerateKeyStorePassword() -> Trying to load the backup file... ");
						keyStoreStream_backup=new FileInputStream(Constants.APM_BACKUP_KEYSTORE_PATH);
						// A null old password throws NullPointerException here, which is caught
						// and leaves keystoreValid false.
						keyStore.load(keyStoreStream_backup,oldPassword.toCharArray());
						AMLog.debug("CertificateUtil.regenerateKeyStorePassword() -> Backup file loaded successfully... ");
						keystoreValid = true;
						}catch (Exception e) {
							e.printStackTrace();
							keystoreValid = false;
							AMLog.debug("CertificateUtil.regenerateKeyStorePassword() -> Exception occurred while loading the backup file : " + e.getMessage());
						}
						finally {
							if(keyStoreStream_backup !=null)
							{
								try {
									keyStoreStream_backup.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				// Outcomes: the main file loads, so its stream is set and the store is re-saved.
				// The main file fails and the backup loads, so the backup stream is set and it is
				// re-saved. The main file fails and there is no backup, so keystoreValid stays
				// false. Both files are missing, so keystoreValid is still true but both streams
				// are null. The last two go to the else branch and get a new empty store.
				if(keystoreValid && (keyStoreStream != null || keyStoreStream_backup != null)) {
					// The new password comes from a freshly written InstanceConfig; if that
					// failed, the method returns before the keystore file is touched.
					String newPassword = regenerateKeyStorePasswordForAPM();
					if (newPassword == null) {
						return;
					}
					// Opening the output stream truncates the keystore file; store then writes the
					// loaded entries protected by the new password.
					fileOutputStream = new FileOutputStream(filePath);
					AMLog.debug("CertificateUtil.regenerateKeyStorePassword() -> Updating the keystore file with the new password...");
					keyStore.store(fileOutputStream, newPassword.toCharArray());
					// The new password is recorded in AMSecurityUtil and in the certificate
					// manager so later loads through getTrustStorePass use it.
					AMSecurityUtil.setApmKeyStorePassword(newPassword);
					APMCertificateManager.getInstance().setTrustStorePath(Constants.APM_KEYSTORE_PATH);
					APMCertificateManager.getInstance().setTrustStorePass(newPassword);
						// The freshly written file is reopened through APMKeystore so each
						// private-key entry can be moved to the new password.
						APMKeystore keystore = APMKeystore.openAPMKeystoreFile();
						Enumeration<String> aliases = keystore.getAliases();
					while (aliases.hasMoreElements()) {
						String alias = aliases.nextElement();
						if (keystore.isKeyEntry(alias)) {
							try {
								// Getting the entry with the old password , and updating it with the new password . So that the entry will be fine .
								AMLog.debug("CertificateUtil.regenerateKeyStorePassword() -> Fetching the private Key for alias :"+alias);
								Certificate[] chain = keystore.getCertificateChain(alias);
								// Each key is read with the old password and stored again; an
								// alias whose key can't be recovered is logged and skipped while
								// the others continue.
								PrivateKey key = keystore.getKey(alias, oldPassword);
								// The chain is passed along so that the certificate entries stay in the key pair entry.
								keystore.setKeyEntry(alias, key, chain); // setting the key entry with the new password by copying the old entry 
								AMLog.debug("CertificateUtil.regenerateKeyStorePassword() -> Private Key successfully updated!");
							} catch (UnrecoverableKeyException uke) {
								uke.printStackTrace();
								AMLog.debug("CertificateUtil.regenerateKeyStorePassword() | UnrecoverableKeyException when updating password for the key with alias:" + alias + " :: " + uke.getMessage());
							}
						}
					}
					keystore.saveKeystore(); // persist the updated key entries
					AMLog.debug("CertificateUtil.regenerateKeyStorePassword() -> Password updated Successfully.Hence taking backup of the keystore file... ");
					keystore.backupKeystore();
				}
				else // unable to read both the apm.keystore file and backup 
				{
					// Both cases only differ in the log message; each renames whatever is at the
					// keystore path and writes a new empty store.
					if(keyStoreStream == null && keyStoreStream_backup ==null )
					{
					AMLog.debug("CertificateUtil.regenerateKeyStorePassword() -> both apm.keystore file and its backup are missing => creating a new keystore file " );
					}
					else
					{
					AMLog.debug("CertificateUtil.regenerateKeyStorePassword() -> Couldn't open the backup file too => creating a new keystore file ");
					}
					renameAndCreateNewKeystore(); // renaming the corrupted file and creating a new keystore 
				}
			} catch (Exception e) {
				// Any other failure is only logged; the caller gets no signal, so callers reload
				// the store and check for null.
				e.printStackTrace();
				AMLog.debug("CertificateUtil.regenerateKeyStorePassword() | Exception in regenerating password for apm.keystore due to " + e.getMessage());
			} finally {
				// The main input stream and the output stream are closed here; the backup stream
				// was already closed in its own finally block.
				if (keyStoreStream != null) {
					try {
						keyStoreStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	   }
	/**
	 * Regenerates the password of the APM truststore (Constants.APM_TRUSTSTORE_PATH): the store is
	 * loaded with its old password (from DBPOLL until that entry is marked deleted, else from the
	 * truststore config file) and written back with a new one, recorded in a new truststore config
	 * file and handed to AMSecurityUtil and the truststore manager. A store that can't be loaded
	 * is left as it is.
	 */
	public void regenerateAPMTrustStorePassword() {
		AMLog.debug("---  Inside CertificateUtil.regenerateAPMTrustStorePassword() --- ");
		File trustStoreFile = new File(Constants.APM_TRUSTSTORE_PATH);
		// Without a truststore file there is nothing to re-protect, so no new password is
		// generated.
		if (!trustStoreFile.exists()) {
			AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() -> No truststore file at " + Constants.APM_TRUSTSTORE_PATH);
			return;
		}
		try {
			String oldPassword = DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted") ? AMSecurityUtil.getAPMTrustStorePassword() : AMSecurityUtil.getKeyStorePasswordFromDBPoll();
			// The store type comes from FIPSUtil rather than the JVM default, so it matches the
			// format used in FIPS mode.
			KeyStore trustStore = KeyStore.getInstance(FIPSUtil.getKeyStoreType());
			try (InputStream in = new FileInputStream(trustStoreFile)) {
				trustStore.load(in, (oldPassword == null) ? null : oldPassword.toCharArray());
			}
			// Obtained before anything is written; a null password returns with the file
			// unchanged.
			String newPassword = regenerateTrustStorePasswordForAPM();
			if (newPassword == null) {
				return;
			}
			// The file is written before the password holders are updated, so an exception while
			// writing leaves AMSecurityUtil and the manager on the old password.
			try (OutputStream out = new FileOutputStream(trustStoreFile)) {
				trustStore.store(out, newPassword.toCharArray());
			}
			AMSecurityUtil.setAPMTrustStorePassword(newPassword);
			APMCertificateManager.getInstance().setTrustStorePath(Constants.APM_TRUSTSTORE_PATH);
			APMCertificateManager.getInstance().setTrustStorePass(newPassword);
			AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() -> Password updated Successfully.");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CertificateUtil.regenerateAPMTrustStorePassword() | Exception in regenerating password for the truststore due to " + e.getMessage());
		}
	}

	/**
	 * This method is used to take backup of keystore file.
	 */
	public void backupKeystore() {
		// Backs up without first checking that the keystore opens.
		this.backupKeystore(false);
	}
	public void backupKeystore(boolean isFileValidationNeeded) {
		OutputStream outStream = null;
		boolean isFileinGoodCondition = true;
		// With validation, the keystore must load with the password AMSecurityUtil currently
		// holds; any failure skips the backup so an unreadable file does not replace a good
		// backup.
		if(isFileValidationNeeded) {
			// If the password of the keystore file is OK , only then we will proceed the backup - we are doing this validation for sanity. 
			InputStream keyStoreStream = null;
			try {
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStoreStream = new FileInputStream(Constants.APM_KEYSTORE_PATH);
				AMLog.debug("CertificateUtil.backupKeystoreWithFileValidation() -> Trying to load the Keystore File... ");
				keyStore.load( keyStoreStream, AMSecurityUtil.getApmKeyStorePassword().toCharArray());
				AMLog.debug("CertificateUtil.backupKeystoreWithFileValidation() -> The Keystore File loaded sucessfully => proceeding for backup... ");
			} catch (Exception e) {
				isFileinGoodCondition = false;
				AMLog.debug("CertificateUtil.backupKeystoreWithFileValidation() -> Exception while loading the keystore : " + e.getMessage());
				e.printStackTrace();
			}finally {
				if(keyStoreStream != null) {
					try {
						keyStoreStream.close();
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	
		if (isFileinGoodCondition) {
			try {
				AMLog.debug("CertificateUtil.backupKeystore() : Taking backup of apm.keystore file ");
				// The backup path is opened, and so truncated, before the copy starts; copyFile
				// then writes the whole keystore file into that stream.
				outStream  = new FileOutputStream(Constants.APM_BACKUP_KEYSTORE_PATH);
				FileUtils.copyFile(new File( Constants.APM_KEYSTORE_PATH ), outStream);
				AMLog.debug("CertificateUtil.backupKeystore() : apm.keystore backup success ");
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CertificateUtil.backupKeystore() | Exception during the backup of keystore from " + Constants.APM_KEYSTORE_PATH + " due to " + e.getMessage());
			}finally {
				if(outStream != null) {
					try {
						outStream.close();
						AMLog.debug("CertificateUtil.backupKeystore() -> finally : OutputStream closed Successfully ");
					} catch (IOException e) {
						AMLog.debug("Error : CertificateUtil.backupKeystore() -> Problem closing the OutputStream : "+e.getMessage()); 
						e.printStackTrace();
					}
				}
			}
		}
		else
			AMLog.debug("CertificateUtil.backupKeystore() -> Exceptions during keystore file validation => skipping Backup ");

	}

	/*
	 * Renaming the old corrupted file, and creating new one
	 */
	public static void renameAndCreateNewKeystore() {
		KeyStore ks;
		try {
			// Get current key store file 
			File  apm_Keystore= new File(Constants.APM_KEYSTORE_PATH);
			// Target name for the corrupted file 
			File corruptedFile = new File(Constants.APM_KEYSTORE_OLD_PATH);
			// The new empty store uses the JVM's default keystore type.
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			File newFileName= new File(Constants.APM_KEYSTORE_PATH); 
			// The file is renamed to APM_KEYSTORE_OLD_PATH; a failed rename is only logged, and a
			// new empty store is written at the keystore path either way.
			boolean isFileRenamed = apm_Keystore.renameTo(corruptedFile);
			//replacing the corrupted file
			if(isFileRenamed) {
				AMLog.debug("CertificateUtil.regenerateKeyStorePassword() -> apm.keystore file is successfully renamed to apm_old.keystore");
			}else {
				AMLog.debug("CertificateUtil.renameAndCreateNewKeystore() -> Renaming the apm.keystore file failed...");
			}
			// creating a new empty keystore
			createNewEmptyKeystore(ks,newFileName);
			AMLog.debug("CertificateUtil.renameAndCreateNewKeystore() :: new Keystore file is successfully created!");
		}catch(Exception e3) {
			e3.printStackTrace();
			AMLog.debug("CertificateUtil.renameAndCreateNewKeystore() -> Error : "+e3.getMessage());
		}
	}

	/*
	 * creates an empty keystore file
	 */
	public static void createNewEmptyKeystore(KeyStore ks, File newFileName) {

		FileOutputStream fileOutputStream = null;
		try {
			AMLog.debug("CertificateUtil.createNewEmptyKeystore() -> about to create empty keystore!");
			// The new store's password comes from AMSecurityUtil.getKeyStorePasswordFromFile.
			String newPassword = AMSecurityUtil.getKeyStorePasswordFromFile();
			//creating new folder to store keystore file
			File certFolder = new File(System.getProperty("user.dir", ".") + File.separator + "Cert");
			if (!certFolder.exists()) {
				certFolder.mkdirs();
			}
			// load(null, password) initializes an empty store, which is then written to the file
			// under the same password.
			ks.load(null, newPassword.toCharArray());
			fileOutputStream = new FileOutputStream(newFileName);
			ks.store(fileOutputStream, newPassword.toCharArray());
			// The password holders are updated only after the file has been stored; every
			// exception in this method is printed and not rethrown.
			AMSecurityUtil.setApmKeyStorePassword(newPassword);
			APMCertificateManager.getInstance().setTrustStorePath(Constants.APM_KEYSTORE_PATH);
			APMCertificateManager.getInstance().setTrustStorePass(newPassword);
			AMLog.debug("CertificateUtil.createNewEmptyKeystore() -> new Keystore file created successfully!");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
				if(fileOutputStream != null )
				{
					try {
						fileOutputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}

	public Map<String, String> getCommonNamesFromTruststore(String selectedTruststore) throws Exception{
		APMCertificateManager certificateManager = APMCertificateManager.getInstance();
		List<KeyStore> keyStores = new ArrayList<>();
		KeyStore keystore = null;

		// The selector takes "apmkeystore", "cacerts" or "all"; any other value collects no store
		// and returns an empty map.
		if ("apmkeystore".equals(selectedTruststore) || "all".equals(selectedTruststore)) {
			if (new File(certificateManager.getTrustStorePath()).exists()) {
				keystore = this.loadAndReturnKeyStore(certificateManager.getTrustStorePath(), certificateManager.getTrustStorePass(), "JKS");
				if (keystore != null) {
					keyStores.add(keystore);
				}
			}
			// apm.keystore could not be loaded => regenerate its password and load it again
			if (certificateManager.getTrustStorePath().equals(Constants.APM_KEYSTORE_PATH)
					&& keystore == null) {
				AMLog.debug("CertificateUtil.getCommonNamesFromTruststore() -> Problem in loading apm.keystore => Regenerating password ");
				this.regenerateKeyStorePassword();
				keystore = this.loadAndReturnKeyStore(certificateManager.getTrustStorePath(), certificateManager.getTrustStorePass(), "JKS");
				// Same retry as in getTrustedRootCACertificatesFromCACerts: regenerate, reload,
				// and add the result even if null, which the helper skips.
				keyStores.add(keystore);
			}
		}

		if (("cacerts".equals(selectedTruststore) || "all".equals(selectedTruststore)) && new File(CertificateConstants.CACERTS_FILE_PATH).exists()) {
			// cacerts is added last, so its names override the truststore's for shared aliases in
			// the helper.
			keyStores.add(this.loadAndReturnKeyStore(CertificateConstants.CACERTS_FILE_PATH, "changeit", "JKS"));
		}
		return this.getCommonNamesfromTruststore(keyStores);
	}

	private Map<String, String> getCommonNamesfromTruststore(List<KeyStore> keystores) throws Exception {
		AMLog.debug("CertificateUtil.getCommonNamesfromTruststore() -> Size of Keystores List is : "+keystores.size());
		Map<String, String> commonNames = new HashMap<String, String>();
		for (KeyStore keystore : keystores) {
			if(keystore != null && keystore.size() > 0) {
				Enumeration<String> enumeration =  keystore.aliases();
				while(enumeration.hasMoreElements()) {
					String alias = enumeration.nextElement();
					// Key is the alias, value is the CN from getCertificateName, or null when none
					// is found. An alias present in more than one store keeps the value from the
					// last store. HashMap gives no ordering of aliases.
					commonNames.put(alias, getCertificateName((X509Certificate)keystore.getCertificate(alias)));
				}
			}	
		}
		return commonNames;
	}

	public Map<String, String> getISOCountryNameAndCode () {
		if (countryMap != null) {
			return countryMap;
		}
		// TreeMap keyed by display name gives alphabetical order by country name, each mapped to
		// its two-letter code, as "France" to "FR". Names use the default locale at the first
		// call, because the result is cached.
		Map<String, String> map = new TreeMap<>();
		String[] countryCodes = Locale.getISOCountries();
		for (String countryCode : countryCodes) {
			Locale obj = new Locale("", countryCode);
			map.put(obj.getDisplayCountry(),obj.getCountry());
		}
		countryMap = map;
		return map;
	}
	
	public void addAllCertsToKeystore(String srcKeystorePath, String srcPassword, String srcType, String destKeystorePath, String destPassword, String destType) {
		// Both passwords are converted before the try, so a null password throws
		// NullPointerException to the caller instead of being caught.
		char[] sourcePassword = srcPassword.toCharArray();
		char[] destinationPassword = destPassword.toCharArray();
		FileOutputStream outDestStream = null;
		try {
			// Both stores go through loadAndReturnKeyStore; a null store makes the next line
			// throw, the catch prints it, and the destination file is not written.
			KeyStore srcKeystore = this.loadAndReturnKeyStore(srcKeystorePath, srcPassword, srcType);
			KeyStore destKeystore = this.loadAndReturnKeyStore(destKeystorePath, destPassword, destType);
			Enumeration<String> srcAliases = srcKeystore.aliases();
			while (srcAliases.hasMoreElements()) {
				String alias = (String) srcAliases.nextElement();
				if (srcKeystore.isKeyEntry(alias)) {
					// Each private key is read with the source store password and re-protected
					// with the destination password, keeping its certificate chain.
					PrivateKey key = (PrivateKey) srcKeystore.getKey(alias, sourcePassword);
					Certificate[] chain = srcKeystore.getCertificateChain(alias);
					destKeystore.setKeyEntry(alias, key, destinationPassword, chain);
				}
				// Trusted certificates are copied under the same alias, replacing any destination
				// entry with that alias.
				if (srcKeystore.isCertificateEntry(alias)) {
					Certificate trustedCertificate = srcKeystore.getCertificate(alias);
					destKeystore.setCertificateEntry(alias, trustedCertificate);

				}
			} // while aliases
			// The destination file is rewritten in full with the merged entries, protected by the
			// destination password.
			outDestStream = new FileOutputStream(destKeystorePath);
			destKeystore.store(outDestStream, destinationPassword);
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			if(outDestStream != null) {
				try {
					outDestStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public void exportCertificateFromKeystore(String keystorePath, String keyStorePassword, String alias,
			String certNamePath) {
		FileOutputStream os = null;
		FileInputStream is = null;
		try {
			is = new FileInputStream(keystorePath);
			// The store is opened with the JVM's default keystore type, so a file in another
			// format fails to load.
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			keystore.load(is, keyStorePassword.toCharArray());
			// A missing alias gives null, so getEncoded throws NullPointerException, which is
			// printed, and no file is written.
			Certificate cert = keystore.getCertificate(alias);
			final File file = new File(certNamePath);
			// For an X.509 certificate getEncoded returns DER bytes, so the file holds raw DER,
			// not PEM text.
			byte[] buf = cert.getEncoded();
			os = new FileOutputStream(file);
			os.write(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(os != null) {
					os.close();
				}
				if(is != null) {
					is.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * This method is used to regenerate the password for keystore file in APM Server.
	 *
	 * @return new password
	 */
	public static String regenerateKeyStorePasswordForAPM() {
		// Uses the keystore's own config path, so the keystore and truststore each keep a separate
		// InstanceConfig file.
		return regenerateKeyStorePasswordForAPM(Constants.APM_KEYSTORE_PASSWORD_CONFIG_PATH);
	}

	/**
	 * This method is used to regenerate the password for truststore file in APM Server (a new
	 * instance configuration at the truststore's config path).
	 *
	 * @return new password
	 */
	public static String regenerateTrustStorePasswordForAPM() {
		return regenerateKeyStorePasswordForAPM(Constants.APM_TRUSTSTORE_PASSWORD_CONFIG_PATH);
	}

	public static String regenerateKeyStorePasswordForAPM(String instanceConfigPath) {
		AMLog.debug("CertificateUtil.regenerateKeyStorePasswordForAPM() -> Going to generate New Password ");
		String newPassword = null;
		try {
			InstanceConfig instanceConfig = getNewInstanceConfig(instanceConfigPath);
			// Null when creating or writing the config failed; callers stop before changing any
			// keystore.
			newPassword = instanceConfig.getKeyStorePassword(); // This will read new password from the instanceConfig Object
		} catch (Exception e) {
			AMLog.debug("CertificateUtil.regenerateKeyStorePasswordForAPM() -> Exception occurred while generating a new Password :" + e.getMessage());
			e.printStackTrace();
		}
		return newPassword;
	}

    private static InstanceConfig getNewInstanceConfig(String instanceConfigPath) throws Exception {
        InstanceConfig instanceConfig = InstanceConfig.getNewInstance();
        // The config is written to disk before CryptoHelper is initialized with its encryption
        // key, so a failed write leaves CryptoHelper as it was.
        InstanceConfig.write(instanceConfigPath, instanceConfig);
		AMLog.debug("CertificateUtil.getNewInstanceConfig() -> Regenerated new installation configuration Successfully");
        CryptoHelper.initialize(instanceConfig.getEncryptionKey());
        return instanceConfig;
    }
}
