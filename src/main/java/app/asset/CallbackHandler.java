/*
 * Serves as one callback object for many interfaces: Glide loader and fetcher factories, a cache
 * key updater, a Material font callback, an activity result callback, popup menu setup, and the
 * network and list callbacks of several screens. Each instance holds an integer type and a target.
 * Each method casts the target to the class it needs and works on that object's fields. Methods
 * shared by several uses, such as onResponse, build, execute and toString, switch on type. The
 * others rely on the caller pairing the handler with a fitting target.
 */
package app.asset;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;


import com.google.android.material.navigation.NavigationView;
import com.dradevex.cims.ActivityArchives;
import com.dradevex.cims.ActivityAsk4Leave;
import com.dradevex.cims.ActivityBlock;
import com.dradevex.cims.ActivityCar;
import com.dradevex.cims.ActivityCrop;
import com.dradevex.cims.ActivityEResident;
import com.dradevex.cims.ActivityEmployee;
import com.dradevex.cims.ActivityFY;
import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.ActivityHouses;
import com.dradevex.cims.ActivityInOut;
import com.dradevex.cims.R;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorAssetPathFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.AssetUriLoader;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceLoader;
import com.bumptech.glide.load.model.UriLoader;
import com.google.android.material.internal.CollapsingTextHelper;
import com.google.android.material.resources.CancelableFontCallback;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.content.ContextCompat;
import app.ui2.AppUtils;
import app.ui2.ListAdapter;
import app.ui2.LayoutCallback;
import app.ui2.RecordListAdapter;
import app.ui2.RecordUpdateListener;
import app.ui2.ActionCallback2;
import app.ui2.JsonCallback4;
import app.ui2.ResultListener;
import app.ui2.MenuClickListener;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import androidx.appcompat.view.menu.MenuBuilder;
import menu.MenuCallback;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackHandler implements ModelLoaderFactory, AssetUriLoader.AssetFetcherFactory, UriLoader.LocalUriFetcherFactory, androidx.activity.result.ActivityResultCallback,
		Option.CacheKeyUpdater, CancelableFontCallback.ApplyFont, MenuCallback,
		ResultListener, JsonCallback4, ActionCallback2, LayoutCallback, RecordUpdateListener, app.ui2.SizeListener
{
	/**
	 * Object every callback acts on. Its class depends on the method and the type, and a target of
	 * the wrong class makes the first cast throw ClassCastException.
	 */
	public final Object target;
	/**
	 * Picks the branch in the methods that switch on it. It also decides which target the
	 * one-argument constructor creates.
	 */
	public final int type;

	/**
	 * Used when the caller already owns the target, such as an activity, an asset manager or a
	 * content resolver.
	 */
	public CallbackHandler(int i, Object obj)
	{
		this.type = i;
		this.target = obj;
	}

	/**
	 * Type 5 wraps a nested handler of type 1. Type 7 holds the 8-byte scratch buffer that
	 * updateDigest needs. Every other type gets a ModelCache(500L).
	 */
	public CallbackHandler( int i )
	{
		Object obj;
		this.type = i;
		switch (i)
		{
			case 5:
				// Through the default branch, the nested handler's target is a ModelCache(500L),
				// which build reaches in its last branch. So new CallbackHandler(5).target.target
				// is that cache.
				obj = new CallbackHandler(1);
				break;
			case 7:
				// Eight bytes hold exactly one long, which update writes here on each call.
				obj = ByteBuffer.allocate(8);
				break;
			default:
				obj = new ModelCache(500L);
				break;
		}
		this.target = obj;
	}

	@Override
	public void onAttach( LinearLayout popupView )
	{
		View findViewById;
		// The edit item is turned off while the house is already being edited and turned on
		// otherwise, so the menu follows the editing flag at attach time.
		if (((ActivityHouse)this.target).editing)
		{
			findViewById = popupView.findViewById(R.id.menuEdit);
			findViewById.setEnabled(false);
			return;
		}
		findViewById = popupView.findViewById(R.id.menuEdit);
		findViewById.setEnabled(true);
	}

	/**
	 * Replaces the car list row at the selected position with the returned record and redraws only
	 * that row. Only positions from 0 to loadedCount - 1 are written; with loadedCount 5, a
	 * position of 5 or -1 leaves the list as it is.
	 */
	public void onRecordResult( JSONObject jSONObject )
	{
		ActivityCar activityCar = (ActivityCar)this.target;
		ListAdapter recordListAdapter = activityCar.carAdapter;
		int i = activityCar.selectedPosition;
		if (i >= 0)
		{
			if (i < recordListAdapter.loadedCount)
			{
				try
				{
					// JSONArray.put with an index overwrites the entry at that index instead of
					// appending.
					recordListAdapter.items.put(i, jSONObject);
					recordListAdapter.notifyItemChanged(i);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			recordListAdapter.getClass();
		}
	}

	/**
	 * Feeds a Long option into a cache key: first the key bytes, then the eight bytes of the
	 * value, so two different values give different digests.
	 */
	@Override
	public void update( byte[] bytes, Object obj, MessageDigest messageDigest )
	{
		Long value = (Long)obj;
		messageDigest.update(bytes);
		// Every call on this handler shares the scratch buffer. The lock keeps one call's rewind
		// and write from mixing with another call's.
		synchronized (((ByteBuffer)this.target))
		{
			ByteBuffer byteBuffer = (ByteBuffer)this.target;
			((Buffer) byteBuffer).position(0);
			// array returns the whole backing array. In the default big-endian order, the value 1
			// gives seven zero bytes followed by 1.
			messageDigest.update(byteBuffer.putLong(value.longValue()).array());
		}
	}

	@Override
	public void execute()
	{
		// Type 20 reloads crops on the block screen; every other type reloads them on the crop
		// screen, so the target must match the type.
		Object obj = this.target;
		switch (this.type)
		{
			case 20:
				int blockDefault = ActivityBlock.DEFAULT_INT;
				((ActivityBlock)obj).loadCrops();
				break;
			default:
				int cropDefault = ActivityCrop.defaultCode;
				((ActivityCrop)obj).loadCrops();
				break;
		}
	}

	public void onTabChanged( int i )
	{
	}

	public void onTabReselected( int i )
	{
	}

	@Override
	public void apply( Typeface typeface )
	{
		CollapsingTextHelper textHelper = (CollapsingTextHelper)this.target;
		// Recalculates the layout when the typeface was taken.
		textHelper.setCollapsedTypeface(typeface);
	}

	@Override
	public DataFetcher buildFetcher( AssetManager assetManager, String str )
	{
		// For type 0, build passes this handler to AssetUriLoader as its fetcher factory, and that
		// loader calls this method for each asset path.
		return new FileDescriptorAssetPathFetcher(assetManager, str);
	}

	@Override
	public void onRecordUpdated( int i, int j, String s1, String s2, String s3, String s4, boolean out )
	{
		ActivityInOut activity = (ActivityInOut)this.target;
		// The progress dialog is dismissed and the record reloaded on every update, even when the
		// screen is no longer active.
		AppUtils.dismissProgress();
		activity.loadRecord();
		// Only an active screen takes the new out flag, its label text and the changed mark.
		if (activity.active)
		{
			activity.isOut = out;
			activity.isOutView.setText( out ? "已流出" : "" );
			activity.changed = true;
		}
	}

	/**
	 * Type 25 on the house list: only the input of the chosen search type is shown; types past
	 * the built-in inputs use the extend input.
	 */
	@Override
	public void onSizeChanged( int id, int previous )
	{
		ActivityHouses activity = (ActivityHouses)this.target;
		int selected = activity.typeSpinner.getSelected();
		for (int i = 0; i < activity.searchFields.length; i++)
			activity.searchFields[i].setVisibility( i == selected ? View.VISIBLE : View.GONE );
		// With three search fields and selected 3, no field matches, so all three are hidden and
		// the extend input is shown.
		activity.extendEdit.setVisibility( selected < activity.searchFields.length ? View.GONE : View.VISIBLE );
	}

	/** Type 27: the date range picked for the in/out list fills its two date fields. */
	public void onResult( String first, String second )
	{
		com.dradevex.cims.ActivityInOuts activity = (com.dradevex.cims.ActivityInOuts)this.target;
		activity.startDateEdit.setText( first );
		activity.endDateEdit.setText( second );
		// Search is enabled only when a start date was picked.
		activity.searchButton.setEnabled( !first.isEmpty() );
	}

	@Override
	public void onMenuClosed( MenuBuilder menuBuilder )
	{
	}

	/**
	 * Returning false reports the item as not handled here.
	 */
	@Override
	public boolean onMenuItemSelected( MenuBuilder menuItemHost, MenuItem menuItem )
	{
		((NavigationView)this.target).getClass();
		return false;
	}

	/**
	 * Every type falls into the default branch, so the target is always treated as the house list
	 * screen.
	 */
	@Override
	public void onActivityResult( Object result )
	{
		switch (this.type)
		{
			default :
				androidx.activity.result.ActivityResult activityResult2 = (androidx.activity.result.ActivityResult) result;
				// Only RESULT_OK is handled. Any other code leaves the list as it is.
				if (activityResult2.getResultCode() == Activity.RESULT_OK)
				{
					Intent auxData = activityResult2.getData();
					// An add result appends a row. Otherwise the edit extra gives the position of
					// a row to replace.
					boolean addNew = auxData.getBooleanExtra( "add", false );
					ActivityHouses activityH = (ActivityHouses) this.target;
					if (addNew)
					{
						RecordListAdapter adapter = activityH.houseAdapter;
						// The row content comes from AppUtils.settingsJson, not from the returned
						// intent.
						JSONObject settings = AppUtils.settingsJson;
						// A new row is appended only when every row is already loaded. Otherwise
						// the adapter is left unchanged.
						if (adapter.loadedCount >= adapter.totalCount)
						{
							adapter.rows.put( settings );
							// The insert is reported at the old total before both counts grow.
							// With 10 of 10 loaded, it inserts at 10 and the label then shows 11
							// of 11.
							adapter.notifyItemRangeInserted(adapter.totalCount, 1);
							Object[] args = new Object[2];
							int newCount = ++adapter.loadedCount;
							adapter.totalCount++;
							args[0] = newCount;
							args[1] = Integer.valueOf( adapter.totalCount );
							String resultText = String.format(Locale.CHINA, "加载 %d 共 %d 条", args);
							((ActivityHouses)adapter.clickListener).resultView.setText( resultText );
						}
					}
					else
					{
						// A missing edit extra reads as -1, which the position check below skips.
						int pos = auxData.getIntExtra( "edit", -1 );
						RecordListAdapter adapter = activityH.houseAdapter;
						JSONObject settings = AppUtils.settingsJson;
						if (pos >= 0)
						{
							if (pos < adapter.loadedCount)
							{
								try
								{
									adapter.rows.put( pos, settings );
									adapter.notifyItemChanged(pos);
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}
						else
						{
							adapter.getClass();
						}
					}
				}
				break;
		}
	}

	@Override
	public DataFetcher build( Uri uri )
	{
		// build for type 3 hands this same handler to UriLoader, so the handler's target must be a
		// ContentResolver.
		return new StreamLocalUriFetcher((ContentResolver)this.target, uri);
	}

	@Override
	public String toString()
	{
		switch (this.type)
		{
			case 15:
				// Type 15 adds its request manager fragment to the text.
				return super.toString() + "{fragment=" + ((SupportRequestManagerFragment)this.target) + "}";
			default:
				return super.toString();
		}
	}

	@Override
	public void onResponse( JSONObject callback )
	{
		// Every branch treats a null response as a failure toast and a positive ret as an error
		// dialog fed with the whole response. Anything else counts as success.
		switch (this.type)
		{
			case 18:
				RecordListAdapter adapter = (RecordListAdapter) this.target;
				// Set before the response is checked, so it is also true after a failure.
				adapter.hasMore = true;
				ActivityArchives activityA = (ActivityArchives)adapter.target;
				if (callback != null && ((ActivityArchives)adapter.itemListener) != null)
				{
					try
					{
						int ret = callback.getInt( "ret" );
						if (ret > 0)
							AppUtils.showErrorDialog( activityA.rootActivity, ret, callback, null );
						else
						{
							// total is the server's count. loadedCount is taken afterwards from
							// the number of rows held once this page is appended.
							adapter.totalCount = callback.getInt( "total" );
							JSONArray rows = callback.getJSONArray( "rows" );
							int newCount = rows.length();
							int i = 0;
							while (true)
							{
								if (i >= newCount)
								{
									// oldCount is read before loadedCount moves, so the insert
									// starts at the previous end. With 20 rows held and a page of
									// 20, positions 20 to 39 are inserted and the label shows 40
									// of the total.
									int oldCount = adapter.loadedCount;
									adapter.loadedCount = adapter.rows.length();
									Object[] formatArgs = new Object[2];
									formatArgs[0] = Integer.valueOf( adapter.loadedCount );
									formatArgs[1] = Integer.valueOf( adapter.totalCount );
									String resultText = String.format(Locale.CHINA, "加载 %d 共 %d 条", formatArgs);
									activityA.resultView.setText( resultText );
									// The first page (oldCount 0) reloads the whole list. Later
									// pages insert a range starting at the old count.
									if (oldCount > 0)
										activityA.adapter.notifyItemRangeInserted( oldCount, newCount );
									else
										activityA.adapter.notifyDataSetChanged();
									activityA.adapter.notifyItemChanged( adapter.loadedCount );
									break;
								}
								adapter.rows.put( rows.get( i ) );
								i++;
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						AppUtils.showToastRes( activityA.rootActivity, R.string.jsonError );
					}
					break;
				}
				else
				{
					AppUtils.showToastRes( activityA.rootActivity, R.string.error );
					break;
				}
				case 19:
					MenuClickListener listener = (MenuClickListener) this.target;
					if (callback != null)
					{
						try
						{
							int ret3 = callback.getInt( "ret" );
							// On success, the leave screen returns RESULT_OK with its own intent
							// and closes itself.
							if (ret3 > 0)
								AppUtils.showErrorDialog( ((ActivityAsk4Leave)listener.owner).rootActivity, ret3, callback, null );
							else
							{
								((ActivityAsk4Leave)listener.owner).setResult( Activity.RESULT_OK, ((ActivityAsk4Leave)listener.owner).intent );
								((ActivityAsk4Leave)listener.owner).finish();
							}
						}
						catch (JSONException e)
						{
							Log.e( ((ActivityAsk4Leave)listener.owner).getLocalClassName(), e.toString() );
							AppUtils.showToastRes( ((ActivityAsk4Leave)listener.owner).rootActivity, R.string.jsonError );
						}
						break;
					}
					else
					{
						AppUtils.showToastRes( ((ActivityAsk4Leave)listener.owner).rootActivity, R.string.error );
						break;
					}
				case 23:
					ActivityEResident eResident = (ActivityEResident) this.target;
					// The loading view is hidden and canLoad restored before the response is
					// checked, so a failed page still allows the next load.
					eResident.loadingView.setVisibility(View.GONE);
					eResident.canLoad = true;
					if (callback != null)
					{
						try
						{
							int ret4 = callback.getInt( "ret" );
							if (ret4 > 0)
								AppUtils.showErrorDialog( eResident.rootActivity, ret4, callback, null );
							else
							{
								// The total value goes into totalPages and is passed to
								// appendRows. totalRows becomes what appendRows returns, and stays
								// unchanged when the response has no rows key.
								eResident.totalPages = callback.getInt( "total" );
								if (callback.has( "rows" ))
									eResident.totalRows = eResident.tableHelper.appendRows( callback.getJSONArray( "rows" ), eResident.totalPages );
								Object[] countArgs = new Object[2];
								countArgs[0] = Integer.valueOf( eResident.totalRows );
								countArgs[1] = Integer.valueOf( eResident.totalPages );
								String countText = String.format(Locale.getDefault(), "加载 %d 共 %d 条", countArgs);
								eResident.resultText.setText( countText );
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						break;
					}
					else
					{
						AppUtils.showToastRes( eResident.rootActivity, R.string.error );
						break;
					}
				case 24:
					ActivityEmployee activityE = (ActivityEmployee) this.target;
					// Same flow as type 23, except that updateCountLabel refreshes the label.
					activityE.loadingView.setVisibility(View.GONE);
					activityE.canLoad = true;
					if (callback != null)
					{
						try
						{
							int ret5 = callback.getInt( "ret" );
							if (ret5 > 0)
								AppUtils.showErrorDialog( activityE.rootActivity, ret5, callback, null );
							else
							{
								activityE.totalPages = callback.getInt( "total" );
								if (callback.has( "rows" ))
									activityE.totalRows = activityE.tableHelper.appendRows( callback.getJSONArray( "rows" ), activityE.totalPages );
								ActivityEmployee.updateCountLabel( activityE );
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						break;
					}
					else
					{
						AppUtils.showToastRes( activityE.rootActivity, R.string.error );
						break;
					}
				default:
					// Other types delete the selected record on the FY screen once the server
					// reports success.
					ActivityFY activityFY = (ActivityFY) this.target;
					if (callback != null)
					{
						try
						{
							int ret6 = callback.getInt( "ret" );
							if (ret6 > 0)
								AppUtils.showErrorDialog( activityFY.rootActivity, ret6, callback, null );
							else
							{
								AppUtils.showToastRes( activityFY.rootActivity, R.string.success );
								// The view list holds one child ahead of the records, so record n
								// is child n + 1. Both are removed, then the selection is cleared
								// to -1.
								activityFY.recordList.removeViewAt( activityFY.selectedIndex + 1 );
								activityFY.records.remove( activityFY.selectedIndex );
								activityFY.selectedIndex = -1;
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						AppUtils.showToastRes( activityFY.rootActivity, R.string.error );
					}
					break;
		}
	}

	@Override
	public ModelLoader build( MultiModelLoaderFactory multiModelLoaderFactory )
	{
		// Type 0 loads asset Uris with this handler as the fetcher factory. Type 2 maps resource
		// ids to Uris and loads streams through the factory's Uri loader. Type 3 loads local Uris
		// with this handler as the fetcher factory. Any other type, such as 5, loads URLs with the
		// nested handler's model cache.
		switch (this.type)
		{
			case 0:
				AssetManager assetManager = (AssetManager)this.target;
				return new AssetUriLoader(assetManager, this);
			case 2:
				ModelLoader loader2 = multiModelLoaderFactory.build(Uri.class, InputStream.class);
				Resources resources = (Resources)this.target;
				ResourceLoader resourceLoader = new ResourceLoader(resources, loader2);
				return resourceLoader;
			case 3:
				return new UriLoader( this );
			default:
				return new HttpGlideUrlLoader((ModelCache)((CallbackHandler)this.target).target);
		}
	}

	@Override
	public void teardown()
	{
	}

	@Override
	public void setupMenu( LinearLayout popupView )
	{
		View findViewById;
		ActivityHouse activityH = (ActivityHouse)this.target;
		// The log, image and upload items are wired only for a saved house with a positive id.
		// Otherwise they are disabled.
		if (activityH.houseId > 0)
		{
			findViewById = popupView.findViewById(R.id.menuLog);
			findViewById.setOnClickListener( activityH );
			findViewById = popupView.findViewById(R.id.menuImage);
			findViewById.setOnClickListener( activityH );
			findViewById = popupView.findViewById(R.id.menuUploadImage);
			findViewById.setOnClickListener( activityH );
		}
		else
		{
			findViewById = popupView.findViewById(R.id.menuLog);
			findViewById.setEnabled(false);
			findViewById = popupView.findViewById(R.id.menuImage);
			findViewById.setEnabled(false);
			findViewById = popupView.findViewById(R.id.menuUploadImage);
			findViewById.setEnabled(false);
		}
		// The edit item gets a click listener only when canEdit is set. onAttach separately sets
		// its enabled state from the editing flag.
		if (activityH.canEdit)
		{
			findViewById = popupView.findViewById(R.id.menuEdit);
			findViewById.setOnClickListener( activityH );
		}
		else
		{
			findViewById = popupView.findViewById(R.id.menuEdit);
			findViewById.setEnabled(false);
		}
	}
}
