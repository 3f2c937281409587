/*
 * Runs forever as a background poller that reloads certificate revocation lists from the Trust/crl
 * folder under the configured root. Each pass sums the modification times of files whose names
 * contain ".crl" and then sleeps 30 minutes (1,800,000 ms). Only when that sum differs from the
 * previous pass does it parse every such file and store each list, with its revoked serials, in
 * SuperEngine's shared tables. It then calls verifyCRL on each SuperEngine in listApp.
 */
package cn.org.bjca.utils;

import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.security.SuperEngine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.X509CRLEntry;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.bjca.asn1.ASN1InputStream;
import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.x509.CertificateList;
import org.bjca.asn1.x509.X509Name;
import org.bjca.jce.provider.X509CRLObject;

public class CRLThread extends Thread {
	/**
	 * Sum of CRL modification times from the last reload. It is static, so all instances share it,
	 * and it starts at 0, which means an empty or missing folder (sum 0) never triggers a load.
	 */
	private static long beforeTime;

	public void run() {
		LoggerUtil.systemlog("all", "CRL Thread start!");

		FileUtil fileU = new FileUtil("all");
		String path = GetPathUtil.getConfigPath();
		while (true) {
			long time = 0l;
			try {
				File allFile = new File(path + "/Trust/crl");
				String strList[] = allFile.list();
				// list() returns null when the folder is missing, which leaves len at 0 and skips
				// both loops.
				int len = 0;
				if (strList != null)
					len = strList.length;

				for (int i = 0; i < len; i++) {
					String file = strList[i];
					if (file.indexOf(".crl") != -1) {
						File singleFile = new File(path + "/Trust/crl/"
								+ file);
						// Adding, removing or touching a file changes the sum; for example, two
						// files at 1000 and 2000 give 3000. The name test matches ".crl" anywhere
						// in the name.
						time += singleFile.lastModified();
					}
				}

				if (time != beforeTime) {
					for (int i = 0; i < len; i++) {
						String fileName = strList[i];
						LoggerUtil.systemlog("all", "all file name == "
								+ fileName);
						int crlNamePos = fileName.indexOf(".crl");
						if (crlNamePos != -1) {
							try {
								X509Name crlX509Name = null;
								LoggerUtil.systemlog("all", "CRL name == "+ fileName);
								String singleFilePath = path + "/Trust/crl/" + fileName;
								
								byte[] crlByte = fileU.readFile(singleFilePath);
								ByteArrayInputStream bIn = new ByteArrayInputStream(crlByte);
								ASN1InputStream aIn = new ASN1InputStream(bIn);
								ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
								CertificateList certList = new CertificateList(seq);
								crlX509Name = certList.getIssuer();
								X509CRLObject crlObj = new X509CRLObject(certList);
								Set crlSet = crlObj.getRevokedCertificates();
								TreeSet crlTreeSet = new TreeSet();
								if (crlSet == null || crlSet.size() == 0) {
								} else {
									for (Iterator iterator = crlSet.iterator(); iterator.hasNext();) {
										X509CRLEntry entry = (X509CRLEntry) iterator.next();
										// Serials are stored as lowercase hex in a sorted TreeSet,
										// so lookups must use the same BigInteger.toString(16)
										// form.
										String revokeCertSn = entry.getSerialNumber().toString(16);
										crlTreeSet.add(revokeCertSn);
									}
								}
								Hashtable crlTable = SuperEngine.listCrl;
								// Both tables are keyed by the issuer X509Name, so a later file
								// with the same issuer replaces an earlier one. Entries are only
								// added or replaced here.
								crlTable.put(crlX509Name, certList);
								Hashtable crlSnTable = SuperEngine.listCrlSn;
								crlSnTable.put(crlX509Name, crlTreeSet);
							} catch (Exception e) {
								LoggerUtil.errorlog("all", fileName + "  error !", e);
								LoggerUtil.systemlog("all", fileName + "  error !");
							}
						}
					}
					// This is recorded even when some files failed to parse, so a broken file is
					// not read again until some modification time changes.
					beforeTime = time;
					LoggerUtil.systemlog("all", "CRL files need update !");
					Hashtable secTable = SuperEngine.listApp;
					Collection sedCol = secTable.values();
					for (Iterator iterSed = sedCol.iterator(); iterSed
							.hasNext();) {
						SuperEngine sedObject = (SuperEngine) iterSed.next();
						sedObject.verifyCRL();
					}
				}

				Thread.sleep(1000 * 60 * 30);
			} catch (Exception e) {
				// On an unexpected error the possibly partial sum is kept, and the loop retries
				// after 2 seconds instead of 30 minutes.
				beforeTime = time;
				LoggerUtil.errorlog("all", "CRL thread error !", e);
				LoggerUtil.systemlog("all", "CRL thread error !");
				try {
					Thread.sleep(1000L * 2);
				} catch (InterruptedException e1) {
					LoggerUtil.errorlog("all", "CRL thread sleep error !", e1);
					LoggerUtil.systemlog("all", "CRL thread sleep error !");
				}
			}
		}
	}

	public void initCRL(String[] fileList) {

	}

}
