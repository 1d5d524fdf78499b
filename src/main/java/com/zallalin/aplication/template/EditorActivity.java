package com.zallalin.aplication.template;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.AnimalFaceSelfieCamera.R;
import com.zallalin.aplication.template.customComponents.StickersArea;
import com.zallalin.aplication.template.helpers.SharedState;

/**
 * Editor screen: the captured photo with the chosen parts as stickers that the user can move. The
 * controls are the camera screen's: they step the same SharedState indices and use the same
 * category numbers in SharedState.selectedCategory (0 eyes, 1 noses, 2 heads, 3 lips).
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener, StickersArea.StickerSelectionListener {

    private StickersArea stickersArea;
    private ImageView eyesButton, nosesButton, headsButton, lipsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        stickersArea = findViewById(R.id.stickersArea);
        eyesButton = findViewById(R.id.eyes_btn);
        nosesButton = findViewById(R.id.noses_btn);
        headsButton = findViewById(R.id.heads_btn);
        lipsButton = findViewById(R.id.lips_btn);

        stickersArea.setEditorActivity(this);
        stickersArea.setListener(this);

        // getDrawableId gives 0 for a missing name, so each image name used for a shown button
        // must exist as a drawable.
        setupButton(eyesButton, SharedState.eyesCount, "eyes_btn");
        setupButton(nosesButton, SharedState.noseCount, "noses_btn");
        setupButton(headsButton, SharedState.headCount, "head_btn");
        setupButton(lipsButton, SharedState.mouthCount, "lips_btn");
        findViewById(R.id.prev_btn).setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
    }

    /**
     * As on the camera screen, a category with no more than one option has no button.
     */
    private void setupButton(ImageView button, int count, String imageName) {
        if (count > 1) {
            button.setImageResource(getDrawableId(imageName));
            button.setOnClickListener(this);
        } else {
            ((View) button.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * The view has its size by now. setTransform refuses every sticker while the sizes are 0, so
     * they are set before the photo.
     */
    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        // Width and height are only known after layout, so they are read here rather than in
        // onCreate.
        stickersArea.setWidth(stickersArea.getWidth());
        stickersArea.setHeight(stickersArea.getHeight());
        stickersArea.setBitmap(SharedState.getInstance().previewBitmap);
    }

    @Override
    protected void restoreSelection() {
        super.restoreSelection();
        // The category comes over from the camera screen through SharedState, so its button starts
        // highlighted.
        highlight(SharedState.selectedCategory);
    }

    private void highlight(int category) {
        // Stored back so that stepPart and the camera screen both see the new category.
        SharedState.selectedCategory = category;
        eyesButton.setAlpha(category == 0 ? 1f : .5f);
        nosesButton.setAlpha(category == 1 ? 1f : .5f);
        headsButton.setAlpha(category == 2 ? 1f : .5f);
        lipsButton.setAlpha(category == 3 ? 1f : .5f);
    }

    @Override
    public void onClick(View view) {
        // Buttons of hidden categories get no listener, so their cases only come from categories
        // with more than one option.
        switch (view.getId()) {
            case R.id.prev_btn:
                stepPart(-1);
                break;
            case R.id.next_btn:
                stepPart(1);
                break;
            case R.id.eyes_btn:
                highlight(0);
                break;
            case R.id.noses_btn:
                highlight(1);
                break;
            case R.id.heads_btn:
                highlight(2);
                break;
            case R.id.lips_btn:
                highlight(3);
                break;
            case R.id.done:
                finishPicture();
                break;
        }
    }

    /**
     * dir is -1 or +1, and the index wraps around as on the camera screen. A part that is not on
     * the photo yet is added, in the middle when no face was found.
     */
    private void stepPart(int dir) {
        switch (SharedState.selectedCategory) {
            case 0:
                SharedState.selectedEyes = wrap(SharedState.selectedEyes + dir, SharedState.eyesCount);
                stickersArea.updateEyes(SharedState.selectedEyes);
                break;
            case 1:
                SharedState.selectedNose = wrap(SharedState.selectedNose + dir, SharedState.noseCount);
                stickersArea.updateNose(SharedState.selectedNose);
                break;
            case 2:
                SharedState.selectedHead = wrap(SharedState.selectedHead + dir, SharedState.headCount);
                stickersArea.updateHead(SharedState.selectedHead);
                break;
            case 3:
                SharedState.selectedMouth = wrap(SharedState.selectedMouth + dir, SharedState.mouthCount);
                stickersArea.updateLips(SharedState.selectedMouth);
                break;
        }
    }

    private int wrap(int index, int count) {
        // With count 3, -1 becomes 2 and 3 becomes 0; dir is only ever -1 or +1, so the index
        // never falls further out.
        if (index < 0) {
            return count - 1;
        }
        return index >= count ? 0 : index;
    }

    /**
     * Sticker types: 1 eyes, 2 head, 3 nose, 4 lips; -1 when the selection is cleared.
     */
    @Override
    public void onStickerSelected(int id, int type) {
        // Types are not in category order: type 2 (head) maps to category 2 and type 3 (nose) to
        // category 1. Any other type, including -1, leaves the highlight as it is.
        switch (type) {
            case 1:
                highlight(0);
                break;
            case 2:
                highlight(2);
                break;
            case 3:
                highlight(1);
                break;
            case 4:
                highlight(3);
                break;
        }
    }

    private void finishPicture() {
        // Cleared before drawing, so the picture shows the stickers unselected.
        stickersArea.clearSelection();
        // The picture has the view's size at 4 bytes a pixel, e.g. 1080 by 1440 takes about 6.2
        // MB.
        Bitmap picture = Bitmap.createBitmap(stickersArea.getWidth(), stickersArea.getHeight(), Bitmap.Config.ARGB_8888);
        stickersArea.draw(new Canvas(picture));
        // Handed over through SharedState, not through the intent.
        SharedState.getInstance().shareBitmap = picture;
        startActivity(new Intent(this, ShareActivity.class));
    }
}
