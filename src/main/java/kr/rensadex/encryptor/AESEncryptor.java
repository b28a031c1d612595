/*
 * Encrypts one secret with a two-key scheme. encryptByAES draws a random 32-byte data key (DEK)
 * and uses it to AES-encrypt the text. It then derives a key-encryption key (KEK) from
 * GPMS_ENC_KEY and a fresh 32-byte salt with PBKDF2-HMAC-SHA256 (1000 iterations, 256 bits) and
 * encrypts the DEK with it. It returns all three parts Base64-encoded as one
 * "PW:...,KEY:...,SALT:..." string. decryptByAES takes those three values separately, rebuilds the
 * KEK from the salt, unwraps the DEK and decrypts the text; the two methods share only the
 * constant key.
 */
package kr.rensadex.encryptor;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.ContextNotEmptyException;

public class AESEncryptor {
    /**
     * PBKDF2 password for the KEK; changing it makes every stored value unreadable, because
     * decryptByAES must derive the same KEK from it and the stored salt.
     */
    private final String GPMS_ENC_KEY = "ENC_KEY_PLACEHOLDER";    
        
    private String encodeBase64(byte[] source) {
        return Base64.getEncoder().encodeToString(source);
    }

    private byte[] decodeBase64(String encodedString) {
        return Base64.getDecoder().decode(encodedString);
    }
    
    /**
     * Also used to create the DEK itself: it fills len bytes from a DRBG SecureRandom and throws
     * NoSuchAlgorithmException if no DRBG provider is available.
     */
    private byte[] createSaltByDRBG(int len) throws NoSuchAlgorithmException {
		byte[] salt = new byte[len];
		SecureRandom srandom = SecureRandom.getInstance("DRBG");
		srandom.nextBytes(salt);
		return salt;
	}
	
    // dek-kek 방식 암호화
    public String encryptByAES(String raw) throws Exception {
    	// Null or empty input is rejected before any key is made; Main logs only the exception's
    	// message.
    	if (raw == null || raw.isEmpty()) {
    		throw new ContextNotEmptyException("no database password");
        }
    	
    	byte[] dek = null;
    	byte[] kek = null;
    	byte[] kekSalt = null;
    	
    	String encValue = null;
    	String encDEK = null;
    	
    	Cipher cipher = null;
    	    	
    	// 1. DEK key 생성 : 32 bytes;
    	try {
    		dek = createSaltByDRBG(32);
    		SecretKeySpec skc = new SecretKeySpec(dek, "AES");
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skc);
        } catch (Exception e) {
        	// Any failure here is replaced by a new exception carrying only this text, so the
        	// original cause is not kept.
        	throw new Exception("DEK key creation failed");
        }
    	
    	// 2. DEK key로 암호화
        try {
            // ECB with PKCS5 padding rounds the UTF-8 length up to the next multiple of 16, adding
            // a full block when it is already a multiple: 10 bytes give 16 and 16 bytes give 32.
            encValue = encodeBase64(cipher.doFinal(raw.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
        	throw new Exception("encryption failed");
        }
        
        // 3. GPMS_ENC_KEY 이용 KEK key 생성 : 32 bytes
        try {
        	// KEK 생성
    		kekSalt = createSaltByDRBG(32);
    		// A new salt on every call means that encrypting the same password twice gives
    		// different KEY and SALT values, and PW differs too because the DEK is random.
    		KeySpec pks = new PBEKeySpec(GPMS_ENC_KEY.toCharArray(), kekSalt, 1000, 256);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            kek = skf.generateSecret(pks).getEncoded();
            SecretKeySpec skc = new SecretKeySpec(kek, "AES");
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skc);

            // 4. KEK key로 DEK key 암호화
            encDEK = encodeBase64(cipher.doFinal(dek));     
    		
        } catch (Exception e) {
        	throw new Exception("DEK key creation failed");
        }
        
        // Standard Base64 never produces ',' or ':', so splitting on ',' and then on ':' recovers
        // the three values intact, including any '=' padding.
        StringBuilder propValue = new StringBuilder();
        propValue.append("PW:");
        propValue.append(encValue);
        propValue.append(",");
        
        propValue.append("KEY:");
        propValue.append(encDEK);
        propValue.append(",");
        
        propValue.append("SALT:");
        // The salt is always 32 bytes, so this part is always 44 Base64 characters ending in one
        // '='.
        propValue.append(Base64.getEncoder().encodeToString(kekSalt));
        
        // 메모리에 남아있는 dek, kek byte array overwrite
        if (dek != null) {
	        // Overwrites the local DEK bytes only after both ciphers have run and the output
	        // string is complete.
	        Arrays.fill(dek,(byte) 0);
	        Arrays.fill(dek,(byte) 0);
	        Arrays.fill(dek,(byte) 0);
	    }        
        
        if (kek != null) {
        Arrays.fill(kek,(byte) 0);
        Arrays.fill(kek,(byte) 0);
        Arrays.fill(kek,(byte) 0);
        } 

        return propValue.toString();
    }
    
    // dek-kek 방식 복호화
    public String decryptByAES(String encPwd, String encKey, String salt) throws Exception {
    	// The three arguments are the PW, KEY and SALT values from encryptByAES's output without
    	// their tags, and each must be non-empty.
    	if (encPwd == null || encPwd.length() == 0) {
    		throw new ContextNotEmptyException("no database password");
        }
    	
    	if (encKey == null || encKey.length() == 0) {
    		throw new ContextNotEmptyException("no encryption key");
        }
    	
    	if (salt == null || salt.length() == 0) {
    		throw new ContextNotEmptyException("no salt value");
        }
    	
    	byte[] dek = null;
    	byte[] kek = null;
    	
    	String decValue = null;
    	
    	try {
	        // 1. GPMS_ENC_KEY 와 salt 값 이용해서 kek key 복원
        	KeySpec pks = new PBEKeySpec(GPMS_ENC_KEY.toCharArray(), Base64.getDecoder().decode(salt), 1000, 256);
            // The same salt, iteration count and key length as encryptByAES give the identical
            // KEK; a wrong salt gives a different KEK, and the unwrap below then normally fails
            // its padding check.
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            kek = skf.generateSecret(pks).getEncoded();

        	// 2. kek key로 dek key 복호화
            SecretKeySpec skc = new SecretKeySpec(kek, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skc);
            // The unwrapped bytes become the next AES key, so they must be 16, 24 or 32 bytes
            // long; encryptByAES always stores 32.
            dek = cipher.doFinal(decodeBase64(encKey));
            
	        // 3. DEK key로 복호화
            skc = new SecretKeySpec(dek, "AES");
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skc);
            decValue = new String(cipher.doFinal(decodeBase64(encPwd)), StandardCharsets.UTF_8);
        } catch (Exception e) {
        	// Every failure in the block ends here with one generic message, including invalid
        	// Base64, which the decoder reports as IllegalArgumentException.
        	throw new Exception("decryption failed");
        }
    	
    	// 메모리에 남아있는 dek, kek byte array overwrite
	    if (dek != null) {
	        Arrays.fill(dek,(byte) 0);
	        Arrays.fill(dek,(byte) 0);
	        Arrays.fill(dek,(byte) 0);
	    }
	    
	    if (kek != null) {
	        Arrays.fill(kek,(byte) 0);
	        Arrays.fill(kek,(byte) 0);
	        Arrays.fill(kek,(byte) 0);
	    }
	    
	    return decValue;
    }
}
