/*
 * Defines object identifier constants as shared static fields, each built either from a full
 * dotted string or by appending arcs to an earlier constant with branch. Interface fields are
 * initialized in textual order, and Java rejects forward references by simple name, so a base
 * constant must stay above every constant branched from it. Some results pass through intern,
 * which returns BouncyCastle's shared canonical instance for that value. Classes get unqualified
 * access by implementing the interface, as AlgorithmSequence does.
 */
package pkcs;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Object identifiers under the 1.2.840.113549 arc.
 */
public interface PkcsOids
{
	
		/**
		 * Root for the sixteen constants that follow. branch appends one arc to its dotted form,
		 * so branch("1") gives 1.2.840.113549.1.1.1 and branch("16") gives 1.2.840.113549.1.1.16.
		 * None of these are interned.
		 */
		public static final ASN1ObjectIdentifier pkcs1 = new ASN1ObjectIdentifier("1.2.840.113549.1.1");
	
		public static final ASN1ObjectIdentifier pkcs1RsaEncryption = pkcs1.branch("1");
		
		public static final ASN1ObjectIdentifier pkcs1Md2WithRsa = pkcs1.branch("2");
		
		public static final ASN1ObjectIdentifier pkcs1Md4WithRsa = pkcs1.branch("3");
		
		public static final ASN1ObjectIdentifier pkcs1Md5WithRsa = pkcs1.branch("4");
	
		public static final ASN1ObjectIdentifier pkcs1Sha1WithRsa = pkcs1.branch("5");
		
		public static final ASN1ObjectIdentifier pkcs1RsaOaep = pkcs1.branch("6");
		
		public static final ASN1ObjectIdentifier pkcs1RsaMgf1 = pkcs1.branch("7");
		
		public static final ASN1ObjectIdentifier pkcs1RsaPSpecified = pkcs1.branch("8");
		
		public static final  ASN1ObjectIdentifier pkcs1RsaPss = pkcs1.branch("9");
		
		/**
		 * Arcs 10 to 16 are named only by their number, and each name matches the arc its branch
		 * call appends.
		 */
		public static final ASN1ObjectIdentifier pkcs1Arc10= pkcs1.branch("10");
		
		public static final ASN1ObjectIdentifier pkcs1Arc11 = pkcs1.branch("11");
		
		public static final ASN1ObjectIdentifier pkcs1Arc12 = pkcs1.branch("12");
		
		public static final ASN1ObjectIdentifier pkcs1Arc13 = pkcs1.branch("13");
		
		public static final ASN1ObjectIdentifier pkcs1Arc14 = pkcs1.branch("14");
		
		public static final ASN1ObjectIdentifier pkcs1Arc15 = pkcs1.branch("15");
		
		public static final ASN1ObjectIdentifier pkcs1Arc16 =  pkcs1.branch("16");
		
		/**
		 * Holds 1.2.840.113549.1.3. Its only child here, pkcs3DhKeyAgreement, holds
		 * 1.2.840.113549.1.3.1.
		 */
		public static final ASN1ObjectIdentifier pkcs3 = new ASN1ObjectIdentifier("1.2.840.113549.1.3");
	
		public static final ASN1ObjectIdentifier pkcs3DhKeyAgreement = pkcs3.branch("1");
	
		/**
		 * Holds 1.2.840.113549.1.5. Its eight children are declared in the order 1, 4, 3, 6, 10,
		 * 11, 13, 12, and that order has no effect because each value depends only on its branch
		 * argument.
		 */
		public static final ASN1ObjectIdentifier pkcs5 = new ASN1ObjectIdentifier("1.2.840.113549.1.5");
		
		public static final ASN1ObjectIdentifier pkcs5PbeWithMd2 = pkcs5.branch("1");
		
		public static final ASN1ObjectIdentifier pkcs5PbeWithMd5 = pkcs5.branch("4");
	
		public static final ASN1ObjectIdentifier pkcs5PbeWithMd5Des = pkcs5.branch("3");
		
		public static final ASN1ObjectIdentifier pkcs5PbeWithSha1Des = pkcs5.branch("6");
		
		public static final ASN1ObjectIdentifier pkcs5PbeWithSha1Rc2 = pkcs5.branch("10");
		
		/**
		 * Names ending in ArcN match the branch argument, so pkcs5PbeWithSha1Arc13 holds
		 * 1.2.840.113549.1.5.13 even though it is declared before arc 12.
		 */
		public static final ASN1ObjectIdentifier pkcs5PbeWithSha1Arc11 = pkcs5.branch("11");
		
		public static final ASN1ObjectIdentifier pkcs5PbeWithSha1Arc13 = pkcs5.branch("13");
		
		public static final ASN1ObjectIdentifier pkcs5PbeWithSha1Arc12 = pkcs5.branch("12");
		
		/**
		 * Holds 1.2.840.113549.3, which is not under the 1.2.840.113549.1.7 arc used by the
		 * pkcs7Data group further down. Its children are 1.2.840.113549.3.7, 3.2 and 3.4.
		 */
		public static final ASN1ObjectIdentifier pkcs7 = new ASN1ObjectIdentifier("1.2.840.113549.3");
	
		public static final ASN1ObjectIdentifier pkcs7Des3 = pkcs7.branch("7");
		
		public static final ASN1ObjectIdentifier pkcs7Rc2 = pkcs7.branch("2");
		
		public static final ASN1ObjectIdentifier pkcs7Rc4 = pkcs7.branch("4");
	
		/**
		 * Holds 1.2.840.113549.2, distinct from pkcs9Emailaddress at 1.2.840.113549.1.9, so
		 * pkcs9Arc2 here is 1.2.840.113549.2.2.
		 */
		public static final ASN1ObjectIdentifier pkcs9 = new ASN1ObjectIdentifier("1.2.840.113549.2");
		
		public static final ASN1ObjectIdentifier pkcs9Arc2 = pkcs9.branch("2");
		
		public static final ASN1ObjectIdentifier pkcs9Arc4 = pkcs9.branch("4");
	
		public static final ASN1ObjectIdentifier pkcs9Arc5 = pkcs9.branch("5");
		
		/**
		 * Each child from arc 7 through arc 13 is interned, so every intern lookup of
		 * 1.2.840.113549.2.7 resolves to one shared object. Arcs 2, 4 and 5 above are plain
		 * instances.
		 */
		public static final ASN1ObjectIdentifier pkcs9Arc7 = pkcs9.branch("7").intern();
	
		public static final ASN1ObjectIdentifier pkcs9Arc8 = pkcs9.branch("8").intern();
		
		public static final ASN1ObjectIdentifier pkcs9Arc9 = pkcs9.branch("9").intern();
		
		public static final ASN1ObjectIdentifier pkcs9Arc10 = pkcs9.branch("10").intern();
		
		public static final ASN1ObjectIdentifier pkcs9Arc11 = pkcs9.branch("11").intern();
	
		public static final ASN1ObjectIdentifier pkcs9Arc12 = pkcs9.branch("12").intern();
		
		public static final ASN1ObjectIdentifier pkcs9Arc13 = pkcs9.branch("13").intern();
		
		/**
		 * Seven constants are written out in full and interned, running from 1.2.840.113549.1.7 to
		 * 1.2.840.113549.1.7.6. None is built from another, so each string has to be kept in step
		 * by hand.
		 */
		public static final ASN1ObjectIdentifier pkcs7Data = (new ASN1ObjectIdentifier("1.2.840.113549.1.7")).intern();
		
		public static final ASN1ObjectIdentifier pkcs7SignedData = (new ASN1ObjectIdentifier("1.2.840.113549.1.7.1")).intern();
	
		public static final ASN1ObjectIdentifier pkcs7EnvelopedData = (new ASN1ObjectIdentifier("1.2.840.113549.1.7.2")).intern();
		
		public static final ASN1ObjectIdentifier pkcs7SignedAndEnvelopedData = (new ASN1ObjectIdentifier("1.2.840.113549.1.7.3")).intern();
		
		public static final ASN1ObjectIdentifier pkcs7DigestData = (new ASN1ObjectIdentifier("1.2.840.113549.1.7.4")).intern();
	
		public static final ASN1ObjectIdentifier pkcs7EncryptedData = (new ASN1ObjectIdentifier("1.2.840.113549.1.7.5")).intern();
		
		public static final ASN1ObjectIdentifier pkcs7AuthenticatedData = (new ASN1ObjectIdentifier("1.2.840.113549.1.7.6")).intern();
	
		/**
		 * Holds 1.2.840.113549.1.9 without interning. Most fields down to pkcs9Arc21 branch from
		 * it and intern the result, so branch("1") gives the shared instance of
		 * 1.2.840.113549.1.9.1.
		 */
		public static final ASN1ObjectIdentifier pkcs9Emailaddress = new ASN1ObjectIdentifier("1.2.840.113549.1.9");
	
		/**
		 * Arcs 1 to 9 run in declaration order here, and then the list jumps to 13, 14, 15 and 16.
		 */
		public static final ASN1ObjectIdentifier pkcs9Arc1 = pkcs9Emailaddress.branch("1").intern();
	
		/**
		 * The Attr suffix separates this 1.2.840.113549.1.9.2 from pkcs9Arc2 at
		 * 1.2.840.113549.2.2. pkcs9Arc4Attr, pkcs9Arc5Attr, pkcs9Arc7Attr, pkcs9Arc8Attr,
		 * pkcs9Arc9Attr and pkcs9Arc13Attr differ from their plain-named fields in the same way.
		 */
		public static final ASN1ObjectIdentifier pkcs9Arc2Attr = pkcs9Emailaddress.branch("2").intern();
		
		public static final ASN1ObjectIdentifier pkcs9Arc3 = pkcs9Emailaddress.branch("3").intern();
		
		public static final ASN1ObjectIdentifier pkcs9Arc4Attr = pkcs9Emailaddress.branch("4").intern();
	
		public static final ASN1ObjectIdentifier pkcs9Arc5Attr = pkcs9Emailaddress.branch("5").intern();
		
		public static final ASN1ObjectIdentifier pkcs9Arc6 = pkcs9Emailaddress.branch("6").intern();
	
		public static final ASN1ObjectIdentifier pkcs9Arc7Attr = pkcs9Emailaddress.branch("7").intern();
		
		public static final ASN1ObjectIdentifier pkcs9Arc8Attr = pkcs9Emailaddress.branch("8").intern();
		
		public static final ASN1ObjectIdentifier pkcs9Arc9Attr = pkcs9Emailaddress.branch("9").intern();
		
		public static final ASN1ObjectIdentifier pkcs9Arc13Attr = pkcs9Emailaddress.branch("13").intern();
	
		public static final ASN1ObjectIdentifier pkcs9Arc14 = pkcs9Emailaddress.branch("14").intern();
		
		public static final ASN1ObjectIdentifier pkcs9Arc15 = pkcs9Emailaddress.branch("15").intern();
		
		/**
		 * Holds 1.2.840.113549.1.9.16. pkcs9Arc3Attr branches from it further down, so this field
		 * has to stay above that one.
		 */
		public static final ASN1ObjectIdentifier pkcs9Arc16 = pkcs9Emailaddress.branch("16").intern();
	
		/**
		 * One branch call may append several arcs: "16.2.46" on 1.2.840.113549.1.9 gives
		 * 1.2.840.113549.1.9.16.2.46.
		 */
		public static final ASN1ObjectIdentifier pkcs9Arc16Arc46 = pkcs9Emailaddress.branch("16.2.46").intern();
	
		public static final ASN1ObjectIdentifier pkcs9Arc20 = pkcs9Emailaddress.branch("20").intern();
	
		public static final ASN1ObjectIdentifier pkcs9Arc21 = pkcs9Emailaddress.branch("21").intern();
	
		/**
		 * Holds 1.2.840.113549.1.9.22.1, the same value as pkcs9Arc22Arc1Attr below, but it is not
		 * interned, so the two agree under equals and need not be the same object.
		 */
		public static final ASN1ObjectIdentifier pkcs9Arc22Arc1 = pkcs9Emailaddress.branch("22.1");
	
		/**
		 * Not interned. It has to be declared before the two interned children branched from it:
		 * pkcs9Arc22Arc1Attr at 1.2.840.113549.1.9.22.1 and pkcs9Arc22Arc2 at
		 * 1.2.840.113549.1.9.22.2.
		 */
		public static final ASN1ObjectIdentifier pkcs9Arc22 = pkcs9Emailaddress.branch("22");
		
		public static final ASN1ObjectIdentifier pkcs9Arc22Arc1Attr = pkcs9Arc22.branch("1").intern();
		
		public static final ASN1ObjectIdentifier pkcs9Arc22Arc2 = pkcs9Arc22.branch("2").intern();
	
		/**
		 * Holds 1.2.840.113549.1.9.23 without interning, while its child at arc 1 is interned.
		 */
		public static final ASN1ObjectIdentifier pkcs9Arc23 =  pkcs9Emailaddress.branch("23");
		
		public static final ASN1ObjectIdentifier pkcs9Arc23Arc1 = pkcs9Arc23.branch("1").intern();
		
		public static final ASN1ObjectIdentifier pkcs9Arc52 = pkcs9Emailaddress.branch("52").intern();
	
		/**
		 * These three append two arcs at once to 1.2.840.113549.1.9, giving
		 * 1.2.840.113549.1.9.15.1, 15.2 and 15.3. They are not built from pkcs9Arc15 and are not
		 * interned.
		 */
		public static final ASN1ObjectIdentifier pkcs9Arc15Arc1 = pkcs9Emailaddress.branch("15.1");
	
		public static final ASN1ObjectIdentifier pkcs9Arc15Arc2 = pkcs9Emailaddress.branch("15.2");
	
		public static final ASN1ObjectIdentifier pkcs9Arc15Arc3 = pkcs9Emailaddress.branch("15.3");
	
		/**
		 * Written out in full as 1.2.840.113549.1.9.16.1. Its five children add one arc, so
		 * pkcs9SmimeArc16Arc2 holds 1.2.840.113549.1.9.16.1.2 and pkcs9SmimeArc16Arc31 holds
		 * 1.2.840.113549.1.9.16.1.31.
		 */
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc1 = (new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.1"));
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2 = pkcs9SmimeArc16Arc1.branch("2");
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc4 = pkcs9SmimeArc16Arc1.branch("4");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc9 = pkcs9SmimeArc16Arc1.branch("9");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc23 = pkcs9SmimeArc16Arc1.branch("23");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc31 = pkcs9SmimeArc16Arc1.branch("31");
	 
		/**
		 * Branches from pkcs9Arc16 to give 1.2.840.113549.1.9.16.3, the base of the seven
		 * constants after it. For example, pkcs9Arc3Arc9 holds 1.2.840.113549.1.9.16.3.9.
		 */
		public static final ASN1ObjectIdentifier pkcs9Arc3Attr = pkcs9Arc16.branch("3");
	
		public static final ASN1ObjectIdentifier pkcs9Arc3Arc9 = pkcs9Arc3Attr.branch("9");
		
		public static final ASN1ObjectIdentifier pkcs9Arc3Arc14 = pkcs9Arc3Attr.branch("14");
	
		public static final ASN1ObjectIdentifier pkcs9Arc3Arc17 = pkcs9Arc3Attr.branch("17");
		
		public static final ASN1ObjectIdentifier pkcs9Arc3Arc18 = pkcs9Arc3Attr.branch("18");
	
		public static final ASN1ObjectIdentifier pkcs9Arc3Arc28 = pkcs9Arc3Attr.branch("28");
		
		public static final ASN1ObjectIdentifier pkcs9Arc3Arc29 = pkcs9Arc3Attr.branch("29");
	
		public static final ASN1ObjectIdentifier pkcs9Arc3Arc30 = pkcs9Arc3Attr.branch("30");
	 
		/**
		 * Holds 1.2.840.113549.1.9.16.6, and the six children below append arcs 1 to 6 in order.
		 */
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc6 = (new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.6"));
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc6Arc1 = pkcs9SmimeArc16Arc6.branch("1");
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc6Arc2 = pkcs9SmimeArc16Arc6.branch("2");
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc6Arc3 = pkcs9SmimeArc16Arc6.branch("3");
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc6Arc4 = pkcs9SmimeArc16Arc6.branch("4");
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc6Arc5 = pkcs9SmimeArc16Arc6.branch("5");
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc6Arc6 = pkcs9SmimeArc16Arc6.branch("6");
	
		/**
		 * Holds 1.2.840.113549.1.9.16.2. Its children are declared out of numeric order, and each
		 * value follows from its branch argument alone, so pkcs9SmimeArc16Arc2Arc47 holds
		 * 1.2.840.113549.1.9.16.2.47.
		 */
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Root = (new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2"));
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc1 = pkcs9SmimeArc16Arc2Root.branch("1");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc4 = pkcs9SmimeArc16Arc2Root.branch("4");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc5 = pkcs9SmimeArc16Arc2Root.branch("5");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc10 = pkcs9SmimeArc16Arc2Root.branch("10");
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc11 = pkcs9SmimeArc16Arc2Root.branch("11");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc12 = pkcs9SmimeArc16Arc2Root.branch("12");
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc47 = pkcs9SmimeArc16Arc2Root.branch("47");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc7 = pkcs9SmimeArc16Arc2Root.branch("7");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc14 = pkcs9SmimeArc16Arc2Root.branch("14");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc15 = pkcs9SmimeArc16Arc2Root.branch("15");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc16 = pkcs9SmimeArc16Arc2Root.branch("16");
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc17 = pkcs9SmimeArc16Arc2Root.branch("17");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc18 = pkcs9SmimeArc16Arc2Root.branch("18");
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc19 = pkcs9SmimeArc16Arc2Root.branch("19");
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc20 = pkcs9SmimeArc16Arc2Root.branch("20");
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc21 = pkcs9SmimeArc16Arc2Root.branch("21");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc22 = pkcs9SmimeArc16Arc2Root.branch("22");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc23 = pkcs9SmimeArc16Arc2Root.branch("23");
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc24 = pkcs9SmimeArc16Arc2Root.branch("24");
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc25 = pkcs9SmimeArc16Arc2Root.branch("25");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc26 = pkcs9SmimeArc16Arc2Root.branch("26");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc27 = pkcs9SmimeArc16Arc2Root.branch("27");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc37 = pkcs9SmimeArc16Arc2Root.branch("37");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc38 = pkcs9SmimeArc16Arc2Root.branch("38");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc54 = pkcs9SmimeArc16Arc2Root.branch("54");
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc43 = pkcs9SmimeArc16Arc2Root.branch("43");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc40 = pkcs9SmimeArc16Arc2Root.branch("40");
	
		/**
		 * The four Alias fields copy a reference instead of building an identifier, so each is the
		 * very object held by its source field and == between them is true. The sources are
		 * already initialized because they are declared above.
		 */
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc15Alias = pkcs9SmimeArc16Arc2Arc15;
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc16Alias = pkcs9SmimeArc16Arc2Arc16;
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc17Alias = pkcs9SmimeArc16Arc2Arc17;
	
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc2Arc19Alias = pkcs9SmimeArc16Arc2Arc19;
	
		/**
		 * Written out in full as 1.2.840.113549.1.9.16.5.1 and 1.2.840.113549.1.9.16.5.2, with no
		 * shared base constant.
		 */
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc5Arc1 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.5.1");
		
		public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc5Arc2 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.5.2");
	

		/**
		 * Holds 1.2.840.113549.1.12, the base of two subtrees at arcs 10.1 and 1.
		 */
		public static final ASN1ObjectIdentifier pkcs12 = new ASN1ObjectIdentifier("1.2.840.113549.1.12");
	
		/**
		 * The two-arc suffix gives 1.2.840.113549.1.12.10.1, which the six Bag fields extend to
		 * 1.2.840.113549.1.12.10.1.1 through 10.1.6 in order.
		 */
		public static final ASN1ObjectIdentifier pkcs12Arc10Arc1 = pkcs12.branch("10.1");
		
		public static final ASN1ObjectIdentifier pkcs12Bag1 = pkcs12Arc10Arc1.branch("1");
		
		public static final ASN1ObjectIdentifier pkcs12Bag2 = pkcs12Arc10Arc1.branch("2");
		
		public static final ASN1ObjectIdentifier pkcs12Bag3 = pkcs12Arc10Arc1.branch("3");
		
		public static final ASN1ObjectIdentifier pkcs12Bag4 = pkcs12Arc10Arc1.branch("4");
		
		public static final ASN1ObjectIdentifier pkcs12Bag5 = pkcs12Arc10Arc1.branch("5");
		
		public static final ASN1ObjectIdentifier pkcs12Bag6 = pkcs12Arc10Arc1.branch("6");
	
	/**
	 * Holds 1.2.840.113549.1.12.1, and its children append arcs 1 to 6. For example,
	 * pkcs12Arc1Arc3 holds 1.2.840.113549.1.12.1.3.
	 */
	public static final ASN1ObjectIdentifier pkcs12Arc1 = pkcs12.branch("1");
	
	public static final ASN1ObjectIdentifier pkcs12Arc1Arc1 = pkcs12Arc1.branch("1");
	
	public static final ASN1ObjectIdentifier pkcs12Arc1Arc2 = pkcs12Arc1.branch("2");
	
	public static final ASN1ObjectIdentifier pkcs12Arc1Arc3 = pkcs12Arc1.branch("3");
	
	public static final ASN1ObjectIdentifier pkcs12Arc1Arc4 = pkcs12Arc1.branch("4");
	
	public static final ASN1ObjectIdentifier pkcs12Arc1Arc5 = pkcs12Arc1.branch("5");
	
	public static final ASN1ObjectIdentifier pkcs12Arc1Arc6 = pkcs12Arc1.branch("6");
	
	/**
	 * Builds its own identifier with the same value as pkcs12Arc1Arc6, 1.2.840.113549.1.12.1.6,
	 * instead of copying that reference as the Alias fields above do. The two are equal under
	 * equals but are separate objects.
	 */
	public static final ASN1ObjectIdentifier pkcs12Arc1Arc6Alias = pkcs12Arc1.branch("6");
	

	/**
	 * The last four are written out in full under 1.2.840.113549.1.9.16.3, the prefix held by
	 * pkcs9Arc3Attr, without being built from it, and they appear in the order 6, 7, 5, 10.
	 */
	public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc3Arc6 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.6");

	public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc3Arc7 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.7");

	public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc3Arc5 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.5");

	public static final ASN1ObjectIdentifier pkcs9SmimeArc16Arc3Arc10 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.10");
}
