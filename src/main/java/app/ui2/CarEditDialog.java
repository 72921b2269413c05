/*
 * Shows a car edit dialog prefilled from a JSON object and, on confirm, checks the required fields
 * and posts the edited car to "car.gsp?a=modify". The constructor takes the type, brand and colour
 * option lists from AppUtils.optionListMap, inflates the dialog and fills each view, keeping
 * references in fields that onClick reads later. The id and idCard read at construction are sent
 * back unchanged, while every other value comes from the views. btn2 saves and any other clicked
 * view dismisses.
 */
package app.ui2;

import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarEditDialog implements View.OnClickListener {
    public final BaseActivity activity;
    /**
     * Taken from the input's "id" (0 when absent) and sent back as "id" on save.
     */
    public int carId;
    public String idCard;
    public final JsonCallback callback;
    public final String title;
    /**
     * Shows idCard and is checked for emptiness on save, but the saved value is the idCard field,
     * not this view's text.
     */
    public TextView idCardView;
    public SpinnerEx typeSpinner;
    public SpinnerEx brandSpinner;
    public SpinnerEx colorSpinner;
    public EditTextEx numberField;
    public EditTextEx seatsField;
    public CheckBox operatingBox;

    /**
     * carData must not be null, since its has() is called unguarded.
     */
    public CarEditDialog(BaseActivity activity, JsonCallback callback, String title, JSONObject carData) {
        // Load options
        HashMap<String, ArrayList<String>> optionsMap = AppUtils.optionListMap;
        // A key missing from optionListMap yields null here, and that null is passed on to
        // setupFromList.
        ArrayList<String> typeList = optionsMap.get("carType");
        ArrayList<String> brandList = optionsMap.get("carBrand");
        ArrayList<String> colorList = optionsMap.get("carColor");
        
        // Inflate dialog
        this.activity = activity;
        this.callback = callback;
        this.title = title;
        Window dialogWindow = AppUtils.showIconTextDialog(activity, R.layout.dialog_car, R.drawable.ic_car_front,
                "编辑车辆信息", 0, this);
        
        // If a getter throws, for example when "id" holds text that is no number, the steps after
        // it are skipped and the view fields not yet assigned stay null.
        try {
            // Every key is optional. A missing key falls back to "", 0 or false, and so do
            // seats that are no number (such as null).
            String idCardValue = carData.has("idCard") ? carData.getString("idCard") : "";
            this.idCard = idCardValue;
            
            int idValue = carData.has("id") ? carData.getInt("id") : 0;
            this.carId = idValue;
            
            String numberValue = carData.has("number") ? carData.getString("number") : "";
            String typeValue = carData.has("type") ? carData.getString("type") : "";
            String brandValue = carData.has("brand") ? carData.getString("brand") : "";
            String colorValue = carData.has("color") ? carData.getString("color") : "";
            int seatsValue = carData.has("seats") ? carData.optInt("seats") : 0;
            boolean operatingValue = carData.has("operating") && carData.getBoolean("operating");
            
            // Initialize title view
            ((TextView) dialogWindow.findViewById(R.id.name)).setText(title);
            
            // Initialize ID card view
            this.idCardView = dialogWindow.findViewById(R.id.idCard);
            this.idCardView.setText(idCardValue);
            
            // Initialize number field
            this.numberField = dialogWindow.findViewById(R.id.number);
            this.numberField.setText(numberValue);
            
            // Initialize type spinner
            this.typeSpinner = dialogWindow.findViewById(R.id.type);
            // Each spinner is filled from its list before the saved value is selected, and all
            // three are left editable.
            this.typeSpinner.setupFromList(activity, typeList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
            this.typeSpinner.setSelected(typeValue);
            this.typeSpinner.setReadonly(false);
            
            // Initialize brand spinner
            this.brandSpinner = dialogWindow.findViewById(R.id.brand);
            this.brandSpinner.setupFromList(activity, brandList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
            this.brandSpinner.setSelected(brandValue);
            this.brandSpinner.setReadonly(false);
            
            // Initialize color spinner
            this.colorSpinner = dialogWindow.findViewById(R.id.color);
            this.colorSpinner.setupFromList(activity, colorList, SpinnerEx.DISPLAY_MODE_SINGLE, false);
            this.colorSpinner.setSelected(colorValue);
            this.colorSpinner.setReadonly(false);
            
            // Initialize seats field
            this.seatsField = dialogWindow.findViewById(R.id.seats);
            // Locale.CHINA with %d gives plain digits, so 5 seats shows "5" and a missing seats
            // value shows "0".
            this.seatsField.setText(String.format(Locale.CHINA, "%d", seatsValue));
            
            // Initialize operating checkbox
            this.operatingBox = dialogWindow.findViewById(R.id.operating);
            this.operatingBox.setChecked(operatingValue);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Set up buttons
        dialogWindow.findViewById(R.id.btn1).setOnClickListener(this);
        dialogWindow.findViewById(R.id.btn2).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any view other than btn2 closes the dialog without saving.
        if (view.getId() != R.id.btn2) {
            AppUtils.dismissTopDialog();
        } else {
            TextView localIdCardView = this.idCardView;
            EditTextEx seats = this.seatsField;
            SpinnerEx color = this.colorSpinner;
            SpinnerEx type = this.typeSpinner;
            EditTextEx number = this.numberField;
            try {
                // Checks run in order: id card, number, type, colour. The first empty one is
                // shaken with inputPrompt and stops the save, so brand and seats are never
                // required.
                if (localIdCardView.getText().length() == 0) {
                    AppUtils.shakeWithResMessage(this.activity, localIdCardView, R.string.inputPrompt);
                    return;
                }
                if (number.getText().length() == 0) {
                    BaseActivity activite = this.activity;
                    AppUtils.shakeWithResMessage(activite, number, R.string.inputPrompt);
                    return;
                }
                // A spinner whose length() is 0 counts as unfilled.
                if (type.length() == 0) {
                    BaseActivity activite = this.activity;
                    AppUtils.shakeWithResMessage(activite, type, R.string.inputPrompt);
                    return;
                }
                if (color.length() == 0) {
                    BaseActivity activite = this.activity;
                    AppUtils.shakeWithResMessage(activite, color, R.string.inputPrompt);
                    return;
                }
                // The body reuses idCard and carId from construction rather than reading the id
                // card view.
                JSONObject data = new JSONObject();
                data.put("idCard", this.idCard);
                data.put("id", this.carId);
                data.put("number", number.getText());
                data.put("type", type.getText());
                data.put("brand", this.brandSpinner.getText());
                data.put("color", color.getText());
                // An empty seats field is sent as 0; text that is no number is shaken and stops
                // the save.
                if (seats.getText().length() > 0) {
                    Long seatsNumber = AppUtils.parseNumberField(this.activity, seats, "座位数");
                    if (seatsNumber == null)
                        return;
                    // A parsed value beyond the int range wraps when narrowed by intValue.
                    data.put("seats", seatsNumber.intValue());
                } else {
                    data.put("seats", 0);
                }
                data.put("operating", this.operatingBox.isChecked());
                // Progress is shown only after every check has passed, so an early return never
                // leaves it showing. The reply handler gets this dialog, code 10 and the body that
                // was sent.
                AppUtils.showProgress(this.activity);
                JsonRequestTask task = new JsonRequestTask("car.gsp?a=modify", data.toString(), 
                    new RequestReplyHandler(this, 10, data));
                task.execute(new Void[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return;
    }
}
