/*
 * Command-line front end. Arguments of the form --key=value are parsed into a map, and the option
 * value selects ENC, DEC or TEST. ENC encrypts pwd and prints the PW/KEY/SALT line. DEC decrypts
 * encPwd, encKey and salt and prints the plaintext. TEST encrypts pwd, splits the printed line and
 * decrypts it again as a round-trip check. Failures go to Utils.writeLog rather than being thrown,
 * and an unrecognised option does nothing.
 */
package kr.rensadex.encryptor;

import java.util.HashMap;

public class Main {
    public static void main (String args[]) {
        // key-value pair arguments (--key=value)
        HashMap<String, String> params = convertToKeyValuePair(args);

        // option : ENC/DEC/TEST
        // pwd : plain password for ENC/TEST, encPwd/encKey/salt for DEC
        String op = params.get("option");
        // A missing --option prints a message to stdout and returns without writing to the log.
        if (op == null) {
            System.out.println("Error, option arguments is null");
            return;
        }

        if (op.equals("ENC")) {
            String pw = params.get("pwd");
            AESEncryptor enc = new AESEncryptor();

            try {
                String propValue = enc.encryptByAES(pw);
                System.out.println(propValue);
            } catch (Exception e) {
                // ENC failures produce only the log line, while DEC and TEST also print Error to
                // stdout.
                Utils.writeLog("ENC", "ENCRYPTION", "gpms", e.getMessage());
            }
        } else if (op.equals("DEC")) {
            String encPwd = params.get("encPwd");
            String encKey = params.get("encKey");
            String salt = params.get("salt");
            
            AESEncryptor enc = new AESEncryptor();
            try {
                String decValue = enc.decryptByAES(encPwd, encKey, salt);
                System.out.println(decValue);
            } catch (Exception e) {
                Utils.writeLog("ENC", "DECRYPTION", "gpms", e.getMessage());
                System.out.println("Error");
            }
        } else if (op.equals("TEST")) {
            String pw = params.get("pwd");
            System.getenv("evms_key");
            AESEncryptor enc = new AESEncryptor();
            
            try {
                String propValue = enc.encryptByAES(pw);
                System.out.println(propValue);
                
                String[] values = propValue.split(",");
	            // split(":")[1] keeps the text after each tag; for example "KEY:abc=" gives
	            // "abc=", because Base64 contains no colon.
	            String decValue = enc.decryptByAES(values[0].split(":")[1], values[1].split(":")[1].trim(), values[2].split(":")[1]);
	            System.out.println(decValue);
            } catch (Exception e) {
                Utils.writeLog("ENC", "TEST", "gpms", e.getMessage());
                System.out.println("Error");
            }
        }
    }

    private static HashMap<String, String> convertToKeyValuePair(String[] args) {
        HashMap<String, String> params = new HashMap<>();
        for (String arg : args) {
            // The limit of 2 keeps any further '=' inside the value, so --pwd=a=b gives key pwd
            // and value a=b, and Base64 padding in encKey or salt survives.
            String[] splitFromEqual = arg.split("=", 2);
            // Drops the first two characters without checking them; an argument with no '=' makes
            // the next line throw ArrayIndexOutOfBoundsException, and a repeated key keeps the
            // last value.
            String key = splitFromEqual[0].substring(2);
            String value = splitFromEqual[1];
            params.put(key, value);
        }
        return params;
    }
}
