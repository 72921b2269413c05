/*
 * Enables the analysis button only while the date input holds at least one character, checked
 * again on each reload call.
 */
package app.ui2;

import com.dradevex.cims.ActivityAnalyse;

public final class AnalyseInputWatcher implements Reloadable {
    public final ActivityAnalyse analyse;

    public AnalyseInputWatcher(ActivityAnalyse analyse) {
        this.analyse = analyse;
    }

    @Override
    public void reload() {
        ActivityAnalyse a = this.analyse;
        a.analyseButton.setEnabled(a.dateInput.getText().length() > 0);
    }
}
