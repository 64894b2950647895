// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker) 1.2.x: shows the current photo (tap to close) and
// returns the selected photos it was given.
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class BGAPhotoPickerPreviewActivity extends Activity {
    private static final String EXTRA_PREVIEW_PHOTOS = "EXTRA_PREVIEW_PHOTOS";
    private static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";
    private static final String EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT";
    private static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";
    private static final String EXTRA_IS_FROM_TAKE_PHOTO = "EXTRA_IS_FROM_TAKE_PHOTO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> selected = a(getIntent());
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECTED_PHOTOS,
                selected == null ? new ArrayList<>() : selected));
        // Only the photo at the current position is shown; the real preview lets the user swipe
        // through all the preview photos and tick or untick each one.
        ArrayList<String> photos = getIntent().getStringArrayListExtra(EXTRA_PREVIEW_PHOTOS);
        int position = getIntent().getIntExtra(EXTRA_CURRENT_POSITION, 0);
        ImageView view = new ImageView(this);
        view.setBackgroundColor(Color.BLACK);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (photos != null && position >= 0 && position < photos.size()) {
            Glide.with(this).load(photos.get(position)).into(view);
        }
        view.setOnClickListener(v -> finish());
        setContentView(view);
    }

    /** getSelectedPhotos */
    public static ArrayList<String> a(Intent intent) {
        return intent == null ? null : intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
    }

    /** IntentBuilder */
    public static class a {
        private final Intent intent;

        public a(Context context) {
            intent = new Intent(context, BGAPhotoPickerPreviewActivity.class);
        }

        /** previewPhotos */
        public a b(ArrayList<String> previewPhotos) {
            intent.putStringArrayListExtra(EXTRA_PREVIEW_PHOTOS, previewPhotos);
            return this;
        }

        /** selectedPhotos */
        public a a(ArrayList<String> selectedPhotos) {
            intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selectedPhotos);
            return this;
        }

        /** maxChooseCount */
        public a a(int maxChooseCount) {
            // Stored but never read by onCreate, unlike the real preview, which limits how many
            // photos can be ticked.
            intent.putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount);
            return this;
        }

        /** currentPosition */
        public a b(int currentPosition) {
            intent.putExtra(EXTRA_CURRENT_POSITION, currentPosition);
            return this;
        }

        /** isFromTakePhoto */
        public a a(boolean isFromTakePhoto) {
            // Stored but never read here; the stub behaves the same whichever value is passed.
            intent.putExtra(EXTRA_IS_FROM_TAKE_PHOTO, isFromTakePhoto);
            return this;
        }

        /** build */
        public Intent a() {
            return intent;
        }
    }
}
