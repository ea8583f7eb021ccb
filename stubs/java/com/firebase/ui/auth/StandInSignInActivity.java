// Stand-in for FirebaseUI's sign-in screen: one button per offered provider signs in a local
// user and returns RESULT_OK; back returns RESULT_CANCELED.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class StandInSignInActivity extends Activity {
    static final String EXTRA_PROVIDERS = "providers";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (final String provider : getIntent().getStringArrayListExtra(EXTRA_PROVIDERS)) {
            Button button = new Button(this);
            button.setText("Sign in with " + provider);
            button.setOnClickListener(v -> {
                // Signs in with no provider account or network round trip, which FirebaseUI's
                // screen would go through.
                FirebaseAuth.getInstance().signInLocalUser();
                setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_PROVIDER, provider));
                finish();
            });
            layout.addView(button);
        }
        setContentView(layout);
    }
}
