/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, turning a password into a
 * 16-byte key and carrying ciphertext as Base64 text. The string methods encode text as UTF-8, pad
 * the password, and pass the work to the byte-array methods. Those build a fresh Cipher on each
 * call, so an instance holds no per-call state and its methods can be called in any order. decrypt
 * needs the same password that encrypt used, since key and IV both come from it alone.
 */
package com.calmeto.app.btprinter.storage;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private final String charset = "UTF-8";

    private final String transformation = "AES/CBC/PKCS5Padding";
    private final String algorithm = "AES";

    /**
     * Copies the password's UTF-8 bytes into a new 16-byte array, whose unused bytes stay zero. A
     * 5-byte password fills bytes 0 to 4 and leaves 11 zeros, while a 20-byte password keeps only
     * its first 16 bytes. The result is always 16 bytes, a valid AES-128 key length.
     */
    private byte[] padKey(String key) throws UnsupportedEncodingException {
        byte[] keyData = new byte[16];

        byte[] rawData = key.getBytes(charset);
        int length = Math.min(rawData.length, keyData.length);

        System.arraycopy(rawData, 0, keyData, 0, length);
        return keyData;
    }

    public byte[] encryptBytes(final byte[] dataBytes, final byte[] rawKey, byte[] iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec keySpec = new SecretKeySpec(rawKey, algorithm);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

        return cipher.doFinal(dataBytes);
    }

    /**
     * A wrong key or IV usually surfaces from doFinal here as BadPaddingException, because the
     * last block's padding fails its check.
     */
    public byte[] decryptBytes(byte[] cipherTextBytes, byte[] rawKey, byte[] iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {


        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec keySpec = new SecretKeySpec(rawKey, algorithm);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        return cipher.doFinal(cipherTextBytes);
    }

    public String encrypt(String plainText, String password) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] plainTextData = plainText.getBytes(charset);
        byte[] passwordData = padKey(password);

        // The padded password is passed as both key and IV, and decrypt repeats the same choice so
        // the two sides match.
        byte[] cipherTextBytes = encryptBytes(plainTextData, passwordData, passwordData);

        // DEFAULT wraps the output with line breaks, and decrypt decodes with the same flag, which
        // accepts them.
        return Base64.encodeToString(cipherTextBytes, Base64.DEFAULT);
    }

    public String decrypt(String cipherText, String password) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] cipherTextBytes = Base64.decode(cipherText, Base64.DEFAULT);

        byte[] passwordData = padKey(password);

        byte[] dataBytes = decryptBytes(cipherTextBytes, passwordData, passwordData);

        return new String(dataBytes, charset);
    }
}
