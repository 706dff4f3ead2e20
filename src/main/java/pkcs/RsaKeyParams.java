/*
 * Carries a modulus, an exponent and an optional third integer as ASN.1 integers. An instance is
 * built either from values or by decoding a sequence, and it encodes back to a DER sequence.
 */
package pkcs;

import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * Sequence of two integers and an optional third integer that is left out when it is zero.
 */
public class RsaKeyParams
    extends ASN1Object
{
    ASN1Integer modulus;
    ASN1Integer publicExponent;
    ASN1Integer privateExponent;

    public RsaKeyParams(BigInteger modulus, BigInteger exponent, int keyVersion)
    {
        this.modulus = new ASN1Integer(modulus);
        this.publicExponent = new ASN1Integer(exponent);
        // A keyVersion of 0 stores null, which drops the third element when encoding. So (n, e, 0)
        // gives SEQUENCE{n, e}, and (n, e, 2) gives SEQUENCE{n, e, 2}.
        this.privateExponent = (keyVersion == 0 ? null : new ASN1Integer(keyVersion));
    }

    private RsaKeyParams(ASN1Sequence seq)
    {

        @SuppressWarnings("unchecked") Enumeration<ASN1Integer> e = seq.getObjects();

        // A sequence with fewer than two elements makes nextElement throw, and elements after the
        // third are ignored.
        this.modulus = ASN1Integer.getInstance(e.nextElement());
        this.publicExponent = ASN1Integer.getInstance(e.nextElement());

        if (e.hasMoreElements())
        {
            this.privateExponent = e.nextElement();
        }
        else
        {
            privateExponent = null;
        }
    }

    /**
     * Returns the argument itself when it is already this type and null for null. Otherwise it
     * decodes through ASN1Sequence.getInstance, which rejects objects that are not sequences.
     */
    public static RsaKeyParams getInstance(Object o)
    {
        if (o instanceof RsaKeyParams)
        {
            return (RsaKeyParams) o;
        }

        if (o != null)
        {
            return new RsaKeyParams(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    public BigInteger getPublicExponent()
    {
        return publicExponent.getValue();
    }

    public BigInteger getPrivateExponent()
    {
        if (privateExponent == null)
        {
            return null;
        }
        return privateExponent.getValue();
    }

    public BigInteger getModulus()
    {
        return modulus.getValue();
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector(3);

        v.add(modulus);
        v.add(publicExponent);
        // The third integer is written only when present, matching how decoding treats a
        // two-element sequence.
        if (this.getPrivateExponent() != null)
        {
            v.add(privateExponent);
        }

        return new DERSequence(v);
    }
}
