/*
 * Wires a screen's menu bar to its host activity. The menuType passed at construction picks which
 * activity class the host is cast to, and which menu item ids get the host as their click
 * listener. Items the current user or mode may not use are disabled instead; for the default type
 * the add item is hidden. The host must be an instance of the class matching menuType, or the cast
 * throws ClassCastException. menuBar must contain every id used by that branch.
 */
package app.ui2;

import android.view.View;
import android.widget.LinearLayout;

import com.dradevex.cims.ActivityEmployee;
import com.dradevex.cims.ActivityFamily;
import com.dradevex.cims.ActivityInput;
import com.dradevex.cims.ActivityInspect;
import com.dradevex.cims.ActivityInspectLog;
import com.dradevex.cims.ActivityLand;
import com.dradevex.cims.ActivityQrcode;
import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.ActivitySchedule;
import com.dradevex.cims.ActivityTable;
import com.dradevex.cims.ActivityTableEdit;
import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.R;

public final class MenuBinder implements LayoutCallback {
    /**
     * 0 is employee, 1 family, 2 input, 3 inspect, 4 inspect log, 5 land, 6 qrcode, 7 residenter,
     * 8 schedule, 9 table and 10 table edit. Any other value is treated as ActivityUser.
     */
    public final int menuType;
    public final BaseActivity host;
    public MenuBinder(BaseActivity host, int type){
        menuType=type;
        this.host=host;
    }
    @Override
    public void setupMenu(LinearLayout menuBar) {
        View menuItem;
        switch (menuType){
            case 0 -> {
                ActivityEmployee host0=(ActivityEmployee) host;
                // Without hasPower, the add item stays visible but disabled. Refresh is always
                // wired.
                if(host0.hasPower) menuBar.findViewById(R.id.menuAdd).setOnClickListener(host0);
                else menuBar.findViewById(R.id.menuAdd).setEnabled(false);
                menuBar.findViewById(R.id.menuRefresh).setOnClickListener(host0);
            }
            case 1 -> {
                ActivityFamily host1=(ActivityFamily) host;
                menuBar.findViewById(R.id.menuFamily).setOnClickListener(host1);
            }
            case 2->{
                ActivityInput host2=(ActivityInput) host;
                menuBar.findViewById(R.id.menuScanIDCard).setOnClickListener(host2);
                menuBar.findViewById(R.id.menuScanHouseholdRegister).setOnClickListener(host2);
            }
            case 3->{
                ActivityInspect host3=(ActivityInspect) host;
                // Adding needs both canManage and a host that is not in cid mode.
                if(host3.canManage && !host3.isCidMode) menuBar.findViewById(R.id.menuAdd).setOnClickListener(host3);
                else menuBar.findViewById(R.id.menuAdd).setEnabled(false);
                menuBar.findViewById(R.id.menuRefresh).setOnClickListener(host3);
            }
            case 4 -> {
                ActivityInspectLog host4=(ActivityInspectLog) host;
                // In cid mode adding is disabled, whatever the user's rights.
                if(!host4.isCidMode) menuBar.findViewById(R.id.menuAdd).setOnClickListener(host4);
                else menuBar.findViewById(R.id.menuAdd).setEnabled(false);
                menuBar.findViewById(R.id.menuRefresh).setOnClickListener(host4);
            }
            case 5->{
                ActivityLand host5=(ActivityLand) host;
                menuBar.findViewById(R.id.menuCrop).setOnClickListener(host5);
            }
            case 6 -> {
                ActivityQrcode host6=(ActivityQrcode) host;
                menuItem=menuBar.findViewById(R.id.menuAdd);
                menuItem.setOnClickListener(host6);
                // The listener is always attached, and only the enabled state follows
                // featureEnabled.
                menuItem.setEnabled(host6.featureEnabled);
            }
            case 7 -> {
                ActivityResidenter host7=(ActivityResidenter) host;
                menuBar.findViewById(R.id.menuLog).setOnClickListener(host7);
                menuBar.findViewById(R.id.menuImage).setOnClickListener(host7);
                menuBar.findViewById(R.id.menuUploadImage).setOnClickListener(host7);
                // Editing is wired only when addressEditable is set.
                if(host7.addressEditable) menuBar.findViewById(R.id.menuEdit).setOnClickListener(host7);
                else menuBar.findViewById(R.id.menuEdit).setEnabled(false);
                menuBar.findViewById(R.id.menuInOut).setOnClickListener(host7);
                // The house, car, FY and BZ items need a non-empty idCardText. Otherwise all four
                // are disabled together.
                if(host7.idCardText.length()>0){
                    menuBar.findViewById(R.id.menuHouse).setOnClickListener(host7);
                    menuBar.findViewById(R.id.menuCar).setOnClickListener(host7);
                    menuBar.findViewById(R.id.menuFY).setOnClickListener(host7);
                    menuBar.findViewById(R.id.menuBZ).setOnClickListener(host7);
                } else {
                    menuBar.findViewById(R.id.menuHouse).setEnabled(false);
                    menuBar.findViewById(R.id.menuCar).setEnabled(false);
                    menuBar.findViewById(R.id.menuFY).setEnabled(false);
                    menuBar.findViewById(R.id.menuBZ).setEnabled(false);
                }
            }
            case 8->{
                ActivitySchedule host8=(ActivitySchedule) host;
                menuBar.findViewById(R.id.menuDel).setOnClickListener(host8);
                menuBar.findViewById(R.id.menuEdit).setOnClickListener(host8);
            }
            case 9 -> {
                ActivityTable host9=(ActivityTable) host;
                // The add item depends on the host's pending flag.
                if(host9.pending) menuBar.findViewById(R.id.menuAdd).setOnClickListener(host9);
                else menuBar.findViewById(R.id.menuAdd).setEnabled(false);
                menuBar.findViewById(R.id.menuRefresh).setOnClickListener(host9);
            }
            case 10 -> {
                ActivityTableEdit host10=(ActivityTableEdit) host;
                menuBar.findViewById(R.id.menuScanIDCard).setOnClickListener(host10);
                menuBar.findViewById(R.id.menuScanHouseholdRegister).setOnClickListener(host10);
            }
            default -> {
                ActivityUser host11=(ActivityUser) host;
                // Here the add item is removed from the layout with GONE rather than disabled. It
                // stays available when either isAllGroups or flagPower is set.
                if(host11.isAllGroups || host11.flagPower)
                    menuBar.findViewById(R.id.menuAdd).setOnClickListener(host11);
                else menuBar.findViewById(R.id.menuAdd).setVisibility(View.GONE);
                menuBar.findViewById(R.id.menuRefresh).setOnClickListener(host11);
            }
        }
    }
}
