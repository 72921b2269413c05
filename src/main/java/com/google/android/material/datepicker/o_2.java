package com.google.android.material.datepicker;

import java.util.ArrayList;

import app.ui2.ActionClickListener2;
import app.ui2.AppUtils;
import app.ui2.JsonCallback4;

import com.dradevex.cims.ActivityInspectEdit;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to deleting one image of an inspection: the image with id leaves image area a
 * (0 images, 1 signature, 2 images 2, 3 signature 2) and that area is drawn again.
 */
public final class o_2 implements JsonCallback4 {
    public final int a;
    public final int b;
    public final ActionClickListener2 c;

    public o_2(int area, int id, ActionClickListener2 listener) {
        this.a = area;
        this.b = id;
        this.c = listener;
    }

    @Override
    public void onResponse(JSONObject json) {
        ActivityInspectEdit e = (ActivityInspectEdit) c.target;
        if (json == null) {
            AppUtils.showToastRes(e, R.string.error);
            return;
        }
        try {
            int ret = json.getInt("ret");
            if (ret > 0) {
                AppUtils.showErrorDialog(e.rootActivity, ret, json, null);
                return;
            }
            ArrayList<JSONObject> list = e.imageLists.get(a);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).optInt("id") == b) {
                    list.remove(i);
                    break;
                }
            }
            switch (a) {
                case 0:
                    e.showImages(0, e.imageLabel, e.imageGrid, null, e.imageButton, e.imageLimit);
                    break;
                case 1:
                    e.showImages(1, e.signLabel, e.signGrid, e.imageButton, null, 1);
                    break;
                case 2:
                    e.showImages(2, e.image2Label, e.image2Grid, null, e.image2Button, e.image2Limit);
                    break;
                default:
                    e.showImages(3, e.sign2Label, e.sign2Grid, null, null, 1);
                    break;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            AppUtils.showToastRes(e, R.string.jsonError);
        }
    }
}
