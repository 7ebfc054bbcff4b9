/*
 * Drives the app's opening path under Robolectric, which records each started intent instead of
 * launching it, so every next activity is built by hand from the intent the previous one started.
 * The launcher intent must name StartActivity, and its start button starts MainActivity. During
 * setup, MainActivity asks MultiImageTextActivity for a result. A successful result carries the
 * bitmap in CommonUtil.bitMainImage through the static MainActivity.finalBmp to
 * AddTextAndStickerActivity, and going back from there clears it and returns to StartActivity. The
 * second test checks that a cancelled result only finishes MainActivity.
 */
package com.nortario.textphotocollages.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nortario.textphotocollages.R;
import com.nortario.textphotocollages.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 5 (the hand-over) and 12: the start, MainActivity's hand-over and the way back. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Test
    public void startButtonRunsTheWordScreenAndItsPictureReachesTheTextScreen() {
        // The app starts as a launcher would start it: from the manifest's MAIN/LAUNCHER activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.nortario.textphotocollages");
        // With no launcher activity in the manifest, launch would be null and this line would
        // throw rather than fail an assertion.
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        start.findViewById(R.id.btnStart).performClick();
        // getNextStartedActivity takes the oldest recorded intent off the queue, so each intent
        // can be read only once.
        Intent toMain = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // forResult keeps the exact request intent; receiveResult below uses it to find the
        // request code that MainActivity's onActivityResult is given.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MultiImageTextActivity.class.getName(), forResult.intent.getComponent().getClassName());

        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // Set before the result arrives, because the hand-over reads the picture from this static
        // field rather than from the result intent, which is null here.
        CommonUtil.bitMainImage = picture;
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        // assertSame checks identity: finalBmp must be the very bitmap object put into
        // CommonUtil.bitMainImage.
        assertSame(picture, MainActivity.finalBmp);
        assertTrue(main.isFinishing());
        Intent toText = shadowOf(main).getNextStartedActivity();
        assertEquals(AddTextAndStickerActivity.class.getName(), toText.getComponent().getClassName());

        AddTextAndStickerActivity text = Robolectric.buildActivity(AddTextAndStickerActivity.class, toText).setup().get();
        ImageView shown = (ImageView) text.findViewById(R.id.imgEditStickerText);
        assertSame(picture, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        // finalBmp is static and outlives the activity, so the back path is checked for clearing
        // it as well as for returning to StartActivity.
        text.onBackPressed();
        assertNull(MainActivity.finalBmp);
        assertEquals(StartActivity.class.getName(), shadowOf(text).getNextStartedActivity().getComponent().getClassName());
        assertTrue(text.isFinishing());
    }

    @Test
    public void aCancelledWordScreenFinishesMainActivity() {
        // Built with no intent, since only the word screen's result matters here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        // Only the word screen itself was started: no text screen follows.
        assertEquals(MultiImageTextActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The word screen's intent was consumed on the line above, so null means nothing else was
        // started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
