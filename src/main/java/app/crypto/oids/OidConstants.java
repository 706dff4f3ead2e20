/*
 * Defines a tree of BouncyCastle ASN.1 object identifiers grown from one root by branch, which
 * appends arcs to its parent's identifier. As interface fields they are implicitly public, static
 * and final, and they initialize in textual order. For that reason each constant is declared below
 * the one it branches from.
 */
package app.crypto.oids;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidConstants {
    ASN1ObjectIdentifier etsi =  new ASN1ObjectIdentifier("0.4.0.127.0.7");
    ASN1ObjectIdentifier etsiPartOne = etsi.branch("1.1");
    /**
     * Arcs accumulate along the chain: etsi 0.4.0.127.0.7 plus 1.1 plus 4.1 gives
     * 0.4.0.127.0.7.1.1.4.1. etsiPartOneOne below is that identifier plus .1.
     */
    ASN1ObjectIdentifier etsiPartFour = etsiPartOne.branch("4.1");
    ASN1ObjectIdentifier etsiPartOneOne = etsiPartFour.branch("1");
    ASN1ObjectIdentifier etsiPartOneTwo = etsiPartFour.branch("2");
    ASN1ObjectIdentifier etsiPartOneThree = etsiPartFour.branch("3");
    ASN1ObjectIdentifier etsiPartOneFour = etsiPartFour.branch("4");
    ASN1ObjectIdentifier etsiPartOneFive = etsiPartFour.branch("5");
    ASN1ObjectIdentifier etsiPartOneSix = etsiPartFour.branch("6");
    ASN1ObjectIdentifier etsiPartOneEight = etsiPartFour.branch("8");
    ASN1ObjectIdentifier etsiPartOneNine = etsiPartFour.branch("9");
    ASN1ObjectIdentifier etsiPartOneTen = etsiPartFour.branch("10");
    ASN1ObjectIdentifier etsiPartOneEleven = etsiPartFour.branch("11");
    ASN1ObjectIdentifier etsiRoot = etsi.branch("1");
    ASN1ObjectIdentifier etsiPartFive = etsiPartOne.branch("5.1");
    ASN1ObjectIdentifier etsiQcs = etsiPartFive.branch("1");
    ASN1ObjectIdentifier etsiQcsOne = etsiQcs.branch("1");
    ASN1ObjectIdentifier etsiQcsTwo = etsiQcs.branch("2");
    ASN1ObjectIdentifier etsiQcsThree = etsiQcs.branch("3");
    ASN1ObjectIdentifier etsiQcsFour = etsiQcs.branch("4");
    ASN1ObjectIdentifier etsiQcsFive = etsiQcs.branch("5");
    ASN1ObjectIdentifier etsiQcsSix = etsiQcs.branch("6");
    /**
     * etsiPartTwo is a sibling of etsiQcs under etsiPartFive, ending in .5.1.2 rather than .5.1.1.
     */
    ASN1ObjectIdentifier etsiPartTwo = etsiPartFive.branch("2");
    ASN1ObjectIdentifier etsiPartTwoOne = etsiPartTwo.branch("1");
    ASN1ObjectIdentifier etsiPartTwoTwo = etsiPartTwo.branch("2");
    ASN1ObjectIdentifier etsiPartTwoThree = etsiPartTwo.branch("3");
    ASN1ObjectIdentifier etsiPartTwoFour = etsiPartTwo.branch("4");
}
