/*
 * Click handler that starts an audit on the given quality-of-service activity, passing true to
 * startAudit.
 */
package app.quality;

import android.view.View;

import com.lanmezo.extras.qos.QualityOfServiceActivity;

public class QualityClickListener implements View.OnClickListener {
    public final QualityOfServiceActivity activity;
    public QualityClickListener(QualityOfServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startAudit(true);
    }
}
