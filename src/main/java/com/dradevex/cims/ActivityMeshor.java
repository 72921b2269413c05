package com.dradevex.cims;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.ActionClickListener6;
import app.ui2.JsonRequestTask;
import app.ui2.Member;
import app.ui2.MeshorCallback;
import app.ui2.StaffListAdapter;

import app.handler.MessageCallback;

import java.util.concurrent.ConcurrentHashMap;

import app.ui2.DismissListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

import app.ui2.ListItemClickListener;

/**
 * Screen showing the mesher tree. Each line's tag holds its sub-block when it has sub-items. Its
 * "meshers" layout is tagged with the mesher id and holds that mesher's member views.
 */
public class ActivityMeshor extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
// Member fields
  public Member item;
  public View pressedView;           //View of the long pressed cell
  public LinearLayout listLayout;    //LinearLayout containing the mesher tree
  public boolean canAdd = false;     //if adding members is allowed
  /**
   * Keys are Integer mesher ids and values are the members layout, not the line. buildPath climbs
   * to the layout's parent to read the name. The root is stored under DEFAULT_ID.
   */
  public final ConcurrentHashMap viewsById = new ConcurrentHashMap();    //LinearLayout mapping on id
  /**
   * The root has no entry here, so path building stops at it. Top-level meshers map to 0.
   */
  public final ConcurrentHashMap parentIds = new ConcurrentHashMap();    //parent ID mapping on id
  public LayoutInflater inflater;    //used to fill the list

//PopupMenu
  public PopupWindow popup;          //pop up menu
  public StaffListAdapter menuAdapter; //for the pop-up mesher selector
  public ListView listView;          //ListView for pop-up menu
  public LinearLayout selectedGroup; //members block of the selected mesher
  /**
   * Set in onCreate to 22dp in pixels. Each tree level adds it once more to the line padding.
   */
  public int indent = 0;             //indentation of sub layers
  public int popupWidth = 0;         //pop-up width of menu
  public int selectedId = 0;

  /**
   * Any id at or below this ends the path recursion in buildPath.
   */
  public static final int DEFAULT_ID = 0;      //id of the root mesher
  public final Handler handler
    = new Handler(new MessageCallback(1, this));
  public final ConcurrentHashMap itemsById = new ConcurrentHashMap();
  public final ConcurrentHashMap backupItemsById = new ConcurrentHashMap();

//-------------------------------------------------------------------------
// Adds the mesher tree to the list recursively,
// each "sub" array becomes a collapsible block below its line
//-------------------------------------------------------------------------
  public final void addTreeItems(LinearLayout parent, JSONArray array
                          , int padding, int parentId, int level) {
    // A JSON error abandons the rest of this level, but lines already added stay. A nested call
    // catches its own errors, so the caller's loop goes on.
    try {
      int len = array.length();
      View group;           //a line of layout item (either Item or Group)
      LinearLayout layout;  //LinearLayout holding the members or the sub block
      TextView name;        //TextView instance for the text item
      String nodeName;
      ImageView icon;       //the 'caret' icon for expansion and collapse
      int id;               //member id
      ImageView add;
      JSONObject item;

      for (int i = 0; i < len; ++i) {
        item = array.getJSONObject(i);
        // Each item needs an int "id" and a string "n". A missing key throws and ends this level.
        id = item.getInt("id");

//-------------------------------------------------------------------------
// convert the item to a layout for list
//-------------------------------------------------------------------------
        group = (LinearLayout) inflater.inflate(R.layout.list_item_meshor, null);
        // Padding is level times indent. At density 2 the indent is 44px, so a level-2 line gets
        // 88px.
        group.setPadding(padding, 0, 0, 0);
// the name level visible text view
        nodeName = item.getString("n");
        name = group.findViewById(R.id.name);
        name.setText(nodeName);
// the id hidden field to indicate the mesher for viewing its staff members
        layout = group.findViewById(R.id.meshers);
        // onLongClick reads this tag as the parent id of the pressed member.
        layout.setTag(id);
        // A repeated id overwrites the earlier entry, so lookups reach only the last line with
        // that id.
        viewsById.put(id, layout);
        parentIds.put(id, parentId);
// add the line to the container
        parent.addView(group);

// the caret icon of the line (indicator only, non-interactive)
        icon = group.findViewById(R.id.icon);
        // Toggling in onClick needs the line's tag, which is set only for lines with sub-items.
        group.setOnClickListener(this);
        group.setOnLongClickListener(this);

//-------------------------------------------------------------------------
// convert each sub-array, if indicated by a sub member, to a layout block
//-------------------------------------------------------------------------
        if (item.has("sub")) {
// add the layout block to contain the sub members first
          layout = (LinearLayout) inflater.inflate(R.layout.list_line_meshor, null);
// the line keeps the block of its sub-items for toggling
          group.setTag(layout);
// only the top level is expanded at first
          if (level < 1)
            { icon.setImageResource(R.drawable.ic_caret_down_fill);
              layout.setVisibility(View.VISIBLE);
            }
          else {
            icon.setImageResource(R.drawable.ic_caret_right_fill);
            layout.setVisibility(View.GONE);
          }
// add the sub block below the line
          parent.addView(layout);
// add children to the layout recursively
          addTreeItems(layout, item.getJSONArray("sub"), padding + indent, id, level + 1);
        }
        else icon.setVisibility(View.INVISIBLE);

//-------------------------------------------------------------------------
// the add button of the line
//-------------------------------------------------------------------------
        add = group.findViewById(R.id.add);
        // onClick reads this tag to pick the mesher. Without canAdd the button is hidden and has
        // no listener.
        add.setTag(id);
        if (canAdd) add.setOnClickListener(this);
        else add.setVisibility(View.GONE);
      }
    }
    catch (JSONException e)
      { e.printStackTrace();
      }
  }

//-------------------------------------------------------------------------
// Build the name path of a mesher by calling this method recursively
// input  idMesher, the id of the mesher
// output the names from the top mesher down to this one, split by "/"
//-------------------------------------------------------------------------
  public final String buildPath(int idMesher) {
// stop recursion at the root
    if (idMesher <= DEFAULT_ID)
      return "";

    // Example: if mesher 5 has parent 3, whose parent is 0, and they are named "B" and "A", the
    // result is "A/B". The root name is never included. An unknown id gives "".
    TextView name;
    int parentResid;

// get the current mesher
    View group = (View) viewsById.get(idMesher);
    if (null == group)
      return "";
// get the name of current mesher for the current path
    group = (View) group.getParent();
    name = group.findViewById(R.id.name);
    String names = name.getText().toString();
    final ConcurrentHashMap ids = parentIds;

// get the parent mesher id, and extend the path recursively (until no parent item)
    if (ids.containsKey(idMesher)) {
      // Values are the Integer ids put by addTreeItems.
      parentResid = (Integer) ids.get(idMesher);
      String names2 = buildPath(parentResid);
 // append the name of current mesher to the parent path
      if (names2.length() > 0)
        names = StringUtils.join(names2, "/", names);
    }

    return names;
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (AppUtils.isDuplicateClick(viewId))
      return;
    switch (viewId)
      { case R.id.btnBack:
          finish();
        return;

        case R.id.btnMainMenu:
          AppUtils.showProgress(rootActivity);
          new JsonRequestTask("mesh.gsp?a=meshs", "{}", new MeshorCallback(this, 1)).execute();
        break;

        case R.id.add:
// for popup menu to select staffs for the mesher
          if (null == popup) {
// create popup if none
            menuAdapter = new StaffListAdapter(this, this);
            listView = new ListView(this);
            listView.setAdapter(menuAdapter);
            listView.setOnItemClickListener(new ListItemClickListener(3, this));
            popupWidth = AppUtils.dpToPx(this, 280);
// set the width and height to enable auto wrap on the text
            popup = new PopupWindow(listView, popupWidth
// -2 is ViewGroup.LayoutParams.WRAP_CONTENT
                    , -2, true);
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(getDrawable(R.drawable.bg_pop));
            popup.setElevation(AppUtils.dpToPx(this, 10));
            popup.setAnimationStyle(R.style.popup_menu_bottom);
            popup.setOnDismissListener(new DismissListener(2, this));
          }
          // The tag is the Integer mesher id set by addTreeItems or onCreate.
          selectedId = (Integer) view.getTag(); //the mesher id
          selectedGroup = (LinearLayout) viewsById.get(selectedId);
// before showing, mark the members already under the selected mesher
          StaffListAdapter adapter = menuAdapter;
          // The checked set is rebuilt from the child tags of the selected members layout. Every
          // child needs an Integer tag, since ConcurrentHashMap rejects null keys and values.
          ConcurrentHashMap checkedIds = (ConcurrentHashMap) adapter.stateColors;
          checkedIds.clear();
          ActivityMeshor owner = (ActivityMeshor) adapter.owner;
          int childCount = owner.selectedGroup.getChildCount();
          for (int i = 0; i < childCount; ++i) {
            Integer childId = (Integer) owner.selectedGroup.getChildAt(i).getTag();
            checkedIds.put(childId, childId);
          }
// darken the background (for other mesher)
          setWindowAlpha(0.9f);
          // Cached in a shared field and measured once, on first need.
          if (null == AppUtils.displayMetrics) {
            AppUtils.displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(AppUtils.displayMetrics);
          }
          // The y offset comes from the screen width. A 1080px screen with a 560px popup (280dp at
          // density 2) gives 260px.
          popup.showAtLocation(view, Gravity.CENTER, 0, (AppUtils.displayMetrics.widthPixels - popupWidth) / 2);
        break;

// click name to list it's staffs
        case R.id.name:
          // The name view's tag must hold the member id. A missing tag fails the unboxing.
          final int memberId = (int) view.getTag();
          try {
            JSONObject json = new JSONObject();
            json.put("id", memberId);
            AppUtils.showProgress(rootActivity);
            new JsonRequestTask("mesh.gsp?a=user", json.toString(), new MeshorCallback(this, 0)).execute();
          }
          catch (JSONException e)
            { e.printStackTrace();
            }
        break;

// line block click event
        case R.id.line:
// toggle the line button to expansion/collapse
          if (null != view.getTag()) {
            // Lines without sub-items carry no tag and are ignored here.
            LinearLayout layout = (LinearLayout) view.getTag();
            ImageView icon = view.findViewById(R.id.icon);
// make the group collapse
            if (layout.getVisibility() == View.VISIBLE)
              { layout.setVisibility(View.GONE);
                icon.setImageResource(R.drawable.ic_caret_right_fill);
              }
            else
// collapsed, make it expand
              { layout.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.ic_caret_down_fill);
              }
          }
        break;
      }
  }

//-------------------------------------------------------------------------
// Initialization of UI
//-------------------------------------------------------------------------
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
// check the right to add members
    canAdd = AppUtils.hasPermission(1073741824L);

    setContentView(R.layout.activity_meshor);

// tailor the title bar for this activity
    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      View view = StringUtils.setCustomView(actionBar, 0, false, R.layout.action_bar_with_btn);
      TextView view2 = view.findViewById(R.id.title);
      view2.setText(R.string.titleMeshor);
      TextView view3 = (TextView) actionBar.getCustomView().findViewById(R.id.subTitle);
      StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, view3);
      view.findViewById(R.id.btnBack).setOnClickListener(this);
      ImageView image = view.findViewById(R.id.btnMainMenu);
      image.setImageResource(R.drawable.ic_arrow_repeat);
      image.setOnClickListener(this);
    }

// the inflater and the indent of sub levels
    inflater = LayoutInflater.from(currentActivity);
    listLayout = findViewById(R.id.list);
    indent = AppUtils.dpToPx(rootActivity, 22);

// first node as the root mesher
    LinearLayout layout;
    // The root line is built by hand: no caret and no click listeners on the line. Its members
    // layout is registered under DEFAULT_ID so members can be added to the root.
    LinearLayout group = (LinearLayout) inflater.inflate(R.layout.list_item_meshor, null);
    group.setPadding(0, 0, 0, 0);
    View view = group.findViewById(R.id.icon);
    view.setVisibility(View.INVISIBLE);
    TextView name = group.findViewById(R.id.name);
    name.setText(AppUtils.currentCommunityName);
    view = group;

    layout = group.findViewById(R.id.meshers);
    layout.setTag(DEFAULT_ID);
    viewsById.put(DEFAULT_ID, layout);
// add the line to the top container
    listLayout.addView(view);
    view = group.findViewById(R.id.add);
    view.setTag(DEFAULT_ID);
    if (canAdd) view.setOnClickListener(this);
    else view.setVisibility(View.GONE);

// build the tree from the cached mesher array
    addTreeItems(listLayout, AppUtils.buildingTree, 0, 0, 0);

//-------------------------------------------------------------------------
// load the meshors from the server
//-------------------------------------------------------------------------
    AppUtils.showProgress(rootActivity);
    new JsonRequestTask("mesh.gsp?a=meshs", "{}", new MeshorCallback(this, 1)).execute();
  }

  @Override
  public final boolean onLongClick(View view) {
    int viewId = view.getId();
    // Only member name views react. Returning true consumes every long press, so no click follows.
    if (viewId != R.id.name)
      return true;  // consume all other longclick events
    final int memberId = (int) view.getTag();    // the hidden id of the member
    int parentId;
    View group = view;
    pressedView = group;
    // The pressed name's parent is the members layout, whose tag is the mesher id used for the
    // deletion.
    selectedGroup = (LinearLayout) group.getParent();
    parentId = (int) selectedGroup.getTag();
// look up the member
    Member member = (Member) itemsById.get(memberId);
    if (null == member)
      member = (Member) backupItemsById.get(memberId);
    if (null == member)
      return true;

// show a confirm dialog
    String msg = getString(R.string.alert_delete, member.memberName);
    AppUtils.showDualButtonMixed(this, R.string.confirm_title, msg,
      R.string.alert_btn_cancel, R.string.alert_btn_ok, 3,
      new ActionClickListener6(this, parentId, memberId, 0)
    );
    return true;
  }
}
