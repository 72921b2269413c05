/*
 * Wires or fills the popup menu layout for one of several activities, chosen by a kind fixed at
 * construction. Each constructor stores the activity, the kind and a click listener whose variant
 * number matches that screen. setupMenu then either attaches that listener to fixed menu views
 * looked up by id, or, for kinds 4 and 9, inflates one row per entry of a JSON array the activity
 * holds. kind and clickListener are final and set together, so one populator serves one screen.
 */
package app.ui2;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevex.cims.ActivityArchives;
import com.dradevex.cims.ActivityEAppointments;
import com.dradevex.cims.ActivityEReports;
import com.dradevex.cims.ActivityEResident;
import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.ActivityHouses;
import com.dradevex.cims.ActivityKinsfolk;
import com.dradevex.cims.ActivityLands;
import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.ActivityMyNote;
import com.dradevex.cims.ActivityQrcode;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class MenuPopulator implements LayoutCallback {
    public final BaseActivity activity;
    public final View.OnClickListener clickListener;
    /**
     * The typed constructors set 0 to 7, 10 or 11; the ActivityMain constructor stores whatever
     * kind it is given.
     */
    public final int kind;

    // Constructor for ActivityEAppointments
    public MenuPopulator(ActivityEAppointments activity) {
        this.kind = 1;
        this.activity = activity;
        // setupMenu casts this back to MenuClickListener for kind 1, so the listener type must stay in step with
        // that branch or a ClassCastException follows.
        this.clickListener = new MenuClickListener(17, this);
    }

    // Constructor for ActivityEReports
    public MenuPopulator(ActivityEReports activity) {
        this.kind = 2;
        this.activity = activity;
        this.clickListener = new MenuClickListener(19, this);
    }

    // Constructor for ActivityEResident
    public MenuPopulator(ActivityEResident activity) {
        this.kind = 3;
        this.activity = activity;
        this.clickListener = new MenuClickListener(20, this);
    }

    // Constructor for ActivityHouse
    public MenuPopulator(ActivityHouse activity) {
        this.kind = 4;
        this.activity = activity;
        this.clickListener = new MenuClickListener(23, this);
    }

    // Constructor for ActivityHouses
    public MenuPopulator(ActivityHouses activity) {
        this.kind = 5;
        this.activity = activity;
        this.clickListener = new MenuClickListener(26, this);
    }

    // Constructor for ActivityKinsfolk
    public MenuPopulator(ActivityKinsfolk activity) {
        this.kind = 6;
        this.activity = activity;
        // Kinds 6 to 11 use ClickListener while kinds 0 to 5 use MenuClickListener. Each constructor has to
        // match the cast in its setupMenu branch.
        this.clickListener = new ClickListener(0, this);
    }

    // Constructor for ActivityLands
    public MenuPopulator(ActivityLands activity) {
        this.kind = 7;
        this.activity = activity;
        this.clickListener = new ClickListener(2, this);
    }

    // Constructor for ActivityArchives
    public MenuPopulator(ActivityArchives activity) {
        this.kind = 0;
        this.activity = activity;
        this.clickListener = new MenuClickListener(6, this);
    }
    
    // Constructor for ActivityQrcode
    public MenuPopulator(ActivityQrcode activity) {
        this.kind = 11;
        this.activity = activity;
        this.clickListener = new ClickListener(21, this);
    }

    // Constructor for ActivityMyNote
    public MenuPopulator(ActivityMyNote activity) {
        this.kind = 10;
        this.activity = activity;
        this.clickListener = new ClickListener(18, this);
    }

    // Constructor for ActivityMain - handles both the menu list and menuScanQrcode
    public MenuPopulator(ActivityMain activity, int kind) {
        // Kind 9 gets ClickListener variant 6 and any other kind variant 5. setupMenu has
        // ActivityMain branches only for 8 and 9; any other value reaches the default branch,
        // whose ActivityQrcode cast throws ClassCastException.
        this.kind = kind;
        switch (kind) {
            case 9:
                this.activity = activity;
                this.clickListener = new ClickListener(6, this);
                break;
            default:
                this.activity = activity;
                this.clickListener = new ClickListener(5, this);
                break;
        }
    }

    @Override
    public void setupMenu(LinearLayout menuLayout) {
        // Every fixed-view branch needs its ids to exist in menuLayout; otherwise findViewById
        // returns null and setOnClickListener throws.
        switch (kind) {
            case 0: {
                // ActivityArchives
                menuLayout.findViewById(R.id.menuView)
                        .setOnClickListener((MenuClickListener) clickListener);
                break;
            }
            case 1: {
                // ActivityEAppointments
                MenuClickListener typedListener = (MenuClickListener) clickListener;
                menuLayout.findViewById(R.id.menuDo).setOnClickListener(typedListener);
                menuLayout.findViewById(R.id.menuQuery).setOnClickListener(typedListener);
                break;
            }
            case 2: {
                // ActivityEReports
                MenuClickListener typedListener = (MenuClickListener) clickListener;
                menuLayout.findViewById(R.id.menuDo).setOnClickListener(typedListener);
                menuLayout.findViewById(R.id.menuQuery).setOnClickListener(typedListener);
                break;
            }
            case 3: {
                // ActivityEResident
                menuLayout.findViewById(R.id.menuDo)
                        .setOnClickListener((MenuClickListener) clickListener);
                break;
            }
            case 4: {
                // ActivityHouse
                ActivityHouse activityHouse = (ActivityHouse) activity;
                // dataArray is read when the menu is built, so the rows show its contents at
                // that moment.
                int actionLength = activityHouse.dataArray.length();
                LayoutInflater layoutInflater = LayoutInflater.from(activityHouse);
                
                // With an empty array a single placeholder row is added, with no tag and no
                // listener, so tapping it does nothing here.
                if (actionLength > 0) {
                    for (int actionScan = 0; actionScan < actionLength; ++actionScan) {
                        try {
                            JSONObject jSONObject = activityHouse.dataArray.getJSONObject(actionScan);
                            View view = layoutInflater.inflate(R.layout.pop_menu_item, null);
                            ((TextView) view.findViewById(R.id.text)).setText(jSONObject.getString("name") + " " + jSONObject.getString("idCard"));
                            // The row's tag is the whole person object, not an index.
                            view.setTag(jSONObject);
                            view.setOnClickListener((MenuClickListener) clickListener);
                            menuLayout.addView(view);
                        } catch (JSONException jSONException) {
                            jSONException.printStackTrace();
                            break;
                        }
                    }
                } else {
                    View view = layoutInflater.inflate(R.layout.pop_menu_item, null);
                    ((TextView) view.findViewById(R.id.text)).setText("没有查到相关人员");
                    menuLayout.addView(view);
                }
                break;
            }
            case 5: {
                // ActivityHouses
                menuLayout.findViewById(R.id.menuHouse)
                        .setOnClickListener((MenuClickListener) clickListener);
                break;
            }
            case 6: {
                // ActivityKinsfolk
                ClickListener typedListener = (ClickListener) clickListener;
                menuLayout.findViewById(R.id.menuPerson).setOnClickListener(typedListener);
                menuLayout.findViewById(R.id.menuKinsfolk).setOnClickListener(typedListener);
                break;
            }
            case 7: {
                // ActivityLands
                menuLayout.findViewById(R.id.menuLand)
                        .setOnClickListener((ClickListener) clickListener);
                break;
            }
            case 8: {
                // ActivityMain - scanQrcode
                menuLayout.findViewById(R.id.menuScanQrcode)
                        .setOnClickListener((ClickListener) clickListener);
                break;
            }
            case 9: {
                // ActivityMain - menu list
                ActivityMain activityMain = (ActivityMain) activity;
                int menuLength = activityMain.cachedMenu.length();
                LayoutInflater inflater = LayoutInflater.from(activityMain.rootActivity);

                for (int index = 0; index < menuLength; ++index) {
                    try {
                        JSONObject menuItem = activityMain.cachedMenu.getJSONObject(index);
                        int id = menuItem.getInt("id");
                        String title = menuItem.getString("title");
                        View view = inflater.inflate(R.layout.pop_menu_item, null);
                        // The background is chosen by array index, so if entry 0 fails to parse,
                        // no row gets the first-row background.
                        if (index == 0) {
                            view.setBackgroundResource(R.drawable.bg_menu_item_);
                        }
                        ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_file_medical);
                        ((TextView) view.findViewById(R.id.text)).setText(title);
                        // The tag is the entry's numeric "id", not its position in the list.
                        view.setTag(id);
                        view.setOnClickListener((ClickListener) clickListener);
                        menuLayout.addView(view);
                    } catch (JSONException e) {
                        Log.e("Err", e.toString());
                    }
                }
                break;
            }
            case 10: {
                // ActivityMyNote
                ClickListener typedListener = (ClickListener) clickListener;
                menuLayout.findViewById(R.id.menuView).setOnClickListener(typedListener);
                menuLayout.findViewById(R.id.menuDel).setOnClickListener(typedListener);
                break;
            }
            default: {
                // ActivityQrcode
                View view = menuLayout.findViewById(R.id.menuDel);
                view.setOnClickListener((ClickListener) clickListener);
                // The delete row's enabled state follows featureEnabled as it is when the menu is
                // built.
                view.setEnabled(((ActivityQrcode) activity).featureEnabled);
                break;
            }
        }
    }
}
