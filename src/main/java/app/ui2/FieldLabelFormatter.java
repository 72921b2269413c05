/*
 * Turns one field of a JSON record into display text and stores it in the given table item. Fields
 * not handled by the switch keep the field name as their text.
 */
package app.ui2;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 格式化一组字段值用于显示
 */
public final class FieldLabelFormatter implements ViewCallback {

    @Override
    public void setItemText(JSONObject jsonItem, String field, UnitInfo tableItem) {
        String text = field;
        try {
            switch (field) {
                case "bid" -> text = AppUtils.communityName(jsonItem.getInt(field));
                // The stored value is multiplied by 1000 before formatting, so it is treated as
                // seconds and passed on as milliseconds.
                case "login", "active" ->
                        text = AppUtils.formatDateTime(jsonItem.getLong(field) * 1000);
                // cid is shown only when the record has ip0, and cid2 only when it has ip1;
                // otherwise the text is empty.
                case "cid" -> {
                    if (jsonItem.has("ip0"))
                        text = AppUtils.communityName(jsonItem.getInt(field));
                    else text = "";
                }
                case "cid2" -> {
                    if (jsonItem.has("ip1"))
                        text = AppUtils.communityName(jsonItem.getInt(field));
                    else text = "";
                }
                case "ip0" -> {
                    if (jsonItem.has("ip0")) {
                        text = "💻 ";
                        text += jsonItem.getString("ip0");
                    } else text = "";
                }
                case "ip1" -> {
                    if (jsonItem.has("ip1")) {
                        text = "📱 ";
                        text += jsonItem.getString("ip1");
                    } else text = "";
                }
            }
        } catch (JSONException e) {
            // On a parse error the text keeps whatever it held before the failing call, and that
            // is still written to the item.
            e.printStackTrace();
        }
        tableItem.text = text;
    }
}
