package crypto.kms;

import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.p_2;

import java.security.GeneralSecurityException;

import w6.f0_2;
import w6.g0_2;

import y6.y_2;

/**
 * This key manager generates new {@code KmsEnvelopeAeadKey} keys.
 * It doesn't work with any other key type.
 */
public class KmsEnvelopeAeadKeyManager extends com.google.crypto.tink.c_2<f0_2> {

    KmsEnvelopeAeadKeyManager() {
        // The KEK URI selects the AEAD that encrypts data keys. The other parameter is passed
        // through as the description of the data keys to generate.
        super(f0_2.class, new com.google.crypto.tink.c_2.b_2<p6.a_2, f0_2>(
                p6.a_2.class) {
            @Override
            public p6.a_2 a(f0_2 keyProto)
                    throws GeneralSecurityException {
                String kekUri = keyProto.K().K();
                p6.a_2 dekAead =
                        p6.h_2.a(kekUri).b(kekUri);
                return new KmsEnvelopeAead(keyProto.K().J(), dekAead);
            }
        });
    }

    /**
     * Registers the {@link KmsEnvelopeAeadKeyManager} with the registry.
     */
    public static void register(boolean newKeyAllowed) throws GeneralSecurityException {
        com.google.crypto.tink.g_2.q(new KmsEnvelopeAeadKeyManager(), newKeyAllowed);
    }

    @Override
    public String c() {
        return "type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey";
    }

    public int getVersion() {
        return VERSION;
    }

    @Override
    public KeyData.KeyMaterialType f() {
        // REMOTE means the stored key holds only the KEK URI and the DEK description, never key
        // bytes.
        return KeyData.KeyMaterialType.REMOTE;
    }

    @Override
    public f0_2 g(ByteString byteString)
            throws InvalidProtocolBufferException {
        return f0_2.N(byteString, p_2.b());
    }

    @Override
    public void i(f0_2 keyProto)
            throws GeneralSecurityException {
        // Only the version is checked. The URI and the DEK description are not validated here.
        y_2.c(keyProto.L(), getVersion());
    }

    @Override
    public com.google.crypto.tink.c_2.a_2<g0_2, f0_2> e() {
        return new com.google.crypto.tink.c_2.a_2<g0_2, f0_2>(g0_2.class) {
            @Override
            public void d(g0_2 format) throws GeneralSecurityException {
            }

            @Override
            public g0_2 c(ByteString byteString)
                    throws InvalidProtocolBufferException {
                return g0_2.L(byteString, p_2.b());
            }

            @Override
            public f0_2 a(g0_2 format)
                    throws GeneralSecurityException {
                // A new key copies the format unchanged and adds VERSION. Nothing random is
                // generated here.
                return f0_2.M().w(format).x(getVersion()).build();
            }
        };
    }

    private static final int VERSION = 0;
}
