/*
 * Small holder whose fields are filled differently by its two constructors. The View constructor
 * serves inset animations; the other constructor just bundles an adapter, a node, a list and an
 * offset.
 */
package app.ui2;

import android.view.View;

import com.google.android.material.animation.AnimationUtils;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;

public final class InsetsHolder {

    public int offset;
    public final Object view;
    public int type;
    public final Object insetsTarget;
    public Object listener;

    public InsetsHolder(View view) {
        this.insetsTarget = new int[2];
        this.view = view;
    }

    public InsetsHolder(CityTreeAdapter cityTreeAdapter, int type, FamilyNode familyNode, ArrayList list, int offset) {
        this.insetsTarget = cityTreeAdapter;
        this.type = type;
        this.listener = familyNode;
        this.view = list;
        this.offset = offset;
    }

    /**
     * Translation runs from offset down to 0 as the animation progresses; for example, offset 300
     * at fraction 0.25 gives 225. The View cast holds only for objects built with the View
     * constructor.
     */
    public void onApplyInsets(WindowInsetsCompat insetsState, List<WindowInsetsAnimationCompat> runningAnimations) {
        // Moves the view along with the first running animation whose type mask has bit 8 set
        for (WindowInsetsAnimationCompat item : runningAnimations) {
            if ((item.getTypeMask() & 8) != 0) {
                float translateY = AnimationUtils.lerp(this.offset, 0, item.getFraction());
                ((View) this.view).setTranslationY(translateY);
                break;
            }
        }
    }
}
