/*
 * Appends one line per call to a fixed log file. writeLog stamps the current local time as
 * yyyy-MM-dd HH:mm:ss and builds a comma-separated key:value record with a constant adminId of
 * System. writeContent then opens the file in append mode, writes the record and a newline, and
 * closes it.
 */
package kr.rensadex.encryptor;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utils {
	private static final String TMP_LOG = "/var/tmp/evms.log";
	
	private static void writeContent(String file, String content) {
        FileWriter fw = null;

        try {
            fw = new FileWriter(file, true);
            fw.write(content);
            fw.write("\n");
            fw.close();
            // Clearing fw after a successful close stops finally from closing it twice; if write
            // throws, fw is still set and finally closes it.
            fw = null;
        } catch (Throwable e) {
            // Failures are reported only on stderr, so a failed log write never reaches the
            // caller.
            System.err.println("Failed to write content of " + file);
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    System.err.println("Failed to close file " + file);
                    e.printStackTrace();
                }
            }
        }
    }
        
	public static void writeLog(String type, String type2, String server, String msg) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        String date = sdf.format(calendar.getTime());

        String logMsg = String.format("date:%s,server:%s,adminId:System,logType:%s,logType2:%s,logValue:%s", date, server, type, type2, msg);
        writeContent(Utils.TMP_LOG, logMsg);
    }    
}
