/*
 * Drives Main.main end to end with command-line style arguments, capturing what it prints through
 * run and checking the shared log file LOG. Each log check first records the file size with
 * logSize, then runs Main, then reads only the appended text with logSince, so entries left by
 * earlier runs cannot match. decArgs turns an ENC output line into DEC arguments, so encryption
 * and decryption happen in separate runs.
 */
package kr.rensadex.encryptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class MainTest {
    private static final Path LOG = Path.of("/var/tmp/evms.log");

    // runs Main as the command line does and returns its output lines
    static String[] run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
        }
        // Splitting on any line break gives one element per printed line, and empty output still
        // yields a single empty string, which the empty-password check relies on.
        return buf.toString().split("\\R");
    }

    // "PW:…,KEY:…,SALT:…" -> DEC arguments
    static String[] decArgs(String triple) {
        assertTrue(triple.matches("PW:[^,]+,KEY:[^,]+,SALT:[^,]+"), triple);
        String[] v = AESEncryptorTest.parts(triple);
        return new String[] { "--option=DEC", "--encPwd=" + v[0], "--encKey=" + v[1], "--salt=" + v[2] };
    }

    static String logSince(long size) throws Exception {
        return Files.readString(LOG).substring((int) size);
    }

    static long logSize() throws Exception {
        return Files.exists(LOG) ? Files.size(LOG) : 0;
    }

    @Test
    void encPrintsTripleThatDecTurnsBack() {
        String[] enc = run("--option=ENC", "--pwd=secret");
        assertEquals(1, enc.length);
        assertEquals("secret", run(decArgs(enc[0]))[0]);
    }

    @Test
    void decWithWrongKeyPrintsErrorAndLogs() throws Exception {
        String[] good = decArgs(run("--option=ENC", "--pwd=secret")[0]);
        String[] other = decArgs(run("--option=ENC", "--pwd=secret")[0]);
        // Taking the key from an unrelated encryption keeps the arguments well formed but makes
        // the password undecryptable.
        good[2] = other[2];
        long before = logSize();
        assertEquals("Error", run(good)[0]);
        String log = logSince(before);
        assertTrue(log.contains("logType2:DECRYPTION,logValue:decryption failed"), log);
    }

    @Test
    void testOptionPrintsTripleThenPassword() {
        String[] out = run("--option=TEST", "--pwd=secret");
        assertEquals(2, out.length);
        decArgs(out[0]);
        assertEquals("secret", out[1]);
    }

    @Test
    void noOptionPrintsError() {
        assertEquals("Error, option arguments is null", run("--pwd=secret")[0]);
    }

    @Test
    void valueKeepsEveryEqualsSignAndMayBeEmpty() throws Exception {
        // The value holds several '=' signs, including a trailing one, so the round trip succeeds
        // only if each argument is split at its first '=' alone.
        String[] enc = run("--option=ENC", "--pwd=p@ss=wo=rd=");
        assertEquals("p@ss=wo=rd=", run(decArgs(enc[0]))[0]);

        long before = logSize();
        assertEquals("", run("--option=ENC", "--pwd=")[0]);
        String log = logSince(before);
        assertTrue(log.contains("logType2:ENCRYPTION,logValue:no database password"), log);
    }
}
