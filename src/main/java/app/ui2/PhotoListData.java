package app.ui2;

import com.dradevex.cims.ActivityPhotos;

import java.util.ArrayList;

/**
 * Holds the photos activity and its photo list
 */
public final class PhotoListData extends o1.a_2 {
    public final ActivityPhotos photos;
    public final ArrayList photoList;

    public PhotoListData(ActivityPhotos photos, ArrayList photoList) {
        this.photos = photos;
        // The caller's list reference is stored, so later changes by the caller show here.
        this.photoList = photoList;
    }
}
