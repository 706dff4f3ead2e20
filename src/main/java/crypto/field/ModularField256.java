/*
 * Modular arithmetic on 256-bit values stored as eight little-endian int words, built on
 * BouncyCastle's Nat and Nat256 routines. Results are kept below the modulus p by adding the
 * complement 2^256 - p whenever a sum carries past 2^256 or reaches p; modulo 2^256 that is the
 * same as subtracting p. multiply and square form a 16-word product and pass it to reduceWide,
 * which folds the high half down and hands the leftover carry to reduceCarry. Inputs are expected
 * already reduced, because each operation corrects at most once.
 */
package crypto.field;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.util.Pack;

import org.bouncycastle.math.raw.Nat256;
import org.bouncycastle.math.raw.Nat;

/**
 * Arithmetic on 256-bit field elements modulo a fixed prime, held as eight 32-bit words, least significant first.
 */
public class ModularField256
{
    /**
     * The top word is 0xFFFFFFFE, so any z >= p has top word 0xFFFFFFFE or 0xFFFFFFFF; the (z[7]
     * >>> 1) >= 0x7FFFFFFF test checks exactly that before the full comparison.
     */
    static final int[] modulus = new int[]{ 0xFFFFFFFF, 0xFFFFFFFF, 0x00000000, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFE };

    // 16-word bound used by addWide
    private static final int[] reductionConstant = new int[]{ 0x00000001, 0x00000000, 0xFFFFFFFE, 0x00000001, 0x00000001, 0xFFFFFFFE, 0x00000000, 0x00000002, 0xFFFFFFFE, 0xFFFFFFFD, 0x00000003, 0xFFFFFFFE, 0xFFFFFFFF, 0xFFFFFFFF, 0x00000000, 0xFFFFFFFE };

    public ModularField256()
    {
    }

    public static void addMod(int[] x, int[] y, int[] z)
    {
        int carry = Nat256.add(x, y, z);

        // For reduced inputs the sum is below 2p. A carry means the true sum is z + 2^256, and
        // adding the complement wraps it to sum - p.
        if (carry != 0 || ((z[7] >>> 1) >= 0x7FFFFFFF && Nat256.gte(z, modulus)))
        {
            addModulusComplement(z);
        }
    }

    // z += 2^224 + 2^96 - 2^64 + 1
    private static void addModulusComplement(int[] z)
    {
        // The term -2^64 appears as -1 in word 2, so c can go negative and the arithmetic shift
        // carries the borrow. Words 1 and 4 to 6 receive only a carry, so they are touched only
        // when one is pending. The carry out of word 7 is dropped, and that dropped 2^256 is what
        // turns the addition into a subtraction of p.
        long c = 1 + (z[0] & 0xFFFFFFFFL);
        z[0] = (int)c;
        c >>= 32;
        if (c != 0)
        {
            c += (z[1] & 0xFFFFFFFFL);
            z[1] = (int)c;
            c >>= 32;
        }

        c += (z[2] & 0xFFFFFFFFL) - 1;
        z[2] = (int)c;
        c >>= 32;

        c += 1 + (z[3] & 0xFFFFFFFFL);
        z[3] = (int)c;
        c >>= 32;
        if (c != 0)
        {
            c += (z[4] & 0xFFFFFFFFL);
            z[4] = (int)c;
            c >>= 32;
            c += (z[5] & 0xFFFFFFFFL);
            z[5] = (int)c;
            c >>= 32;
            c += (z[6] & 0xFFFFFFFFL);
            z[6] = (int)c;
            c >>= 32;
        }

        c += 1 + (z[7] & 0xFFFFFFFFL);
        z[7] = (int)c;
    }

    public static int[] fromBigInteger(BigInteger x)
    {
        int[] z = Nat256.fromBigInteger(x);

        // One subtraction suffices because a 256-bit value is below 2p; for example, x = p + 5
        // leaves 5.
        if ((z[7] >>> 1) >= 0x7FFFFFFF && Nat256.gte(z, modulus))
        {
            Nat256.subFrom(modulus, z);
        }

        return z;
    }

    /**
     * Branch-free test that returns -1 (all bits set) when every word is zero and 0 otherwise.
     */
    public static int isZero(int[] x)
    {
        int d = 0;
        for (int i = 0; i < 8; ++i)
        {
            d |= x[i];
        }
        // Folding the low bit into a shifted copy makes d non-negative and zero only when every
        // word was zero, so d - 1 is negative only then. For example, d = 0 gives -1, while d =
        // 0x80000000 becomes 0x40000000 and gives 0.
        d = (d >>> 1) | (d & 1);
        return (d - 1) >> 31;
    }

    public static void multiply(int[] x, int[] y, int[] z)
    {
        int[] tt = Nat256.createExt();
        Nat256.mul(x, y, tt);
        reduceWide(tt, z);
    }

    public static void multiplyConstant(int[] b, int[] c)
    {
        // Writes into c the inverse of b modulo the modulus, using the library's checked inverse
        // for odd moduli.
        org.bouncycastle.math.raw.Mod.checkedModOddInverse(modulus, b, c);
    }

    public static void randomize(SecureRandom r, int[] x)
    {
        byte[] xBytes = new byte[32];
        // Rejection sampling: 32 random bytes are read as eight little-endian words and redrawn
        // until the value is below p. Since p lies within 2^225 of 2^256, redraws are rare.
        do
        {
            r.nextBytes(xBytes);
            Pack.littleEndianToInt(xBytes, 0, x, 0, 8);
        }
        while (Nat.lessThan(8, x, modulus) == 0);
    }

    public static void randomNonZero(SecureRandom r, int[] x)
    {
        // Redraws until isZero reports non-zero, so the result lies in 1 .. p - 1.
        do
        {
            randomize(r, x);
        }
        while (isZero(x) != 0);
    }

    /**
     * z = x - y (mod modulus)
     */
    public static void subtract(int[] x, int[] y, int[] z)
    {
        int borrow = Nat256.sub(x, y, z);
        // A borrow means z holds x - y + 2^256; subtracting the complement turns that into x - y +
        // p, which is in range for reduced inputs.
        if (borrow != 0)
        {
            subtractOne(z);
        }
    }

    public static void twice(int[] x, int[] z)
    {
        // Nat.inc adds one, so z becomes x + 1 reduced once. For x = p - 1, z reaches p, the
        // comparison fires, and adding the complement gives 2^256, which wraps to 0.
        int carry = Nat.inc(8, x, z);

        if (carry != 0 || ((z[7] >>> 1) >= 0x7FFFFFFF && Nat256.gte(z, modulus)))
        {
            addModulusComplement(z);
        }
    }

    public static void addWide(int[] x, int[] y, int[] z)
    {
        int c = Nat.add(16, x, y, z);
        // reductionConstant is subtracted once on a carry or when the sum reaches it. Its top word
        // is also 0xFFFFFFFE, so the same top-word prefilter is exact here.
        if (c != 0 || ((z[15] >>> 1) >= 0x7FFFFFFF && Nat.gte(16, z, reductionConstant)))
        {
            Nat.subFrom(16, reductionConstant, z);
        }
    }

    public static void doubleValue(int[] x, int[] z)
    {
        // Shifting in a zero bit gives 2x, and the bit shifted out of word 7 is the carry; a
        // single complement addition brings 2x below p.
        int carry = Nat.shiftUpBit(8, x, 0, z);

        if (carry != 0 || ((z[7] >>> 1) >= 0x7FFFFFFF && Nat256.gte(z, modulus)))
        {
            addModulusComplement(z);
        }
    }

    public static void invert(int[] x, int[] z)
    {
        // Writes p - x, the additive negation; a zero input gives p - p = 0, so the result never
        // equals p.
        if (isZero(x) != 0)
        {
            Nat256.sub(modulus, modulus, z);
        }
        else
        {
            Nat256.sub(modulus, x, z);
        }
    }

    public static void reduceCarry(int w, int[] z)
    {
        long wVal = 0;
        // w stands for w * 2^256, which is congruent to w times the complement modulo p. After the
        // fold, wVal is reused to hold any carry out of word 7. With w = 0, only the final range
        // check runs.
        if (w != 0)
        {
            //  z += w * (2^224 + 2^96 - 2^64 + 1)
            long c = 0L;

            wVal = w & 0xFFFFFFFFL;

            c += (z[0] & 0xFFFFFFFFL) + wVal;
            z[0] = (int)c;
            c >>= 32;
            if (c != 0L)
            {
                c += (z[1] & 0xFFFFFFFFL);
                z[1] = (int)c;
                c >>= 32;
            }

            c += (z[2] & 0xFFFFFFFFL) - wVal;
            z[2] = (int)c;
            c >>= 32;

            c += (z[3] & 0xFFFFFFFFL) + wVal;
            z[3] = (int)c;
            c >>= 32;

            if (c != 0)
            {
                c += (z[4] & 0xFFFFFFFFL);
                z[4] = (int)c;
                c >>= 32;

                c += (z[5] & 0xFFFFFFFFL);
                z[5] = (int)c;
                c >>= 32;

                c += (z[6] & 0xFFFFFFFFL);
                z[6] = (int)c;
                c >>= 32;
            }

            // The w * 2^224 term
            c += (z[7] & 0xFFFFFFFFL) + wVal;
            z[7] = (int)c;
            c >>= 32;

            wVal = c;
        }

        // One more complement addition covers a remaining carry or a value that still reaches p.
        if (wVal != 0 || ((z[7] >>> 1) >= 0x7FFFFFFF && Nat256.gte(z, modulus)))
        {
            addModulusComplement(z);
        }
    }

    public static void reduceWide(int[] wide, int[] z)
    {
        // Treats wide as lo + hi * 2^256 and replaces hi * 2^256 with hi times the complement.
        // Each output word adds or subtracts fixed combinations of t8..t15, and u0..u4 hold
        // partial sums shared between words. cc is a signed long, so negative terms borrow through
        // the chain, and the carry left after word 7 goes to reduceCarry.
        long t8 = wide[8] & 0xFFFFFFFFL;
        long t9 = wide[9] & 0xFFFFFFFFL;
        long t10 = wide[10] & 0xFFFFFFFFL;
        long t11 = wide[11] & 0xFFFFFFFFL;
        long t12 = wide[12] & 0xFFFFFFFFL;
        long t13 = wide[13] & 0xFFFFFFFFL;
        long t14 = wide[14] & 0xFFFFFFFFL;
        long t15 = wide[15] & 0xFFFFFFFFL;

        // Fold the upper eight words into the lower eight, then reduce the final carry
        long u0 = t10 + t11;
        long u1 = t13 + t14;
        long u2 = u1 + (t15 << 1);
        long u3 = t8 + t9 + u1;
        long u4 = u0 + (t12 + t15) + u3;

        long cc = (wide[0] & 0xFFFFFFFFL) + u4 + t13 + t14 + t15;
        z[0] = (int)cc;
        cc >>= 32;

        cc += (wide[1] & 0xFFFFFFFFL) + u4 - t8 + t14 + t15;
        z[1] = (int)cc;
        cc >>= 32;

        cc += (wide[2] & 0xFFFFFFFFL) - u3;
        z[2] = (int)cc;
        cc >>= 32;

        cc += (wide[3] & 0xFFFFFFFFL) + u4 - t9 - t10 + t13;
        z[3] = (int)cc;
        cc >>= 32;

        cc += (wide[4] & 0xFFFFFFFFL) + u4 - u0 - t8 + t14;
        z[4] = (int)cc;
        cc >>= 32;

        cc += (wide[5] & 0xFFFFFFFFL) + u2 + t10;
        z[5] = (int)cc;
        cc >>= 32;

        cc += (wide[6] & 0xFFFFFFFFL) + t11 + t14 + t15;
        z[6] = (int)cc;
        cc >>= 32;

        cc += (wide[7] & 0xFFFFFFFFL) + u4 + u2 + t12;
        z[7] = (int)cc;
        cc >>= 32;

        reduceCarry((int)cc, z);
    }

    public static void square(int[] x, int[] z)
    {
        int[] tt = Nat256.createExt();
        Nat256.square(x, tt);
        reduceWide(tt, z);
    }

    /**
     * Squares count times, giving x^(2^count): count = 3 squares and reduces three times to reach
     * x^8. The reduction runs before the count check, so a count of zero or less still squares
     * once.
     */
    public static void squareRepeated(int[] x, int count, int[] z)
    {
        int[] tt = Nat256.createExt();
        Nat256.square(x, tt);
        while (true)
        {
            reduceWide(tt, z);
            if (--count <= 0)
            {
                break;
            }
            Nat256.square(z, tt);
        }
    }

    // z -= 2^224 + 2^96 - 2^64 + 1
    private static void subtractOne(int[] z)
    {
        // Mirror of addModulusComplement: it subtracts the complement with signed carries. The
        // borrow out of word 7 is dropped, which equals adding p to a value that had wrapped below
        // zero.
        long c = (z[0] & 0xFFFFFFFFL) - 1;
        z[0] = (int)c;
        c >>= 32;
        if (c != 0)
        {
            c += (z[1] & 0xFFFFFFFFL);
            z[1] = (int)c;
            c >>= 32;
        }

        c += (z[2] & 0xFFFFFFFFL) + 1;
        z[2] = (int)c;
        c >>= 32;

        c += (z[3] & 0xFFFFFFFFL) - 1;
        z[3] = (int)c;
        c >>= 32;
        if (c != 0)
        {
            c += (z[4] & 0xFFFFFFFFL);
            z[4] = (int)c;
            c >>= 32;
            c += (z[5] & 0xFFFFFFFFL);
            z[5] = (int)c;
            c >>= 32;
            c += (z[6] & 0xFFFFFFFFL);
            z[6] = (int)c;
            c >>= 32;
        }

        c += (z[7] & 0xFFFFFFFFL) - 1;
        z[7] = (int)c;
    }
}
