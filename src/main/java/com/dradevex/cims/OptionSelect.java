/*
 * Text field that opens an option popup when clicked or focused, and keeps the chosen values per
 * group in selections, a map from group key to a list of value strings. The popup and its three
 * state icons are created on the first showPopup from the activity field, which must be set before
 * then; OptionState is given this view. getSelected turns selections into a JSON object of arrays,
 * and setSelected replaces them from one and shows the group keys joined by slashes.
 */
package com.dradevex.cims;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.option.OptionState;
import androidx.appcompat.widget.AppCompatEditText;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.Marker2;
import app.ui2.MenuPopup;

import org.json.JSONArray;

import permission.PermissionUtil;

/**
 * 可选组选择器，以JSONObject格式读写选择结果：
 = {
 	group1 : [ "val1.1", "val1.2" ],
 	group2 : [ "val2" ],
 	...
 }
 */
public class OptionSelect extends AppCompatEditText implements View.OnClickListener
{
	public BaseActivity	activity;							//宿主Activity
	public MenuPopup		popupWindow;				//选择子窗体容器
	public LinearLayout contentLayout ;

	public LinearLayout	headerLayout;
	public Drawable				checkedIcon;				//√选中标识图
	public Drawable				uncheckedIcon;			//□未选中标识图
	public Drawable				caretIcon;					//>展开标识图

	public Map							options;
	public boolean					pending = false;

	public final HashMap selections = new HashMap();		//已选择结果：组键 -> 值列表

	//构造器
	public OptionSelect(final Context ctx, final AttributeSet attr)
	{
		super(ctx, attr, 0);
		// isInEditMode returns early so that the layout editor preview skips the editing and click
		// setup.
		if (isInEditMode())
			return;
		AppUtils.disableEditing(this);
		this.setLongClickable(false);
		this.setOnClickListener(this);
	}

	/**
	 * 显示可选项浮动框
	 */
	public final void showPopup(){
		// popupWindow doubles as the created-once flag; each icon gets bounds at its intrinsic
		// size, only when its drawable was found.
		if (popupWindow == null)
		{
			// 状态图
			Drawable chksel = PermissionUtil.getDrawable(activity,R.drawable.ic_check_square_fill) ;
			checkedIcon = (chksel);
			if(checkedIcon!=null) checkedIcon.setBounds(0,0, checkedIcon.getIntrinsicWidth(),checkedIcon.getIntrinsicHeight()) ;
			Drawable nosel = PermissionUtil.getDrawable(activity,R.drawable.ic_square) ;
			uncheckedIcon = (nosel);
			if(uncheckedIcon!=null) uncheckedIcon.setBounds(0,0, uncheckedIcon.getIntrinsicWidth(),uncheckedIcon.getIntrinsicHeight()) ;
			Drawable caret = PermissionUtil.getDrawable(activity,R.drawable.ic_caret_right_fill) ;
			caretIcon = (caret);
			if(caretIcon!=null) caretIcon.setBounds(0,0, caretIcon.getIntrinsicWidth(),caretIcon.getIntrinsicHeight()) ;

			// 弹窗
			popupWindow = new MenuPopup();
			popupWindow.init(activity,R.layout.pop_option_select,false, new OptionState(this));
		}
		// 显示弹出窗
		popupWindow.show(this,false,0,this.getMeasuredHeight(),0,0) ;
	}

	/**
	 * 读取选择结果：{组键: [值1, 值2, ...]}
	 */
	public org.json.JSONObject getSelected() throws org.json.JSONException{
		org.json.JSONObject rst = new org.json.JSONObject();
		// Each group's value list becomes a JSON array under its key; the order of the groups
		// follows HashMap iteration, not the order in which they were set.
		for (Map.Entry e : ((Set<Map.Entry>)selections.entrySet())) {
			String key = (String) e.getKey() ;
			ArrayList vals = (ArrayList)e.getValue();  //一组一个数组，复选时可有多个值
			org.json.JSONArray jarr = new org.json.JSONArray(vals) ;
			rst.put(key,jarr) ;
		}
		return rst;
	}

	public void setCallback(final Marker2 func){}

	//点击时弹出选项窗并隐藏软键盘
	@Override
	public final void onClick(final View cmp){
		showPopup();
		AppUtils.hideKeyboard(this.getContext(),this);
	}
	@Override
	public final void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect)
	{
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Gaining focus opens the popup just as a click does, so moving focus into the field also
		// shows the options.
		if(focused==true){
			showPopup();
		}
	}

	/** =============================================================
	 * 设置选择结果：groups={组键: [值1, 值2, ...]}，显示文本为以/分隔的组键
	 * @param groups 可选组别数据集
	 *  =============================================================
	 */
	public void setSelected(org.json.JSONObject groups) throws org.json.JSONException{
		// selections is cleared first, so only the groups in the argument stay stored, matching
		// the keys the text lists. Example: {a:[..], b:[..]} shows "a/b". If
		// a value is not an array, getJSONArray throws after earlier groups are stored and before
		// the text changes.
		selections.clear();
		StringBuffer buf = new StringBuffer();
		Iterator it = groups.keys();
		while (it.hasNext()) {    //各个外部组，
			String gkey =(String)it.next();
			if(buf.length()>0) buf.append("/") ;
			buf.append(gkey) ;
			JSONArray sels = groups.getJSONArray(gkey);                   //以组为单位，一次取[val,val2]
			ArrayList vals = new ArrayList();
			int j=0;
			while(j<sels.length()){
				String k = sels.getString(j) ;
				vals.add(k) ;
				j++;
			}
			selections.put(gkey,vals);
		}
		// The text is set only after every group has parsed, so a failure partway leaves the old
		// text in place.
		setText(buf);
	}

	@Override
	public void setEnabled(boolean flag) {
		super.setEnabled(flag) ;
		// A disabled field is drawn at half opacity; enabling it again restores full opacity.
		if(flag){
			this.setAlpha(1) ;
		} else{
			this.setAlpha(0.5f) ;
		}
	}
}
