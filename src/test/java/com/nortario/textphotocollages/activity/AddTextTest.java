/*
 * Each test builds AddTextAndStickerActivity with Robolectric and opens its text dialog through
 * the text button. From then on it drives the dialog only through clicks, seek bars and list taps.
 * It checks the preview TextView, the sticker container, the toasts and the "positionPref"
 * preferences that the style adapters write. Every click idles the main looper afterwards, so
 * posted work has run before any assertion.
 */
package com.nortario.textphotocollages.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.nortario.textphotocollages.R;
import com.nortario.textphotocollages.stickerview.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: the text dialog, its preview, the save to a sticker and the style panels. */
@RunWith(RobolectricTestRunner.class)
public class AddTextTest {

    private AddTextAndStickerActivity activity;
    private Dialog dialog;
    private TextView preview;

    @Before
    public void openTextDialog() {
        // Mirrors MainActivity, which sets finalBmp before it starts this screen.
        MainActivity.finalBmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Cleared so that a bitmap left over from an earlier test cannot satisfy the save test's
        // non-null check.
        AddTextAndStickerActivity.txtBitmap = null;
        activity = Robolectric.buildActivity(AddTextAndStickerActivity.class).setup().get();
        click(activity.findViewById(R.id.btnText));
        dialog = ShadowDialog.getLatestDialog();
        preview = (TextView) dialog.findViewById(R.id.tvMainText);
    }

    @Test
    public void doneShowsTheTextAndSaveMakesACroppedTextSticker() {
        FrameLayout stickers = (FrameLayout) activity.findViewById(R.id.flSticker);
        int before = stickers.getChildCount();
        enterText("Hello");
        assertEquals("Hello", preview.getText().toString());

        click(dialog.findViewById(R.id.imgSave));
        // Save must add exactly one child, and it must be a StickerView at the first new index.
        assertEquals(before + 1, stickers.getChildCount());
        assertTrue(stickers.getChildAt(before) instanceof StickerView);
        Bitmap b = AddTextAndStickerActivity.txtBitmap;
        assertNotNull(b);
        // The text bitmap must be smaller than the preview in both dimensions. It must also have
        // at least one visible pixel in each edge row and column, which is what a bitmap cropped
        // to the drawn text looks like.
        assertTrue(b.getWidth() < preview.getWidth() && b.getHeight() < preview.getHeight());
        int w = b.getWidth(), h = b.getHeight();
        assertTrue(visibleIn(b, 0, 0, 1, h) && visibleIn(b, w - 1, 0, 1, h));
        assertTrue(visibleIn(b, 0, 0, w, 1) && visibleIn(b, 0, h - 1, w, 1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyTextIsRefusedByDoneAndBySave() {
        FrameLayout stickers = (FrameLayout) activity.findViewById(R.id.flSticker);
        int before = stickers.getChildCount();
        click(dialog.findViewById(R.id.imgBtnAddTextDone));
        // Done shows a literal message while Save shows a string resource, so the two toasts are
        // checked in different ways.
        assertEquals("add text first", ShadowToast.getTextOfLatestToast());

        click(dialog.findViewById(R.id.imgSave));
        assertEquals(activity.getString(R.string.add_text_first_to_continue), ShadowToast.getTextOfLatestToast());
        assertEquals(before, stickers.getChildCount());
        // Nothing was added, and the dialog stays open so that text can still be typed.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void panelButtonBeforeTextAsksForText() {
        click(dialog.findViewById(R.id.llTextSize));
        assertEquals(activity.getString(R.string.please_add_text_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sizeBarSetsTextSizeToProgressPlus30() {
        enterText("Hi");
        click(dialog.findViewById(R.id.llTextSize));
        ((SeekBar) dialog.findViewById(R.id.skbTextSize)).setProgress(50);
        // Progress 50 is expected to give 50 + 30 = 80 from getTextSize.
        assertEquals(80f, preview.getTextSize(), 0.01f);
    }

    @Test
    public void colourPickerOkSetsThePickedSwatchAsTextColour() {
        enterText("Hi");
        click(dialog.findViewById(R.id.llTextColor));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView wheel = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // The swatch is read back from the wheel after pick, so the test does not depend on the
        // palette's actual values.
        wheel.pick(3);
        int swatch = wheel.getSelectedColor();
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(swatch, preview.getCurrentTextColor());
    }

    @Test
    public void strokeColourThenStrokeAndShadowBarsDrawInThatColour() {
        enterText("Hi");
        click(dialog.findViewById(R.id.llTextBlur));
        click(dialog.findViewById(R.id.ivColorForStroke));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView wheel = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        wheel.pick(5);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));

        ((SeekBar) dialog.findViewById(R.id.skbTextStock)).setProgress(7);
        // Stroke progress 7 is expected to set the shadow radius to 7, drawn in the colour that
        // was just picked.
        assertEquals(7f, preview.getShadowRadius(), 0.01f);
        assertEquals(wheel.getSelectedColor(), preview.getShadowColor());
        ((SeekBar) dialog.findViewById(R.id.skbTextShadow)).setProgress(4);
        // The shadow bar is expected to move the shadow offset, with progress 4 giving a dx of -6,
        // while keeping the stroke colour.
        assertEquals(-6f, preview.getShadowDx(), 0.01f);
        assertEquals(wheel.getSelectedColor(), preview.getShadowColor());
    }

    @Test
    public void fontAndPatternTapsStyleTheTextAndRememberTheirIndex() {
        enterText("Hi");
        Typeface old = preview.getTypeface();
        click(dialog.findViewById(R.id.llTextStyle));
        tapItem(R.id.gvFontstyle, 2);
        assertNotSame(old, preview.getTypeface());
        // These are the keys that FontStyleAdapter and FontPatternAdapter write, each holding the
        // tapped index.
        assertEquals(2, prefs().getInt("posOfFontStyle", -1));

        click(dialog.findViewById(R.id.llTextPattern));
        tapItem(R.id.gvTextPattern, 3);
        // A pattern is applied as a BitmapShader on the preview's paint rather than as a text
        // colour.
        assertTrue(preview.getPaint().getShader() instanceof BitmapShader);
        assertEquals(3, prefs().getInt("position", -1));
    }

    private void enterText(String s) {
        ((EditText) dialog.findViewById(R.id.edtText)).setText(s);
        // Done is clicked after typing; the first test shows that this copies the text into the
        // preview.
        click(dialog.findViewById(R.id.imgBtnAddTextDone));
    }

    private void tapItem(int listId, int index) {
        RecyclerView list = (RecyclerView) dialog.findViewById(listId);
        // Idling lets the RecyclerView run its pending layout. If the tapped index is still not
        // attached, the dialog is laid out at a fixed 320 by 470 so that enough items exist, then
        // idled again.
        shadowOf(getMainLooper()).idle();
        if (list.getChildCount() <= index) {
            View decor = dialog.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 320, 470);
            shadowOf(getMainLooper()).idle();
        }
        click(list.getChildAt(index));
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("positionPref", Context.MODE_PRIVATE);
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static boolean visibleIn(Bitmap b, int x0, int y0, int w, int h) {
        // Shifting an ARGB pixel right by 24 leaves only its alpha, so any value above 0 marks a
        // pixel that is not fully transparent. The scan stops at the first such pixel.
        for (int y = y0; y < y0 + h; y++)
            for (int x = x0; x < x0 + w; x++)
                if ((b.getPixel(x, y) >>> 24) > 0) return true;
        return false;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Searches depth-first in child order and returns the first match, or null if the tree
        // holds none.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
