package crypto.kms;

import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.p_2;

import java.security.GeneralSecurityException;

import w6.d0_2;
import w6.e0_2;

import y6.y_2;

/**
 * This key manager generates new {@code KmsAeadKey} keys from KEK URI.
 * It doesn't work with any other key type.
 */
public class KmsAeadKeyManager extends com.google.crypto.tink.c_2<d0_2> {
    KmsAeadKeyManager() {
        // The primitive is built only from the key URI in the key proto. No key bytes are read or
        // kept locally.
        super(d0_2.class, new com.google.crypto.tink.c_2.b_2<p6.a_2, d0_2>(p6.a_2.class) {
            @Override
            public p6.a_2 a(d0_2 keyProto)
                    throws GeneralSecurityException {
                String keyUri = keyProto.K().J();
                return p6.h_2.a(keyUri).b(keyUri);
            }
        });
    }

    /**
     * Registers the {@link KmsAeadKeyManager} with the registry.
     */
    public static void register(boolean newKeyAllowed) throws GeneralSecurityException {
        com.google.crypto.tink.g_2.q(new KmsAeadKeyManager(), newKeyAllowed);
    }

    @Override
    public String c() {
        return "type.googleapis.com/google.crypto.tink.KmsAeadKey";
    }

    public int getVersion() {
        return VERSION;
    }

    @Override
    public KeyData.KeyMaterialType f() {
        // REMOTE means the key material stays outside this process and the stored key holds only
        // its URI.
        return KeyData.KeyMaterialType.REMOTE;
    }

    @Override
    public d0_2 g(ByteString byteString)
            throws InvalidProtocolBufferException {
        return d0_2.N(byteString, p_2.b());
    }

    @Override
    public void i(d0_2 keyProto)
            throws GeneralSecurityException {
        // Validation checks only the version against VERSION (0). The URI itself is not checked
        // here.
        y_2.c(keyProto.L(), getVersion());
    }

    @Override
    public com.google.crypto.tink.c_2.a_2<e0_2, d0_2> e() {
        return new com.google.crypto.tink.c_2.a_2<e0_2, d0_2>(e0_2.class) {
            @Override
            public void d(e0_2 format) throws GeneralSecurityException {
            }

            @Override
            public e0_2 c(ByteString byteString)
                    throws InvalidProtocolBufferException {
                return e0_2.K(byteString, p_2.b());
            }
            @Override
            public d0_2 a(e0_2 format)
                    throws GeneralSecurityException {
                // A new key takes the format as-is and is stamped with VERSION. Nothing random is
                // generated.
                return d0_2.M().w(format).x(getVersion()).build();
            }
        };
    }

    private static final int VERSION = 0;
}
