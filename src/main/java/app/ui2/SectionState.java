package app.ui2;

import android.view.View;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A section node. It starts collapsed and visible, with no children and with selectedIndex and
 * total at 0.
 */
public final class SectionState implements Serializable
{
	public boolean expanded = false, visible = true;
	public final int level;
	public final String title;
	public final ArrayList children;
	public int total;
	public int selectedIndex;
	public View rootView;
	public LinearLayout container;

	public SectionState(int level, String sectionName)
	{
		this.children = new ArrayList<>();
		this.level = level;
		this.title = sectionName;
		this.selectedIndex = 0;
		this.total = 0;
	}
}
