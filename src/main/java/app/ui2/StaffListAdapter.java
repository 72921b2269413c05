/*
 * Backs a ListView in one of two modes, fixed by the constructor used. Mode 1 lists workers from
 * the menu listener's unitList, each with a state label and colour chosen by the worker's s index
 * from two parallel arrays. Mode 0 lists members gathered from the meshor activity's two maps. In
 * that mode, any member whose id is a key in the stateColors map is shown disabled. items and
 * stateColors are typed Object and Serializable, so every use casts them according to mode.
 */
package app.ui2;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.ActivityMeshor;
import com.dradevex.cims.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class StaffListAdapter extends BaseAdapter
{
	public final Object items;
	public final Serializable stateColors;
	public final View.OnClickListener owner;
	public final LayoutInflater inflater;
	public final int mode;
	
	public StaffListAdapter(MainMenuClickListener menu, ActivityMain activity)
	{
		mode = 1;
		owner = menu;
		// Labels and colours are parallel arrays: index s picks both, so s must be 0 to 6; for
		// example, s 1 shows "在岗" on #52c41a.
		items = new String[]{"下班", "在岗", "下片区", "会议", "出差", "休假", "请假"};
		stateColors = new String[]{ "#dddddd", "#52c41a", "#52c41a", "#13c2c2", "#808080", "#1890ff", "#f5222d" };
		inflater = LayoutInflater.from(activity);
	}

	public StaffListAdapter(ActivityMeshor meshor, ActivityMeshor activity)
	{
		mode = 0;
		owner = meshor;
		items = new ArrayList<>();
		// Starts empty; adding a member id as a key disables that member's row.
		stateColors = new ConcurrentHashMap<>();
		inflater = LayoutInflater.from(activity);
		// Members from itemsById come first, then those from backupItemsById, each in the map's
		// iteration order.
		for (Member m : (Collection<Member>) meshor.itemsById.values())
		{
			((ArrayList<Member>)items).add(m);
		}
		for (Member m : (Collection<Member>) meshor.backupItemsById.values())
		{
			((ArrayList<Member>)items).add(m);
		}
	}
	
	@Override
	public int getCount()
	{
		switch (mode)
		{
			case 0:
				return ((ArrayList<Member>)items).size();
			default:
				// Read from the listener's unitList on every call rather than cached.
				return ((MainMenuClickListener)owner).unitList.length();
		}
	}
	
	@Override
	public Object getItem(int position)
	{
		switch (mode)
		{
			case 0:
				// Both modes return null here, and getItemId returns 0 for every row.
				return null;
			default:
				return null;
		}
	}
	
	@Override
	public long getItemId(int position)
	{
		switch (mode)
		{
			case 0:
				return 0;
			default:
				return 0;
		}
	}
	
	//显示员工列表
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		JSONObject itemJson;
		View itemView;
		switch (mode)
		{
			case 0:
				itemView = convertView;
				Member m;
				if (itemView == null)
				{
					// Inflated without a parent. Since the mode never changes, a recycled
					// convertView always has this mode's layout.
					itemView = inflater.inflate(R.layout.list_item_mesher, null);
				}
				
				m = ((ArrayList<Member>)items).get(position);
				if (itemView != null && m != null)
				{
					((TextView)itemView.findViewById(R.id.name)).setText(m.memberName);
					((TextView)itemView.findViewById(R.id.phone)).setText(m.memberPhone);
					itemView.setEnabled(!((ConcurrentHashMap<Integer, Integer>)stateColors).containsKey(m.memberId));
				}
				break;
			default:
				itemView = convertView;
				if (itemView == null)
					itemView = inflater.inflate(R.layout.dialog_worker_item, null);
				try
				{
					// Each row takes its name from key n and its state index from key s.
					itemJson = ((MainMenuClickListener)owner).unitList.getJSONObject(position);
					((TextView)itemView.findViewById(R.id.name)).setText(itemJson.getString("n"));
					TextView state = itemView.findViewById(R.id.state);
					int s = itemJson.getInt("s");
					state.setText(((String[])items)[s]);
					state.setBackgroundColor(Color.parseColor(((String[])stateColors)[s]));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
		}
		return itemView;
	}
}
