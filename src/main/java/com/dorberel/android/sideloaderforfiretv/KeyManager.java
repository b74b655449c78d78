package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.util.Base64;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Holds the app's ADB RSA key pair. RsaKeyInitTask fills the key fields in the background, so
 * until it is done readChunk and nextChunk return null.
 */
class KeyManager {

    /**
     * ASN.1 DigestInfo header for SHA-1. ADB signs the 20-byte token as if it were a SHA-1 digest.
     */
    private static final byte[] SHA1_DIGEST_INFO = {
            0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e,
            0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14
    };

    /** Modulus length in 32-bit words, as ADB expects for a 2048-bit key. */
    private static final int KEY_WORDS = 64;

    private static volatile KeyManager instance;

    volatile PublicKey publicKey;
    volatile PrivateKey privateKey;
    String publicKeyString;
    String privateKeyString;

    /**
     * Creates the instance and loads its stored keys, or generates and stores new ones, on a new
     * thread.
     */
    static void init(Context context) {
        instance = new KeyManager();
        new Thread(new RsaKeyInitTask(instance, context)).start();
    }

    /**
     * Returns null before init.
     */
    static KeyManager currentSource() {
        return instance;
    }

    boolean hasStoredKeys(Context context) {
        return Prefs.getString(context, "pref_key_rsa_public", "").length() > 0
                && Prefs.getString(context, "pref_key_rsa_private", "").length() > 0;
    }

    /**
     * Decodes a base64 X.509 encoded RSA public key.
     */
    static PublicKey decodePublicKey(KeyManager keyManager, String encoded) throws Exception {
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
    }

    /**
     * Decodes a base64 PKCS#8 encoded RSA private key.
     */
    static PrivateKey decodePrivateKey(KeyManager keyManager, String encoded) throws Exception {
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bytes));
    }

    KeyPair generateKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * Signs the AUTH token data[offset .. offset+length) the way ADB does: a PKCS#1 v1.5 block of
     * the SHA-1 DigestInfo header followed by the token, with no hashing. Returns null if there is
     * no private key yet or signing fails.
     */
    byte[] readChunk(byte[] data, int offset, int length) {
        PrivateKey key = privateKey;
        if (key == null || data == null) {
            return null;
        }
        try {
            // Encrypting with the private key uses block type 1, which is a raw RSA signature.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cipher.update(SHA1_DIGEST_INFO);
            return cipher.doFinal(data, offset, length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the public key in ADB's format: base64 of the little-endian struct {word count,
     * n0inv, modulus, R^2 mod n, exponent}, then " sideloader@android" and a NUL byte. Returns
     * null if there is no public key yet or it is not a 2048-bit RSA key.
     */
    byte[] nextChunk() {
        PublicKey key = publicKey;
        if (!(key instanceof RSAPublicKey)) {
            return null;
        }
        try {
            BigInteger n = ((RSAPublicKey) key).getModulus();
            if (n.bitLength() > KEY_WORDS * 32) {
                return null;
            }
            BigInteger r32 = BigInteger.ONE.shiftLeft(32);
            // n0inv = -1 / n[0] mod 2^32; intValue keeps the low 32 bits of the negated inverse.
            int n0inv = n.mod(r32).modInverse(r32).negate().intValue();
            BigInteger rr = BigInteger.ONE.shiftLeft(KEY_WORDS * 32 * 2).mod(n);

            ByteBuffer buffer = ByteBuffer.allocate(4 * (3 + 2 * KEY_WORDS)).order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(KEY_WORDS);
            buffer.putInt(n0inv);
            for (int i = 0; i < KEY_WORDS; i++) {
                buffer.putInt(n.shiftRight(32 * i).intValue());
            }
            for (int i = 0; i < KEY_WORDS; i++) {
                buffer.putInt(rr.shiftRight(32 * i).intValue());
            }
            buffer.putInt(((RSAPublicKey) key).getPublicExponent().intValue());

            String text = Base64.encodeToString(buffer.array(), Base64.NO_WRAP) + " sideloader@android\0";
            return text.getBytes("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
