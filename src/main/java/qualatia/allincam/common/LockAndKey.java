/*
 * Streams a source file through an AES cipher into a destination file in 8 KB chunks, in either
 * direction. The same password must be used for both directions, since the key comes only from it.
 * On failure the destination keeps the bytes written so far.
 */
package qualatia.allincam.common;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts file copies with AES; the key is the first 16 bytes of SHA-256 of the
 * password.
 */
public class LockAndKey {
    private final String password;

    public LockAndKey(String password) {
        this.password = password;
    }

    public void encrypt(String srcPath, String destPath)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        crypt(Cipher.ENCRYPT_MODE, srcPath, destPath);
    }

    public void decrypt(String srcPath, String destPath)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        crypt(Cipher.DECRYPT_MODE, srcPath, destPath);
    }

    private void crypt(int mode, String srcPath, String destPath)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        // The password is hashed as UTF-8, so the same text gives the same key on any device.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(Charset.forName("UTF-8")));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The first 16 bytes of the digest make an AES-128 key.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));

        InputStream in = new FileInputStream(srcPath);
        OutputStream out = null;
        try {
            out = new FileOutputStream(destPath);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                // update returns null or nothing while less than a full 16-byte block is buffered.
                byte[] part = cipher.update(buf, 0, len);
                if (part != null)
                    out.write(part);
            }
            // Example: a 20-byte file yields 16 bytes from update and 16 from doFinal, 32 bytes in
            // all. An empty file still encrypts to one 16-byte padding block.
            out.write(cipher.doFinal());
        } catch (GeneralSecurityException e) {
            // a wrong password normally ends in a bad padding here
            throw new IOException(e);
        } finally {
            // Runs even when the cipher or a write fails, so both streams are closed.
            in.close();
            if (out != null)
                out.close();
        }
    }
}
