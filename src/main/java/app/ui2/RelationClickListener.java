/*
 * Click handler for the dialog that confirms moving the selected member into another family under
 * a given relation. Every click first dismisses the top dialog. Only btn2 sends "family.gsp?a=to"
 * with the current family, the member's id, the target family, "to" and the relation.
 * MemberResultCallback in mode 3 handles the reply.
 */
package app.ui2;

import android.view.View;

import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class RelationClickListener implements View.OnClickListener {
    public final String toName;
    public final ActivityMember member;
    public final int familyId;
    public final String relation;

    public RelationClickListener(final ActivityMember mem, final int fid, final String to, final String r) {
        member = mem;
        familyId = fid;
        toName = to;
        relation = r;
    }

    @Override
    public final void onClick(final View v) {
        final int fid = familyId;
        final String to = toName;
        final String r = relation;
        final ActivityMember ctx = member;
        AppUtils.dismissTopDialog();
        final JSONObject jd = new JSONObject();
        if (v.getId() == R.id.btn2) {// 确定
            try {
                jd.put("fid", ctx.familyId);// 当前家庭编号
                // getInt throws when selectedJson has no "id"; the exception is then only logged,
                // and neither the progress indicator nor the request goes out.
                jd.put("id", ctx.selectedJson.getInt("id"));
                jd.put("fid2", fid);// 新家庭编号
                jd.put("to", to);
                jd.put("relation", r);// 新的亲属关系
                AppUtils.showProgress(ctx.rootActivity);
                new JsonRequestTask("family.gsp?a=to", jd.toString(), new MemberResultCallback(ctx, 3))
                        .execute();// 设置个人转家庭
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
