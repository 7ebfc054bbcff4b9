/*
 * Sets the fonts, wires the start button and, if write access to external storage is not yet
 * granted, asks for it as the screen opens. The start button is wired before the check and does
 * not depend on the answer to the request.
 */
package com.nortario.textphotocollages.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortario.textphotocollages.R;
import com.nortario.textphotocollages.utils.Glob;

/**
 * The launcher screen. Its start button opens MainActivity, which runs the letter photo screen.
 */
public class StartActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_STORAGE = 0x2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Glob.setFont(this, (TextView) findViewById(R.id.tvAppName));
        Button btnStart = (Button) findViewById(R.id.btnStart);
        Glob.setButtonFont(this, btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity finishes itself once it gets a result from the letter photo screen,
                // so going back from the later screens returns here.
                startActivity(new Intent(StartActivity.this, MainActivity.class));
            }
        });

        // Both screens after this one write under external storage.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
        }
    }
}
