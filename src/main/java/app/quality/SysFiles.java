/*
 * Static helpers for kernel files: one counts CPU entries in sysfs, with a fallback, and one reads
 * a whole text file into a string, turning I/O errors into null.
 */
package app.quality;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads of the kernel's system files.
 */
public final class SysFiles {
    private SysFiles() {
    }

    /** The cpuN entries of /sys/devices/system/cpu, else the processors the VM sees. */
    public static int cpuCoreCount() {
        // The pattern matches cpu0 or cpu12 but not cpufreq or cpuidle. listFiles gives null for
        // an unreadable directory, which falls back to availableProcessors.
        File[] cores = new File("/sys/devices/system/cpu").listFiles((dir, name) -> name.matches("cpu[0-9]+"));
        return cores == null || cores.length == 0 ? Runtime.getRuntime().availableProcessors() : cores.length;
    }

    /** The file's text without its trailing line break, or null when it can't be read. */
    public static String readFile(File file) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            // trim also strips leading whitespace and spaces, not only the last line break; an
            // empty file gives an empty string, not null.
            return text.toString().trim();
        } catch (IOException e) {
            return null;
        }
    }
}
