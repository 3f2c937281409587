package cn.org.bjca.valuebean;

import org.bjca.asn1.ASN1OctetString;
import org.bjca.asn1.DEREncodable;
import org.bjca.asn1.DERSequence;
import org.bjca.asn1.DERString;
import org.bjca.asn1.cms.Time;

import java.text.SimpleDateFormat;

/**
 * The copyright attribute of a counter-signature: a SEQUENCE of dci, application name, version,
 * author, develop time, issue time, public time and the document hash, in that order. Strings
 * are read as text, times as yyyy-MM-dd HH:mm:ss and the hash as hex.
 */
public class Copyright {

	private String[] fields = new String[8];

	public Copyright(DERSequence attr) {
		for (int i = 0; i < fields.length && i < attr.size(); i++) {
			fields[i] = text(attr.getObjectAt(i));
		}
	}

	private static String text(DEREncodable o) {
		if (o instanceof DERString) {
			return ((DERString) o).getString();
		}
		if (o instanceof ASN1OctetString) {
			return new java.math.BigInteger(1, ((ASN1OctetString) o).getOctets()).toString(16);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Time.getInstance(o).getDate());
	}

	public String getDci() {
		return fields[0];
	}

	public String getAppName() {
		return fields[1];
	}

	public String getVersion() {
		return fields[2];
	}

	public String getAuthor() {
		return fields[3];
	}

	public String getDevelopTimeString() {
		return fields[4];
	}

	public String getIssueTimeString() {
		return fields[5];
	}

	public String getPublicTimeString() {
		return fields[6];
	}

	public String getPdfHash() {
		return fields[7];
	}
}
