/*
 * Reads the path in AddTextAndStickerActivity.urlForShareImage once, in onCreate, and decodes that
 * file into the preview. It keeps the same File object for the share button, so the picture shown
 * is the one that gets shared. The toolbar's back arrow only finishes this screen.
 */
package com.nortario.textphotocollages.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortario.textphotocollages.R;
import com.nortario.textphotocollages.utils.Glob;

import java.io.File;

/**
 * Shows the picture that AddTextAndStickerActivity saved to urlForShareImage and sends that file
 * to other apps.
 */
public class ShareImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbShare);
        toolbar.setTitle(R.string.share_image);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        // Walks the toolbar's children because the title TextView is created inside the Toolbar
        // rather than in the layout. Each TextView child found gets the header font.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                Glob.setHeaderFont(getApplicationContext(), (TextView) view);
            }
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Final so that the click listener below can use it. The path is read when the screen
        // opens, not when Share is tapped.
        final File file = new File(AddTextAndStickerActivity.urlForShareImage);
        ImageView ivShareImage = (ImageView) findViewById(R.id.ivShareImage);
        ivShareImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

        Button btnShare = (Button) findViewById(R.id.btnShare);
        Glob.setButtonFont(this, btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                // The chooser lists apps that accept a JPEG stream. The file itself is passed as a
                // file-scheme Uri built by Uri.fromFile.
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(share, getString(R.string.share_via)));
            }
        });
    }
}
