/*
 * Receives a server JSON reply and, depending on kind, acts on one of several screens. Every
 * branch follows the same pattern: a null result shows an error toast, a positive ret shows an
 * error dialog, and any other reply is acted on. The list branches store the returned house or
 * archive in the shared AppUtils.settingsJson, then open the detail activity with argument in the
 * intent. The resident branch fills the resident screen's data and redraws it.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;

import com.dradevex.cims.ActivityArchive;
import com.dradevex.cims.ActivityArchives;
import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.ActivityHouses;
import com.dradevex.cims.ActivityLeases;
import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * kind selects the target type: 0 ActivityHouses, 1 ActivityLeases, 2 ClickListener, 4 ActivityArchives
 * (also 3 with an ActivityArchives target), and anything else ActivityResidenter. argument is
 * forwarded as the edit flag, the archive id, or the loadTags value.
 */
public final class ResponseHandler implements JsonCallback4
{
	public final int kind, argument;
	public final Object target;
	public ResponseHandler(int argument, int kind, Object target)
	{
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public void onResponse(JSONObject result)
	{
		int flag = argument;
		// ActivityResidenter (its load) uses kind 3 and ActivityArchives (openArchive) kind 4; a kind 3
		// with an ActivityArchives target is handled as kind 4.
		switch (kind == 3 && !(target instanceof ActivityArchives) ? -1 : kind)
		{
			case 0://ActivityHouses
				ActivityHouses shopList = (ActivityHouses)target;
				if (result != null)
				{
					try
					{
						int status = result.getInt("ret");
						if (status > 0)
							AppUtils.showErrorDialog(shopList.rootActivity, status, result, null);
						else
						{
							// The house object travels through the static AppUtils.settingsJson,
							// not the intent. Launching through addLauncher lets ActivityHouses
							// receive a result back.
							AppUtils.settingsJson = result.getJSONObject("house");
							Intent intent = new Intent(shopList, ActivityHouse.class);
							intent.putExtra("edit", flag);
							shopList.addLauncher.launch(intent);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						AppUtils.showToastRes(shopList.rootActivity, R.string.jsonError);
					}
				}
				else
				{
					AppUtils.showToastRes(shopList.rootActivity, R.string.error);
				}
				break;
			case 1://ActivityLeases
				ActivityLeases leaseList = (ActivityLeases)target;
				if (result != null)
				{
					try
					{
						int status = result.getInt("ret");
						if (status > 0)
							AppUtils.showErrorDialog(leaseList.rootActivity, status, result, null);
						else
						{
							AppUtils.settingsJson = result.getJSONObject("house");
							Intent intent = new Intent(leaseList, ActivityHouse.class);
							intent.putExtra("edit", flag);
							// Started with startActivity, so unlike kind 0 no result returns to
							// the lease list.
							leaseList.startActivity(intent);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						AppUtils.showToastRes(leaseList.rootActivity, R.string.jsonError);
					}
				}
				else
				{
					AppUtils.showToastRes(leaseList.rootActivity, R.string.error);
				}
				break;
			case 2://ClickListener
				// target must be a ClickListener whose holder is a MenuPopulator whose activity is
				// an ActivityMain; any other shape fails with ClassCastException.
				MenuPopulator menu = (MenuPopulator)((ClickListener)target).holder;
				if (result != null)
				{
					try
					{
						int status = result.getInt("ret");
						if (status > 0)
							AppUtils.showErrorDialog(((ActivityMain)menu.activity).rootActivity, status, result, null);
						else
						{
							AppUtils.settingsJson = result.getJSONObject("archive");
							Intent intent = new Intent(((ActivityMain)menu.activity).rootActivity, ActivityArchive.class);
							intent.putExtra("id", flag);
							// The type label is fixed here, whereas the archives branch passes the
							// list's own type.
							intent.putExtra("type", "通知公告");
							intent.putExtra("power", false);
							((ActivityMain)menu.activity).startActivity(intent);
						}
					}
					catch (JSONException e)
					{
						// A parse failure here is only toasted, not printed.
						AppUtils.showToastRes(((ActivityMain)menu.activity).rootActivity, R.string.jsonError);
					}
				}
				else
				{
					AppUtils.showToastRes(((ActivityMain)menu.activity).rootActivity, R.string.error);
				}
				break;
			case 3:
			case 4://ActivityArchives: the loaded archive opens read-only, under the list's type
			{
				ActivityArchives archives = (ActivityArchives)target;
				if (result != null)
				{
					try
					{
						int status = result.getInt("ret");
						if (status > 0)
							AppUtils.showErrorDialog(archives.rootActivity, status, result, null);
						else
						{
							AppUtils.settingsJson = result.getJSONObject("archive");
							Intent intent = new Intent(archives, ActivityArchive.class);
							intent.putExtra("id", flag);
							intent.putExtra("type", archives.type);
							intent.putExtra("power", false);
							archives.startActivity(intent);
						}
					}
					catch (JSONException e)
					{
						AppUtils.showToastRes(archives.rootActivity, R.string.jsonError);
					}
				}
				else
				{
					AppUtils.showToastRes(archives.rootActivity, R.string.error);
				}
				break;
			}
			default://ActivityResidenter
				ActivityResidenter residenter = (ActivityResidenter)target;
				if (result != null)
				{
					try
					{
						int status = result.getInt("ret");
						if (status > 0)
							AppUtils.showErrorDialog(residenter.rootActivity, status, result, new ResidenterActionListener(residenter, 2));
						else
						{
							JSONArray jr;
							// Notes and addresses are appended to the existing lists without
							// clearing them, so a second successful load adds the entries again.
							residenter.residentJson = result.getJSONObject("user");
							jr = result.getJSONArray("notes");
							for (int i = 0, l = jr.length(); i < l; i++)
							{
								residenter.notes.add(jr.getJSONObject(i));
							}
							// addr is optional, while a missing notes key raises JSONException.
							if (result.has("addr"))
							{
								jr = result.getJSONArray("addr");
								for (int i = 0, l = jr.length(); i < l; i++)
								{
									residenter.addresses.add(jr.getJSONObject(i));
								}
							}
							residenter.bindResident(residenter.residentJson);
							residenter.refreshNotes();
							// Addresses are always stored but redrawn only when the server config
							// enables them.
							if (AppUtils.serverConfig.addressEnabled)
								residenter.refreshAddresses();
							// Tags load last, with argument passed through.
							residenter.loadTags(flag);
						}
					}
					catch (JSONException e)
					{
						// A parse failure here is only printed, with no toast, and any data
						// already applied stays in place.
						e.printStackTrace();
					}
				}
				else
				{
					AppUtils.showToastRes(residenter.rootActivity, R.string.error);
				}
		}
	}
}
