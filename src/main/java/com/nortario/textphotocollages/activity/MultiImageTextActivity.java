/*
 * Builds a picture of a word letter by letter. For each letter of the entered text the user picks
 * a gallery photo and drags, pinches and twists it inside a letter-shaped frame, and the photo
 * outside the letter is then cut away. The word dialog opens from init, and its Done handler loads
 * the first letter's frame and shadow and starts the picker; onActivityResult then shows the
 * copied, downscaled photo. Each Next press captures the mask layout, cuts it with the frame, and
 * appends the cut letter and the letter's shadow to two growing horizontal strips held in fields.
 * After the last letter the shadow strip is drawn over the photo strip, enlarged, and stored in
 * CommonUtil.bitMainImage, and the activity finishes with RESULT_OK.
 */
package com.nortario.textphotocollages.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortario.textphotocollages.R;
import com.nortario.textphotocollages.utils.CommonUtil;
import com.nortario.textphotocollages.utils.Glob;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles clicks itself for the change-photo row and the Next label; the back arrow and the dialog
 * buttons use their own listeners.
 */
public class MultiImageTextActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for every gallery pick; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_GALLERY = 0x1;
    /**
     * File name of the scratch file that holds the copied gallery photo and, later, each PNG
     * capture of the mask layout; CreateDir chooses its folder.
     */
    public final static String TEMP_PHOTO_FILE_NAME_1 = "Image_1.jpg";
    Toolbar mainToolbar;
    /**
     * Display size in pixels, set in init; used for the square mask layout and as the target size
     * for the photo and the final image.
     */
    private int Dwidth, Dheight;
    private Display display;
    private Point size;
    private ImageView imageView;
    private TextView txtSampleText;
    private RelativeLayout maskLayout;
    LinearLayout llChange;
    /**
     * Image matrix at the start of a gesture; each move rebuilds matrix from it, so changes do not
     * pile up from one event to the next.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Transform set on imageView after every touch; nothing in this class resets it between
     * letters.
     */
    private Matrix matrix = new Matrix();
    TextView tvNext;
    /**
     * Set by CreateDir before any gallery result arrives, and written by both onActivityResult and
     * CaptureImage.
     */
    public File imageFile = null;
    private Dialog dialog;
    ImageButton btnEdittextDone, btnEdittextCancel;
    private EditText editText = null;
    private String text = null;
    private int length = 0;
    /**
     * Index of the next letter to load. After setImageInLatter it is one past the letter being
     * edited, so length > position means more letters remain.
     */
    private int position = 0;
    /**
     * finalBitmap and finalShadowBitmap start as the blank image and grow to the right by one
     * letter on each Next; framebitmap and shadowBitmap hold the current letter's frame and
     * shadow.
     */
    private Bitmap finalBitmap = null, framebitmap, finalShadowBitmap = null, shadowBitmap;
    /**
     * Scratch sizes written by resizeImage and Resize and read only inside them.
     */
    float temHeight, temWidth;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multitext);
        // Views must be bound before init styles them and opens the dialog, and addListener
        // attaches to the views found here.
        bindView();
        init();
        addListener();

    }

    private void bindView() {
        llChange = (LinearLayout) findViewById(R.id.llChange);
        maskLayout = (RelativeLayout) findViewById(R.id.rlMaskLayout);
        imageView = (ImageView) findViewById(R.id.ivImage);
        // Touches on the photo pan, zoom and rotate it through the shared matrix.
        imageView.setOnTouchListener(new ImageDrageListener());
        txtSampleText = (TextView) findViewById(R.id.txtSamapleText);
        mainToolbar = (Toolbar) findViewById(R.id.tbMain);
        tvNext = (TextView) findViewById(R.id.tvNext);


    }

    @SuppressLint("NewApi")
    private void init() {
        mainToolbar.setTitle(R.string.multi_image_text_photo);
        mainToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mainToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        // The toolbar title is one of its TextView children once setTitle has run, so each
        // TextView child gets the header font.
        for (int i = 0; i < mainToolbar.getChildCount(); i++) {
            final View v = mainToolbar.getChildAt(i);
            if (v instanceof TextView) {
                TextView ab = (TextView) v;
                Glob.setHeaderFont(getApplicationContext(), ab);
            }
        }
        setSupportActionBar(mainToolbar);

        // Must run before any gallery result, because onActivityResult and CaptureImage write to
        // imageFile.
        CreateDir();

        WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        size = new Point();

        // Display.getSize exists from API 13; older versions use the deprecated width and height
        // getters.
        if (Build.VERSION.SDK_INT > 12) {
            display.getSize(size);
            Dwidth = size.x;
            Dheight = size.y;
        } else {
            Dwidth = display.getWidth();
            Dheight = display.getHeight();
        }
        // The mask is a centred square of the screen width until a letter frame resizes it.
        RelativeLayout.LayoutParams newLayout = new RelativeLayout.LayoutParams(Dwidth, Dwidth);
        newLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        maskLayout.setLayoutParams(newLayout);
        // Opens the word dialog at once; nothing else happens until Done or Cancel is pressed.
        EditTextDialog();

        // Both strips start as the blank image, so each final strip begins with that image's width
        // before the first letter.
        finalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank_image);
        finalShadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank_image);

        Typeface tf = Glob.getTypeface(this);
        TextView tv = (TextView) findViewById(R.id.txtChangeImage);
        tv.setTypeface(tf);
        txtSampleText.setTypeface(tf);
        tvNext.setTypeface(tf);

    }

    private void addListener() {
        llChange.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void EditTextDialog() {
        // Built and shown once per activity. It is not cancelable, so only Done with a valid word,
        // or Cancel, which also closes the activity, dismisses it.
        dialog = new Dialog(MultiImageTextActivity.this, R.style.AppDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.edit_text_latter_dialog);

        btnEdittextDone = (ImageButton) dialog.findViewById(R.id.btnEdittextDone);
        btnEdittextCancel = (ImageButton) dialog.findViewById(R.id.btnEdittextCancel);
        editText = (EditText) dialog.findViewById(R.id.edtText);
        dialog.show();
        dialog.setCancelable(false);
        btnEdittextDone.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View v) {
                text = editText.getText().toString();
                // Only a text that starts with a letter A–Z, which has a frame, gets through.
                if (!text.matches("(?s)[a-zA-Z].*")) {
                    Toast.makeText(getApplicationContext(), R.string.please_enter_any_word_, Toast.LENGTH_SHORT).show();
                } else {
                    // Example: "Hi" gives length 2; setImageInLatter then loads 'H' and leaves
                    // position at 1.
                    length = text.length();
                    setImageInLatter();
                    dialog.dismiss();
                    // Shown in capitals whatever case was typed, matching the case-insensitive
                    // switch in setLatterBg.
                    txtSampleText.setText(text.toUpperCase());
                }

            }
        });
        btnEdittextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();

            }
        });
    }

    private void setImageInLatter() {
        // charAt would throw once position reaches length. Calls happen only for the first letter
        // of a validated, non-empty word or while length > position.
        char latter = text.charAt(position);
        setLatterBg(latter);
        // Incremented after the load, so position counts the letters loaded so far.
        position++;
    }


    @SuppressLint("NewApi")
    private void setLatterBg(char textLetter) {
        // Upper and lower case share one frame and shadow. Any other character, such as a space or
        // a digit, matches no case and keeps the frame and shadow of the letter before it.
        switch (textLetter) {
            case 'a':
            case 'A':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.as);
                break;
            case 'b':
            case 'B':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bs);
                break;
            case 'c':
            case 'C':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.c);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cs);
                break;
            case 'd':
            case 'D':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.d);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ds);
                break;
            case 'e':
            case 'E':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.e);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.es);
                break;
            case 'f':
            case 'F':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.f);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fs);
                break;
            case 'g':
            case 'G':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.g);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gs);
                break;
            case 'h':
            case 'H':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.h);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hs);
                break;
            case 'i':
            case 'I':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.i);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.is);
                break;
            case 'j':
            case 'J':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.j);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.js);
                break;
            case 'k':
            case 'K':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.k);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ks);
                break;
            case 'l':
            case 'L':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.l);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ls);
                break;
            case 'm':
            case 'M':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ms);
                break;
            case 'n':
            case 'N':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ns);
                break;
            case 'o':
            case 'O':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.o);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.os);
                break;
            case 'p':
            case 'P':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.p);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ps);
                break;
            case 'q':
            case 'Q':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.q);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qs);
                break;
            case 'r':
            case 'R':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.r);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rs);
                break;
            case 's':
            case 'S':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss);
                break;
            case 't':
            case 'T':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.t);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ts);
                break;
            case 'u':
            case 'U':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.u);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.us);
                break;
            case 'v':
            case 'V':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.v);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vs);
                break;
            case 'w':
            case 'W':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ws);
                break;
            case 'x':
            case 'X':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.x);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xs);
                break;
            case 'y':
            case 'Y':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.y);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ys);
                break;
            case 'z':
            case 'Z':
                framebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.z);
                shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zs);
                break;
        }

        // The mask layout takes the frame bitmap's pixel size, so the later capture has the same
        // size as the frame that Shape cuts it with.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(framebitmap.getWidth(), framebitmap.getHeight());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        maskLayout.setLayoutParams(layoutParams);

        // The letter frame is shown as ivFrame's background.
        findViewById(R.id.ivFrame).setBackground(new BitmapDrawable(framebitmap));

        // Every letter load opens the gallery at once; the picked photo arrives in
        // onActivityResult.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);

    }


    /**
     * The result has s's size. c is drawn first at the top left and s over it, so s's opaque
     * pixels cover c, and any part of c beyond s's size is cut off. Used to lay the shadow strip
     * over the photo strip.
     */
    public Bitmap combineImageFrame(Bitmap c, Bitmap s) {
        Bitmap cs = Bitmap.createBitmap(s.getWidth(), s.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        comboImage.drawBitmap(c, 0f, 0f, null);
        comboImage.drawBitmap(s, 0f, 0f, null);
        return cs;
    }

    /**
     * Places s to the right of c. The width is the sum of both widths and the height is s's
     * height, so a taller c is cut at the bottom and a shorter one leaves transparent rows.
     * Example: c 300x400 and s 200x500 give 500x500, with s starting at x = 300.
     */
    public Bitmap combineImages(Bitmap c, Bitmap s) {
        int width = c.getWidth() + s.getWidth();
        int height = s.getHeight();

        Bitmap cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        comboImage.drawBitmap(c, 0f, 0f, null);
        comboImage.drawBitmap(s, c.getWidth(), 0f, null);
        return cs;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A cancelled pick does nothing, and the mask keeps whatever photo it already had.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:

                    // The picked content is first copied into imageFile, so that resizeImage can
                    // decode it twice by path. On any failure the user is told and the view stays
                    // unchanged.
                    try (InputStream inputStream = getContentResolver()
                            .openInputStream(imageReturnedIntent.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(
                                 imageFile)) {
                        copyStream(inputStream, fileOutputStream);
                        imageView.setImageBitmap(resizeImage(imageFile.getAbsolutePath()));

                    } catch (Exception e) {
                        Toast.makeText(this, R.string.could_not_load_photo, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        }
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read,
        // so a short last chunk is handled. Neither stream is closed here.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private Bitmap resizeImage(String path) {
        // The first pass reads only the bounds. The sample factor doubles while either side is
        // over 1000. Example: 4000x3000 halves to 2000x1500 and then 1000x750, giving scale 4.
        int scale = 1;
        Bitmap compressbitmap, finalBitmap = null;

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        while (true) {
            if (width_tmp > 1000 || height_tmp > 1000) {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            } else {
                break;
            }
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // With inSampleSize 4 the decoder returns about a quarter of each side, which keeps the
        // full-size photo out of memory.
        compressbitmap = BitmapFactory.decodeFile(path, o2);

        // Wide or square photos are fitted to the screen width, keeping their aspect ratio.
        // Example: 1000x750 with Dwidth 1080 gives 1080x810.
        if (compressbitmap.getWidth() >= compressbitmap.getHeight()) {

            temHeight = (float) compressbitmap.getHeight() / compressbitmap.getWidth() * Dwidth;
            finalBitmap = ThumbnailUtils.extractThumbnail(compressbitmap,
                    Dwidth, (int) temHeight);

        } else {
            // Tall photos get height Dheight - 160 and width w/h * Dheight - 160. Example:
            // 750x1000 with Dheight 1920 gives 1280x1760. extractThumbnail scales and centre-crops
            // to that box.
            temWidth = (float) compressbitmap.getWidth() / compressbitmap.getHeight() * Dheight - 160f;
            finalBitmap = ThumbnailUtils.extractThumbnail(compressbitmap,
                    (int) temWidth, Dheight - 160);

        }
        return finalBitmap;
    }

    /**
     * Cuts the captured picture d with the frame m. The output has m's size; d is drawn first,
     * then m with DST_OUT, which keeps d only where m is transparent and erases it under m's
     * opaque pixels in proportion to their alpha. The photo is left showing only in the letter's
     * see-through area.
     */
    private Bitmap Shape(Bitmap d, Bitmap m) {
        Bitmap finalBitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(finalBitmap);
        Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        mCanvas.drawBitmap(d, 0, 0, null);
        mCanvas.drawBitmap(m, 0, 0, xferPaint);
        xferPaint.setXfermode(null);

        return finalBitmap;
    }

    /**
     * Same sizing rule as resizeImage, but aimed at three times the display size, for the finished
     * word. Example: 2000x700 with Dwidth 1080 becomes 3240x1134.
     */
    public Bitmap Resize(Bitmap d) {
        Bitmap mFinalBitmap = null;
        if (d.getWidth() >= d.getHeight()) {

            temHeight = (float) d.getHeight() / d.getWidth() * (Dwidth * 3);
            mFinalBitmap = ThumbnailUtils.extractThumbnail(
                    d, Dwidth * 3, (int) temHeight);

        } else {
            temWidth = (float) d.getWidth() / d.getHeight() * (Dheight * 3) - 160f;
            mFinalBitmap = ThumbnailUtils.extractThumbnail(d,
                    (int) temWidth, Dheight * 3 - 160);

        }
        return mFinalBitmap;
    }

    /**
     * Chooses where imageFile lives: an app_name/temp folder under external storage when it is
     * mounted, otherwise the app's internal files folder.
     */
    private void CreateDir() {
        String directory = Environment.getExternalStorageDirectory().toString();
        File path = new File(directory + "/" + getString(R.string.app_name) + "/temp");
        path.mkdirs();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            imageFile = new File(directory + "/" + getString(R.string.app_name) + "/temp/",
                    TEMP_PHOTO_FILE_NAME_1);
            try {
                // Opening and closing the stream creates the file empty, or empties an existing
                // one, before any photo is written.
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);

                try {
                    fileOutputStream.close();
                    fileOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            imageFile = new File(this.getFilesDir(), TEMP_PHOTO_FILE_NAME_1);
        }
    }

    /**
     * Renders the mask layout as shown into its drawing cache, saves it as PNG into imageFile,
     * then puts the layout back to the screen-wide square. The returned bitmap belongs to the
     * view's cache, so callers use it before turning caching off.
     */
    protected Bitmap CaptureImage() {
        Bitmap bitmapImage = null;
        maskLayout.setDrawingCacheEnabled(true);
        // Laying the view out at its measured size makes the cache match the frame size set by
        // setLatterBg.
        maskLayout.layout(0, 0, maskLayout.getMeasuredWidth(),
                maskLayout.getMeasuredHeight());
        bitmapImage = maskLayout.getDrawingCache(true);
        try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
            // PNG is lossless, so the quality value 90 has no effect. This write replaces the
            // copied gallery photo in the same file.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 90,
                    fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The square size is restored after the capture; the next setLatterBg sets the frame size
        // again.
        RelativeLayout.LayoutParams newLayout = new RelativeLayout.LayoutParams(Dwidth, Dwidth);
        newLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        maskLayout.setLayoutParams(newLayout);
        return bitmapImage;

    }

    /**
     * Turns touches into a translation, or a scale plus a rotation, on the shared matrix. One
     * finger drags, a second finger switches to zoom, and lifting one of two fingers stops both.
     */
    class ImageDrageListener implements View.OnTouchListener {

        ImageView imgView;

        int mode = NONE;

        static final int NONE = 0;

        static final int DRAG = 1;

        static final int ZOOM = 2;
        /**
         * start is where the first finger went down; mid, oldDist and rotationAngle are taken when
         * the second finger goes down, and each move is measured against them.
         */
        PointF start = new PointF();
        PointF mid = new PointF();
        float oldDist = 1f;
        private float rotationAngle;

        /**
         * Average of the first two pointers, used as the zoom pivot.
         */
        private void midPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        /**
         * Angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180 as given by
         * atan2.
         */
        private float rotation(MotionEvent event) {
            float deltaX = (event.getX(0) - event.getX(1));
            float deltaY = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(deltaY, deltaX);
            return (float) Math.toDegrees(radians);
        }

        /**
         * Determine the space between the first two fingers
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt((x * x) + (y * y));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            imgView = (ImageView) view;
            // Masking with ACTION_MASK drops the pointer index, so multi-touch actions match the
            // cases below.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    // Drags are measured from this point against the matrix saved here.
                    savedMatrix.set(matrix);
                    start.set(motionEvent.getX(), motionEvent.getY());
                    mode = DRAG;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // Reference angle, spacing, matrix and pivot for the two-finger gesture.
                    rotationAngle = rotation(motionEvent);
                    oldDist = spacing(motionEvent);
                    savedMatrix.set(matrix);
                    midPoint(mid, motionEvent);
                    mode = ZOOM;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // After one of two fingers lifts, the remaining finger moves nothing until a
                    // new down event.
                    mode = NONE;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float newRot;
                    if (mode == ZOOM) {
                        float newDist = spacing(motionEvent);

                        // Starting again from savedMatrix makes scale and angle absolute for the
                        // gesture. Example: fingers 100 px apart at the start and 150 px now give
                        // scale 1.5, and 0° at the start with 30° now rotates by 30°.
                        matrix.set(savedMatrix);
                        // A spacing of 10 px or less applies no scale, only the rotation.
                        if (newDist > 10f) {
                            float scale = newDist / oldDist;
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }

                        newRot = rotation(motionEvent);
                        float r = newRot - rotationAngle;

                        // The rotation pivots on the view's centre, not on the finger midpoint.
                        matrix.postRotate(r, imgView.getMeasuredWidth() / 2,
                                imgView.getMeasuredHeight() / 2);
                    } else if (mode == DRAG) {
                        matrix.set(savedMatrix);
                        // Offset from the down point. Example: down at (100,100) and now at
                        // (130,90) moves the photo by (30,-10).
                        matrix.postTranslate(motionEvent.getX() - start.x,
                                motionEvent.getY() - start.y);
                    }
                    break;
            }
            // Applied after every event, and true is returned so the view keeps receiving the rest
            // of the gesture.
            imgView.setImageMatrix(matrix);
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llChange:
                // Picks another photo for the same letter; position and the frame stay unchanged.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
                break;
            case R.id.tvNext:
                // Example with "AB": after Done, position is 1, so the first Next finishes A and
                // loads B (position 2). The second Next sees 2 > 2 as false and builds the result.
                if (length > position) {
                    // The shadow must be appended before setImageInLatter replaces shadowBitmap
                    // with the next letter's.
                    finalShadowBitmap = combineImages(finalShadowBitmap, shadowBitmap);
                    // The capture and cut use the current frame, so they too must come before the
                    // next letter loads.
                    Bitmap b1 = Shape(CaptureImage(), framebitmap);
                    setImageInLatter();
                    // Turned off only after Shape has drawn the cached pixels into its own bitmap.
                    maskLayout.setDrawingCacheEnabled(false);
                    finalBitmap = combineImages(finalBitmap, b1);
                } else {
                    // framebitmap is still null when no letter has been loaded yet.
                    if (framebitmap == null) {
                        Toast.makeText(MultiImageTextActivity.this, R.string.please_enter_any_text, Toast.LENGTH_LONG).show();
                    } else {
                        Bitmap b1 = Shape(CaptureImage(), framebitmap);
                        maskLayout.setDrawingCacheEnabled(false);
                        finalBitmap = combineImages(finalBitmap, b1);
                        finalShadowBitmap = combineImages(finalShadowBitmap, shadowBitmap);
                        // The shadow strip is drawn over the photo strip at the shadow strip's
                        // size, enlarged to three times the display and stored in the static
                        // CommonUtil.bitMainImage.
                        CommonUtil.bitMainImage = Resize(combineImageFrame(finalBitmap, finalShadowBitmap));

                        setResult(RESULT_OK);
                        finish();
                    }

                }
                break;
            default:
                break;
        }
    }
}
