package com.tellenix.lm.bytecode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

/**
 * Reads obfuscated key data and builds obfuscated representations of keys.
 */
public class ObfuscatedKey {

    /**
     * An unwrapping strategy for an obfuscated key.
     */
    interface Decryptor {

        public byte[] decode(byte[] obfuscated);
    }

    /**
     * Write a literal token using the smallest literal size that holds the
     * value.
     *
     * @param literal the value to write
     * @param baos the stream receiving the token and value bytes
     * @throws IOException
     */
    public static void writeLiteral(ByteCursor literal, ByteArrayOutputStream baos) throws IOException {
        // The smallest literal size that holds the value is chosen. For example, 0x1234 is above
        // MASK8 but not above MASK16, so it is written as a 16-bit literal with 2 bytes.
        if (literal.compareTo(TokenCodec.MASK24) > 0) {
            TokenCodec.writeToken(baos, TokenCodec.Token.TOK_LITERAL32);
            baos.write(literal.toBytes());
        } else if (literal.compareTo(TokenCodec.MASK16) > 0) {
            TokenCodec.writeToken(baos, TokenCodec.Token.TOK_LITERAL24);
            baos.write(literal.toBytes(3));
        } else if (literal.compareTo(TokenCodec.MASK8) > 0) {
            TokenCodec.writeToken(baos, TokenCodec.Token.TOK_LITERAL16);
            baos.write(literal.toBytes(2));
        } else {
            TokenCodec.writeToken(baos, TokenCodec.Token.TOK_LITERAL8);
            baos.write(literal.toBytes(1));
        }
    }

    /**
     * A numeric version associated with the obfuscated key format.
     */
    private final short version;

    /**
     * The unwrapping scheme used for this obfuscated key.
     */
    private final Decryptor decryptor;

    /**
     * Apply offsets to convert the byte array into a Java string.
     *
     * @param data byte array containing string to decode
     * @param offset initial offset into the byte array
     * @param len count of bytes in the array corresponding to characters after
     * offset
     * @return the decoded string
     */
    private static String decodeString(byte[] data, int offset, int len) {
        byte[] tmp = new byte[len];
        System.arraycopy(data, offset, tmp, 0, tmp.length);

        // Each output byte is the input byte XORed with the previous output byte. The first input
        // byte is XORed with 30. The bytes must therefore be decoded in order from offset.
        byte prev = 30;
        for (int n = 0; n < tmp.length; n++) {
            int t = prev ^ tmp[n];
            tmp[n] = (byte) (tmp[n] ^ prev);
            prev = (byte) t;
        }

        Charset cs = Charset.forName("US-ASCII");
        CharsetDecoder dec = cs.newDecoder();

        try {
            // The decoder reports bytes outside ASCII as an error rather than replacing them. The
            // error is rethrown unchecked.
            return dec.decode(ByteBuffer.wrap(tmp)).toString();
        } catch (CharacterCodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Four names decoded from the data followed by the two wrap algorithm
     * names, the header shorts, the two key data areas and the payload.
     */
    private String names[];
    private short offsets[];
    private byte[] aesKeyData;
    private byte[] hmacKeyData;
    private byte[] payload;

    public ObfuscatedKey(byte[] obfuscated) {
        // The first two bytes hold a big-endian version. Version 1 uses the entry-list decoder,
        // and every other version up to MAX_VERSION uses TokenCodec.
        version = readShort(obfuscated, 0);
        if (version > KeyFormat.MAX_VERSION) {
            throw new IllegalArgumentException("unsupported version");
        }

        if (version == 1) {
            decryptor = new Decryptor() {
                @Override
                public final byte[] decode(byte[] obfuscated) {
                    return deobfuscateKey(obfuscated);
                }
            };
        } else {
            decryptor = new Decryptor() {
                @Override
                public final byte[] decode(byte[] obfuscated) {
                    return TokenCodec.decode(obfuscated);
                }
            };
        }

        // read the header shorts
        offsets = readShorts(obfuscated, 2, 4);

        // offsets of the names, key data and payload
        short[] _keyOffsets = readShorts(obfuscated, 2 + 2 * offsets.length,
                version == 1 ? 7 : 8);

        // read names
        names = new String[6];
        for (int n = 0; n < 4; n++) {
            names[n] = readString(obfuscated, _keyOffsets[n]);
        }

        // Slots 4 and 5 are fixed names and are never read from the data.
        names[4] = "AESWrap";
        names[5] = "HmacAESWrap";

        // read key data
        aesKeyData = new byte[_keyOffsets[5] - _keyOffsets[4]];
        System.arraycopy(obfuscated, _keyOffsets[4], aesKeyData, 0, aesKeyData.length);

        hmacKeyData = new byte[_keyOffsets[6] - _keyOffsets[5]];
        System.arraycopy(obfuscated, _keyOffsets[5], hmacKeyData, 0, hmacKeyData.length);
        payload = new byte[obfuscated.length - _keyOffsets[6]];
        System.arraycopy(obfuscated, _keyOffsets[6], payload, 0, payload.length);
    }

    /**
     * Decode the payload with the scheme chosen for this key's version.
     *
     * @return the decoded payload
     */
    public final byte[] unwrap() {
        return decryptor.decode(payload);
    }

    /**
     * Return a short from the byte array at the given offset.
     *
     * @param data the byte array from which to read a short
     * @param offset offset within the byte array from which to read
     * @return the short read from the byte array
     */
    private static short readShort(byte[] data, int offset) {
        // Big-endian and signed. Bytes 0x01, 0x02 give 258, and values of 0x8000 and above come
        // out negative.
        return (short) ((data[offset] << 8) + (data[offset + 1] & 0xFF));
    }

    /**
     * Return an array of shorts from the byte array at the given initial
     * offset.
     *
     * @param data
     * @param offset initial offset within the byte array
     * @param length number of shorts to read within the byte array
     * @return the array of read shorts
     */
    private short[] readShorts(byte[] data, int offset, int length) {
        short[] vals = new short[length];
        for (int n = 0; n < length; n++) {
            vals[n] = readShort(data, offset + (n << 1));
        }
        return vals;
    }

    /**
     * Return a string at the given offset within the byte array.
     *
     * @param data the byte array from which the string is to be extracted
     * @param offset the location of the string within the byte array
     * @return the extracted string
     */
    private String readString(byte data[], int offset) {
        if (version == 1) {
            // Version 1 names are NUL-terminated and must end within 50 bytes. Later versions use
            // one leading length byte.
            for (int n = offset; n < data.length && n < offset + 50; n++) {
                if (data[n] == '\0') {
                    return decodeString(data, offset, n - offset);
                }
            }
            throw new IllegalArgumentException(
                    "C string not found in obfuscated cryptographic identity.");
        } else {
            return decodeString(data, offset + 1, data[offset]);
        }
    }

    /**
     * Rebuild a key from its obfuscated entry list.
     *
     * @param encodedKey the obfuscated key
     * @return the original key bytes
     */
    public static byte[] deobfuscateKey(byte[] encodedKey) {
        // 44 bytes is the 12-byte header plus four 8-byte entries. Every entry is exactly 8 bytes:
        // a 4-byte tag and a 4-byte operand.
        if (encodedKey == null || encodedKey.length < 44) {
            throw new IllegalArgumentException("Not large enough to hold an obfuscated key");
        }

        if (((encodedKey.length - 12) % 8) != 0) {
            throw new IllegalArgumentException("Not an obfuscated key");
        }
        byte version = new ByteCursor(encodedKey).byteValue();
        if (version > 2) {
            throw new IllegalArgumentException("obfuscated key version is incorrect");
        }
        short originalKeyByteCount = (version == 1) ? (short) new ByteCursor(encodedKey, 4).byteValue() : new ByteCursor(encodedKey, 4).shortValue();

        if (originalKeyByteCount <= 0) {
            throw new IllegalArgumentException("obfuscated key byte count is incorrect");
        }
        final int NUM_BYTES_PER_FOUR = 4;

        /*
         * keyparts collects the decoded bytes; its length is the original key
         * length.
         */
        byte[] keyparts = new byte[originalKeyByteCount];

        // The running cursor starts from the seed at bytes 8 to 11. Entries must be replayed in
        // stored order because each one changes it.
        ByteCursor currentCursor = new ByteCursor(encodedKey, 8);
        int keyIndex = 0;
        int i;
        for (i = 12; i < encodedKey.length; i += 8) {
            KeyEntry keyEntry = new KeyEntry(new ByteCursor(encodedKey, i),
                    new ByteCursor(encodedKey, i + 4));
            switch (keyEntry.getKind()) {
                case KELE_VALUE:
                    if (keyIndex >= originalKeyByteCount) {
                        throw new IllegalArgumentException("obfuscated key byte count is inconsistent");
                    }
                    int k = NUM_BYTES_PER_FOUR;
                    if ((originalKeyByteCount - keyIndex) < NUM_BYTES_PER_FOUR) {
                        k = originalKeyByteCount - keyIndex;
                    }
                    // The operand was stored as part minus cursor, so adding the cursor back gives
                    // the part. The last part copies only the bytes left, so a 6-byte key copies 4
                    // bytes and then 2.
                    System.arraycopy(currentCursor.add(keyEntry.getOperand()).toBytes(), 0, keyparts, keyIndex, k);
                    keyIndex += k;
                    break;
                case KELE_XOR:
                    currentCursor = currentCursor.xor(keyEntry.getOperand());
                    break;
                case KELE_DEC:
                    currentCursor = currentCursor.subtract(keyEntry.getOperand());
                    break;
                case KELE_INC:
                    currentCursor = currentCursor.add(keyEntry.getOperand());
                    break;
                case KELE_NVALUE:
                default:
                    break;
            }
        }

        return keyparts;
    }

    /**
     * Return a new, obfuscated representation of a key.
     *
     * @param o the key to obfuscate
     * @return the new representation
     * @throws IOException
     */
    public static byte[] obfuscateKey(byte[] o) throws IOException {
        ByteCursor seed = ByteCursor.random();
        final byte[] original = o;

        // generate a set of array entries for the target key
        long[] parts;
        {
            // The key is packed big-endian into 4-byte parts, with the last part zero-padded.
            // Bytes 01 02 03 give 0x01020300.
            parts = new long[(original.length + 3) / 4];
            for (int n = 0; n < parts.length; n++) {
                parts[n] = 0;
                for (int i = 0; i < 4; i++) {
                    int pos = 4 * n + i;
                    parts[n] += ((pos >= original.length) ? 0 : (original[pos] & 0xFF)) << (8 * (3 - i));
                }
            }
        }

        final int NUM_ENTRIES_PER_PART = 5;

        /*
         * Each part gets one entry of each kind: XOR, DEC and INC change the
         * running cursor, NVALUE is filler, and VALUE stores a part relative
         * to the running cursor.
         *
         * To make the key harder to extract, the entries are shuffled.
         */
        KeyEntry[] keyeles = new KeyEntry[NUM_ENTRIES_PER_PART * parts.length];
        int j;
        for (j = 0; j < parts.length; j++) {
            keyeles[j] = new KeyEntry(KeyEntry.Kind.KELE_XOR);
        }
        for (j = parts.length; j < parts.length * 2; j++) {
            keyeles[j] = new KeyEntry(KeyEntry.Kind.KELE_NVALUE);
        }
        for (j = 2 * parts.length; j < parts.length * 3; j++) {
            keyeles[j] = new KeyEntry(KeyEntry.Kind.KELE_DEC);
        }
        for (j = 3 * parts.length; j < parts.length * 4; j++) {
            keyeles[j] = new KeyEntry(KeyEntry.Kind.KELE_INC);
        }
        for (j = 4 * parts.length; j < parts.length * 5; j++) {
            keyeles[j] = new KeyEntry(KeyEntry.Kind.KELE_VALUE);
        }

        SecureRandom rng;
        try {
            rng = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }

        // Each position swaps with a random one. VALUE entries still take the parts in order
        // because keyIndex follows output order, and the decoder reads them in that same order.
        for (int i = 0; i < keyeles.length; i++) {
            KeyEntry tmp = keyeles[i];
            int n = rng.nextInt(keyeles.length);
            keyeles[i] = new KeyEntry(keyeles[n]);
            keyeles[n] = tmp;
        }

        /*
         * Header: format version, original key length, then the seed.
         */
        ByteSink sink = new ByteSink();
        // Each header field fills 4 bytes, with random filler around the value. That gives the 12
        // bytes the decoder skips before the first entry.
        sink.append(ByteCursor.random().withByte((byte) 2));
        sink.append(ByteCursor.random().withShort((short) original.length));
        sink.append(seed);

        /*
         * Append each entry's tag followed by its value, in order.
         */
        ByteCursor currentCursor = new ByteCursor(seed);
        int keyIndex = 0;
        for (j = 0; j < keyeles.length; j++) {
            sink.append(keyeles[j].getTag());
            switch (keyeles[j].getKind()) {
                case KELE_VALUE:
                    // The part is stored relative to the cursor at this point, so every earlier
                    // entry must be written before it.
                    ByteCursor encryptedValue = new ByteCursor(parts[keyIndex++]).subtract(currentCursor);
                    sink.append(encryptedValue);
                    break;
                case KELE_XOR:
                    currentCursor = currentCursor.xor(keyeles[j].getOperand());
                    sink.append(keyeles[j].getOperand());
                    break;
                case KELE_NVALUE: // filler entry
                    sink.append(ByteCursor.random());
                    break;
                case KELE_DEC:
                    currentCursor = currentCursor.subtract(keyeles[j].getOperand());
                    sink.append(keyeles[j].getOperand());
                    break;
                case KELE_INC:
                    currentCursor = currentCursor.add(keyeles[j].getOperand());
                    sink.append(keyeles[j].getOperand());
                    break;
                default:
                    break;
            }
        }
        return sink.toByteArray();
    }

    /**
     * Generate a wrapping key for an obfuscated key.
     *
     * @param algName the name of the algorithm
     * @param bits the number of bits requested
     * @return a key generated by algName of the specified number of bits
     */
    public static KeyHolder generateKey(String algName, int bits) {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance(algName);
            keyGen.init(bits);
            return new KeyHolder(algName, keyGen.generateKey());
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }
}
