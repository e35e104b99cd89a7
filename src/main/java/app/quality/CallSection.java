/*
 * Scores the call step of an audit from the quality indicators collected during a call, separately
 * for the local (uplink) and remote (downlink) values. Each side's score is the mean of its values
 * minus their standard deviation, so an unstable link scores lower than a steady one with the same
 * average. The score is rounded and mapped to SUCCESS at 7 or more, WARNING at 5 or more, and
 * FAILURE below. Once the phase is DONE, the section's status is the worse of the two sides.
 */
package app.quality;

import java.util.ArrayList;
import java.util.List;

import net.midanex.sdk.Call;

public class CallSection extends QualitySection {
    /**
     * The capacity of 60 only presizes the list; more indicators still fit.
     */
    public final List<Call.QualityIndicator> indicators = new ArrayList<>(60);

    /**
     * Uses the same thresholds as statusFromValue, but on an int: 7 gives SUCCESS, 6 gives
     * WARNING, 4 gives FAILURE.
     */
    public static QualityReport.QualityStatus statusFromScore(int score) {
        if (score >= 7) {
            return QualityReport.QualityStatus.SUCCESS;
        } else if (score >= 5) {
            return QualityReport.QualityStatus.WARNING;
        } else {
            return QualityReport.QualityStatus.FAILURE;
        }
    }

    public static double mean(int[] data) {
        // An empty array gives 0 instead of dividing by zero.
        if (data.length == 0)
            return 0;
        double result = 0;
        for (double elem : data) {
            result += elem;
        }
        result = result / data.length;
        return result;
    }

    /**
     * Population deviation, with the squares divided by the count: for example [6, 8] has mean 7,
     * variance 1 and result 1.
     */
    public static double standardDeviation(int[] data) {
        if (data.length == 0)
            return 0;
        final double average = mean(data);
        double variance = 0;
        if (data.length != 0) {
            for (double elem : data) {
                variance += (elem - average) * (elem - average);
            }
            variance /= data.length;
        }
        return Math.sqrt(variance);
    }

    @Override
    public QualityReport.QualityStatus status() {
        switch (phase) {
            case DONE:
                if (phase != QualityReport.Phase.DONE) {
                    return QualityReport.QualityStatus.UNDEFINED;
                }
                QualityReport.QualityStatus uplink = localStatus();
                QualityReport.QualityStatus downlink = remoteStatus();
                // A FAILURE on either side wins, then a WARNING, so the section gets the worse of
                // the two statuses.
                if (uplink == QualityReport.QualityStatus.FAILURE || downlink == QualityReport.QualityStatus.FAILURE) {
                    return QualityReport.QualityStatus.FAILURE;
                } else if (uplink == QualityReport.QualityStatus.WARNING || downlink == QualityReport.QualityStatus.WARNING) {
                    return QualityReport.QualityStatus.WARNING;
                } else  {
                    return QualityReport.QualityStatus.SUCCESS;
                }
            case ABORTED:
                return QualityReport.QualityStatus.FAILURE;
            // ACTIVE falls through to the default, so a call that is still running has no status
            // yet.
            case PENDING:
            default:
                return QualityReport.QualityStatus.UNDEFINED;
        }
    }
    public final QualityReport.QualityStatus statusFromValue(double x) {
        // Math.round rounds halves up, so 6.5 counts as 7 and gives SUCCESS, while 4.4 becomes 4
        // and gives FAILURE.
        if (Math.round(x) >= 7) {
            return QualityReport.QualityStatus.SUCCESS;
        } else if (Math.round(x) >= 5) {
            return QualityReport.QualityStatus.WARNING;
        } else {
            return QualityReport.QualityStatus.FAILURE;
        }
    }

    public Call.QualityIndicator lastIndicator() {
        if (indicators.isEmpty())
            return null;
        return indicators.get(indicators.size() - 1);
    }

    public QualityReport.QualityStatus localStatus() {
        return statusFromValue(localScore());
    }

    /**
     * Example: local values 8, 8, 6, 6 give mean 7 and deviation 1, so the score is 6 and the
     * status is WARNING; with no indicators the score is 0, which is a FAILURE.
     */
    public double localScore() {
        final int[] distribution = new int[indicators.size()];
        for (int i = 0; i < indicators.size(); ++i) {
            distribution[i] = indicators.get(i).local;
        }
        return (mean(distribution) - standardDeviation(distribution));
    }

    public QualityReport.QualityStatus remoteStatus() {
        return statusFromValue(remoteScore());
    }

    public double remoteScore() {
        final int[] distribution = new int[indicators.size()];
        for (int i = 0; i < indicators.size(); ++i) {
            distribution[i] = indicators.get(i).remote;
        }
        return mean(distribution) - standardDeviation(distribution);
    }
}
