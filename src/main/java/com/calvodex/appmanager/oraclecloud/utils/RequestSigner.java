package com.calvodex.appmanager.oraclecloud.utils;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.tomitribe.auth.signatures.Signature;
import org.tomitribe.auth.signatures.Signer;

/**
 * Signs OCI API requests with the API key of a user (key id "tenancy/user/fingerprint" and its
 * RSA private key): an HTTP signature over date, (request-target) and host, and for a request with
 * a body also x-content-sha256, content-type and content-length, set as the Authorization header.
 */
public class RequestSigner {

	private static final List<String> GET_HEADERS = Arrays.asList("date", "(request-target)", "host"); // No I18N
	private static final List<String> BODY_HEADERS = Arrays.asList("date", "(request-target)", "host", "content-length", "content-type", "x-content-sha256"); // No I18N

	private final String apiKey;
	private final PrivateKey privateKey;

	public RequestSigner(String apiKey, PrivateKey privateKey) {
		this.apiKey = apiKey;
		this.privateKey = privateKey;
	}

	public void signRequest(HttpRequestBase request) throws Exception {
		String method = request.getMethod().toLowerCase(Locale.ROOT);
		boolean hasBody = "post".equals(method) || "put".equals(method); // No I18N
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US); // No I18N
		format.setTimeZone(TimeZone.getTimeZone("GMT")); // No I18N
		request.setHeader("date", format.format(new Date())); // No I18N
		request.setHeader("host", request.getURI().getHost()); // No I18N
		if (hasBody) {
			HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
			byte[] body = entity != null ? EntityUtils.toByteArray(entity) : new byte[0];
			request.setHeader("content-type", "application/json"); // No I18N
			request.setHeader("content-length", String.valueOf(body.length)); // No I18N
			request.setHeader("x-content-sha256", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(body))); // No I18N
		}
		Map<String, String> headers = new HashMap<>();
		for (Header header : request.getAllHeaders()) {
			headers.put(header.getName().toLowerCase(Locale.ROOT), header.getValue());
		}
		String path = request.getURI().getRawPath() + (request.getURI().getRawQuery() != null ? "?" + request.getURI().getRawQuery() : "");
		Signer signer = new Signer(privateKey, new Signature(apiKey, "rsa-sha256", null, hasBody ? BODY_HEADERS : GET_HEADERS)); // No I18N
		Signature signature = signer.sign(method, path, headers);
		request.setHeader("Authorization", signature.toString().replaceFirst("^Signature ", "Signature version=\"1\",")); // No I18N
	}

}
