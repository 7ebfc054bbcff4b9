/*
 * Lets the user place text and image stickers over the bitmap held in MainActivity.finalBmp, then
 * saves the combined frame as a JPEG. Text is built in a full-screen dialog, where tvMainText gets
 * a size, colour, font, pattern shader and shadow; it is then drawn through a detached ImageView
 * into a cropped bitmap that becomes a StickerView. Asset stickers are picked by category from a
 * grid dialog and decoded into StickerViews. Both paths add the view to flSticker, append it to
 * mViews and make it the current edited view through setCurrentEdit. Saving takes the current
 * sticker out of edit mode, captures flMain on the UI thread, writes the file in the background
 * and opens ShareImageActivity on success.
 */
package com.nortario.textphotocollages.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.nortario.textphotocollages.R;
import com.nortario.textphotocollages.adapter.FontPatternAdapter;
import com.nortario.textphotocollages.adapter.FontStyleAdapter;
import com.nortario.textphotocollages.adapter.StickerAdapterText;
import com.nortario.textphotocollages.stickerview.StickerView;
import com.nortario.textphotocollages.utils.Glob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is its own click listener for the sticker and text buttons, for flMain, and for the
 * six category images built in showStickerDialog. It keeps one selected StickerView in
 * mCurrentView.
 */
@SuppressLint("NewApi")
public class AddTextAndStickerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Held so the anonymous listeners inside addText can reach the activity as a Context without
     * qualifying this.
     */
    final Context context = this;
    //SeekBar
    SeekBar skbTextSize, skbTextStock, skbTextShadow;
    TextView tvBtnBlurDone, tvBtnPatternDone, tvBtnTextDone;
    //Linear Layout
    LinearLayout llTextColor, llTextBlur, llTextPattern, llTextSize, llTextStyle, llSeekBar;
    /**
     * Horizontal lists for pattern and font choices. Their adapters are rebuilt on every valid
     * press of the pattern or style tool.
     */
    RecyclerView gvTextPattern, gvFontstyle;
    /**
     * Assigned in showStickerDialog. MySticker sets its adapter, so this field has to be assigned
     * before MySticker first runs, and showStickerDialog does that.
     */
    GridView gvStickerList;
    //ImageView
    private ImageView imgEditStickerText, imgBtnAddTextDone, ivColorForStroke, imgSave, imgBack;
    private FrameLayout flSticker, flMain;
    ImageButton btnSticker, btnText;
    private TextView tvSticker, tvText;
    Typeface type, tf;
    /**
     * The sticker now in edit mode. It is null until the first sticker is added, which is why the
     * save action and the flMain click check it first.
     */
    private StickerView mCurrentView;
    /**
     * Each StickerView that was added and not yet deleted, in the order kept by onTop. onTop
     * reorders only this list, not the children of flSticker.
     */
    private ArrayList<View> mViews;
    private Toolbar toolbar;
    /**
     * Asset paths of the category the grid shows, each prefixed with its folder, for example
     * "lovestickers/x.png". addStickerView indexes it with the grid position, so it has to match
     * the grid's adapter.
     */
    private String[] stickerlist;
    private StickerAdapterText stickerAdapterText;
    private int stickerId;
    /**
     * Opened on the "positionPref" file in addText. The dialog's back and save handlers read the
     * keys "position" and "posOfFontStyle" from it.
     */
    public SharedPreferences ePref;

    private Dialog mDialog;
    RelativeLayout rlMainImage, rlAllDrawText, rlTextSize, rlTextBlur, rlTextPattern, rlTextStyle,rlAddText;
    TextView tvMainText;
    EditText edtText;
    /**
     * Last text confirmed in the input panel. setPattern, setFontStyle and the colour handlers
     * pass it back through addTextView each time they restyle the preview.
     */
    private String text = "";
    /**
     * Shadow radius and offsets passed to addTextView. Nothing in this class changes them from 0F,
     * so each addTextView call sets a zero-radius shadow. Paint treats a zero radius as removing
     * the shadow layer, so the call drops any stroke or shadow set by the bars.
     */
    float dx = 0F;
    float dy = 0F;
    float radious = 0F;
    float angle = 0F;
    /**
     * Font paths at the assets root, indexed by setFontStyle. There are 19 entries, so valid
     * positions are 0 to 18. The extension case differs between entries and is looked up exactly
     * as written.
     */
    String[] fonts = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.TTF", "font5.ttf", "font6.TTF", "font7.ttf", "font8.ttf", "font9.ttf", "font10.TTF", "font11.ttf", "font12.ttf", "font14.TTF", "font16.TTF",
            "font17.ttf", "font18.ttf", "font19.ttf",
            "font20.ttf", "font21.ttf",};
    /**
     * Shader tiles for setPattern, with 11 entries for positions 0 to 10. thumb_pattern below has
     * the same length and order, one thumbnail per tile.
     */
    int[] pattern = {R.drawable.plain, R.drawable.pattern_01, R.drawable.pattern_02, R.drawable.pattern_03, R.drawable.pattern_04, R.drawable.pattern_05,
            R.drawable.pattern_06, R.drawable.pattern_07, R.drawable.pattern_08, R.drawable.pattern_09, R.drawable.pattern_10,};
    int[] thumb_pattern = {R.drawable.ic_panel_none, R.drawable.thumb_pattern_01,
            R.drawable.thumb_pattern_02, R.drawable.thumb_pattern_03,
            R.drawable.thumb_pattern_04, R.drawable.thumb_pattern_05,
            R.drawable.thumb_pattern_06, R.drawable.thumb_pattern_07,
            R.drawable.thumb_pattern_08, R.drawable.thumb_pattern_09,
            R.drawable.thumb_pattern_10};
    /**
     * Path of the last JPEG that SaveImage named. It is set as soon as the path is built, before
     * the write is attempted.
     */
    public static String urlForShareImage;
    /**
     * Latest cropped text bitmap made by the dialog's save button. The same bitmap is handed to
     * addTextStickerView.
     */
    public static Bitmap txtBitmap;
    /**
     * Colour of the shadow layer that addTextView sets. It is never reassigned here; a picked text
     * colour goes straight to tvMainText.
     */
    private int textColor = Color.BLACK;
    /**
     * Last size in sp from the size bar, computed as progress + 30.
     */
    private int textSize = 0;
    /**
     * Colour used by the stroke and shadow bars. Its int default is 0, which is fully transparent,
     * until the stroke colour picker sets it.
     */
    int strokeColor;


    FontStyleAdapter fontStyleAdapter;//Font Style Adapter
    FontPatternAdapter fontPatternAdapter;//Font Pattern Adapter


    /**
     * The order matters: init and addListner use views that bindView looks up, and init shows
     * MainActivity.finalBmp as the base image under the stickers.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text_and_sticker);

        bindView();
        init();
        addListner();

    }


    /**
     * Looks up only the views of the activity layout. The text and sticker dialogs look up their
     * own views when they are built.
     */
    private void bindView() {
        imgEditStickerText = (ImageView) findViewById(R.id.imgEditStickerText);
        btnSticker = (ImageButton) findViewById(R.id.btnSticker);
        btnText = (ImageButton) findViewById(R.id.btnText);
        tvSticker = (TextView) findViewById(R.id.tvSticker);
        tvText = (TextView) findViewById(R.id.tvText);
        flSticker = (FrameLayout) findViewById(R.id.flSticker);
        flMain = (FrameLayout) findViewById(R.id.flMain);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Loads the label font, resets the sticker list, shows the base image and styles the toolbar
     * before installing it as the support action bar.
     */
    private void init() {
        tf = Typeface.createFromAsset(getAssets(),
                "fonts/Ubuntu-Regular.ttf");
        mViews = new ArrayList<>();
        tvSticker.setTypeface(tf);
        tvText.setTypeface(tf);

        imgEditStickerText.setImageBitmap(MainActivity.finalBmp);

        toolbar.setTitle(getResources().getString(R.string.text_stickers));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));

        // setTitle has already created the toolbar's title TextView, so this loop finds it among
        // the children and gives each TextView child the header font from Glob.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                Glob.setHeaderFont(getApplicationContext(), textView);
            }
        }
        setSupportActionBar(toolbar);
    }



    /**
     * The flMain listener is how a tap outside a sticker takes it out of edit mode.
     */
    private void addListner() {
        btnSticker.setOnClickListener(this);
        btnText.setOnClickListener(this);
        flMain.setOnClickListener(this);
    }


    /**
     * Drops the shared base bitmap and starts StartActivity with clear-top and clear-task flags
     * before finishing, instead of only finishing.
     */
    @Override
    public void onBackPressed() {
        MainActivity.finalBmp = null;
        Intent intent = new Intent(AddTextAndStickerActivity.this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The inflated menu holds the save action handled as R.id.action_save below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_text_sticker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {

            // Once the toolbar is the support action bar, its navigation icon reports
            // android.R.id.home, so it behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_save:
                // Takes the selected sticker out of edit mode before the save captures flMain.
                if (mCurrentView != null) {

                    mCurrentView.setInEdit(false);
                }
                // SaveImage runs onPreExecute on this thread first, so flMain is captured after
                // the edit-mode change above.
                new SaveImage().execute();
                break;
        }
        // Returning true for every id, unknown ones included, marks the item as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        // One handler serves the activity's buttons and the dialog's category images, because
        // showStickerDialog registers this activity on them.
        switch (v.getId()) {

            // A tap on the frame outside any sticker takes the current one out of edit mode.
            case R.id.flMain:
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                break;

            case R.id.btnSticker:
                showStickerDialog();
                break;

            case R.id.btnText:
                addText();
                break;


            // Each category image switches the grid to another asset folder. The dialog stays open
            // so a sticker can still be picked.
            case R.id.imgC1:
                MySticker("animalstickers");
                break;

            case R.id.imgC2:
                MySticker("monsterstickers");
                break;

            case R.id.imgC3:
                MySticker("lovestickers");
                break;

            case R.id.imgC4:
                MySticker("weddingstickers");
                break;

            case R.id.imgC5:
                MySticker("mixstickers");
                break;

            case R.id.imgC6:
                MySticker("partystickers");
                break;

        }
    }


    /**
     * Saves in three steps: capture in onPreExecute, write and media scan in doInBackground, then
     * report or move on in onPostExecute. The saved flag carries the outcome between the last two.
     */
    public class SaveImage extends AsyncTask<Void, Void, Void> {

        private ProgressDialog mProgressDialog;
        private Bitmap bitmap;
        private boolean saved;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setCancelable(false) keeps back presses from dismissing the spinner; only
            // onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(AddTextAndStickerActivity.this,R.style.AppDialog);
            mProgressDialog.setMessage("Saving image");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // flMain is captured here, on the UI thread, before the write starts in the background.
            bitmap = getMainFrameBitmap();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected Void doInBackground(Void... params) {
            // The folder is named after app_name at the top of external storage. mkdirs creates
            // any missing parents. Its result is not checked, so a failure there shows up as the
            // stream open throwing below.
            File file = new File(Environment.getExternalStorageDirectory()
                    + File.separator
                    + AddTextAndStickerActivity.this.getResources().getString(
                    R.string.app_name));

            if (!file.exists()) {
                file.mkdirs();
            }

            // The stamp has one-second resolution, so two saves within the same second give the
            // same name. In that case the exists check below deletes the earlier file first.
            @SuppressLint("SimpleDateFormat") String fileName = new SimpleDateFormat("yyyyMMdd_HH_mm_ss")
                    .format(new Date());

            // The name is app_name, an underscore, the stamp and ".jpg".
            File file1 = new File(file, AddTextAndStickerActivity.this
                    .getResources().getString(R.string.app_name) + "_" + fileName
                    + ".jpg");

            urlForShareImage = file1.toString();

            // Kept final so the scan call inside the try block passes the same absolute path that
            // was written.
            final String fileSavedPath = file1.getAbsolutePath();

            if (file1.exists()) {
                file1.delete();
            }

            // try-with-resources closes the stream whether or not compress succeeds. JPEG quality
            // is 80 of 100. The media scan is requested only after the write returns without an
            // exception, with an explicit MIME type and no completion callback.
            try (FileOutputStream fout = new FileOutputStream(file1)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                fout.flush();
                MediaScannerConnection.scanFile(AddTextAndStickerActivity.this,
                        new String[]{fileSavedPath},
                        new String[]{"image/jpeg"}, null);
                // saved is set only when every step above returned without throwing. Any exception
                // leaves it false.
                saved = true;
            } catch (Exception e) {
                // A failure is logged, and onPostExecute then stays on this screen.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissal is wrapped because dismissing a dialog whose window is no longer attached
            // can throw. Such an exception is logged and the flow continues.
            super.onPostExecute(result);
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed write only shows a toast and leaves the user on this screen with the
            // stickers intact.
            if (!saved) {
                Toast.makeText(AddTextAndStickerActivity.this, R.string.could_not_save_image, Toast.LENGTH_SHORT).show();
                return;
            }

            // On success it opens ShareImageActivity and finishes this screen, so back from there
            // does not return here.
            Intent intent = new Intent(getApplicationContext(),
                    ShareImageActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Wraps a text bitmap in a StickerView. Selecting it moves edit mode to it, bringing it to the
     * top reorders mViews, and deleting it removes it from both mViews and flSticker. Match-parent
     * params let the sticker span the whole of flSticker.
     */
    private void addTextStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onEdit(StickerView stickerView) {
                // mCurrentView is non-null here, since setCurrentEdit set it when this view was
                // added. The old selection leaves edit mode before the new one enters it.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                int position = mViews.indexOf(stickerView);
                // An already-last view returns early. Example: with four views and this one at
                // index 1, size() - 1 gives 3, the removal leaves three views, and add(3, v)
                // appends v, giving old indices 0, 2, 3, 1.
                if (position == mViews.size() - 1) {
                    return;
                }
                // The target index is taken before the removal, so the view ends up last
                mViews.add(mViews.size() - 1, mViews.remove(position));
            }

            @Override
            public void onDeleteClick() {
                // The view is removed from both places, so mViews and flSticker hold the same
                // stickers afterwards.
                mViews.remove(stickerView);
                flSticker.removeView(stickerView);
            }
        });
        flSticker.addView(stickerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * The previous current view leaves edit mode before the new one enters it. The null check
     * covers the first sticker, when mCurrentView is still null.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Takes an index into pattern; an index outside 0 to 10 throws ArrayIndexOutOfBoundsException.
     * The tile repeats in both directions as the text paint's shader. addTextView then re-sets the
     * text and clears the shadow layer.
     */
    public void setPattern(int pos) {

        BitmapShader shader = new BitmapShader(BitmapFactory.decodeResource(getResources(), pattern[pos]), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        tvMainText.getPaint().setShader(shader);
        addTextView(text, radious, dx, dy);
    }

    /**
     * Loads fonts[pos] from assets on every call, with no caching, and applies it to the preview.
     * pos must be 0 to 18. addTextView then re-sets the text and the shadow.
     */
    public void setFontStyle(int pos) {
        type = Typeface.createFromAsset(getAssets(), fonts[pos]);
        tvMainText.setTypeface(type);
        addTextView(text, radious, dx, dy);
    }


    /**
     * Builds a new text editor dialog on each call and rebinds every dialog field, tvMainText
     * included, so setPattern, setFontStyle and the handlers act on the latest dialog. The user
     * types text in the input panel and confirms it with the check button. The size, colour,
     * style, pattern and stroke tools then style it; each stays locked until text exists and the
     * input panel is hidden. The save button turns the preview into a sticker.
     */
    protected void addText() {
        // Uses the full app theme rather than a dialog style, with a transparent window.
        // Adjust-pan keeps the focused field visible above the keyboard.
        mDialog = new Dialog(AddTextAndStickerActivity.this, R.style.AppTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mDialog.setContentView(R.layout.dialog_text);

        // A local Typeface that shadows the field tf; it is loaded from the same asset and used
        // for the dialog's labels.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Regular.ttf");

        final ImageView imgTextSizeBtn = (ImageView) mDialog.findViewById(R.id.imgTextSizeBtn);
        final ImageView imgColorBtn = (ImageView) mDialog.findViewById(R.id.imgColorBtn);
        final ImageView imgStyleBtn = (ImageView) mDialog.findViewById(R.id.imgStyleBtn);
        final ImageView imgPatternBtn = (ImageView) mDialog.findViewById(R.id.imgPatternBtn);
        final ImageView imgAlignmentBtn = (ImageView) mDialog.findViewById(R.id.imgAlignmentBtn);


        final TextView tvSize = (TextView) mDialog.findViewById(R.id.tvSize);
        TextView tvNavText = (TextView) mDialog.findViewById(R.id.tvNavText);
        final TextView tvColor = (TextView) mDialog.findViewById(R.id.tvColor);
        final TextView tvPattern = (TextView) mDialog.findViewById(R.id.tvPattern);
        final TextView tvStroke = (TextView) mDialog.findViewById(R.id.tvStroke);
        final TextView tvStyle = (TextView) mDialog.findViewById(R.id.tvStyle);

        //Set Fonts
        tvSize.setTypeface(tf);
        tvColor.setTypeface(tf);
        tvPattern.setTypeface(tf);
        tvStroke.setTypeface(tf);
        tvStyle.setTypeface(tf);
        tvNavText.setTypeface(tf);

        tvMainText = (TextView) mDialog.findViewById(R.id.tvMainText);
        // The preview starts black. A picked colour replaces it, and a pattern shader paints over
        // it until a colour pick clears the shader.
        tvMainText.setTextColor(getResources().getColor(R.color.black));

        imgBtnAddTextDone = (ImageView) mDialog.findViewById(R.id.imgBtnAddTextDone);
        rlAllDrawText = (RelativeLayout) mDialog.findViewById(R.id.rlAllDrawText);
        rlTextSize = (RelativeLayout) mDialog.findViewById(R.id.rlTextSize);
        rlTextBlur = (RelativeLayout) mDialog.findViewById(R.id.rlTextBlur);
        rlTextPattern = (RelativeLayout) mDialog.findViewById(R.id.rlTextPattern);
        rlTextStyle = (RelativeLayout) mDialog.findViewById(R.id.rlTextStyle);
        rlAddText = (RelativeLayout) mDialog.findViewById(R.id.rlAddText);

        llTextSize = (LinearLayout) mDialog.findViewById(R.id.llTextSize);
        llTextColor = (LinearLayout) mDialog.findViewById(R.id.llTextColor);
        llTextPattern = (LinearLayout) mDialog.findViewById(R.id.llTextPattern);
        llTextStyle = (LinearLayout) mDialog.findViewById(R.id.llTextStyle);
        llTextBlur = (LinearLayout) mDialog.findViewById(R.id.llTextBlur);

        imgBack = (ImageView) mDialog.findViewById(R.id.imgBack);
        imgSave = (ImageView) mDialog.findViewById(R.id.imgSave);
        ivColorForStroke = (ImageView) mDialog.findViewById(R.id.ivColorForStroke);
        skbTextSize = (SeekBar) mDialog.findViewById(R.id.skbTextSize);
        skbTextStock = (SeekBar) mDialog.findViewById(R.id.skbTextStock);
        skbTextShadow = (SeekBar) mDialog.findViewById(R.id.skbTextShadow);

        gvTextPattern = (RecyclerView) mDialog.findViewById(R.id.gvTextPattern);
        gvFontstyle = (RecyclerView) mDialog.findViewById(R.id.gvFontstyle);
        edtText = (EditText) mDialog.findViewById(R.id.edtText);

        // Read by the back and save handlers below.
        ePref = context.getSharedPreferences("positionPref", Context.MODE_PRIVATE);

        // Closes the dialog without adding a sticker. Stored positions are cleared only when they
        // are below -1; a missing key reads as 0, so nothing is cleared. The clear goes through
        // each adapter's own ePref, so that adapter must already exist, built by the style or
        // pattern tool.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();

                int posOfFontPattern = ePref.getInt("position", 0);
                int posOfFontStyle = ePref.getInt("posOfFontStyle", 0);

                if(posOfFontPattern < - 1){
                    fontPatternAdapter.ePref.edit().clear().commit();
                }
                if(posOfFontStyle < - 1){
                    fontStyleAdapter.ePref.edit().clear().commit();
                }
            }
        });

        // When the input panel is hidden, it is shown with the other panels hidden, and the field
        // is prefilled from the preview's current text.
        if (rlAddText.getVisibility() == View.GONE) {
            rlAddText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_up_out));
            rlAddText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_up_in));
            rlAddText.setVisibility(View.VISIBLE);
            edtText.setText(tvMainText.getText());
            rlTextBlur.setVisibility(View.GONE);
            rlTextSize.setVisibility(View.GONE);
            rlTextPattern.setVisibility(View.GONE);
            rlTextStyle.setVisibility(View.GONE);
        }

        // The listener answers true for double taps. onTouch returns whatever onTouchEvent
        // returns, and that result decides whether tvMainText consumes the touch.
        final GestureDetector gestureDetector = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {
                    public boolean onDoubleTap(MotionEvent e) {
                        return true;
                    }
                });

        tvMainText.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // The keyboard hide is posted with a delay, so it runs after this handler. Empty input
        // only shows a toast. Otherwise the text is stored and shown, and the input panel hides,
        // which unlocks the style tools. The field is cleared in both cases.
        imgBtnAddTextDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("tag1", "Done Click It...");
                closeInput(edtText);
                if (edtText.getText().toString().equals("")) {
                    Toast.makeText(context, "add text first", Toast.LENGTH_SHORT).show();
                } else {
                    text = edtText.getText().toString();
                    addTextView(text, radious, dx, dy);
                    rlAddText.setVisibility(View.GONE);
                    rlAddText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_up_in));
                    rlAddText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_up_out));
                }
                edtText.setText("");
            }
        });

        // Each tool handler follows one pattern. It refuses while the preview is empty or the
        // input panel is open. Otherwise it toggles its own panel and highlight, resets every
        // other tool's icon, label colour and background, and hides their panels, so at most one
        // panel is open.
        llTextSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    if (rlTextSize.getVisibility() == View.GONE) {
                        rlTextSize.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_up_out));
                        rlTextSize.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_up_in));
                        rlTextSize.setVisibility(View.VISIBLE);
                        llTextSize.setBackgroundColor(getResources().getColor(R.color.white));

                        imgTextSizeBtn.setImageResource(R.drawable.icon_text_size_press);
                        tvSize.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        llTextSize.setBackgroundColor(Color.TRANSPARENT);

                        imgTextSizeBtn.setImageResource(R.drawable.icon_text_size);
                        tvSize.setTextColor(getResources().getColor(R.color.text_color));

                        rlTextSize.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_up_in));
                        rlTextSize.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_up_out));
                        rlTextSize.setVisibility(View.GONE);
                    }

                    //Reset the other buttons' images
                    imgColorBtn.setImageResource(R.drawable.icon_text_color);
                    imgStyleBtn.setImageResource(R.drawable.icon_text_style);
                    imgPatternBtn.setImageResource(R.drawable.icon_text_pattern);
                    imgAlignmentBtn.setImageResource(R.drawable.icon_text_strok);

                    //Reset the other buttons' text colors
                    tvColor.setTextColor(getResources().getColor(R.color.text_color));
                    tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                    tvPattern.setTextColor(getResources().getColor(R.color.text_color));
                    tvStroke.setTextColor(getResources().getColor(R.color.text_color));


                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                    llTextStyle.setBackgroundColor(Color.TRANSPARENT);
                    llTextPattern.setBackgroundColor(Color.TRANSPARENT);
                    llTextBlur.setBackgroundColor(Color.TRANSPARENT);


                    rlTextStyle.setVisibility(View.GONE);
                    rlTextPattern.setVisibility(View.GONE);
                    rlTextBlur.setVisibility(View.GONE);
                }
            }
        });

        // This tool opens a colour wheel instead of a panel. Unlike the other tools, the resets
        // after the if/else run even when the guard refuses, which closes any open panel.
        llTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                } else {

                    llTextColor.setBackgroundColor(getResources().getColor(R.color.white));
                    imgColorBtn.setImageResource(R.drawable.icon_text_color_press);
                    tvColor.setTextColor(getResources().getColor(R.color.black));

                    // A flower wheel with density 12 that starts at white. Live selection changes
                    // are ignored; only the positive button applies a colour.
                    ColorPickerDialogBuilder
                            .with(context,R.style.AppDialog)
                            .setTitle("Choose color")
                            .initialColor(getResources().getColor(R.color.white))
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setOnColorSelectedListener(new OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int selectedColor) {
                                }
                            })
                            .setPositiveButton("ok", new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                    // The shader is cleared first, because a pattern shader would
                                    // otherwise paint over the new colour. addTextView then
                                    // re-sets the text and the shadow layer.
                                    tvMainText.getPaint().setShader(null);
                                    tvMainText.setTextColor(selectedColor);
                                    addTextView(text, radious, dx, dy);
                                    llTextColor.setBackgroundColor(Color.TRANSPARENT);


                                    imgColorBtn.setImageResource(R.drawable.icon_text_color);
                                    tvColor.setTextColor(getResources().getColor(R.color.text_color));

                                }
                            }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            llTextColor.setBackgroundColor(Color.TRANSPARENT);

                            imgColorBtn.setImageResource(R.drawable.icon_text_color);
                            tvColor.setTextColor(getResources().getColor(R.color.text_color));

                        }
                    }).build()
                            .show();
                }
                rlTextBlur.setVisibility(View.GONE);
                rlTextSize.setVisibility(View.GONE);
                rlTextStyle.setVisibility(View.GONE);
                rlTextPattern.setVisibility(View.GONE);

                imgTextSizeBtn.setImageResource(R.drawable.icon_text_size);
                imgStyleBtn.setImageResource(R.drawable.icon_text_style);
                imgPatternBtn.setImageResource(R.drawable.icon_text_pattern);
                imgAlignmentBtn.setImageResource(R.drawable.icon_text_strok);

                tvSize.setTextColor(getResources().getColor(R.color.text_color));
                tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                tvPattern.setTextColor(getResources().getColor(R.color.text_color));
                tvStroke.setTextColor(getResources().getColor(R.color.text_color));

                llTextSize.setBackgroundColor(Color.TRANSPARENT);
                llTextStyle.setBackgroundColor(Color.TRANSPARENT);
                llTextPattern.setBackgroundColor(Color.TRANSPARENT);
                llTextBlur.setBackgroundColor(Color.TRANSPARENT);
            }
        });


        // Only stores strokeColor and clears any pattern shader. addTextView resets the shadow to
        // a zero radius, so the new colour shows up once a stroke or shadow bar moves again.
        ivColorForStroke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    ColorPickerDialogBuilder
                            .with(context,R.style.AppDialog)
                            .setTitle("Choose color")
                            .initialColor(getResources().getColor(R.color.colorPrimary))
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setOnColorSelectedListener(new OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int selectedColor) {

                                }
                            })
                            .setPositiveButton("ok", new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                    strokeColor = selectedColor;
                                    tvMainText.getPaint().setShader(null);
                                    addTextView(text, radious, dx, dy);
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .build()
                            .show();
                }

            }
        });

        // Besides toggling, each valid press builds a new FontStyleAdapter over fonts with a
        // horizontal LinearLayoutManager, including the press that closes the panel.
        // fontStyleAdapter stays null until this has run once.
        llTextStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    if (rlTextStyle.getVisibility() == View.GONE) {

                        rlTextStyle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_up_out));
                        rlTextStyle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_up_in));
                        rlTextStyle.setVisibility(View.VISIBLE);
                        llTextStyle.setBackgroundColor(getResources().getColor(R.color.white));

                        imgStyleBtn.setImageResource(R.drawable.icon_text_style_press);
                        tvStyle.setTextColor(getResources().getColor(R.color.black));
                    } else {

                        rlTextStyle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        rlTextStyle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        rlTextStyle.setVisibility(View.GONE);
                        llTextStyle.setBackgroundColor(Color.TRANSPARENT);

                        imgStyleBtn.setImageResource(R.drawable.icon_text_style);
                        tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                    }
                    rlTextBlur.setVisibility(View.GONE);
                    rlTextSize.setVisibility(View.GONE);
                    rlTextPattern.setVisibility(View.GONE);

                    //Reset the other buttons' images
                    imgTextSizeBtn.setImageResource(R.drawable.icon_text_size);
                    imgColorBtn.setImageResource(R.drawable.icon_text_color);
                    imgPatternBtn.setImageResource(R.drawable.icon_text_pattern);
                    imgAlignmentBtn.setImageResource(R.drawable.icon_text_strok);

                    //Reset the other buttons' text colors
                    tvSize.setTextColor(getResources().getColor(R.color.text_color));
                    tvColor.setTextColor(getResources().getColor(R.color.text_color));
                    tvPattern.setTextColor(getResources().getColor(R.color.text_color));
                    tvStroke.setTextColor(getResources().getColor(R.color.text_color));

                    //set layout background
                    llTextSize.setBackgroundColor(Color.TRANSPARENT);
                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                    llTextPattern.setBackgroundColor(Color.TRANSPARENT);
                    llTextBlur.setBackgroundColor(Color.TRANSPARENT);

                    fontStyleAdapter = new FontStyleAdapter(AddTextAndStickerActivity.this,fonts);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AddTextAndStickerActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    gvFontstyle.setLayoutManager(mLayoutManager);
                    gvFontstyle.setAdapter(fontStyleAdapter);
                }
            }
        });

        // Mirrors the style tool for rlTextPattern. Each valid press gives gvTextPattern a new
        // FontPatternAdapter over pattern, and fontPatternAdapter stays null until this has run
        // once.
        llTextPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {

                    if (rlTextPattern.getVisibility() == View.GONE) {
                        rlTextPattern.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        rlTextPattern.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        rlTextPattern.setVisibility(View.VISIBLE);
                        llTextPattern.setBackgroundColor(getResources().getColor(R.color.white));

                        imgPatternBtn.setImageResource(R.drawable.icon_text_pattern_press);
                        tvPattern.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        llTextPattern.setBackgroundColor(Color.TRANSPARENT);

                        imgPatternBtn.setImageResource(R.drawable.icon_text_pattern);
                        tvPattern.setTextColor(getResources().getColor(R.color.text_color));

                        rlTextPattern.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        rlTextPattern.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        rlTextPattern.setVisibility(View.GONE);
                    }
                    rlTextBlur.setVisibility(View.GONE);
                    rlTextSize.setVisibility(View.GONE);
                    rlTextStyle.setVisibility(View.GONE);

                    //Reset the other buttons' images
                    imgTextSizeBtn.setImageResource(R.drawable.icon_text_size);
                    imgColorBtn.setImageResource(R.drawable.icon_text_color);
                    imgStyleBtn.setImageResource(R.drawable.icon_text_style);
                    imgAlignmentBtn.setImageResource(R.drawable.icon_text_strok);

                    //Reset the other buttons' text colors
                    tvSize.setTextColor(getResources().getColor(R.color.text_color));
                    tvColor.setTextColor(getResources().getColor(R.color.text_color));
                    tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                    tvStroke.setTextColor(getResources().getColor(R.color.text_color));

                    //set layout background
                    llTextSize.setBackgroundColor(Color.TRANSPARENT);
                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                    llTextStyle.setBackgroundColor(Color.TRANSPARENT);
                    llTextBlur.setBackgroundColor(Color.TRANSPARENT);

                    fontPatternAdapter = new FontPatternAdapter(AddTextAndStickerActivity.this,pattern);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    gvTextPattern.setLayoutManager(mLayoutManager);
                    gvTextPattern.setAdapter(fontPatternAdapter);
                }
            }
        });

        // Toggles rlTextBlur and highlights the stroke icon and label that imgAlignmentBtn and
        // tvStroke show.
        llTextBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    if (rlTextBlur.getVisibility() == View.GONE) {
                        rlTextBlur.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        rlTextBlur.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        rlTextBlur.setVisibility(View.VISIBLE);
                        llTextBlur.setBackgroundColor(getResources().getColor(R.color.white));

                        imgAlignmentBtn.setImageResource(R.drawable.icon_text_strok_press);
                        tvStroke.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        llTextBlur.setBackgroundColor(Color.TRANSPARENT);

                        imgAlignmentBtn.setImageResource(R.drawable.icon_text_strok);
                        tvStroke.setTextColor(getResources().getColor(R.color.text_color));

                        rlTextBlur.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        rlTextBlur.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        rlTextBlur.setVisibility(View.GONE);
                    }
                    rlTextSize.setVisibility(View.GONE);
                    rlTextPattern.setVisibility(View.GONE);
                    rlTextStyle.setVisibility(View.GONE);


                    //Reset the other buttons' images
                    imgTextSizeBtn.setImageResource(R.drawable.icon_text_size);
                    imgColorBtn.setImageResource(R.drawable.icon_text_color);
                    imgStyleBtn.setImageResource(R.drawable.icon_text_style);
                    imgPatternBtn.setImageResource(R.drawable.icon_text_pattern);

                    //Reset the other buttons' text colors
                    tvSize.setTextColor(getResources().getColor(R.color.text_color));
                    tvColor.setTextColor(getResources().getColor(R.color.text_color));
                    tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                    tvPattern.setTextColor(getResources().getColor(R.color.text_color));

                    //set layout background
                    llTextSize.setBackgroundColor(Color.TRANSPARENT);
                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                    llTextStyle.setBackgroundColor(Color.TRANSPARENT);
                    llTextPattern.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });


        // The value is set before the listener is attached, so it does not resize the preview.
        // After that, size = progress + 30 sp; for example, progress 10 gives 40 sp.
        skbTextSize.setProgress(10);
        skbTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSize = progress + 30;
                tvMainText.setTextSize(textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Uses progress as the blur radius of a zero-offset shadow in strokeColor, which draws a
        // glow around the glyphs. Progress 0 means radius 0, which removes the layer. It replaces
        // whatever the shadow bar set, because a TextView holds only one shadow layer.
        skbTextStock.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("tag111", "Progress of Stroke : " + progress);
                tvMainText.setShadowLayer(progress, 0, 0, strokeColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The initial 15 is also set before the listener is attached. The offset is progress - 10
        // on both axes with a fixed radius of 2: 15 gives 5 px down-right and 0 gives 10 px
        // up-left. It replaces any stroke set by the stroke bar.
        skbTextShadow.setProgress(15);
        skbTextShadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int shadow = progress - 10;
                tvMainText.setShadowLayer(2, shadow, shadow, strokeColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Enabled so that buildDrawingCache in the save handler can render the preview into a
        // bitmap.
        tvMainText.setDrawingCacheEnabled(true);

        // The preview's drawing cache goes into a detached ImageView, is redrawn through
        // loadBitmapFromView, and is cropped to its opaque pixels so the sticker has no empty
        // margin. The result becomes the new StickerView.
        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvMainText.getText().toString().equals("")) {
                    Toast.makeText(context, R.string.add_text_first_to_continue, Toast.LENGTH_SHORT).show();
                } else {
                    ImageView img = new ImageView(getApplicationContext());

                    tvMainText.buildDrawingCache();
                    img.setImageBitmap(tvMainText.getDrawingCache());
                    img.setVisibility(View.GONE);
                    txtBitmap = loadBitmapFromView(img);
                    txtBitmap = CropBitmapTransparency(txtBitmap);

                    addTextStickerView(txtBitmap);

                    mDialog.dismiss();

                    //Clear the stored font pattern and font style positions
                    int posOfFontPattern = ePref.getInt("position", 0);
                    int posOfFontStyle = ePref.getInt("posOfFontStyle", 0);

                    if(posOfFontPattern < -1){
                        fontPatternAdapter.ePref.edit().clear().commit();
                    }
                    if(posOfFontStyle < -1){
                        fontStyleAdapter.ePref.edit().clear().commit();
                    }
                }
            }
        });

        mDialog.show();

        // Registered after show. The back key acts on release and only when not cancelled; it
        // closes the dialog without the stored-position clearing that imgBack does.
        mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    mDialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        KeyListener originalKeyListener = edtText.getKeyListener();
        edtText.setKeyListener(null);
        edtText.setKeyListener(originalKeyListener);
        // Focus and an implicit keyboard request let typing start at once. With SHOW_IMPLICIT the
        // system may decline to show the keyboard.
        edtText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shared redraw: sets the text and a shadow layer in textColor from the given values. With
     * this class's zero values it clears any stroke or shadow. The parameters shadow the fields of
     * the same names.
     */
    private void addTextView(String srt, float radious, float dx, float dy) {
        tvMainText.setText(srt);
        tvMainText.setShadowLayer(radious, dx, dy, textColor);
    }


    /**
     * Static, so it needs only a view. After 100 ms it asks the input method manager to hide the
     * keyboard for that view's window; HIDE_NOT_ALWAYS keeps a keyboard that was shown with
     * SHOW_FORCED.
     */
    public static void closeInput(final View caller) {
        caller.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) caller.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(caller.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * Crops a bitmap to the bounds of its non-transparent pixels.
     *
     * @param sourceBitmap the source bitmap to be cropped
     * @return the cropped bitmap, or null if every pixel is transparent
     */
    Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        // The bounds start inverted, with min at the size and max at -1, so the first opaque pixel
        // sets all four. Every pixel is read through getPixel, so the cost grows with width times
        // height.
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1, maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // The mask undoes sign extension: 0x80FF0000 >> 24 gives 0xFFFFFF80, and & 255
                // leaves 128.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }

        // Bounds that are still inverted mean there was no opaque pixel, hence null. Otherwise the
        // +1 makes the bounds inclusive: opaque x 10..89 and y 5..34 in a 100x40 bitmap give an
        // 80x30 crop at (10, 5).
        if ((maxX < minX) || (maxY < minY))
            return null;
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);

    }


    /**
     * Static scratch fields that each loadBitmapFromView call overwrites. The returned bitmap is
     * the object in viewBitmap until the next call.
     */
    private static Bitmap viewBitmap;
    private static Canvas viewCanvas;

    /**
     * A view never measured, like the detached ImageView from the save handler, is measured, laid
     * out at the origin at its measured size and drawn into a new ARGB_8888 bitmap. A view that
     * was already measured is drawn at its current size and bounds.
     */
    public static Bitmap loadBitmapFromView(View v) {
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(viewCanvas);
            return viewBitmap;
        } else {
            viewBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(viewCanvas);
            return viewBitmap;
        }
    }

    public static Bitmap finalEditedImage;

    /**
     * Called from SaveImage.onPreExecute on the UI thread. The drawing cache is on only for this
     * capture and goes through createBitmap before it is turned off.
     */
    @SuppressLint("NewApi")
    private Bitmap getMainFrameBitmap() {
        flMain.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(flMain.getDrawingCache());
        flMain.setDrawingCacheEnabled(false);
        // The captured frame is also kept in the static finalEditedImage.
        finalEditedImage = bitmap;
        return bitmap;
    }





    ///////////////**************************** Adding Sticker Options *************************************


    public void showStickerDialog() {

        // Builds the sticker picker, a transparent dialog that a tap outside it cancels. Its grid
        // starts on the animal category, and gvStickerList is assigned before MySticker runs
        // because MySticker sets its adapter.
        final Dialog dial = new Dialog(AddTextAndStickerActivity.this);
        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dial.setContentView(R.layout.dialog_sticker);
        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dial.setCanceledOnTouchOutside(true);

        final ImageView imgC1, imgC2, imgC3, imgC4, imgC5, imgC6;
        imgC1 = (ImageView) dial.findViewById(R.id.imgC1);
        imgC2 = (ImageView) dial.findViewById(R.id.imgC2);
        imgC3 = (ImageView) dial.findViewById(R.id.imgC3);
        imgC4 = (ImageView) dial.findViewById(R.id.imgC4);
        imgC5 = (ImageView) dial.findViewById(R.id.imgC5);
        imgC6 = (ImageView) dial.findViewById(R.id.imgC6);

        gvStickerList = (GridView) dial.findViewById(R.id.gvStickerList);

        MySticker("animalstickers");

        imgC1.setOnClickListener(this);
        imgC2.setOnClickListener(this);
        imgC3.setOnClickListener(this);
        imgC4.setOnClickListener(this);
        imgC5.setOnClickListener(this);
        imgC6.setOnClickListener(this);

        // MySticker has already set an adapter. This builds another one over the same stickerlist
        // and sets it again.
        stickerAdapterText = new StickerAdapterText(getApplicationContext(), stickerlist);
        gvStickerList.setAdapter(stickerAdapterText);
        gvStickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                stickerId = i;
                addStickerView(stickerId);
                dial.dismiss();
            }
        });
        dial.show();
    }


    /**
     * Lists the asset folder and rewrites each name into a path that AssetManager.open accepts;
     * for example "partystickers" plus "a.png" becomes "partystickers/a.png". On IOException,
     * stickerlist stays null and that null is handed to the new adapter.
     */
    public void MySticker(String stickerName) {
        stickerlist = null;
        try {
            stickerlist = getAssets().list(stickerName);
            for (int i = 0; i < stickerlist.length; i++) {
                stickerlist[i] = stickerName + "/" + stickerlist[i];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        stickerAdapterText = new StickerAdapterText(getApplicationContext(), stickerlist);
        gvStickerList.setAdapter(stickerAdapterText);
    }


    /**
     * Decodes the asset at stickerlist[id], which the grid's current adapter was built from. On
     * IOException the trace is logged and bit stays null when it is handed to the StickerView. The
     * view set-up mirrors addTextStickerView.
     */
    private void addStickerView(int id) {
        Bitmap bit = null;

        try {
            InputStream inputStream = getAssets().open(stickerlist[id]);
            bit = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }


        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bit);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onEdit(StickerView stickerView) {
                // The same selection swap as in addTextStickerView; mCurrentView was set when this
                // view was added.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // An already-last view returns early; otherwise the view is moved to the end of
                // mViews as in addTextStickerView.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                // The target index is taken before the removal, so the view ends up last
                mViews.add(mViews.size() - 1, mViews.remove(position));
            }

            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                flSticker.removeView(stickerView);
            }
        });
        // The sticker is added to flSticker and mViews, then becomes the current edited view,
        // taking the previous one out of edit mode.
        flSticker.addView(stickerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }


}
