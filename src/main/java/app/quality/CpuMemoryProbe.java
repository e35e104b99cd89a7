/*
 * Fills the hardware section of an audit with the core count, the highest core frequency in kHz,
 * the total RAM rounded to a common size in bytes, and the battery percentage. For each core, the
 * frequency comes from cpuinfo_max_freq, or failing that from the largest entry in
 * scaling_available_frequencies. Only when no core yields any value does it parse "cpu MHz" from
 * /proc/cpuinfo. Like the camera probe, it blocks with short sleeps and then posts to the service
 * handler, which finishes the step and advances the audit only while the step is still active.
 */
package app.quality;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.lanmezo.extras.qos.AuditService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class CpuMemoryProbe implements Runnable {
    public final AuditService service;
    public final HardwareSection hardware;
    public CpuMemoryProbe(AuditService service, HardwareSection hardware) {
        this.service = service;
        this.hardware = hardware;
    }

    @Override
    public void run() {
        SystemClock.sleep(555);
        final Context ctx = service.getApplicationContext();
        final HardwareSection section = hardware;
        section.cpuCoreCount = SysFiles.cpuCoreCount();
        // -1 means no core has given a frequency yet, and it is what triggers the /proc/cpuinfo
        // fallback.
        int khzMax = -1;
        for (int i = 0; i < SysFiles.cpuCoreCount(); i++) {
            final File cpuInfoMaxFreqFilePath = new File(String.format(Locale.US, "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", i));
            final File cpuInfoAvailableFilePath = new File(String.format(Locale.US, "/sys/devices/system/cpu/cpu%d/cpufreq/scaling_available_frequencies", i));
            final int freq;
            if (cpuInfoMaxFreqFilePath.exists()) {
                final String maxFreqText = SysFiles.readFile(cpuInfoMaxFreqFilePath);
                int maxFreq = 0;
                try {
                    // A value that does not parse leaves 0, which is still greater than -1, so it
                    // counts as found and the /proc/cpuinfo fallback is skipped.
                    maxFreq = Integer.valueOf(maxFreqText);
                } catch (NumberFormatException e) {
                    // no-op
                }
               freq = maxFreq;
            } else if (cpuInfoAvailableFilePath.exists()) {
                int[] availableFreqs = null;
                final String availableText = SysFiles.readFile(cpuInfoAvailableFilePath);
                if (availableText != null) {
                    // The frequencies are separated by spaces; an entry that does not parse
                    // becomes 0, so after sorting it ends up last only if no entry parsed.
                    final String[] entries = availableText.split(" ");
                    if (entries != null) {
                        availableFreqs = new int[entries.length];
                        for (int index = 0; index < entries.length; index++) {
                            int entryFreq = 0;
                            try {
                                entryFreq = Integer.parseInt(entries[index]);
                            } catch (NumberFormatException e) {
                                //no-op
                            }
                            availableFreqs[index] = entryFreq;
                        }
                    }
                    if ((availableFreqs != null ? availableFreqs.length : 0) > 0) {
                        Arrays.sort(availableFreqs);
                        // highest available frequency
                        freq = availableFreqs[availableFreqs.length - 1];
                    } else {
                        freq = -1;
                    }
                } else {
                    freq = -1;
                }
            } else {
                freq = -1;
            }
            // Keeps the maximum over all cores: cores at 1800000 and 2400000 give 2400000.
            if (freq > khzMax) {
                khzMax = freq;
            }
        }
        // The fallback reads only the first line that starts with "cpu MHz".
        if (khzMax == -1) {
            final File cpuInfoFilePath = new File("/proc/cpuinfo");
            if (cpuInfoFilePath.exists()) {
                try (final BufferedReader reader = new BufferedReader(new FileReader(cpuInfoFilePath))) {
                    String line;
                    do {
                        line = reader.readLine();
                    } while (line != null && !line.startsWith("cpu MHz"));
                    if (line != null) {
                        // the value follows the colon, e.g. "cpu MHz : 1800.000"
                        final String mhz = line.substring(line.indexOf(':') + 1).trim();
                        int mhzInt = 0;
                        try {
                            mhzInt = (int) Float.parseFloat(mhz);
                        } catch (NumberFormatException e) {
                            //no-op
                        }
                        // Multiplying MHz by 1000 gives kHz, so 1800 becomes 1800000; a parsed 0
                        // still replaces -1.
                        if (mhzInt * 1000 > khzMax) {
                            khzMax = mhzInt * 1000;
                        }
                    }
                } catch (IOException e) {
                    // no-op
                }
            }
        }
        // Stays -1 when no source gave a value.
        section.cpuCoreSpeedKHz = khzMax;
        final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        final ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(memory);
        // totalMem is in bytes; dividing by 2^30 gives GiB as a float.
        final float ram = memory.totalMem / (float)1073741824;
        // Rounds up to a common size in MiB, then multiplies by 2^20 to store bytes: 1.8 GiB falls
        // in (1.5, 2) and gives 2048. A value exactly on a bound matches no range and uses the
        // ceiling, so exactly 4.0 gives 4096. Anything above 5 also uses the ceiling, so 5.6 gives
        // 6144.
        section.totalRam = 1048576L * ((ram > 4 && ram < 5) ? 5120 :
                        (ram > 3.44F && ram < 4) ? 4096 :
                        (ram > 3 && ram < 3.44F) ? 3584 :
                        (ram > 2.5F && ram < 3) ? 3072 :
                        (ram > 2 && ram < 2.5F) ? 2560 :
                        (ram > 1.5F && ram < 2) ? 2048 :
                        (ram > 1 && ram < 1.5F) ? 1536 :
                        (ram > 0.75F && ram < 1) ? 1024 :
                        (ram > 0.5F && ram < 0.75F) ? 768 :
                        (ram <= 0.5F) ? 512 :
                        (long)(Math.ceil(ram) * 1024));
        // Passing a null receiver returns the current sticky battery intent without registering
        // anything.
        final Intent batteryStatus = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            // Integer percentage: level 45 on scale 50 gives 90; a missing scale defaults to 100,
            // so the level is then taken as a percentage.
            section.batteryLevel =
                    batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 /
                    batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        }
        SystemClock.sleep(555);
        service.handler.post(new Runnable() {
            @Override
            public void run() {
                if (service.isStepActive(hardware)) {
                    CpuMemoryProbe.this.service.finishStep(hardware);
                    CpuMemoryProbe.this.service.advance();
                }
            }
        });
    }
}
