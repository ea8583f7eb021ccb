/*
 * Shows the added-to-herbal screen, and its continue label shows a short "Continue" toast when
 * tapped.
 */
package cz.privotec.treecheck.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cz.privotec.treecheck.R;

public class AddedToHerbalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_added_to_herbal);
        TextView continueTextView = findViewById(R.id.textView7);
        continueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only shows a toast; nothing here finishes this screen or starts another.
                Toast.makeText(AddedToHerbalActivity.this, "Continue", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
