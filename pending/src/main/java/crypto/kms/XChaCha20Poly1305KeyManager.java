/*
 * Serves a Tink key type holding a raw 32-byte XChaCha20-Poly1305 key. createKey draws 32 random
 * bytes, validateKey requires both an accepted version and exactly that length, and the primitive
 * factory hands the raw bytes to the XChaCha20Poly1305 Aead. register adds an instance to the
 * Registry so keysets of this type can be parsed, used and, if newKeyAllowed is true, created.
 */
package crypto.kms;

import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;

import java.security.GeneralSecurityException;

import com.google.crypto.tink.proto.XChaCha20Poly1305Key;
import com.google.crypto.tink.proto.XChaCha20Poly1305KeyFormat;

import com.google.crypto.tink.subtle.XChaCha20Poly1305;
import com.google.crypto.tink.subtle.Random;
import com.google.crypto.tink.subtle.Validators;

public class XChaCha20Poly1305KeyManager extends com.google.crypto.tink.internal.KeyTypeManager<XChaCha20Poly1305Key> {
    XChaCha20Poly1305KeyManager() {
        super(XChaCha20Poly1305Key.class, new com.google.crypto.tink.internal.PrimitiveFactory<com.google.crypto.tink.Aead, XChaCha20Poly1305Key>(com.google.crypto.tink.Aead.class) {
            @Override
            public com.google.crypto.tink.Aead getPrimitive(XChaCha20Poly1305Key key) throws GeneralSecurityException {
                // The key bytes are copied out of the ByteString into a new array for the cipher.
                return new XChaCha20Poly1305(key.getKeyValue().toByteArray());
            }
        });
    }

    /**
     * Registers the {@link XChaCha20Poly1305KeyManager} with the registry.
     */
    public static void register(boolean newKeyAllowed) throws GeneralSecurityException {
        com.google.crypto.tink.Registry.registerKeyManager(new XChaCha20Poly1305KeyManager(), newKeyAllowed);
    }

    @Override
    public String getKeyType() {
        return "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key";
    }

    public int getVersion() {
        return VERSION;
    }

    @Override
    public KeyData.KeyMaterialType keyMaterialType() {
        // SYMMETRIC because the key data holds the secret key bytes themselves.
        return KeyData.KeyMaterialType.SYMMETRIC;
    }

    @Override
    public XChaCha20Poly1305Key parseKey(ByteString byteString) throws InvalidProtocolBufferException {
        return XChaCha20Poly1305Key.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public void validateKey(XChaCha20Poly1305Key key) throws GeneralSecurityException {
        Validators.validateVersion(key.getVersion(), getVersion());
        // Exactly 32 bytes (256 bits) are accepted; a 16-byte or 33-byte key is rejected here.
        if (key.getKeyValue().size() != 32) {
            throw new GeneralSecurityException("invalid XChaCha20Poly1305Key: incorrect key length");
        }
    }

    @Override
    public com.google.crypto.tink.internal.KeyTypeManager.KeyFactory<XChaCha20Poly1305KeyFormat, XChaCha20Poly1305Key> keyFactory() {
        return new com.google.crypto.tink.internal.KeyTypeManager.KeyFactory<XChaCha20Poly1305KeyFormat, XChaCha20Poly1305Key>(XChaCha20Poly1305KeyFormat.class) {
            // Every format passes because createKey ignores the format and always makes a 32-byte
            // key.
            @Override
            public void validateKeyFormat(XChaCha20Poly1305KeyFormat format) throws GeneralSecurityException {
            }

            @Override
            public XChaCha20Poly1305KeyFormat parseKeyFormat(ByteString byteString)
                    throws InvalidProtocolBufferException {
                return XChaCha20Poly1305KeyFormat.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
            }

            @Override
            public XChaCha20Poly1305Key createKey(XChaCha20Poly1305KeyFormat format) throws GeneralSecurityException {
                // Random.randBytes draws from a secure random source; the result satisfies the
                // 32-byte rule in validateKey.
                return XChaCha20Poly1305Key.newBuilder().setVersion(getVersion()).setKeyValue(ByteString.copyFrom(Random.randBytes(32))).build();
            }
        };
    }

    /**
     * Written into every new key and used as the highest version validateKey accepts.
     */
    private static final int VERSION = 0;
}
