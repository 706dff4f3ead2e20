package crypto.kms;

import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.p_2;

import java.security.GeneralSecurityException;

import w6.i0_2;
import w6.j0_2;

import y6.a0_2;
import y6.w_2;
import y6.y_2;

/**
 * Keys of this type carry exactly 32 raw bytes, which are stored in the keyset itself.
 */
public class XChaCha20Poly1305KeyManager extends com.google.crypto.tink.c_2<i0_2> {
    XChaCha20Poly1305KeyManager() {
        super(i0_2.class, new com.google.crypto.tink.c_2.b_2<p6.a_2, i0_2>(p6.a_2.class) {
            @Override
            public p6.a_2 a(i0_2 key) throws GeneralSecurityException {
                // The primitive is built straight from the stored bytes. Their 32-byte length is
                // enforced in i(), not here.
                return new a0_2(key.K().toByteArray());
            }
        });
    }

    /**
     * Registers the {@link XChaCha20Poly1305KeyManager} with the registry.
     */
    public static void register(boolean newKeyAllowed) throws GeneralSecurityException {
        com.google.crypto.tink.g_2.q(new XChaCha20Poly1305KeyManager(), newKeyAllowed);
    }

    @Override
    public String c() {
        return "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key";
    }

    public int getVersion() {
        return VERSION;
    }

    @Override
    public KeyData.KeyMaterialType f() {
        // SYMMETRIC means the raw key bytes live in the keyset, unlike the REMOTE managers.
        return KeyData.KeyMaterialType.SYMMETRIC;
    }

    @Override
    public i0_2 g(ByteString byteString) throws InvalidProtocolBufferException {
        return i0_2.N(byteString, p_2.b());
    }

    @Override
    public void i(i0_2 key) throws GeneralSecurityException {
        y_2.c(key.L(), getVersion());
        // XChaCha20 needs a 256-bit key, so any size other than 32 bytes is rejected.
        if (key.K().size() != 32) {
            throw new GeneralSecurityException("invalid XChaCha20Poly1305Key: incorrect key length");
        }
    }

    @Override
    public com.google.crypto.tink.c_2.a_2<j0_2, i0_2> e() {
        return new com.google.crypto.tink.c_2.a_2<j0_2, i0_2>(j0_2.class) {
            @Override
            public void d(j0_2 format) throws GeneralSecurityException {
            }

            @Override
            public j0_2 c(ByteString byteString)
                    throws InvalidProtocolBufferException {
                return j0_2.I(byteString, p_2.b());
            }

            @Override
            public i0_2 a(j0_2 format) throws GeneralSecurityException {
                // A new key gets 32 bytes, which matches the length i() requires.
                return i0_2.M().x(getVersion()).w(ByteString.copyFrom(w_2.c(32))).build();
            }
        };
    }

    private static final int VERSION = 0;
}
