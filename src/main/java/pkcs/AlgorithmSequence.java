/*
 * ASN.1 object holding an algorithm identifier and optional parameters, encoded as a sequence. It
 * implements PkcsOids so those constants are reachable without qualification.
 */
package pkcs;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.BERTaggedObject;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DLSequence;

public class AlgorithmSequence
    extends ASN1Object
    implements PkcsOids
{
    private ASN1ObjectIdentifier algorithm;
    private org.bouncycastle.asn1.ASN1Encodable parameters;

    /**
     * Chooses the sequence encoding in toASN1Primitive: true gives a definite-length DLSequence,
     * false an indefinite-length BERSequence.
     */
    private boolean definiteLength = true;

    public AlgorithmSequence(
        ASN1ObjectIdentifier algorithm,
        org.bouncycastle.asn1.ASN1Encodable parameters)
    {
        this.algorithm = algorithm;
        this.parameters = parameters;
    }

    /**
     * Encodes the algorithm followed by the parameters, when present, as explicit tag 0.
     */
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        org.bouncycastle.asn1.ASN1EncodableVector     v = new org.bouncycastle.asn1.ASN1EncodableVector(2);
        
        v.add(algorithm);
        // Null parameters leave a one-element sequence holding only the algorithm.
        if (parameters != null)
        {
            // Explicit tagging keeps the parameters' own encoding intact inside the tag rather
            // than replacing its tag.
            v.add(new BERTaggedObject(true, 0, parameters));
        }
        
        if (definiteLength)
        {
            return new DLSequence(v);
        }
        else
        {
            return new BERSequence(v);
        }
    }
}
