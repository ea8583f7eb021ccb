// Stand-in for FirebaseUI's sign-in result: which provider the user chose.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA_PROVIDER = "idp.provider";
    private final String providerType;

    private IdpResponse(String providerType) {
        this.providerType = providerType;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        return data == null || !data.hasExtra(EXTRA_PROVIDER) ? null : new IdpResponse(data.getStringExtra(EXTRA_PROVIDER));
    }

    public String getProviderType() {
        return providerType;
    }
}
