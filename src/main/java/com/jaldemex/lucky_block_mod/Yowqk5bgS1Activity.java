package com.jaldemex.lucky_block_mod;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * One entry's page. MainActivity's buttons name the entry in the "kp9zc6tflmm" extra, "1" to "8",
 * and the page shows that entry's title and text.
 */
public class Yowqk5bgS1Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yowqk5bg_s1);

        int entry = Integer.parseInt(getIntent().getStringExtra("kp9zc6tflmm")) - 1;

        TextView title = findViewById(R.id.entry_title);
        title.setText(getResources().getStringArray(R.array.entry_titles)[entry]);

        TextView text = findViewById(R.id.entry_text);
        text.setText(getResources().getStringArray(R.array.entry_texts)[entry]);
    }
}
