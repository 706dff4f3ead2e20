/*
 * Serves a Tink key type whose keys carry no secret bytes, only the URI of a key held in a remote
 * KMS. The constructor's primitive factory turns each key into an Aead by looking its URI up
 * through KmsClients. The key factory accepts any format and copies it into the new key as its
 * params, stamped with VERSION. validateKey checks only the version. register adds one instance to
 * the Registry, after which the Registry can parse keys of this type and, if newKeyAllowed is
 * true, create them.
 */
package crypto.kms;

import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;

import java.security.GeneralSecurityException;

import com.google.crypto.tink.proto.KmsAeadKey;
import com.google.crypto.tink.proto.KmsAeadKeyFormat;

import com.google.crypto.tink.subtle.Validators;

/**
 * This key manager generates new {@code KmsAeadKey} keys from KEK URI.
 * It doesn't work with any other key type.
 */
public class KmsAeadKeyManager extends com.google.crypto.tink.internal.KeyTypeManager<KmsAeadKey> {
    KmsAeadKeyManager() {
        super(KmsAeadKey.class, new com.google.crypto.tink.internal.PrimitiveFactory<com.google.crypto.tink.Aead, KmsAeadKey>(com.google.crypto.tink.Aead.class) {
            @Override
            public com.google.crypto.tink.Aead getPrimitive(KmsAeadKey keyProto)
                    throws GeneralSecurityException {
                String keyUri = keyProto.getParams().getKeyUri();
                // The same URI both selects the registered KMS client and names the remote key
                // inside it, so encryption and decryption are carried out by the KMS.
                return com.google.crypto.tink.KmsClients.get(keyUri).getAead(keyUri);
            }
        });
    }

    /**
     * Registers the {@link KmsAeadKeyManager} with the registry.
     */
    public static void register(boolean newKeyAllowed) throws GeneralSecurityException {
        com.google.crypto.tink.Registry.registerKeyManager(new KmsAeadKeyManager(), newKeyAllowed);
    }

    @Override
    public String getKeyType() {
        return "type.googleapis.com/google.crypto.tink.KmsAeadKey";
    }

    public int getVersion() {
        return VERSION;
    }

    @Override
    public KeyData.KeyMaterialType keyMaterialType() {
        // REMOTE marks the key data as a reference to outside key material rather than secret
        // bytes.
        return KeyData.KeyMaterialType.REMOTE;
    }

    @Override
    public KmsAeadKey parseKey(ByteString byteString)
            throws InvalidProtocolBufferException {
        return KmsAeadKey.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public void validateKey(KmsAeadKey keyProto)
            throws GeneralSecurityException {
        // Version is the only rule enforced: a key stamped with a version above VERSION (0), for
        // example 1, is rejected.
        Validators.validateVersion(keyProto.getVersion(), getVersion());
    }

    @Override
    public com.google.crypto.tink.internal.KeyTypeManager.KeyFactory<KmsAeadKeyFormat, KmsAeadKey> keyFactory() {
        return new com.google.crypto.tink.internal.KeyTypeManager.KeyFactory<KmsAeadKeyFormat, KmsAeadKey>(KmsAeadKeyFormat.class) {
            // Every format passes, so the key URI is first checked when getPrimitive looks it up.
            @Override
            public void validateKeyFormat(KmsAeadKeyFormat format) throws GeneralSecurityException {
            }

            @Override
            public KmsAeadKeyFormat parseKeyFormat(ByteString byteString)
                    throws InvalidProtocolBufferException {
                return KmsAeadKeyFormat.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
            }
            @Override
            public KmsAeadKey createKey(KmsAeadKeyFormat format)
                    throws GeneralSecurityException {
                // The format itself becomes the key's params, so the new key holds just the URI
                // and the version.
                return KmsAeadKey.newBuilder().setParams(format).setVersion(getVersion()).build();
            }
        };
    }

    /**
     * The only version createKey writes and the highest one validateKey accepts.
     */
    private static final int VERSION = 0;
}
