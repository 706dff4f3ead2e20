/*
 * Serves a Tink key type for envelope encryption: each key names a remote key-encryption key by
 * URI and carries a template for local data keys. The constructor's primitive factory fetches the
 * remote Aead for that URI and wraps it, together with the template, in a KmsEnvelopeAead, which
 * does the per-message work. New keys are built by copying the format into params with VERSION.
 * validateKey checks only the version, and register adds an instance to the Registry.
 */
package crypto.kms;

import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;

import java.security.GeneralSecurityException;

import com.google.crypto.tink.proto.KmsEnvelopeAeadKey;
import com.google.crypto.tink.proto.KmsEnvelopeAeadKeyFormat;

import com.google.crypto.tink.subtle.Validators;

/**
 * This key manager generates new {@code KmsEnvelopeAeadKey} keys.
 * It doesn't work with any other key type.
 */
public class KmsEnvelopeAeadKeyManager extends com.google.crypto.tink.internal.KeyTypeManager<KmsEnvelopeAeadKey> {

    KmsEnvelopeAeadKeyManager() {
        super(KmsEnvelopeAeadKey.class, new com.google.crypto.tink.internal.PrimitiveFactory<com.google.crypto.tink.Aead, KmsEnvelopeAeadKey>(
                com.google.crypto.tink.Aead.class) {
            @Override
            public com.google.crypto.tink.Aead getPrimitive(KmsEnvelopeAeadKey keyProto)
                    throws GeneralSecurityException {
                // The KEK URI picks the KMS client and names the remote key that will wrap each
                // data key.
                String kekUri = keyProto.getParams().getKekUri();
                com.google.crypto.tink.Aead dekAead =
                        com.google.crypto.tink.KmsClients.get(kekUri).getAead(kekUri);
                // Only the template is passed on, not a key, so KmsEnvelopeAead generates a new
                // data key for every encrypt call and stores it, wrapped by dekAead, at the front
                // of the ciphertext.
                return new KmsEnvelopeAead(keyProto.getParams().getDekTemplate(), dekAead);
            }
        });
    }

    /**
     * Registers the {@link KmsEnvelopeAeadKeyManager} with the registry.
     */
    public static void register(boolean newKeyAllowed) throws GeneralSecurityException {
        com.google.crypto.tink.Registry.registerKeyManager(new KmsEnvelopeAeadKeyManager(), newKeyAllowed);
    }

    @Override
    public String getKeyType() {
        return "type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey";
    }

    public int getVersion() {
        return VERSION;
    }

    @Override
    public KeyData.KeyMaterialType keyMaterialType() {
        // REMOTE because the wrapping key stays in the KMS; the key data holds only the URI and
        // the template.
        return KeyData.KeyMaterialType.REMOTE;
    }

    @Override
    public KmsEnvelopeAeadKey parseKey(ByteString byteString)
            throws InvalidProtocolBufferException {
        return KmsEnvelopeAeadKey.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public void validateKey(KmsEnvelopeAeadKey keyProto)
            throws GeneralSecurityException {
        // A key stamped with a version above VERSION (0) is rejected; the URI and template are not
        // checked here.
        Validators.validateVersion(keyProto.getVersion(), getVersion());
    }

    @Override
    public com.google.crypto.tink.internal.KeyTypeManager.KeyFactory<KmsEnvelopeAeadKeyFormat, KmsEnvelopeAeadKey> keyFactory() {
        return new com.google.crypto.tink.internal.KeyTypeManager.KeyFactory<KmsEnvelopeAeadKeyFormat, KmsEnvelopeAeadKey>(KmsEnvelopeAeadKeyFormat.class) {
            // Every format passes; a bad URI or template shows up only when getPrimitive or
            // encryption uses it.
            @Override
            public void validateKeyFormat(KmsEnvelopeAeadKeyFormat format) throws GeneralSecurityException {
            }

            @Override
            public KmsEnvelopeAeadKeyFormat parseKeyFormat(ByteString byteString)
                    throws InvalidProtocolBufferException {
                return KmsEnvelopeAeadKeyFormat.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
            }

            @Override
            public KmsEnvelopeAeadKey createKey(KmsEnvelopeAeadKeyFormat format)
                    throws GeneralSecurityException {
                // The format becomes the key's params unchanged, so creating a key makes no call
                // to the KMS.
                return KmsEnvelopeAeadKey.newBuilder().setParams(format).setVersion(getVersion()).build();
            }
        };
    }

    /**
     * Written into every new key and used as the upper bound in validateKey.
     */
    private static final int VERSION = 0;
}
