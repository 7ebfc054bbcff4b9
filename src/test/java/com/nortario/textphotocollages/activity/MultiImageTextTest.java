/*
 * Starts the screen the same way the app does: it builds MainActivity and reuses the intent that
 * MainActivity started for a result. It then answers the word dialog and every photo picker by
 * hand. Each picker request is checked to be ACTION_PICK and answered with RESULT_OK and a file
 * Uri pointing to a solid-colour JPEG, so the colours found in the joined picture show which photo
 * ended up where.
 */
package com.nortario.textphotocollages.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nortario.textphotocollages.R;
import com.nortario.textphotocollages.utils.CommonUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 5: the word, a photo per letter, moving it, and the joined picture. */
@RunWith(RobolectricTestRunner.class)
public class MultiImageTextTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MultiImageTextActivity activity;
    private Dialog wordDialog;

    @Before
    public void openAsMainActivityDoes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taking the intent from MainActivity also checks that MainActivity starts this screen for
        // a result when it is created.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(MultiImageTextActivity.class, intent).setup().get();
        wordDialog = ShadowDialog.getLatestDialog();
        // Cleared after setup, so a joined picture left by another test cannot pass the checks
        // below.
        CommonUtil.bitMainImage = null;
    }

    private void typeWord(String word) {
        ((EditText) wordDialog.findViewById(R.id.edtText)).setText(word);
        wordDialog.findViewById(R.id.btnEdittextDone).performClick();
        // The looper is idled so that the dialog's click handling has finished before the test
        // inspects the dialog.
        shadowOf(getMainLooper()).idle();
    }

    private Intent nextPicker() {
        // Fails if the last activity started for a result was not a picker. The intent is returned
        // so the answer goes back to that same request.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        return picker.intent;
    }

    private void pick(Intent picker, int color) throws Exception {
        // A 400 by 300 photo in one colour. After JPEG compression it stays close enough to that
        // colour for the loose channel checks.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(getMainLooper()).idle();
    }

    private void touch(ImageView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aTwoLetterWordBecomesOnePictureOfItsFramedPhotos() throws Exception {
        typeWord("ab");
        assertFalse(wordDialog.isShowing());
        ImageView image = (ImageView) activity.findViewById(R.id.ivImage);

        pick(nextPicker(), Color.RED);
        assertNotNull(image.getDrawable());

        Matrix before = new Matrix(image.getImageMatrix());
        // A drag of (30, 20) must change the image matrix, which is shown by comparing it with a
        // copy taken before the drag.
        touch(image, MotionEvent.ACTION_DOWN, 50, 50);
        touch(image, MotionEvent.ACTION_MOVE, 80, 70);
        touch(image, MotionEvent.ACTION_UP, 80, 70);
        assertFalse(before.equals(image.getImageMatrix()));

        // llChange opens a new picker, and the blue photo it receives replaces the red one for the
        // same letter.
        activity.findViewById(R.id.llChange).performClick();
        pick(nextPicker(), Color.BLUE);

        // Next after the first letter opens a picker for the second letter. Next on the last
        // letter finishes the screen with RESULT_OK.
        activity.findViewById(R.id.tvNext).performClick();
        shadowOf(getMainLooper()).idle();
        pick(nextPicker(), Color.GREEN);
        activity.findViewById(R.id.tvNext).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap joined = CommonUtil.bitMainImage;
        int displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // A two-letter word is expected to give a picture three display widths wide.
        assertEquals(displayWidth * 3, joined.getWidth());
        // Each letter keeps its own photo where its frame is transparent: the changed first one, then the second.
        int firstPhoto = joined.getPixel(joined.getWidth() * 110 / 410, joined.getHeight() / 2);
        // Blue rather than red at the first sample shows that the changed photo was the one used.
        assertTrue(Color.blue(firstPhoto) > 200 && Color.red(firstPhoto) < 60);
        int secondPhoto = joined.getPixel(joined.getWidth() * 310 / 410, joined.getHeight() / 2);
        assertTrue(Color.green(secondPhoto) > 200 && Color.red(secondPhoto) < 60);
    }

    @Test
    public void twoFingersScaleAndTurnThePhoto() throws Exception {
        typeWord("a");
        pick(nextPicker(), Color.RED);
        ImageView image = (ImageView) activity.findViewById(R.id.ivImage);
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // ACTION_POINTER_DOWN with pointer index 1 packed into the action bits marks the second
        // finger going down.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        image.dispatchTouchEvent(twoFingers(secondDown, 100, 100, 140, 100));
        // The fingers spread from 40 px to 80 px apart and their line turns by a quarter.
        image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 100, 100, 180));

        float[] v = new float[9];
        image.getImageMatrix().getValues(v);
        // For a matrix scaled by s and turned by t, MSCALE_X is s·cos t and MSKEW_Y is s·sin t.
        // Their hypot is therefore s, expected to be 2, and an MSCALE_X of 0 means t is a quarter
        // turn.
        assertEquals(2f, (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]), 0.01f);
        assertEquals(0f, v[Matrix.MSCALE_X], 0.01f);

        // Lifting the second finger and moving the first keeps the scale and the turn.
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        image.dispatchTouchEvent(twoFingers(secondUp, 100, 100, 100, 180));
        // The remaining finger's move is expected only to translate, so the scale and the turn
        // must come out as before.
        touch(image, MotionEvent.ACTION_MOVE, 130, 120);
        image.getImageMatrix().getValues(v);
        assertEquals(2f, (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]), 0.01f);
        assertEquals(0f, v[Matrix.MSCALE_X], 0.01f);
    }

    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        // Builds a two-pointer event with pointer ids 0 and 1 at the given positions. The x and y
        // precision are 1 and every other field is 0.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void anEmptyWordKeepsTheDialogAndCancelClosesTheScreen() {
        typeWord("");
        assertEquals(activity.getString(R.string.please_enter_any_word_), ShadowToast.getTextOfLatestToast());
        assertTrue(wordDialog.isShowing());
        // A first character with no letter frame is turned down the same way.
        typeWord(" ab");
        // A count of 2 means that each refused word showed its own toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(wordDialog.isShowing());

        // Cancel both closes the dialog and finishes the screen.
        wordDialog.findViewById(R.id.btnEdittextCancel).performClick();
        assertFalse(wordDialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theToolbarBackClosesTheScreen() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tbMain);
        // The navigation arrow is the toolbar's ImageButton child, so clicking every ImageButton
        // child reaches it without needing an id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextBeforeAnyFrameGivesItsToast() {
        // With no word entered, Next only shows a toast and leaves the screen open.
        activity.findViewById(R.id.tvNext).performClick();
        assertEquals(activity.getString(R.string.please_enter_any_text), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
