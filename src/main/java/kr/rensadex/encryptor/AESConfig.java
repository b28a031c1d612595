/*
 * Gives callers a single decrypt call that returns the plaintext from AESEncryptor.decryptByAES,
 * or, on any exception, logs its message through Utils.writeLog and ends the process with status
 * 1.
 */
package kr.rensadex.encryptor;

public class AESConfig {
    private final AESEncryptor aesEncryptor;
    
    public AESConfig(AESEncryptor aesEncryptor) {
        this.aesEncryptor = aesEncryptor;
    }
    
    public String decrypt(String encryptedPwd, String encryptedKey, String salt) {
        String pwd = null;
        try {
            pwd = aesEncryptor.decryptByAES(encryptedPwd, encryptedKey, salt);
        } catch (Exception e) {
            Utils.writeLog("ENC", "DECRYPTION", "gpms", e.getMessage());
            System.exit(1);
        }
        return pwd;
    }
}
