// Stand-in for FirebaseUI's sign-in result: there is one when the user chose a provider.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA_PROVIDER = "idp.provider";

    /**
     * Carries nothing, unlike FirebaseUI's response with its provider, tokens and error.
     */
    private IdpResponse() {
    }

    public static IdpResponse fromResultIntent(Intent data) {
        return data == null || !data.hasExtra(EXTRA_PROVIDER) ? null : new IdpResponse();
    }
}
