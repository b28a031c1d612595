/*
 * Tests the AESEncryptor round trip. encryptByAES returns a "PW:…,KEY:…,SALT:…" string, and parts
 * splits it into the three values that decryptByAES and AESConfig.decrypt take back in that order.
 * Empty or null inputs must fail with exact exception messages. Two encryptions of the same
 * password must differ in every part and still decrypt.
 */
package kr.rensadex.encryptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class AESEncryptorTest {
    private final AESEncryptor enc = new AESEncryptor();

    // "PW:…,KEY:…,SALT:…" -> { pw, key, salt }
    static String[] parts(String triple) {
        String[] v = triple.split(",");
        // The offsets 3, 4 and 5 are the lengths of the "PW:", "KEY:" and "SALT:" prefixes, and a
        // value containing a comma would shift the split.
        return new String[] { v[0].substring(3), v[1].substring(4), v[2].substring(5) };
    }

    @Test
    void aesConfigDecryptReturnsPassword() throws Exception {
        String[] p = parts(enc.encryptByAES("db-pass"));
        assertEquals("db-pass", new AESConfig(new AESEncryptor()).decrypt(p[0], p[1], p[2]));
    }

    @Test
    void emptyValuesAreRefused() {
        assertEquals("no database password", assertThrows(Exception.class, () -> enc.encryptByAES("")).getMessage());
        assertEquals("no database password", assertThrows(Exception.class, () -> enc.decryptByAES("", "k", "s")).getMessage());
        assertEquals("no encryption key", assertThrows(Exception.class, () -> enc.decryptByAES("p", null, "s")).getMessage());
        assertEquals("no salt value", assertThrows(Exception.class, () -> enc.decryptByAES("p", "k", "")).getMessage());
    }

    @Test
    void eachEncryptionIsFreshYetDecrypts() throws Exception {
        String[] a = parts(enc.encryptByAES("db-pass"));
        String[] b = parts(enc.encryptByAES("db-pass"));
        // All three parts must differ between the two calls, the key and salt as well as the
        // encrypted password.
        for (int i = 0; i < 3; i++) {
            assertNotEquals(a[i], b[i]);
        }
        assertEquals("db-pass", enc.decryptByAES(a[0], a[1], a[2]));
        assertEquals("db-pass", enc.decryptByAES(b[0], b[1], b[2]));
    }
}
