/*
 * Handles clicks inside ResidentEditDialog. Action 0 serves the dialog buttons: btn2 closes the
 * dialog and reports the selected resident, relation and note to the owner's callback, and any
 * other button just closes it. Every other action treats the clicked view's id as a resident row
 * index. It moves the selection highlight to that row and picks the visible button from the row's
 * active flag.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;

import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ButtonClickListener implements View.OnClickListener
{
	public final ResidentEditDialog owner;
	public final int action;

	public ButtonClickListener(ResidentEditDialog owner, int action)
	{
		this.action = action;
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		ResidentEditDialog owner = this.owner;
		switch (action)
		{
			case 0:
				int id = v.getId();
				if (id == R.id.btn2)
				{
					// The dialog closes before the resident is read, so a failed read leaves it
					// closed with nothing reported; with no row selected (selectedRow -1) the
					// lookup throws JSONException.
					AppUtils.dismissTopDialog();
					try
					{
						JSONObject residentJson = owner.residents.getJSONObject(owner.selectedRow);
						// When fid is above 0, only relation and note are passed; group, building,
						// unit and unitCode go as empty strings.
						if (owner.fid > 0)
							owner.callback.onResidentSelected(residentJson.getInt("id"), residentJson.getString("name"), owner.relationSpinner.getText().toString(), owner.noteEdit.getText().toString(), "", "", "", "");
						else
							owner.callback.onResidentSelected(residentJson.getInt("id"), residentJson.getString("name"), owner.relationSpinner.getText().toString(), owner.noteEdit.getText().toString(), owner.groupSpinner.getText().toString(), owner.buildingView.getText().toString(), owner.unitSpinner.getText().toString(), owner.unitCode);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					AppUtils.dismissTopDialog();
				}
				return;
			default:
				break;
		}
		int newRow = v.getId();
		if (owner.selectedRow != newRow)
		{
			ViewGroup list = owner.listTable;
			// selectedRow -1 means no row is selected yet. Rows sit one child later in listTable,
			// so row n is child n+1.
			if (owner.selectedRow > -1)
				list.getChildAt(owner.selectedRow + 1).setSelected(false);
			owner.selectedRow = newRow;
			list.getChildAt(newRow + 1).setSelected(true);
			try
			{
				int active = owner.residents.getJSONObject(owner.selectedRow).getInt("active");
				View okBtn = owner.openButton ;
				View editBtn = owner.confirmButton;
				// An active resident hides and disables confirmButton and shows openButton; an
				// inactive one gets the reverse.
				if (active > 0)
				{
					editBtn.setEnabled(false);
					editBtn.setVisibility(View.GONE);
					okBtn.setVisibility(View.VISIBLE);
				}
				else
				{
					editBtn.setEnabled(true);
					editBtn.setVisibility(View.VISIBLE);
					okBtn.setVisibility(View.GONE);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// Only non-zero actions reach this line, since action 0 returns above.
		AppUtils.hideKeyboard(owner.activity, v);
	}
}
