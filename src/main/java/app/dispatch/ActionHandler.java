package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.emoji2.text.v_2;
import androidx.emoji2.text.y_2;
import androidx.fragment.app.p0_2;

import com.google.android.material.datepicker.l_2;
import com.dradevex.cims.ActivityCar;
import com.dradevex.cims.ActivityCrops;
import com.dradevex.cims.ActivityInspectEdit;
import com.dradevex.cims.ActivityLeases;
import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.ActivityQrcode;
import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.ActivityShop;
import com.dradevex.cims.ActivityTableEdit;
import com.dradevex.cims.ActivityUnits;
import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import app.ui.ActionReceiver;

import app.ui.a0_2;

import app.ui.cell.i1_2;
import app.ui.cell.j1;

import j0.d0_2;
import j0.d1_2;
import j0.j0_2;
import j0.w0_2;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.ui2.Refreshable;
import app.ui2.BuildingClickListener;
import app.ui2.ActionClickListener3;
import app.ui2.BuildingDialog;
import app.ui2.LayoutCallback;
import app.ui2.SuccessCallback;
import app.ui2.CallbackDispatcher;
import app.ui2.AppUtils;
import app.ui2.CallbackDispatcher3;
import app.ui2.DialogHandler;
import app.ui2.ActionDispatcher;
import app.ui2.ClickListener;
import app.ui2.ExtendField;
import app.ui2.JsonCallback4;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import w1.c0_2;
import w1.z_2;

/**
 * Multi-purpose handler: kind decides what target and data hold and which methods apply. Each
 * method casts target and data to the types its kind's constructor sets, so calling a method on a
 * handler of another kind fails with ClassCastException.
 */
public final class ActionHandler implements t1.l_2, i.a_2,
        LayoutCallback,
        JsonCallback4, Refreshable, SuccessCallback, u1.d_2 {
    public final int kind;
    public Object target;
    public Object data;

    /**
     * Builds the kinds that hold containers. Kind 27 is the grouped linked map used by
     * putCacheEntry, pollCacheEntry, evictLeastUsed and toString, and kind 28 is the key-lock map
     * used by releaseLock. Any other value gets two SparseIntArray, which clear() relies on.
     */
    public ActionHandler(int i) {
        this.kind = i;
        switch (i) {
            case 21:
                this.target = new AtomicReference();
                this.data = new n.b_2();
                return;
            default:
                this.target = new SparseIntArray();
                this.data = new SparseIntArray();
                return;
            case 27:
                // Sentinel head of the circular list, with a null key. Every entry is linked to it
                // through c and d.
                this.target = new x1.c_2(null);
                this.data = new HashMap();
                return;
            case 28:
                this.target = new HashMap();
                // Pool that releaseLock refills, capped there at 10 entries.
                this.data = new h2.a_2(1);
                return;
        }
    }

    public ActionHandler(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    /**
     * The argument order differs from the constructor above: data comes first, then target, and
     * flag is ignored.
     */
    public ActionHandler(Object data, Object target, int kind, boolean flag) {
        this.kind = kind;
        this.data = data;
        this.target = target;
    }

    public ActionHandler(v_2 repo, p3.e_2 factory, androidx.emoji2.text.e_2 checker) {
        this.kind = 1;
        this.target = repo;
        this.data = checker;
    }

    /**
     * target and data stay null here.
     */
    public ActionHandler(int i, boolean flag) {
        this.kind = i;
    }

    /**
     * Gradient stops: colors and positions are parallel lists. positions must hold at least as
     * many items as colors, and every item must be non-null, or unboxing fails. Extra positions
     * are ignored.
     */
    public ActionHandler(ArrayList colors, ArrayList positions) {
        this.kind = 0;
        int size = colors.size();
        this.target = new int[size];
        this.data = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.target)[i] = ((Integer) colors.get(i)).intValue();
            ((float[]) this.data)[i] = ((Float) positions.get(i)).floatValue();
        }
    }

    /**
     * Two stops, at positions 0 and 1.
     */
    public ActionHandler(int startColor, int endColor) {
        this.kind = 0;
        this.target = new int[]{startColor, endColor};
        this.data = new float[]{0.0f, 1.0f};
    }

    /**
     * Three stops, with the centre color at 0.5.
     */
    public ActionHandler(int startColor, int centerColor, int endColor) {
        this.kind = 0;
        this.target = new int[]{startColor, centerColor, endColor};
        this.data = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * target stays null here, so toString for kind 24 prints no values until target is set.
     */
    public ActionHandler(p.d_2 row) {
        this.kind = 24;
        this.data = row;
    }

    /**
     * target holds the listeners walked by the dispatch methods. CopyOnWriteArrayList lets that
     * walk run while listeners are added or removed.
     */
    public ActionHandler(p0_2 fragmentManager) {
        this.kind = 2;
        this.target = new CopyOnWriteArrayList();
        this.data = fragmentManager;
    }

    /**
     * One scratch i1_2 is shared by every bounds check on this handler, so such calls must not
     * overlap, for example from two threads.
     */
    public ActionHandler(j1 layoutManager) {
        this.kind = 6;
        this.target = layoutManager;
        i1_2 flags = new i1_2();
        flags.a = 0;
        this.data = flags;
    }

    /**
     * setupMenu binds this l_2 to the add, delete and edit items of the car screen. Kind 10 binds
     * it to block and land, and kinds 12 and 13 use a ClickListener.
     */
    public ActionHandler(ActivityCar car) {
        this.kind = 9;
        this.data = car;
        this.target = new l_2(13, this);
    }

    public ActionHandler(ActivityCrops crops) {
        this.kind = 10;
        this.data = crops;
        this.target = new l_2(16, this);
    }

    public ActionHandler(ActivityLeases leases) {
        this.kind = 12;
        this.data = leases;
        this.target = new ClickListener(4, this);
    }

    public ActionHandler(ActivityMember member) {
        this.kind = 13;
        this.data = member;
        this.target = new ClickListener(12, this);
    }

    /**
     * Counts only full chunks of chunkSize among total items; a trailing partial chunk is dropped.
     * Example: total 5, chunkSize 2 gives 2, and total 3, chunkSize 4 gives 0.
     */
    public static int countChunks(int total, int chunkSize) {
        int filled = 0;
        int chunks = 0;
        for (int i = 0; i < total; i++) {
            filled++;
            if (filled == chunkSize) {
                chunks++;
                filled = 0;
            } else if (filled > chunkSize) {
                chunks++;
                filled = 1;
            }
        }
        // For chunkSize 1 or more, filled always ends below chunkSize, so this adds nothing. It
        // adds one only when chunkSize is 0 or negative: then every item counts as a chunk and the
        // result is total + 1, which is 1 even for total 0.
        return filled + 1 > chunkSize ? chunks + 1 : chunks;
    }

    private final void clearLayout(LinearLayout linearLayout) {
    }

    /**
     * Returns the error message for a type that cannot be built directly, or null for a concrete
     * class.
     */
    public static String instantiationError(Class<?> cls) {
        int modifiers = cls.getModifiers();
        // Interfaces also carry the abstract modifier, so this test must run first; otherwise an
        // interface would get the abstract-class message.
        if (Modifier.isInterface(modifiers)) {
            return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: " + cls.getName();
        } else if (!Modifier.isAbstract(modifiers)) {
            return null;
        } else {
            return "Abstract classes can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Class name: " + cls.getName();
        }
    }

    /**
     * Handles a delete key next to or inside a y_2 span so that the whole span is removed at once.
     * Returns true only when something was deleted; false leaves the key to normal handling.
     */
    public static boolean deleteSpanOnKey(Editable editable, KeyEvent keyEvent, boolean forwardDelete) {
        // A key pressed with any modifier is left to default handling.
        if (!KeyEvent.metaStateHasNoModifiers(keyEvent.getMetaState())) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        // Only a collapsed cursor counts. A range selection, or no selection (-1), falls through
        // to false.
        if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
            y_2[] spans = (y_2[]) editable.getSpans(selectionStart, selectionEnd, y_2.class);
            if (spans != null && spans.length > 0) {
                // Forward delete removes a span that starts at the cursor, and backspace removes
                // one that ends there. Either key removes a span the cursor sits strictly inside.
                // Only the first matching span is removed per key press.
                for (y_2 span : spans) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    if (forwardDelete && spanStart == selectionStart) {
                        editable.delete(spanStart, spanEnd);
                        return true;
                    } else if (!forwardDelete && spanEnd == selectionStart) {
                        editable.delete(spanStart, spanEnd);
                        return true;
                    } else if (selectionStart > spanStart && selectionStart < spanEnd) {
                        editable.delete(spanStart, spanEnd);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override // t1.l_2
    public boolean A(Object source, File file, t1.i_2 options) {
        // Unwraps the drawable to its bitmap and pairs it with target, so target must be the
        // x1.a_2 given at construction. The write itself is delegated to data.
        d2.c_2 resource = new d2.c_2(((BitmapDrawable) ((z_2) source).get()).getBitmap(), (x1.a_2) this.target);
        return ((d2.b_2) this.data).A(resource, file, options);
    }

    /**
     * Updates the enabled and visible state of menu items for the row selected in the activity
     * held in data; kind picks the screen.
     */
    @Override // LayoutCallback
    public void updateMenu(LinearLayout linearLayout) {
        switch (this.kind) {
            case 9:
                break;
            case 10:
                ActivityCrops activityCrops = (ActivityCrops) this.data;
                JSONObject row = activityCrops.cropAdapter.getRow(activityCrops.selectedPosition);
                // A row without fid hides the land item, and fid must be positive to show it. A
                // malformed fid aborts with RuntimeException.
                if (!row.has("fid")) {
                    linearLayout.findViewById(R.id.menuLand).setVisibility(View.GONE);
                    return;
                } else try {
                    if (row.getInt("fid") > 0) {
                        linearLayout.findViewById(R.id.menuLand).setVisibility(View.VISIBLE);
                        return;
                    } else {
                        linearLayout.findViewById(R.id.menuLand).setVisibility(View.GONE);
                        return;
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            // Kind 13, the member screen, lands here, so data must be an ActivityMember.
            default:
                ActivityMember activityMember = (ActivityMember) this.data;
                boolean canAddNew = false;
                boolean hasFirstKind = ActivityMember.hasMoreRows(activityMember, 0);
                boolean hasSecondKind = ActivityMember.hasMoreRows(activityMember, 1);
                // With cTypeFilter at 100 or above, setupMenu has already disabled these items and
                // nothing changes here.
                if (AppUtils.cTypeFilter < 100) {
                    // Birth and move-in stay available only while memberCount is below 99.
                    linearLayout.findViewById(R.id.menuChangesBirth).setEnabled(activityMember.memberCount < 99);
                    linearLayout.findViewById(R.id.menuChangesIn).setEnabled(activityMember.memberCount < 99);
                    // Out, death and move-to need a selected row and hasMoreRows(..., 1) to be
                    // false.
                    linearLayout.findViewById(R.id.menuChangesOut).setEnabled(activityMember.selectedRow >= 0 && !hasSecondKind);
                    linearLayout.findViewById(R.id.menuChangesDeath).setEnabled(activityMember.selectedRow >= 0 && !hasSecondKind);
                    linearLayout.findViewById(R.id.menuChangesTo).setEnabled(activityMember.selectedRow >= 0 && !hasSecondKind);
                    // New and householder need a selected row and hasMoreRows(..., 0) to be false.
                    if (activityMember.selectedRow >= 0 && !hasFirstKind) {
                        canAddNew = true;
                    }
                    linearLayout.findViewById(R.id.menuChangesNew).setEnabled(canAddNew);
                    linearLayout.findViewById(R.id.menuChangesHouseholder).setEnabled(canAddNew);
                    return;
                }
                return;
            case 12:
                ActivityLeases activityLeases = (ActivityLeases) this.data;
                JSONObject lease = activityLeases.adapter.getRow(activityLeases.selectedPosition);
                // A lease without hid disables the house item, and a positive hid enables it. A
                // malformed hid is printed and leaves the item as it was.
                if (!lease.has("hid")) {
                    linearLayout.findViewById(R.id.menuHouse).setEnabled(false);
                    return;
                } else try {
                    linearLayout.findViewById(R.id.menuHouse).setEnabled(lease.getInt("hid") > 0);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
        }
    }

    /**
     * The parent fragment's manager is notified first, always with true regardless of
     * onlyRecursive. The other dispatch methods follow the same pattern.
     */
    public void dispatchActivityCreated(boolean onlyRecursive) {
        androidx.fragment.app.v_2 parentFragment = ((p0_2) this.data).w;
        if (parentFragment != null) {
            parentFragment.f().m.dispatchActivityCreated(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            } else if (onlyRecursive) {
                throw null;
            } else {
                throw null;
            }
        }
    }

    /**
     * Scans children from fromIndex toward toIndex, with toIndex excluded, stepping down when
     * toIndex is smaller. Returns the first child that meets preferredFlags; otherwise the last
     * child that met acceptableFlags, or null. A zero mask skips that test. Example: fromIndex 0,
     * toIndex 3 checks children 0, 1 and 2, and equal indexes return null at once.
     */
    public View findViewWithinBounds(int fromIndex, int toIndex, int preferredFlags, int acceptableFlags) {
        j1 layoutManager = (j1) this.target;
        int parentStart = layoutManager.s();
        int parentEnd = layoutManager.r();
        int step = toIndex > fromIndex ? 1 : -1;
        View acceptable = null;
        for (; fromIndex != toIndex; fromIndex += step) {
            View child = layoutManager.n(fromIndex);
            int childStart = layoutManager.z(child);
            int childEnd = layoutManager.v(child);
            // The shared scratch object is refilled for each child, because the check reads the
            // parent and child edges from it.
            i1_2 flags = (i1_2) this.data;
            flags.b = parentStart;
            flags.c = parentEnd;
            flags.d = childStart;
            flags.e = childEnd;
            if (preferredFlags != 0) {
                flags.a = preferredFlags;
                if (flags.a()) {
                    return child;
                }
            }
            // A later match overwrites an earlier one, so the last acceptable child wins.
            if (acceptableFlags != 0) {
                flags.a = acceptableFlags;
                if (flags.a()) {
                    acceptable = child;
                }
            }
        }
        return acceptable;
    }

    public void dispatchContextItemSelected(boolean onlyRecursive) {
        androidx.fragment.app.v_2 parentFragment = ((p0_2) this.data).w;
        if (parentFragment != null) {
            parentFragment.f().m.dispatchContextItemSelected(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            } else if (onlyRecursive) {
                throw null;
            } else {
                throw null;
            }
        }
    }

    public void dispatchCreate(boolean onlyRecursive) {
        androidx.fragment.app.v_2 parentFragment = ((p0_2) this.data).w;
        if (parentFragment != null) {
            parentFragment.f().m.dispatchCreate(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            } else if (onlyRecursive) {
                throw null;
            } else {
                throw null;
            }
        }
    }

    public void dispatchDestroy(boolean onlyRecursive) {
        p0_2 fragmentManager = (p0_2) this.data;
        androidx.fragment.app.a0_2 host = fragmentManager.u.e;
        androidx.fragment.app.v_2 parentFragment = fragmentManager.w;
        if (parentFragment != null) {
            parentFragment.f().m.dispatchDestroy(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            } else if (onlyRecursive) {
                throw null;
            } else {
                throw null;
            }
        }
    }

    public void dispatchDestroyView(boolean onlyRecursive) {
        androidx.fragment.app.v_2 parentFragment = ((p0_2) this.data).w;
        if (parentFragment != null) {
            parentFragment.f().m.dispatchDestroyView(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            } else if (onlyRecursive) {
                throw null;
            } else {
                throw null;
            }
        }
    }

    public void dispatchHidden(boolean onlyRecursive) {
        androidx.fragment.app.v_2 parentFragment = ((p0_2) this.data).w;
        if (parentFragment != null) {
            parentFragment.f().m.dispatchHidden(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            } else if (onlyRecursive) {
                throw null;
            } else {
                throw null;
            }
        }
    }

    public void dispatchLowMemory(boolean onlyRecursive) {
        androidx.fragment.app.v_2 parentFragment = ((p0_2) this.data).w;
        if (parentFragment != null) {
            parentFragment.f().m.dispatchLowMemory(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            } else if (onlyRecursive) {
                throw null;
            } else {
                throw null;
            }
        }
    }

    public void dispatchOptionsMenuClosed(boolean onlyRecursive) {
        androidx.fragment.app.v_2 parentFragment = ((p0_2) this.data).w;
        if (parentFragment != null) {
            parentFragment.f().m.dispatchOptionsMenuClosed(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            } else if (onlyRecursive) {
                throw null;
            } else {
                throw null;
            }
        }
    }

    public void dispatchOptionsMenuCreated(boolean onlyRecursive) {
        androidx.fragment.app.v_2 parentFragment = ((p0_2) this.data).w;
        if (parentFragment != null) {
            parentFragment.f().m.dispatchOptionsMenuCreated(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            } else if (onlyRecursive) {
                throw null;
            } else {
                throw null;
            }
        }
    }

    public void dispatchPause(boolean onlyRecursive) {
        androidx.fragment.app.v_2 parentFragment = ((p0_2) this.data).w;
        if (parentFragment != null) {
            parentFragment.f().m.dispatchPause(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            } else if (onlyRecursive) {
                throw null;
            } else {
                throw null;
            }
        }
    }

    public void dispatchPrimaryNavigation(boolean onlyRecursive) {
        androidx.fragment.app.v_2 parentFragment = ((p0_2) this.data).w;
        if (parentFragment != null) {
            parentFragment.f().m.dispatchPrimaryNavigation(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            } else if (onlyRecursive) {
                throw null;
            } else {
                throw null;
            }
        }
    }

    public void dispatchResume(boolean onlyRecursive) {
        androidx.fragment.app.v_2 parentFragment = ((p0_2) this.data).w;
        if (parentFragment != null) {
            parentFragment.f().m.dispatchResume(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            } else if (onlyRecursive) {
                throw null;
            } else {
                throw null;
            }
        }
    }

    public void dispatchStart(boolean onlyRecursive) {
        p0_2 fragmentManager = (p0_2) this.data;
        androidx.fragment.app.a0_2 host = fragmentManager.u.e;
        androidx.fragment.app.v_2 parentFragment = fragmentManager.w;
        if (parentFragment != null) {
            parentFragment.f().m.dispatchStart(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            } else if (onlyRecursive) {
                throw null;
            } else {
                throw null;
            }
        }
    }

    public void dispatchStop(boolean onlyRecursive) {
        androidx.fragment.app.v_2 parentFragment = ((p0_2) this.data).w;
        if (parentFragment != null) {
            parentFragment.f().m.dispatchStop(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            } else if (onlyRecursive) {
                throw null;
            } else {
                throw null;
            }
        }
    }

    /**
     * Checks the text range start..end-1 against the paint held in data through b0.d_2.a. The
     * answer is cached in metadata.c (0 unknown, 1 no, 2 yes), so each metadata is measured only
     * once.
     */
    public boolean hasGlyph(CharSequence charSequence, int start, int end, androidx.emoji2.text.q_2 metadata) {
        boolean result = true;
        if (metadata.c == 0) {
            androidx.emoji2.text.e_2 checker = (androidx.emoji2.text.e_2) this.data;
            d0_2 item = metadata.c();
            int offset = item.a(8);
            if (offset != 0) {
                ((ByteBuffer) item.d).getShort(offset + item.a);
            }
            checker.getClass();
            // One StringBuilder per thread, reset before each use, avoids an allocation per check
            // without sharing a buffer across threads.
            ThreadLocal threadLocal = androidx.emoji2.text.e_2.b;
            if (threadLocal.get() == null) {
                threadLocal.set(new StringBuilder());
            }
            StringBuilder sb = (StringBuilder) threadLocal.get();
            sb.setLength(0);
            while (start < end) {
                sb.append(charSequence.charAt(start));
                start++;
            }
            TextPaint paint = checker.a;
            String text = sb.toString();
            int unused = b0.e_2.a;
            metadata.c = b0.d_2.a(paint, text) ? 2 : 1;
        }
        // Any cached value other than 2 answers false.
        return metadata.c != 2 ? false : result;
    }

    /**
     * Valid only for kinds whose target is a SparseIntArray.
     */
    public void clear() {
        ((SparseIntArray) this.target).clear();
    }

    /**
     * Runs the same test as findViewWithinBounds for one view, with the fixed mask 24579 and the
     * same shared scratch object.
     */
    public boolean isViewWithinBounds(View control) {
        int scrollX = ((j1) this.target).s();
        int scrollY = ((j1) this.target).r();
        int left = ((j1) this.target).z(control);
        int top = ((j1) this.target).v(control);
        i1_2 data2 = (i1_2) this.data;
        data2.b = scrollX;
        data2.c = scrollY;
        data2.d = left;
        data2.e = top;
        data2.a = 24579;
        return data2.a();
    }

    /**
     * Reads the first id attribute of the current tag, parses the following elements into a u.m_2,
     * and stores the result in data (a SparseArray) under that id. Attributes other than id are
     * skipped.
     */
    public void parseConstraintStates(Context parent, XmlResourceParser parser) {
        u.m_2 states = new u.m_2();
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attributeName = parser.getAttributeName(i);
            String attributeValue = parser.getAttributeValue(i);
            if (attributeName == null || attributeValue == null || !"id".equals(attributeName)) {
                continue;
            }
            int positionInFragment = -1;
            // An id with a slash is resolved by the name after the slash. getIdentifier returns 0,
            // not -1, for an unknown name, so the numeric fallback below runs only for ids without
            // a slash.
            if (attributeValue.contains("/")) {
                positionInFragment = parent.getResources().getIdentifier(attributeValue.substring(attributeValue.indexOf('/') + 1), "id", parent.getPackageName());
            }
            if (positionInFragment == -1) {
                // Drops the first character and parses the rest as a decimal number; a non-number
                // throws NumberFormatException. A one-character id is logged and the states are
                // stored under -1.
                if (attributeValue.length() > 1) {
                    positionInFragment = Integer.parseInt(attributeValue.substring(1));
                } else {
                    Log.e("ConstraintLayoutStates", "error in parsing id");
                }
            }
            try {
                int eventType = parser.getEventType();
                u.h constraint = null;
                // 0: start document, 1: end document, 2: start tag, 3: end tag
                for (; eventType != 1; eventType = parser.next()) {
                    if (eventType == 0) {
                        parser.getName();
                    } else if (eventType == 2) {
                        int tagType = -1;
                        // Start tags are matched case-sensitively here, while end tags below are
                        // compared in lower case.
                        switch (parser.getName()) {
                            case "ConstraintOverride":
                                tagType = 1;
                                break;
                            case "Guideline":
                                tagType = 2;
                                break;
                            case "Barrier":
                                tagType = 3;
                                break;
                            case "PropertySet":
                                tagType = 4;
                                break;
                            case "Transform":
                                tagType = 5;
                                break;
                            case "Layout":
                                tagType = 6;
                                break;
                            case "Motion":
                                tagType = 7;
                                break;
                            case "CustomAttribute":
                                tagType = 8;
                                break;
                            case "CustomMethod":
                                tagType = 9;
                                break;
                            case "Constraint":
                                tagType = 0;
                                break;
                            default:
                                break;
                        }
                        switch (tagType) {
                            case 0:
                                constraint = u.m_2.d(parent, Xml.asAttributeSet(parser), false);
                                break;
                            case 1:
                                constraint = u.m_2.d(parent, Xml.asAttributeSet(parser), true);
                                break;
                            case 2:
                                constraint = u.m_2.d(parent, Xml.asAttributeSet(parser), false);
                                // Guideline and Barrier are parsed as plain elements and then get
                                // one extra field set in the block that the Layout tag fills (d).
                                constraint.d.a = true;
                                break;
                            case 3:
                                constraint = u.m_2.d(parent, Xml.asAttributeSet(parser), false);
                                constraint.d.h0 = 1;
                                break;
                            // Child tags fill blocks of the open element: PropertySet fills b,
                            // Transform e, Layout d, Motion c, and custom attributes and methods
                            // f. Outside an element they abort with the parser line number.
                            case 4:
                                if (constraint != null) {
                                    constraint.b.a(parent, Xml.asAttributeSet(parser));
                                    break;
                                } else {
                                    throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                                }
                            case 5:
                                if (constraint != null) {
                                    constraint.e.a(parent, Xml.asAttributeSet(parser));
                                    break;
                                } else {
                                    throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                                }
                            case 6:
                                if (constraint != null) {
                                    constraint.d.a(parent, Xml.asAttributeSet(parser));
                                    break;
                                } else {
                                    throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                                }
                            case 7:
                                if (constraint != null) {
                                    constraint.c.a(parent, Xml.asAttributeSet(parser));
                                    break;
                                } else {
                                    throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                                }
                            case 8:
                            case 9:
                                if (constraint != null) {
                                    u.a_2.a(parent, parser, constraint.f);
                                    break;
                                } else {
                                    throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                                }
                            default:
                                break;
                        }
                    } else if (eventType == 3) {
                        // Locale.ROOT keeps the lower-case mapping independent of the device
                        // locale.
                        String toLowerCase = parser.getName().toLowerCase(Locale.ROOT);
                        if (toLowerCase.equals("constraintset")) {
                            break;
                        }
                        // Closing one of these tags stores the open element in states.c under its
                        // a and clears it, so any child tag after that needs a new element.
                        if (toLowerCase.equals("constraint") || toLowerCase.equals("constraintoverride") || toLowerCase.equals("guideline")) {
                            states.c.put(constraint.a, constraint);
                            constraint = null;
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                // Parser errors are printed, not rethrown, and whatever was parsed so far is still
                // stored under the id.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ((SparseArray) this.data).put(positionInFragment, states);
            // Only the first id attribute is used.
            break;
        }
    }

    /**
     * Adds value to the group for key. A new key gets an entry linked right after the head, so it
     * is first in line for evictLeastUsed, and the entry is registered in the map.
     */
    public void putCacheEntry(x1.h key, Object value) {
        x1.c_2 entry;
        x1.c_2 existing = (x1.c_2) ((HashMap) this.data).get(key);
        if (existing == null) {
            x1.c_2 created = new x1.c_2(key);
            created.d = created;
            x1.c_2 head = (x1.c_2) this.target;
            created.d = head.d;
            created.c = head;
            head.d = created;
            created.d.c = created;
            ((HashMap) this.data).put(key, created);
            entry = created;
        } else {
            // An existing entry keeps its own key, and the passed key gets a().
            key.a();
            entry = existing;
        }
        if (entry.b == null) {
            entry.b = new ArrayList();
        }
        // Values stay in insertion order. pollCacheEntry and evictLeastUsed take from the end, so
        // the latest put comes out first.
        entry.b.add(value);
    }

    /**
     * Drops one hold on the lock for safeKey. The count b goes down under this handler's monitor.
     * At zero the entry leaves the map and goes back to the pool, which keeps at most 10.
     * Releasing a key with no holds throws IllegalStateException.
     */
    public void releaseLock(String safeKey) {
        y1.b_2 lock_entry;
        synchronized (this) {
            Object value = ((HashMap) this.target).get(safeKey);
            android.support.v4.media.session.a_2.f(value, "Argument must not be null");
            lock_entry = (y1.b_2) value;
            int held = lock_entry.b;
            if (held < 1) {
                throw new IllegalStateException("Cannot release a lock that is not held, safeKey: " + safeKey + ", interestedThreads: " + lock_entry.b);
            }
            int remaining = held - 1;
            lock_entry.b = remaining;
            if (remaining == 0) {
                y1.b_2 removed = (y1.b_2) ((HashMap) this.target).remove(safeKey);
                // The removed entry must equal the one that was counted down. A different entry
                // under the same key is reported as an error instead of being pooled.
                if (removed.equals(lock_entry)) {
                    h2.a_2 pool = (h2.a_2) this.data;
                    // The pool is guarded by its queue's monitor, taken while this handler's
                    // monitor is still held.
                    synchronized (pool.a) {
                        if (pool.a.size() < 10) {
                            pool.a.offer(removed);
                        }
                    }
                } else {
                    throw new IllegalStateException("Removed the wrong lock, expected to remove: " + lock_entry + ", but actually removed: " + removed + ", safeKey: " + safeKey);
                }
            }
        }
        // Unlock runs after leaving the monitor, on the entry read inside it, so it happens even
        // when that entry was just returned to the pool.
        lock_entry.a.unlock();
    }

    /**
     * Walks from the head along d, so keys that were put but never polled come first and recently
     * polled keys come last. Returns the newest value of the first entry that has one, or null
     * when every group is empty.
     */
    public Object evictLeastUsed() {
        x1.c_2 head = (x1.c_2) this.target;
        for (x1.c_2 entry = head.d; !entry.equals(head); entry = entry.d) {
            int size = 0;
            Object value = null;
            ArrayList values = entry.b;
            if (values != null) {
                size = values.size();
            }
            if (size > 0) {
                ArrayList entryValues = entry.b;
                value = entryValues.remove(size - 1);
            }
            if (value != null) {
                return value;
            }
            // An empty entry passed on the way is unlinked, removed from the map, and its key gets
            // a().
            x1.c_2 next = entry.d;
            next.c = entry.c;
            entry.c.d = next;
            ((HashMap) this.data).remove(entry.a);
            entry.a.a();
        }
        return null;
    }

    /**
     * Marks key as most recently used and takes its newest value, or null. An unknown key still
     * gets an empty entry in the map, and evictLeastUsed drops it once its walk reaches it empty.
     */
    public Object pollCacheEntry(x1.h key) {
        x1.c_2 entry = (x1.c_2) ((HashMap) this.data).get(key);
        if (entry == null) {
            entry = new x1.c_2(key);
            ((HashMap) this.data).put(key, entry);
        } else {
            key.a();
        }
        // The entry is unlinked from its current place and relinked just before the head, at the
        // far end of evictLeastUsed's walk.
        x1.c_2 next = entry.d;
        next.c = entry.c;
        entry.c.d = next;
        entry.d = (x1.c_2) this.target;
        entry.c = ((x1.c_2) this.target).c;
        entry.c.d = entry;
        entry.d.c = entry;
        int size = 0;
        ArrayList values = entry.b;
        if (values != null) {
            size = values.size();
        }
        if (size > 0) {
            ArrayList entryValues = entry.b;
            return entryValues.remove(entryValues.size() - 1);
        }
        return null;
    }

    /**
     * Chooses how to build instances of typeToken's type. The order is: EnumSet and EnumMap, then
     * a no-argument constructor, then default collection or map kinds, then an error for
     * interfaces and abstract classes, and finally CallbackDispatcher for any other class.
     */
    public z3.o_2 createAdapterFactory(e4.a_2 typeToken) {
        Type type = typeToken.getType();
        Class<?> rawType = typeToken.getRawType();
        Map map = (Map) this.target;
        if (map.get(type) != null) {
            throw new ClassCastException();
        } else if (map.get(rawType) != null) {
            throw new ClassCastException();
        } else {
            z3.o_2 objectConstructor = null;
            z3.o_2 specialConstructor = null;
            // EnumSet and EnumMap take the full type rather than the raw class, so they are
            // resolved before any constructor lookup.
            if (EnumSet.class.isAssignableFrom(rawType)) {
                specialConstructor = new y1.f_2(type);
            } else if (rawType == EnumMap.class) {
                specialConstructor = new z3.e_2(type);
            }
            if (specialConstructor != null) {
                return specialConstructor;
            }
            z3.d_2.e((List) this.data);
            z3.o_2 defaultConstructor = null;
            // Abstract classes and interfaces skip the constructor lookup and fall through to the
            // defaults below.
            if (!Modifier.isAbstract(rawType.getModifiers())) {
                try {
                    Constructor declaredConstructor = rawType.getDeclaredConstructor(new Class[0]);
                    android.support.v4.media.session.a_2 helper = c4.c_2.a;
                    String message = null;
                    // A constructor that cannot be made accessible does not fail here; its message
                    // is wrapped in z3.f_2 instead of being thrown.
                    try {
                        declaredConstructor.setAccessible(true);
                    } catch (Exception e) {
                        message = "Failed making constructor '" + c4.c_2.b(declaredConstructor) + "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: " + e.getMessage();
                    }
                    if (message != null) {
                        defaultConstructor = new z3.f_2(message);
                    } else {
                        defaultConstructor = new ActionDispatcher(26, declaredConstructor);
                    }
                } catch (NoSuchMethodException e) {
                    // no no-argument constructor; fall back to the collection and map defaults
                }
            }
            if (defaultConstructor != null) {
                return defaultConstructor;
            } else if (Collection.class.isAssignableFrom(rawType)) {
                if (SortedSet.class.isAssignableFrom(rawType)) {
                    objectConstructor = new v5.a_2(6);
                } else if (Set.class.isAssignableFrom(rawType)) {
                    objectConstructor = new w1.o_2(6);
                } else if (Queue.class.isAssignableFrom(rawType)) {
                    objectConstructor = new v5.a_2(7);
                } else {
                    objectConstructor = new w1.o_2(7);
                }
            } else if (Map.class.isAssignableFrom(rawType)) {
                if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
                    objectConstructor = new v5.a_2(8);
                } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
                    objectConstructor = new w1.o_2(8);
                } else if (SortedMap.class.isAssignableFrom(rawType)) {
                    objectConstructor = new v5.a_2(9);
                } else if (!(type instanceof ParameterizedType) || String.class.isAssignableFrom(e4.a_2.get(((ParameterizedType) type).getActualTypeArguments()[0]).getRawType())) {
                    objectConstructor = new v5.a_2(10);
                } else {
                    objectConstructor = new w1.o_2(9);
                }
            }
            if (objectConstructor != null) {
                return objectConstructor;
            } else {
                // Interfaces and abstract classes with no default get an instance carrying the
                // error text. Any other class reaches CallbackDispatcher.
                String instantiationError = instantiationError(rawType);
                if (instantiationError != null) {
                    return new j5.a_2(instantiationError, 1);
                }
                return new CallbackDispatcher(29, rawType);
            }
        }
    }

    @Override // i.a_2
    public boolean a(i.b_2 mode, MenuItem menuItem) {
        return ((i.a_2) this.target).a(mode, menuItem);
    }

    @Override // i.a_2
    public boolean b(i.b_2 mode, j.m_2 menu) {
        return ((i.a_2) this.target).b(mode, menu);
    }

    /**
     * Applies j0_2.c to the view group B before passing the call on to target.
     */
    @Override // i.a_2
    public boolean c(i.b_2 mode, j.m_2 menu) {
        ViewGroup viewGroup = ((a0_2) this.data).B;
        WeakHashMap weakHashMap = w0_2.a;
        j0_2.c(viewGroup);
        return ((i.a_2) this.target).c(mode, menu);
    }

    /**
     * target finishes first. Then callback y is removed if x is set, and the animator in z gets
     * b() before being replaced by one built from w. The host is told through
     * onSupportActionModeFinished, and v is cleared before J().
     */
    @Override // i.a_2
    public void d(i.b_2 mode) {
        ((i.a_2) this.target).d(mode);
        a0_2 delegateImpl = (a0_2) this.data;
        if (delegateImpl.x != null) {
            delegateImpl.m.getDecorView().removeCallbacks(delegateImpl.y);
        }
        if (delegateImpl.w != null) {
            d1_2 running = delegateImpl.z;
            if (running != null) {
                running.b();
            }
            d1_2 animator = w0_2.a(delegateImpl.w);
            animator.a(0.0f);
            delegateImpl.z = animator;
            animator.d(new f.s_2(2, this));
        }
        ((f.n_2) delegateImpl.o).onSupportActionModeFinished(delegateImpl.v);
        delegateImpl.v = null;
        ViewGroup viewGroup = delegateImpl.B;
        WeakHashMap weakHashMap = w0_2.a;
        j0_2.c(viewGroup);
        delegateImpl.J();
    }

    /**
     * A failure from any request other than the generator's current one is ignored.
     */
    @Override // u1.d_2
    public void f(Exception exception) {
        c0_2 generator = (c0_2) this.data;
        a2.r_2 request = (a2.r_2) this.target;
        a2.r_2 current = generator.g;
        if (current != null && current == request) {
            w1.d_2 key = generator.h_2;
            u1.e_2 fetcher = request.c;
            int source = fetcher.e();
            generator.c.c(key, exception, fetcher, source);
        }
    }

    @Override // Refreshable
    public void refresh() {
        ExtendField field = (ExtendField) this.target;
        String text = field.input.getValue();
        // Empty input is left untouched.
        if (text.length() > 0) {
            AppUtils.processFieldText(((ActivityTableEdit) this.data).rootActivity, field.input, text);
        }
    }

    /**
     * Only the current request counts. A non-null result whose source the strategy accepts is
     * stored, and c.l() is called. Otherwise the result, null included, goes to c.b along with the
     * source key and fetcher.
     */
    @Override // u1.d_2
    public void h(Object result) {
        c0_2 generator = (c0_2) this.data;
        a2.r_2 request = (a2.r_2) this.target;
        a2.r_2 current = generator.g;
        if (current != null && current == request) {
            w1.k_2 strategy = generator.b.p;
            if (result != null && strategy.a(request.c.e())) {
                generator.f = result;
                generator.c.l();
            } else {
                t1.f_2 sourceKey = request.a;
                u1.e_2 fetcher = request.c;
                int source = fetcher.e();
                w1.d_2 key = generator.h_2;
                generator.c.b(sourceKey, result, fetcher, source, key);
            }
        }
    }

    @Override // t1.l_2
    public int o(t1.i_2 options) {
        return 2;
    }

    /**
     * Inserts target as a single new row after the current totalCount. JSON errors are only
     * printed.
     */
    @Override // SuccessCallback
    public void onSuccess() {
        JSONArray rows = new JSONArray();
        rows.put((JSONObject) this.target);
        try {
            ActivityUser user = (ActivityUser) this.data;
            user.tableHelper.insertRows(rows, user.totalCount + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 8:
                return "Bounds{lower=" + ((b0.c_2) this.target) + " upper=" + ((b0.c_2) this.data) + "}";
            case 24:
                p.f_2 variable = (p.f_2) this.target;
                String str = "[ ";
                if (variable != null) {
                    // Prints the first nine entries of i, so target must hold at least nine.
                    for (int i = 0; i < 9; i++) {
                        StringBuilder builder = p.e_2.b(str);
                        builder.append(((p.f_2) this.target).i[i]);
                        builder.append(" ");
                        str = builder.toString();
                    }
                }
                StringBuilder result = p.e_2.c(str, "] ");
                result.append((p.f_2) this.target);
                return result.toString();
            case 27:
                StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
                x1.c_2 head = (x1.c_2) this.target;
                boolean hasEntries = false;
                // Walks along c from the head, the reverse of evictLeastUsed's order, and prints
                // each key with its value count, for example GroupedLinkedMap( {k1:2}, {k2:0} ).
                for (x1.c_2 entry = head.c; !entry.equals(head); entry = entry.c) {
                    hasEntries = true;
                    sb.append('{');
                    sb.append(entry.a);
                    sb.append(':');
                    ArrayList values = entry.b;
                    sb.append(values != null ? values.size() : 0);
                    sb.append("}, ");
                }
                if (hasEntries) {
                    // The trailing ", " is trimmed only when at least one entry was printed.
                    sb.delete(sb.length() - 2, sb.length());
                }
                sb.append(" )");
                return sb.toString();
            case 29:
                return ((Map) this.target).toString();
            default:
                return super.toString();
        }
    }

    /**
     * Handles a server reply for the kind's screen. A null reply means the request failed. A ret
     * above 0 is an error shown through showErrorDialog, and 0 or below is success.
     */
    @Override // JsonCallback4
    public void onResponse(JSONObject jSONObject) {
        switch (this.kind) {
            case 11:
                if (jSONObject == null) {
                    AppUtils.showToastRes(((ActivityInspectEdit) this.data).rootActivity, R.string.error);
                } else {
                    try {
                        int ret = jSONObject.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(((ActivityInspectEdit) this.data).rootActivity, ret, jSONObject, null);
                        } else {
                            ((ActivityInspectEdit) this.data).lastUnitQuery = (String) this.target;
                            JSONArray units = jSONObject.getJSONArray("unit");
                            ((ActivityInspectEdit) this.data).unitList.clear();
                            int length = units.length();
                            for (int i = 0; i < length; i++) {
                                ((ActivityInspectEdit) this.data).unitList.add(units.getString(i));
                            }
                            ((ActivityInspectEdit) this.data).unitSpinner.setItems(((ActivityInspectEdit) this.data).unitList);
                            SpinnerEx spinnerEx = ((ActivityInspectEdit) this.data).unitSpinner;
                            // Selects the text the spinner already shows, within the newly set
                            // items.
                            spinnerEx.setSelected(((ActivityInspectEdit) this.data).unitSpinner.getText().toString());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(((ActivityInspectEdit) this.data).rootActivity, R.string.jsonError);
                    }
                }
                break;
            case 14:
                String str = (String) this.target;
                if (jSONObject == null) {
                    AppUtils.showToastRes(((ActivityResidenter) this.data).activity, R.string.error);
                } else {
                    try {
                        int ret = jSONObject.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(((ActivityResidenter) this.data).activity, ret, jSONObject, null);
                        } else {
                            AppUtils.showToastRes(((ActivityResidenter) this.data).rootActivity, R.string.success);
                            ((ActivityResidenter) this.data).openIdText.setText(str);
                            // An empty id hides the clear icon; a non-empty one leaves the icon as
                            // it is.
                            if (str.isEmpty()) {
                                ((ActivityResidenter) this.data).openIdClearImage.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            case 15:
                if (jSONObject == null) {
                    AppUtils.showToastRes(((ActivityShop) this.data).rootActivity, R.string.error);
                } else {
                    try {
                        int ret = jSONObject.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(((ActivityShop) this.data).rootActivity, ret, jSONObject, null);
                        } else {
                            ((ActivityShop) this.data).lastUnitQuery = (String) this.target;
                            JSONArray units = jSONObject.getJSONArray("unit");
                            ((ActivityShop) this.data).unitOptions.clear();
                            int length = units.length();
                            for (int i = 0; i < length; i++) {
                                ((ActivityShop) this.data).unitOptions.add(units.getString(i));
                            }
                            ((ActivityShop) this.data).unitSpinner.setItems(((ActivityShop) this.data).unitOptions);
                            SpinnerEx spinnerEx = ((ActivityShop) this.data).unitSpinner;
                            spinnerEx.setSelected(((ActivityShop) this.data).unitSpinner.getText().toString());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(((ActivityShop) this.data).rootActivity, R.string.jsonError);
                    }
                }
                break;
            case 17:
                // A null reply and JSON errors are silent here. Only the note whose id equals
                // unitId is touched: an empty target deletes it, otherwise its text is replaced.
                // The row is then saved and the screen refreshed. If no note matches, nothing
                // changes.
                if (jSONObject != null) {
                    try {
                        int ret = jSONObject.getInt("ret");
                        ActionClickListener3 listener = (ActionClickListener3) this.data;
                        if (ret <= 0) {
                            ActivityUnits owner = (ActivityUnits) listener.owner;
                            if (owner.unitData.has("note")) {
                                JSONArray notes = owner.unitData.getJSONArray("note");
                                int length = notes.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject note = notes.getJSONObject(i);
                                    if (note.getInt("id") == listener.unitId) {
                                        if (((String) this.target).equals("")) {
                                            notes.remove(i);
                                        } else {
                                            note.put("note", (String) this.target);
                                        }
                                        owner.tableHelper.setRow(owner.pageIndex, owner.unitData);
                                        ActivityUnits.refresh(owner);
                                        return;
                                    }
                                }
                            }
                        } else {
                            AppUtils.showErrorDialog(((ActivityUnits) listener.owner).rootActivity, ret, jSONObject, null);
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 19:
                if (jSONObject != null) {
                    try {
                        int ret = jSONObject.getInt("ret");
                        BuildingDialog dialog = ((BuildingClickListener) this.data).owner;
                        if (ret <= 0) {
                            AppUtils.showToastRes(dialog.activity, R.string.success);
                            dialog.shortNameField.setText((String) this.target);
                            // The alias map is updated along with the field. After that, an Intent
                            // with action "short" is sent through a1.c_2.
                            AppUtils.aliasMap.put(dialog.buildingName, (String) this.target);
                            dialog.deleteButton.setEnabled(true);
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(dialog.activity).sendBroadcast(new Intent("short"));
                        } else {
                            AppUtils.showErrorDialog(dialog.activity, ret, jSONObject, null);
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                if (jSONObject == null) {
                    AppUtils.showToastRes((ActivityQrcode) ((DialogHandler) this.data).activity, R.string.error);
                } else {
                    try {
                        int ret = jSONObject.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog((ActivityQrcode) ((DialogHandler) this.data).activity, ret, jSONObject, null);
                        } else {
                            AppUtils.showToastRes((ActivityQrcode) ((DialogHandler) this.data).activity, R.string.success);
                            // A returned id is copied into the row before the row is inserted.
                            boolean has = jSONObject.has("id");
                            JSONObject row = (JSONObject) this.target;
                            if (has) {
                                row.put("id", jSONObject.getInt("id"));
                            }
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance((ActivityQrcode) ((DialogHandler) this.data).activity).unregisterReceiver((ActionReceiver) ((DialogHandler) this.data).remark);
                            // The dialog is closed before the row is added to the table at
                            // totalCount + 1.
                            AppUtils.dismissTopDialog();
                            CallbackDispatcher3 callbackDispatcher3 = (CallbackDispatcher3) ((DialogHandler) this.data).listener;
                            callbackDispatcher3.getClass();
                            JSONArray rows = new JSONArray();
                            rows.put(row);
                            try {
                                ActivityQrcode activityQrcode = (ActivityQrcode) callbackDispatcher3.target;
                                activityQrcode.tableHelper.insertRows(rows, activityQrcode.totalCount + 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Binds the listener that the kind keeps in target to that screen's menu items.
     */
    @Override // LayoutCallback
    public void setupMenu(LinearLayout linearLayout) {
        switch (this.kind) {
            case 9:
                l_2 carListener = (l_2) this.target;
                linearLayout.findViewById(R.id.menuAdd).setOnClickListener(carListener);
                linearLayout.findViewById(R.id.menuDel).setOnClickListener(carListener);
                linearLayout.findViewById(R.id.menuEdit).setOnClickListener(carListener);
                // Listeners are set first; if the owner id card is empty, all three items are then
                // disabled.
                if (((ActivityCar) this.data).ownerIdCard.isEmpty()) {
                    linearLayout.findViewById(R.id.menuAdd).setEnabled(false);
                    linearLayout.findViewById(R.id.menuDel).setEnabled(false);
                    linearLayout.findViewById(R.id.menuEdit).setEnabled(false);
                    return;
                }
                return;
            case 10:
                l_2 cropsListener = (l_2) this.target;
                linearLayout.findViewById(R.id.menuBlock).setOnClickListener(cropsListener);
                linearLayout.findViewById(R.id.menuLand).setOnClickListener(cropsListener);
                return;
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            default:
                int filter = AppUtils.cTypeFilter;
                ClickListener clickListener = (ClickListener) this.target;
                // cTypeFilter below 100 wires the change items, including Out1 and Out2. Otherwise
                // they are disabled and get no listener; updateMenu uses the same threshold.
                if (filter < 100) {
                    linearLayout.findViewById(R.id.menuChangesBirth).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesIn).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesOut).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesOut1).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesOut2).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesDeath).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesNew).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesTo).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesHouseholder).setOnClickListener(clickListener);
                } else {
                    linearLayout.findViewById(R.id.menuChangesBirth).setEnabled(false);
                    linearLayout.findViewById(R.id.menuChangesIn).setEnabled(false);
                    linearLayout.findViewById(R.id.menuChangesOut).setEnabled(false);
                    linearLayout.findViewById(R.id.menuChangesDeath).setEnabled(false);
                    linearLayout.findViewById(R.id.menuChangesNew).setEnabled(false);
                    linearLayout.findViewById(R.id.menuChangesTo).setEnabled(false);
                    linearLayout.findViewById(R.id.menuChangesHouseholder).setEnabled(false);
                }
                linearLayout.findViewById(R.id.menuHouse).setOnClickListener(clickListener);
                linearLayout.findViewById(R.id.menuCar).setOnClickListener(clickListener);
                // The point item is hidden entirely, not just disabled, when
                // serverConfig.pointEnabled is false.
                if (AppUtils.serverConfig.pointEnabled) {
                    linearLayout.findViewById(R.id.menuPoint).setOnClickListener(clickListener);
                } else {
                    linearLayout.findViewById(R.id.menuPoint).setVisibility(View.GONE);
                }
                linearLayout.findViewById(R.id.menuRefresh).setOnClickListener(clickListener);
                return;
            case 12:
                ClickListener leaseListener = (ClickListener) this.target;
                linearLayout.findViewById(R.id.menuLease).setOnClickListener(leaseListener);
                linearLayout.findViewById(R.id.menuHouse).setOnClickListener(leaseListener);
                return;
        }
    }
}
