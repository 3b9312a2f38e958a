package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** The staff tool "Open Logger": the app's recent log (its own logcat lines), offered to view or share as text. */
public final class LogViewerLauncher {
    private static final int MAX_CHARS = 200_000;

    private LogViewerLauncher() {
    }

    public static Intent getLaunchIntent(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getPackageName() + " log");
        send.putExtra(Intent.EXTRA_TEXT, readLog());
        return Intent.createChooser(send, context.getPackageName() + " log");
    }

    /** This process's log lines (logcat shows an app its own), the latest kept when long. */
    private static String readLog() {
        StringBuilder log = new StringBuilder();
        try {
            Process process = new ProcessBuilder("logcat", "-d", "-v", "time", "--pid=" + android.os.Process.myPid())
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                    if (log.length() > MAX_CHARS) log.delete(0, log.length() - MAX_CHARS);
                }
            }
        } catch (IOException e) {
            Log.w("LogViewerLauncher", "no log", e);
        }
        return log.toString();
    }
}
