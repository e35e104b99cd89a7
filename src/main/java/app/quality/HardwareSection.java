/*
 * Stores the processor, memory and battery readings and grades each one against fixed thresholds.
 * status() combines the three grades with QualityReport.worst and hands the result to byPhase, so
 * one failing value fails the whole section.
 */
package app.quality;

/**
 * The device's processor, memory and battery, filled by CpuMemoryProbe. Each value is judged on
 * its own; the section gets the worst of them once it is DONE.
 */
public class HardwareSection extends QualitySection {
    public int cpuCoreCount;
    /** The fastest core's top frequency; -1 when unknown. */
    public int cpuCoreSpeedKHz = -1;
    /** Nominal RAM size, in bytes. */
    public long totalRam;
    /** Battery charge, in percent. */
    public int batteryLevel;

    /** Four cores at 1.5 GHz succeed, two at 1 GHz warn. An unknown speed is judged on the cores. */
    public QualityReport.QualityStatus cpuStatus() {
        // Example: 8 cores at unknown speed (-1) succeed; 4 cores at 1200000 kHz miss the first
        // test and warn; 1 core fails whatever its speed.
        if (cpuCoreCount >= 4 && (cpuCoreSpeedKHz < 0 || cpuCoreSpeedKHz >= 1500000)) {
            return QualityReport.QualityStatus.SUCCESS;
        } else if (cpuCoreCount >= 2 && (cpuCoreSpeedKHz < 0 || cpuCoreSpeedKHz >= 1000000)) {
            return QualityReport.QualityStatus.WARNING;
        }
        return QualityReport.QualityStatus.FAILURE;
    }

    /** 2 GiB succeed, 1 GiB warns. */
    public QualityReport.QualityStatus ramStatus() {
        // 2048 × 1048576 is 2^31, which would overflow an int, so the long literal 2048L keeps the
        // product exact.
        if (totalRam >= 2048L * 1048576) {
            return QualityReport.QualityStatus.SUCCESS;
        } else if (totalRam >= 1024L * 1048576) {
            return QualityReport.QualityStatus.WARNING;
        }
        return QualityReport.QualityStatus.FAILURE;
    }

    /** Half a charge succeeds, a fifth warns. */
    public QualityReport.QualityStatus batteryStatus() {
        // Both bounds are inclusive: 50 succeeds, 49 warns, 20 warns, 19 fails.
        if (batteryLevel >= 50) {
            return QualityReport.QualityStatus.SUCCESS;
        } else if (batteryLevel >= 20) {
            return QualityReport.QualityStatus.WARNING;
        }
        return QualityReport.QualityStatus.FAILURE;
    }

    @Override
    public QualityReport.QualityStatus status() {
        return byPhase(QualityReport.worst(cpuStatus(), ramStatus(), batteryStatus()));
    }
}
