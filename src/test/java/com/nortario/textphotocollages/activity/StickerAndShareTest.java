/*
 * Exercises the text-and-sticker screen on a 200 by 150 solid picture that each test sets into
 * MainActivity.finalBmp before building AddTextAndStickerActivity. Small helpers open the sticker
 * dialog, add stickers as the last children of flSticker, and send synthetic single-pointer
 * touches to flMain. Each helper idles the main looper after acting, so posted work such as layout
 * and dialog dismissal has run before the next check. Save is checked by holding back the
 * AsyncTask executor. That separates the capture, taken on the UI thread at the tap, from the file
 * write, and lets the test run the write when it chooses. The share screen is then built from the
 * intent that save started.
 */
package com.nortario.textphotocollages.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.nortario.textphotocollages.R;
import com.nortario.textphotocollages.stickerview.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-11: the sticker dialog, sticker editing by touch, save and share. */
@RunWith(RobolectricTestRunner.class)
public class StickerAndShareTest {

    /**
     * Replaced before every test by openTextScreen; flSticker gains one StickerView child per
     * added sticker, newest last.
     */
    private AddTextAndStickerActivity activity;
    private FrameLayout flMain, flSticker;

    @Before
    public void openTextScreen() {
        Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        // The screen takes its picture from this static field, so it must be set before the
        // activity is built.
        MainActivity.finalBmp = picture;
        activity = Robolectric.buildActivity(AddTextAndStickerActivity.class).setup().get();
        // Idling runs the posted layout pass; before it, flMain would still report zero size and
        // every coordinate below would be meaningless.
        shadowOf(getMainLooper()).idle();
        flMain = (FrameLayout) activity.findViewById(R.id.flMain);
        flSticker = (FrameLayout) activity.findViewById(R.id.flSticker);
        assertTrue(flMain.getWidth() > 0 && flMain.getHeight() > 0);
    }

    private GridView openStickerDialog() {
        activity.findViewById(R.id.btnSticker).performClick();
        shadowOf(getMainLooper()).idle();
        // The latest dialog is the one the sticker button just showed, so its grid is the sticker
        // list.
        return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gvStickerList);
    }

    private StickerView addSticker(GridView grid, int position) {
        // The item view comes straight from the adapter instead of the grid's children.
        // performItemClick passes the position as the id too, so the screen's listener sees the
        // same index either way.
        View item = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(item, position, position);
        shadowOf(getMainLooper()).idle();
        // Stickers are appended to flSticker, so the last child is the one just added; with an
        // empty frame this index is -1 and getChildAt gives null.
        return (StickerView) flSticker.getChildAt(flSticker.getChildCount() - 1);
    }

    private StickerView addSticker() {
        return addSticker(openStickerDialog(), 0);
    }

    /** Sends one touch event to flMain; x and y are in flMain's (and flSticker's) frame. */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with meta state 0; the event is recycled
        // after dispatch because obtain draws from a pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        // Sent to flMain rather than to a sticker, so the screen's own touch routing picks which
        // sticker, if any, gets the event.
        flMain.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(getMainLooper()).idle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The whole offset arrives in one MOVE, so a sticker grabbed inside its bounds is expected to
     * shift by exactly dx and dy.
     */
    private void drag(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Two stickers, the second dragged 100 px to the right so that the two can be told apart. */
    private StickerView[] twoStickersApart() {
        StickerView first = addSticker();
        StickerView second = addSticker();
        RectF b = second.getBitmapBounds();
        // Both stickers start centred on the same spot, so before this drag no tap could tell them
        // apart.
        drag(b.centerX(), b.centerY(), 100, 0);
        assertEquals(first.getBitmapBounds().left + 100, second.getBitmapBounds().left, 0.01f);
        return new StickerView[]{first, second};
    }

    /** Taps save and holds back its background write, which is returned to run when the test says. */
    private Runnable tapSave() {
        List<Runnable> background = new ArrayList<>();
        // From here on, every AsyncTask goes into this list instead of running, so entry 0 is
        // save's background write.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // If save started no AsyncTask, this throws IndexOutOfBoundsException instead of failing
        // an assertion.
        return background.get(0);
    }

    private static void assertNear(int expected, int actual) {
        // A tolerance of 15 per channel absorbs anti-aliasing and JPEG loss, and alpha is ignored.
        // The actual colour in hex is the failure message.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void stickerDialogListsCategoriesAndATapAddsTheImage() {
        GridView grid = openStickerDialog();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("animalstickers/sticker_1.png", grid.getAdapter().getItem(0));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // imgC3 refills the same grid with another category; the count stays three but item 0
        // changes to the love stickers.
        dialog.findViewById(R.id.imgC3).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("lovestickers/sticker_1.png", grid.getAdapter().getItem(0));

        StickerView sticker = addSticker(grid, 0);
        assertEquals(1, flSticker.getChildCount());
        assertTrue(!dialog.isShowing());
        RectF bounds = sticker.getBitmapBounds();
        assertEquals(120f, bounds.width(), 0.01f);
        assertEquals(120f, bounds.height(), 0.01f);
        // Centred in flSticker.
        assertEquals(flSticker.getWidth() / 2f, bounds.centerX(), 0.01f);
        assertEquals(flSticker.getHeight() / 2f, bounds.centerY(), 0.01f);
        // The love stickers are pink in the middle.
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        // The drawing is made at the StickerView's own size, so bounds coordinates index the drawn
        // pixels directly.
        sticker.draw(new Canvas(drawn));
        assertNear(Color.rgb(233, 30, 99), drawn.getPixel((int) bounds.centerX(), (int) bounds.centerY()));
    }

    @Test
    public void aTapSelectsTheOtherStickerWhoseDeleteHandleThenRemovesIt() {
        StickerView[] s = twoStickersApart();
        RectF first = s[0].getBitmapBounds();
        // The first sticker spans left+0 to left+120 and the second, moved 100 px, spans left+100
        // to left+220. The tap at centre-20, that is left+40, lies only inside the first and
        // selects it.
        tap(first.centerX() - 20, first.centerY());

        // The delete handle sits at the selected sticker's top-left corner; a tap 10 px up and
        // left of it removes the first sticker and leaves the second as the only child.
        tap(first.left - 10, first.top - 10);
        assertEquals(1, flSticker.getChildCount());
        assertSame(s[1], flSticker.getChildAt(0));

        // The second sticker is no longer in edit mode: its delete handle is inert.
        RectF second = s[1].getBitmapBounds();
        tap(second.left - 10, second.top - 10);
        assertEquals(1, flSticker.getChildCount());
    }

    @Test
    public void aDragMovesTheStickerAndATapOffTheStickersTakesTheSelectionOff() {
        StickerView[] s = twoStickersApart();
        RectF before = s[0].getBitmapBounds();
        // Starting at left+40 again keeps the grab outside the overlap. The drag moves the first
        // sticker by 30 and 20 px while its 120 px size stays the same.
        drag(before.centerX() - 20, before.centerY(), 30, 20);
        RectF after = s[0].getBitmapBounds();
        assertEquals(before.left + 30, after.left, 0.01f);
        assertEquals(before.top + 20, after.top, 0.01f);
        assertEquals(120f, after.width(), 0.01f);

        // (5, 5) lies far from both centred stickers, so this tap should clear the selection; the
        // next tap, on the old handle spot, must then remove nothing.
        tap(5, 5);
        tap(after.left - 10, after.top - 10);
        assertEquals(2, flSticker.getChildCount());
    }

    @Test
    public void saveWritesThePictureAndShareSendsIt() throws Exception {
        RectF sticker = addSticker().getBitmapBounds();
        // Cleared first so the assertion below proves the tap itself stored the capture.
        AddTextAndStickerActivity.finalEditedImage = null;
        Runnable write = tapSave();
        // flMain is captured at the tap, on the UI thread, before the write runs in the background.
        assertNotNull(AddTextAndStickerActivity.finalEditedImage);
        // Runs the held write on the test thread; its completion is posted to the main looper,
        // hence the idle before looking for the started share screen.
        write.run();
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("save did not open the share screen", started);
        assertEquals(ShareImageActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        File saved = new File(AddTextAndStickerActivity.urlForShareImage);
        assertTrue(saved.exists());
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // The JPEG has flMain's size and flSticker shares its frame, so the sticker's bounds index
        // the decoded pixels directly.
        assertEquals(flMain.getWidth(), jpeg.getWidth());
        assertEquals(flMain.getHeight(), jpeg.getHeight());
        // The (brown) sticker is in the picture, without its red delete handle.
        assertNear(Color.rgb(121, 85, 72), jpeg.getPixel((int) sticker.centerX(), (int) sticker.centerY()));
        // A point 8 px up-left of the sticker is where the handle would be drawn; a strong red
        // with little green there would mean the editing handle was captured.
        int handle = jpeg.getPixel((int) sticker.left - 8, (int) sticker.top - 8);
        assertTrue(Color.red(handle) < 200 || Color.green(handle) > 60);
        // A corner, away from the picture and the sticker, is the screen's white, not black.
        assertNear(Color.WHITE, jpeg.getPixel(2, 2));

        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, started).setup().get();
        assertNotNull(((ImageView) share.findViewById(R.id.ivShareImage)).getDrawable());
        share.findViewById(R.id.btnShare).performClick();
        shadowOf(getMainLooper()).idle();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aFailedWriteStaysOnTheScreenAndSaysSo() throws Exception {
        // A file stands where the app's folder goes, so neither the folder nor the JPEG can be made.
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        // createNewFile gives false when something already exists at that path, which would spoil
        // this setup, hence the assertion.
        assertTrue(folder.createNewFile());
        tapSave().run();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.could_not_save_image), ShadowToast.getTextOfLatestToast());
    }
}
