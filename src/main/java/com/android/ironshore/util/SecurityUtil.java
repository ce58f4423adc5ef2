/*
 * Keeps an RSA key pair under one alias in the Android key store and uses it to turn strings into
 * Base64 ciphertext and back. initializeAppKey must run first: it loads the key store into the
 * static field that encryptString and decryptString both read, and it creates the pair only when
 * the alias is absent. Encryption uses the certificate's public key and decryption uses the
 * private key, both with PKCS#1 v1.5 padding. Each failure is logged and comes back as null.
 */
package com.android.ironshore.util;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

/**
 * Encrypts and decrypts strings with an RSA key pair kept in the Android key store.
 */

public class SecurityUtil {

    /**
     * Set only by initializeAppKey. Until then it is null, so the encrypt and decrypt calls throw
     * inside their try blocks and return null.
     */
    private static KeyStore keyStore;
    private final static String alias = "SCKey";

    public static void initializeAppKey(Context context) {

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // Generating only when the alias is missing keeps the same pair across launches, so
            // strings encrypted earlier can still be decrypted.
            if (!keyStore.containsAlias(alias)) {

                // The self-signed certificate is valid from now until one year later.
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=SCAPP, O=Sample Company"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                kpGenerator.initialize(spec);

                // The key store itself keeps the generated pair under the alias, so the returned
                // object is not needed.
                kpGenerator.generateKeyPair();

            }
        } catch (Exception e) {
            Log.e("ContentValues", Log.getStackTraceString(e));
        }
    }


    public static String encryptString(String data) {

        // Null or empty input returns null without touching the key store.
        if (data != null && !data.isEmpty()) {
            try {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
                RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();

                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
                cipherOutputStream.write(data.getBytes("UTF-8"));
                // Closing runs the cipher's final step, which pads and writes the whole RSA block.
                // The UTF-8 bytes must fit in one block minus the 11 bytes of padding overhead, or
                // this throws and null is returned.
                cipherOutputStream.close();

                byte[] vals = outputStream.toByteArray();
                // Base64.DEFAULT adds line breaks, and decode with the same flag accepts them on
                // the way back.
                return Base64.encodeToString(vals, Base64.DEFAULT);

            } catch (Exception e) {
                Log.e("ContentValues", Log.getStackTraceString(e));
            }
        }
        return null;
    }

    public static String decryptString(String cryptData) {

        // Null or empty input returns null without touching the key store.
        if (cryptData != null && !cryptData.isEmpty()) {
            try {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
                // Unlike encryption, no provider is named here, so the platform picks one that can
                // use the key-store private key.
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

                CipherInputStream cipherInputStream = new CipherInputStream(
                        new ByteArrayInputStream(Base64.decode(cryptData, Base64.DEFAULT)), cipher);
                ArrayList<Byte> values = new ArrayList<>();
                int nextByte;
                // Reads one byte at a time until the end of the stream. The plaintext appears once
                // the cipher has consumed all of its input.
                while ((nextByte = cipherInputStream.read()) != -1) {
                    values.add((byte) nextByte);
                }

                // Copies the boxed list into a primitive array for the String constructor.
                byte[] bytes = new byte[values.size()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = values.get(i);
                }

                return new String(bytes, 0, bytes.length, "UTF-8");

            } catch (Exception e) {
                Log.e("ContentValues", Log.getStackTraceString(e));
            }
        }
        return null;
    }
}
