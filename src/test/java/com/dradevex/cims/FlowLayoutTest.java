/*
 * Checks that FlowLayout, measured at an exact width of 100 with no height limit and then laid
 * out, places three 40 by 20 children left to right and starts a new row when the next child would
 * not fit.
 */
package com.dradevex.cims;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {
    @Test
    public void childrenWrapToANewRowWhenTheRowIsFull() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        for (int i = 0; i < 3; i++) {
            View child = new View(RuntimeEnvironment.getApplication());
            ViewGroup.LayoutParams lp = flow.generateDefaultLayoutParams();
            lp.width = 40;
            lp.height = 20;
            flow.addView(child, lp);
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());
        // Two 40-wide children fill 80 of the 100; a third would end at 120, so it opens a second
        // row, placed at the left edge and at the first row's height of 20.
        assertEquals(2, flow.rowViews.size());
        assertEquals(2, ((List) flow.rowViews.get(0)).size());
        assertEquals(20, flow.getChildAt(2).getTop());
        assertEquals(0, flow.getChildAt(2).getLeft());
    }
}
