package app.ui2;

import android.view.View;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A section node. It starts collapsed and visible, with no children and with onlineCount and
 * newCount at 0.
 */
public final class SectionState implements Serializable
{
	public boolean expanded = false, visible = true;
	public final int cid;
	public final String title;
	public final ArrayList children;
	public int newCount;
	public int onlineCount;
	public View rootView;
	public LinearLayout container;

	public SectionState(int cid, String sectionName)
	{
		this.children = new ArrayList<>();
		this.cid = cid;
		this.title = sectionName;
		this.onlineCount = 0;
		this.newCount = 0;
	}
}
