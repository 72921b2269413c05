/*
 * Refreshes ActivityInput fields whenever a SizeListener reports a change, ignoring the old and
 * new sizes themselves. Mode 0 passes the relation spinner's text to autoFillRelation. Any other
 * mode rebuilds the address field from the building and unit texts through AppUtils.formatAddress.
 */
package app.ui2;

import android.text.Editable;

import com.dradevex.cims.ActivityInput;

import java.util.Objects;

public final class InputChangeListener implements SizeListener {

    /**
     * 0 reacts to the relation field; any other value reacts to building and unit.
     */
    public final int mode;
    public final ActivityInput input;

    // ===== 构造方法重载 =====
    public InputChangeListener(ActivityInput activity, int mode) {
        this.mode = mode;
        this.input = activity;
    }

    // ===== 核心 onSizeChanged 分发 =====
    @Override
    public final void onSizeChanged(int oldSize, int newSize) {
        switch (mode) {
            case 0:
                handleRelationChanged();
                break;

            default:
                handleBuildingUnitChanged();
                break;
        }
    }

    // ===== 关系变更监听 =====
    private void handleRelationChanged() {
        ActivityInput activity = input;

        Editable editable = activity.relationSpinner.getText();
        // requireNonNull throws NullPointerException here if getText returns null, before any fill
        // happens.
        Objects.requireNonNull(editable);

        String value = editable.toString();
        activity.autoFillRelation(value);
    }

    // ===== 楼栋 + 单元 自动地址 =====
    private void handleBuildingUnitChanged() {
        ActivityInput activity = input;

        Editable buildingEditable = activity.buildingView.getText();
        Objects.requireNonNull(buildingEditable);
        String building = buildingEditable.toString();

        Editable unitEditable = activity.unitSpinner.getText();
        Objects.requireNonNull(unitEditable);
        String unit = unitEditable.toString();

        // The address text is overwritten on every change, replacing whatever was typed there.
        activity.addressEdit.setText(
                AppUtils.formatAddress(building, unit));
    }
}
