/* Stand-in for litesuits' ShellUtil (the library is not served): runs one command through sh (or su
 * when isRoot) and waits for it. */
package com.litesuits.common.utils;

import java.io.DataOutputStream;
import java.io.InputStream;

public final class ShellUtil {

    private ShellUtil() {
    }

    /** @return the command's exit value, or -1 when the shell could not be run */
    public static int execCommand(String command, boolean isRoot) {
        Process process = null;
        try {
            process = new ProcessBuilder(isRoot ? "su" : "sh").redirectErrorStream(true).start();
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.write(command.getBytes("UTF-8"));
            os.writeBytes("\nexit\n");
            os.flush();
            os.close();
            drain(process.getInputStream());
            return process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static void drain(InputStream in) throws java.io.IOException {
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) {
            // discarded
        }
        in.close();
    }
}
