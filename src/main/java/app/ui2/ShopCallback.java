/*
 * One callback object serves several ActivityShop requests, and type chooses the handling. As a
 * JSON callback, type 0 fills the related-house query table, type 1 stores the returned house and
 * opens ActivityHouse, and any other type copies shop user fields into the form. In each case a
 * null response shows an error toast, a positive ret shows an error dialog, and a JSON parse
 * failure shows the jsonError toast. As an activity-result callback, it decodes the picked image
 * file and passes it to shop.uploadImage.
 */
package app.ui2;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;

import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.ActivityShop;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShopCallback implements JsonCallback4, ActivityResultCallback {

    public final ActivityShop shop;

    /**
     * Fixed at construction; selects the branch in both onResponse and onActivityResult.
     */
    public final int type;

    public ShopCallback(ActivityShop shop, int type) {
        this.type = type;
        this.shop = shop;
    }

    /**
     * 处理查询结果
     * 0 关联房屋查询结果
     * 1 房屋信息
     * 其它 店铺信息
     * @param resp 响应数据
     */
    @Override
    public void onResponse(JSONObject resp) {
        final ActivityShop shop = this.shop;
        switch (type) {
        case 0:
            if (resp != null) {
                try {
                    // Only a positive ret counts as an error code; zero or negative falls through
                    // to the success path.
                    int ret = resp.getInt("ret");
                    if (ret > 0) {
                        // 返回错误编号
                        AppUtils.showErrorDialog(shop.rootActivity, ret, resp, null);
                    } else {
                        int total = resp.getInt("total");

                        // The loading indicator is hidden as soon as a non-error response is
                        // parsed, before the result or the empty notice is shown.
                        shop.queryHouseLoading.setVisibility(View.GONE);
                        if (total > 0) {
                            JSONArray rows = resp.getJSONArray("rows");
                            // Row 0 of the table is kept, and earlier result rows are removed
                            // before the new ones are added.
                            shop.queryHouseTable.removeViews(1, shop.queryHouseTable.getChildCount() - 1);
                            for (int i = 0, len = rows.length(); i < len; i++) {
                                JSONObject obj = rows.getJSONObject(i);
                                TableRow tr = new TableRow(shop.rootActivity);
                                tr.setBackgroundResource(R.drawable.bg_row);
                                TextView tv = (TextView) shop.inflater.inflate(R.layout.table_text_right, null);
                                // Columns are id, group, owner and property, followed by a select
                                // label.
                                tv.setText(obj.getString("id"));
                                tr.addView(tv);
                                tv = (TextView) shop.inflater.inflate(R.layout.table_text_center, null);
                                tv.setText(obj.getString("group"));
                                tr.addView(tv);
                                tv = (TextView) shop.inflater.inflate(R.layout.table_text_center, null);
                                tv.setText(obj.getString("owner"));
                                tr.addView(tv);
                                tv = (TextView) shop.inflater.inflate(R.layout.table_text_center, null);
                                tv.setText(obj.getString("property"));
                                tr.addView(tv);
                                tv = (TextView) shop.inflater.inflate(R.layout.table_text_center, null);
                                tv.setText(R.string.btn_select);
                                // Every result row shares the id btnOK and carries its JSON object
                                // as its tag, and ActivityShop is the click listener for all of
                                // them.
                                tr.setId(R.id.btnOK);
                                tr.addView(tv);
                                tr.setTag(obj);
                                tr.setOnClickListener(shop);
                                shop.queryHouseTable.addView(tr);
                            }
                            shop.queryHouseContent.setVisibility(View.VISIBLE);
                            // query_house_result is formatted with the total from the response,
                            // which can differ from the number of rows drawn.
                            shop.queryHouseResult.setText(shop.getResources().getString(R.string.query_house_result,
                                    Integer.valueOf(total)));
                            shop.queryHouseResult.setVisibility(View.VISIBLE);
                        } else {
                            // With a total of 0 only the empty notice is shown, and the table
                            // keeps whatever it held before.
                            shop.queryHouseEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(shop.rootActivity, R.string.jsonError);
                    // A parse failure or a null response hides the whole query panel.
                    shop.queryHousePanel.setVisibility(View.GONE);
                }
            } else {
                AppUtils.showToastRes(shop.rootActivity, R.string.error);
                shop.queryHousePanel.setVisibility(View.GONE);
            }
            return;
        case 1:
            if (resp != null) {
                try {
                    int ret = resp.getInt("ret");
                    if (ret > 0) {
                        // 返回错误编号
                        AppUtils.showErrorDialog(shop.rootActivity, ret, resp, null);
                    } else {
                        // The house object goes into the static AppUtils.settingsJson before
                        // ActivityHouse starts, so the data is passed without intent extras.
                        AppUtils.settingsJson = resp.getJSONObject("house");
                        Intent intent = new Intent(shop, ActivityHouse.class);
                        shop.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(shop.rootActivity, R.string.jsonError);
                }
            } else {
                AppUtils.showToastRes(shop.rootActivity, R.string.error);
            }
            return;
        default:
            if (resp != null) {
                try {
                    int ret = resp.getInt("ret");
                    if (ret > 0) {
                        // 返回错误编号
                        AppUtils.showErrorDialog(shop.rootActivity, ret, resp, null);
                    } else {
                        // A missing "user" object leaves the form unchanged, and each field is
                        // copied only when its key is present.
                        if (resp.has("user")) {
                            JSONObject obj = resp.getJSONObject("user");
                            if (obj.has("uscc")) shop.usccView.setText(obj.getString("uscc"));
                            if (obj.has("class")) shop.shopClassSpinner.setText(obj.getString("class"));
                            // license is a JSON array handed to the spinner's setSelected as a
                            // whole.
                            if (obj.has("license")) shop.licenseSpinner.setSelected(obj.getJSONArray("license"));
                            if (obj.has("manager")) shop.managerEdit.setText(obj.getString("manager"));
                            if (obj.has("phone")) shop.phoneEdit.setText(obj.getString("phone"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(shop.rootActivity, R.string.jsonError);
                }
            } else {
                AppUtils.showToastRes(shop.rootActivity, R.string.error);
            }
        }
    }

    @Override
    public void onActivityResult(Object o) {
        // A null Uri skips the upload.
        Uri imageUri = (Uri) o;
        final ActivityShop shop = this.shop;
        switch (type) {
        case 3:
            // 上传图片
            if (imageUri != null) {
                // The Uri is resolved to a file path before BitmapFactory.decodeFile reads it.
                shop.uploadImage(BitmapFactory.decodeFile(AppUtils.getPathFromUri(shop, imageUri)));
            }
            break;
        default:
            if (imageUri != null) {
                shop.uploadImage(BitmapFactory.decodeFile(AppUtils.getPathFromUri(shop, imageUri)));
            }
        }
    }

}
