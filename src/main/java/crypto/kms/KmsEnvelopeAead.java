package crypto.kms;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import com.google.crypto.tink.proto.KeyTemplate;

/**
 * KmsEnvelopeAead supports envelope encryption using an AEAD instance.
 *
 * <p>Ciphertext structure should be similar to:
 * <pre>
 * | DEK len | Enc DEK | Payload ciphertext |
 * | 4 bytes | variable | variable |
 * </pre>
 *
 * where DEK len is a 4 byte integer value.
 */
public final class KmsEnvelopeAead implements com.google.crypto.tink.Aead {
    private final KeyTemplate remoteAead;
    private final com.google.crypto.tink.Aead dekAead;
    // The encrypted DEK is bound to empty associated data.
    private static final byte[] emptyAssociatedData = new byte[0];

    // remoteAead describes the data encryption keys to generate; dekAead encrypts and decrypts those keys.
    public KmsEnvelopeAead(KeyTemplate remoteAead, com.google.crypto.tink.Aead dekAead) {
        this.remoteAead = remoteAead;
        this.dekAead = dekAead;
    }

    private byte[] packWithLength(final byte[] dek, final byte[] ciphertext) {
        // The 4-byte length prefix is big-endian (the ByteBuffer default). For example, a 40-byte
        // encrypted DEK and a 100-byte payload give 144 bytes starting 00 00 00 28.
        ByteBuffer packed = ByteBuffer.allocate(4 + dek.length + ciphertext.length);
        packed.putInt(dek.length);
        packed.put(dek);
        packed.put(ciphertext);

        return packed.array();
    }

    /**
     * Each call encrypts the payload under its own DEK and stores that DEK in front of the
     * payload, encrypted by dekAead. The caller's associated data binds only the payload.
     */
    @Override
    public byte[] encrypt(final byte[] plaintext, final byte[] associatedData)
            throws GeneralSecurityException {
        // Generate a new data encryption key.
        byte[] dek = com.google.crypto.tink.Registry.newKey(remoteAead).toByteArray();


        // Compute payload ciphertext.
        byte[] payload = com.google.crypto.tink.Registry.getPrimitive(remoteAead.getTypeUrl(), dek, com.google.crypto.tink.Aead.class)
                .encrypt(plaintext, associatedData);

        // Construct the ciphertext.
        return packWithLength(dekAead.encrypt(dek, emptyAssociatedData), payload);
    }

    @Override
    public byte[] decrypt(final byte[] ciphertext, final byte[] associatedData)
            throws GeneralSecurityException {
        try {
            // Parse the ciphertext to retrieve the encrypted key.
            ByteBuffer input = ByteBuffer.wrap(ciphertext);
            // Input shorter than 4 bytes throws BufferUnderflowException here, which is reported
            // as invalid ciphertext.
            int encryptedDekLength = input.getInt();

            // A zero or negative length is rejected, as is one that overruns the bytes after the
            // prefix. For example, a 10-byte input allows at most 6, which leaves an empty
            // payload.
            if (encryptedDekLength <= 0 || encryptedDekLength > ciphertext.length - 4) {
                throw new GeneralSecurityException("invalid ciphertext");
            }

            byte[] encryptedDek = new byte[encryptedDekLength];
            input.get(encryptedDek, 0, encryptedDekLength);

            // Parse the ciphertext to parse the payload ciphertext.
            byte[] payloadCiphertext = new byte[input.remaining()];
            input.get(payloadCiphertext, 0, input.remaining());

            // Decrypt the data encryption key.
            byte[] dek = dekAead.decrypt(encryptedDek, emptyAssociatedData);

            // Decrypt the payload and return.
            return com.google.crypto.tink.Registry.getPrimitive(remoteAead.getTypeUrl(), dek, com.google.crypto.tink.Aead.class)
                    .decrypt(payloadCiphertext, associatedData);
        } catch (IndexOutOfBoundsException | BufferUnderflowException | NegativeArraySizeException e) {
            // Parsing failures are wrapped so callers only ever see GeneralSecurityException.
            throw new GeneralSecurityException("invalid ciphertext", e);
        }
    }
}
