/*
 * Gets an RFC 3161 time-stamp token for a SHA-256 imprint from an authority over HTTP.
 * getTimeStampToken builds one request, POSTs its DER form, then checks the parsed reply against
 * that same request before it returns the token's DER bytes.
 */
package cn.org.bjca.java.utils.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * An RFC 3161 client over HTTP: POSTs a SHA-256 request (application/timestamp-query, certificate
 * asked for, random nonce) and reads the reply (application/timestamp-reply).
 */
public class TSAClientBouncyCastle implements TSAClient {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final String url;

	/** @param url the authority's URL; empty (or null) takes the system property bjca.tsa.url */
	public TSAClientBouncyCastle(String url) {
		this.url = url == null || url.length() == 0 ? System.getProperty("bjca.tsa.url") : url;
	}

	public String getDigestAlgorithm() {
		return "SHA-256";
	}

	public byte[] getTimeStampToken(byte[] imprint) throws GeneralSecurityException {
		try {
			TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
			gen.setCertReq(true);
			// The nonce is 64 random bits, so it is never negative, and it lets validate tie the
			// reply to this request.
			TimeStampRequest request = gen.generate(TSPAlgorithms.SHA256, imprint, new BigInteger(64, RANDOM));
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/timestamp-query");
			OutputStream out = con.getOutputStream();
			out.write(request.getEncoded());
			out.close();
			InputStream in = con.getInputStream();
			TimeStampResponse response = new TimeStampResponse(in);
			in.close();
			// validate throws TSPException when the reply's imprint, nonce or certificate does not
			// match the request.
			response.validate(request);
			TimeStampToken token = response.getTimeStampToken();
			// A reply without a token is a refusal, and its status string is carried into the
			// exception.
			if (token == null) {
				throw new GeneralSecurityException("time stamp refused: " + response.getStatusString());
			}
			return token.getEncoded();
		} catch (IOException | TSPException e) {
			// I/O and TSP failures both become GeneralSecurityException, naming the URL and
			// keeping the cause.
			throw new GeneralSecurityException("time-stamp request to " + url + " failed", e);
		}
	}
}
