/*
 * Feeds a RecyclerView with block records from recordsArray, plus one trailing footer row that
 * also triggers paging. While fewer than totalCount records are held, binding the footer shows the
 * loading view. If canLoadMore allows, that bind also advances page and posts queryParams to
 * block.gsp?a=search. Each record row carries its position as a tag, so a tap can fetch that
 * record and pass it to the activity's openBlock. recordsArray, itemCount and totalCount are
 * public and set from outside. queryParams must be non-null before the footer binds with more
 * records pending.
 */
package app.ui2;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.callback.ResponseHandler;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.dradevex.cims.ActivityBlocks;
import com.dradevex.cims.R;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BlockListAdapter extends RecyclerView.Adapter implements View.OnClickListener
{
	public final ActivityBlocks activity;
	
	/**
	 * page is the last requested page number and starts at 1. itemCount is how many records are
	 * shown, and totalCount is the full count the footer compares against.
	 */
	public int page = 1, totalCount = 0, itemCount = 0;
	
	/**
	 * When true, the next footer bind may start a page load.
	 */
	public boolean canLoadMore = true;
	
	public JSONObject queryParams;
	
	public JSONArray recordsArray;
	
	public BlockListAdapter(ActivityBlocks activity)
	{
		this.activity = activity;
	}
	
	@Override
	public int getItemCount()
	{
		// One extra slot holds the footer, so an empty list (itemCount 0) still has one row: the
		// footer.
		return itemCount + 1;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Positions 0 to itemCount-1 are records (type 0), and position itemCount is the footer
		// (type 1).
		return position < itemCount ? 0 : 1;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		if (holder instanceof MemberHolder)
		{
			try
			{
				// Here position is below itemCount, so it indexes recordsArray directly; an index
				// that cannot be read raises JSONException, which is handled below.
				JSONObject item = recordsArray.getJSONObject(position);
				if (item != null)
				{
					MemberHolder memberHolder = (MemberHolder) holder;
					memberHolder.relationText.setText(item.has("code") ? item.getString("code") : "");
					memberHolder.nameText.setText(item.has("name") ? item.getString("name") : "");
					memberHolder.genderText.setText(item.has("class") ? item.getString("class") : "");
					memberHolder.birthdayText.setText(item.has("level") ? item.getString("level") : "");
					memberHolder.fatherText.setText(item.has("use") ? item.getString("use") : "");
					memberHolder.motherText.setText(item.has("area") ? item.getString("area") : "");
					// The basic marker shows only when the key exists and is true; a missing key
					// hides it.
					memberHolder.spouseText.setVisibility(item.has("basic") && item.getBoolean("basic") ? View.VISIBLE : View.GONE);
					// Joins date and date2 around the separator: with only date X the text is "X 至
					// ", and with neither it is " 至 ".
					String dateText = item.has("date") ? item.getString("date") : "";
					dateText += " 至 ";
					dateText = item.has("date2") ? dateText + item.getString("date2") : dateText;
					memberHolder.spouseHisText.setText(dateText);
					memberHolder.groupText.setText(item.has("contract") ? item.getString("contract") : "");
				}
				// onClick reads this tag back; it is set only when the bind above did not throw.
				holder.itemView.setTag(position);
			}
			catch (JSONException e)
			{
				Log.e("Err", e.toString());
				AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
			}
		}
		else if (holder instanceof TextPairHolder)
		{
			TextPairHolder footerHolder = (TextPairHolder) holder;
			// The loading view shows while fewer than totalCount items are held; otherwise the
			// no-data view shows.
			if (itemCount < totalCount)
			{
				footerHolder.titleView.setVisibility(View.VISIBLE);
				footerHolder.subtitleView.setVisibility(View.GONE);
				if (canLoadMore)
				{
					// Example: with page 1, itemCount 20, totalCount 45 and canLoadMore true, the
					// footer bind moves page to 2 and requests it.
					page++;
					loadNextPage();
				}
			}
			else
			{
				footerHolder.titleView.setVisibility(View.GONE);
				footerHolder.subtitleView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		switch (viewType)
		{
			case 0:
				
				// Each record row gets this adapter as its click listener and is registered for
				// the activity's context menu.
				View memberView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_block, parent, false);
				MemberHolder memberHolder = new MemberHolder(memberView);
				memberHolder.relationText = memberView.findViewById(R.id.code);
				memberHolder.nameText = memberView.findViewById(R.id.name);
				memberHolder.genderText = memberView.findViewById(R.id.lclass);
				memberHolder.birthdayText = memberView.findViewById(R.id.level);
				memberHolder.fatherText = memberView.findViewById(R.id.use);
				memberHolder.motherText = memberView.findViewById(R.id.area);
				memberHolder.spouseHisText = memberView.findViewById(R.id.date);
				memberHolder.spouseText = memberView.findViewById(R.id.basic);
				memberHolder.groupText = memberView.findViewById(R.id.contract);
				memberView.setOnClickListener(this);
				activity.registerForContextMenu(memberView);
				return memberHolder;
			    
			// Any other view type, in practice 1, builds the footer with its loading and no-data
			// views.
			default:
				
				View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer, parent, false);
				TextPairHolder footerHolder = new TextPairHolder(footerView);
				footerHolder.titleView = footerView.findViewById(R.id.load);
				footerHolder.subtitleView = footerView.findViewById(R.id.noData);
				return footerHolder;
		}
	}
	
	/** The record at position, or null (logged) when it cannot be read. */
	public JSONObject getRow(int position)
	{
		try
		{
			return recordsArray.getJSONObject(position);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public void loadNextPage()
	{
		try
		{
			// The page number is written into the shared queryParams, so the request body is the
			// last filters set plus this page.
			queryParams.put("page", page);
			// Cleared before sending so that further footer binds do not request the same page
			// while this load is pending.
			canLoadMore = false;
			// The reply goes to a ResponseHandler built with code 2 and this adapter.
			new JsonRequestTask("block.gsp?a=search", queryParams.toString(), new ResponseHandler(2, this)).execute();
		}
		catch (JSONException e)
		{
			Log.e("Err", e.toString());
		}
	}
	
	@Override
	public void onClick(View view)
	{
		// This is the position tag set in onBindViewHolder; taps that AppUtils.isDuplicateClick
		// flags are ignored.
		int pos = (int) view.getTag();
		if (AppUtils.isDuplicateClick(pos))
			return;
		JSONObject itemJson = null;
		try
		{
			itemJson = recordsArray.getJSONObject(pos);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// A record that cannot be read throws NullPointerException here, so openBlock never
		// receives null.
		Objects.requireNonNull(itemJson);
		activity.openBlock(itemJson);
	}
}
