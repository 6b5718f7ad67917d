/*
 * Stand-in for IAIK-JCE iaik.asn1.structures.ChoiceOfTime (IAIK-JCE is served by no registry).
 */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;

import java.util.Date;

import org.bouncycastle.asn1.x509.Time;

/** Time ::= CHOICE { UTCTime, GeneralizedTime }: UTCTime up to 2049, then GeneralizedTime. */
public class ChoiceOfTime {

	private final Date date;

	/** The current time. */
	public ChoiceOfTime() {
		this.date = new Date();
	}

	public ASN1Object toASN1Object() {
		return ASN1Object.fromPrimitive(new Time(date).toASN1Primitive());
	}
}
