/*
 * Callback that receives an edited in/out record's id, fields and outflow flag.
 */
package app.ui2;

public interface RecordUpdateListener {
    void onRecordUpdated(int rid, int io, String type, String unit, String dose, String time, boolean isOut);
}
