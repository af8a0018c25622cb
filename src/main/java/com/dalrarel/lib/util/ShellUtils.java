/*
 * Runs an external command and gathers its standard output as text.
 */
package com.dalrarel.lib.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ShellUtils {

    /**
     * Runs the command and returns its trimmed standard output, or "" when it cannot run.
     */
    public static String runCmd(String cmd) {
        Process process = null;
        StringBuilder out = new StringBuilder();
        try {
            process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with '\n', and the final trim drops the last newline and any
                // surrounding whitespace. Standard error is not read.
                out.append(line).append('\n');
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            return "";
        } finally {
            // destroy runs on both the normal and the failing path, so the process is released
            // either way.
            if (process != null) {
                process.destroy();
            }
        }
        return out.toString().trim();
    }
}
