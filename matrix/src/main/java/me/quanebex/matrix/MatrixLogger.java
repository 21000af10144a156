package me.quanebex.matrix;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.ChatColor;

/**
 * The alert log: alerts.log in the plug-in's folder, one dated line per alert, without colours.
 */
public class MatrixLogger {
    private final File file;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private PrintWriter writer;

    public MatrixLogger(File folder) {
        this.file = new File(folder, "alerts.log");
    }

    public synchronized void log(String line) {
        try {
            if (writer == null) {
                file.getParentFile().mkdirs();
                writer = new PrintWriter(new FileWriter(file, true), true);
            }
            writer.println("[" + dateFormat.format(new Date()) + "] " + ChatColor.stripColor(line));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void close() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }
}
