/*
 * Runs shell commands in a child process and uses that to check for a root su binary. Commands go
 * one per line into the shell's stdin, which is then handed to FileUtil.close, and stdout is
 * gathered line by line into one string. isPhoneRoot builds an ls command for every PATH
 * directory, runs them through execCmdSync and scans the listing with a regular expression.
 * execCmdAsync runs the same synchronous call on a new thread.
 */
package com.task.killer.manage;

import android.text.TextUtils;

import com.calvetec.savior.util.FileUtil;
import com.google.utils.LogHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AndroidRuntime
{
    private static final String TAG = "AndroidRuntime";

    public static boolean isPhoneRoot()
    {
        String PATH = System.getenv("PATH");

        if (TextUtils.isEmpty(PATH))
        {
            return false;
        }

        // Example: PATH "/sbin:/system/bin" gives "ls -l /sbin/su 2>&1" and "ls -l /system/bin/su
        // 2>&1", followed by "exit".
        String[] paths = PATH.split(":");

        if (paths != null)
        {
            List<String> cmdList = new ArrayList<String>();

            for (int i = 0; i < paths.length; i++)
            {
                // Only stdout is read back, so 2>&1 folds the error for a missing su into the same
                // stream as the listings.
                cmdList.add("ls -l " + paths[i] + "/su 2>&1");
            }

            cmdList.add("exit");

            String result = execCmdSync("/system/bin/sh",
                    cmdList.toArray(new String[]
                    {
                    }));

            // a setuid su binary owned by root means the device is rooted: an "s" in the owner's
            // execute bit, then an optional link-count column, then owner and group root
            String root = "(?m)^-..s\\S*\\s+(\\d+\\s+)?root\\s+root\\s";

            // Any spacing between the columns is accepted.
            if (!TextUtils.isEmpty(result) && Pattern.compile(root).matcher(result).find())
            {
                // Example: "-rwsr-xr-x 1 root root 71 su" matches, while "-rwxr-xr-x root shell 71
                // su" does not.
                return true;
            }
        }

        return false;
    }
    
    public static void execCmdAsync(final String shell,
            final String[] commands)
    {
        // Each call starts its own thread and returns at once; the output string is thrown away,
        // so the caller sees neither the result nor a failure.
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                execCmdSync(shell, commands);
            }
        };

        thread.start();        
    }

    /**
     * Blocks until the shell's stdout reaches end of stream. Returns the output with a newline
     * after every line, or whatever was read before an IOException, and never null; a null
     * commands array writes nothing.
     */
    public static String execCmdSync(String shell, String[] commands)
    {
        StringBuilder result = new StringBuilder();
        Process process = null;

        try
        {
            process = Runtime.getRuntime().exec(shell);

            DataOutputStream shellInput = new DataOutputStream(
                    process.getOutputStream());

            if (commands != null)
            {
                for (int i = 0; i < commands.length; i++)
                {
                    String command = commands[i];
                    LogHelper.i(TAG, "command: " + command);

                    // writeBytes keeps only the low byte of each char, so commands are expected to
                    // be plain ASCII.
                    shellInput.writeBytes(command + "\n");
                }

                shellInput.flush();
            }

            // Input is handed off before any output is read, so every command has been written
            // before the loop below waits for end of stream.
            FileUtil.close(shellInput);
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String line = null;

            // readLine strips line endings and the loop adds "\n" back, so each ls entry stays on
            // its own line for the multiline pattern.
            while ((line = br.readLine()) != null)
            {
                result.append(line + "\n");
            }

            FileUtil.close(br);
            FileUtil.close(isr);
            FileUtil.close(is);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // destroy also closes the process's stdin, stdout and stderr, on the error path too
            if (process != null)
            {
                process.destroy();
            }
        }

        return result.toString();
    }
}
