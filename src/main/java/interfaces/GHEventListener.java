/*
 * Callbacks for time zone changes, best/worst time picks, and hiding them.
 */
package interfaces;

public interface GHEventListener {
    void onTimeZoneChanged(int position, String zone);
    void onBestTimeSelected();
    void onWorstTimeSelected();
    void hideBestWorst();
}
