/*
 * Adapts a list of KeyValue photos to a ViewPager, creating one ImageView per page and removing it
 * when the pager destroys that page. The list is used in place, so its size and order are the
 * pager's. Each element must be a KeyValue or the cast in instantiateItem fails.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dradevex.cims.ActivityPhotos;
import com.dradevex.cims.R;

import java.util.ArrayList;

/**
 * Holds the photos activity and its photo list
 */
public final class PhotoListData extends PagerAdapter {
    public final ActivityPhotos photos;
    public final ArrayList photoList;

    public PhotoListData(ActivityPhotos photos, ArrayList photoList) {
        this.photos = photos;
        this.photoList = photoList;
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    /** One page per photo: its image, which opens the full-size viewer when tapped. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        KeyValue photo = (KeyValue) photoList.get(position);
        ImageView image = new ImageView(photos);
        image.setId(R.id.image);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The tag carries the KeyValue so the activity's shared click handler can tell which photo
        // was tapped; every page's image has the id R.id.image.
        image.setTag(photo);
        image.setOnClickListener(photos);
        // photo.value is the source Glide loads, tied to the activity's lifecycle.
        Glide.with(photos).load(photo.value).into(image);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
