// Stand-in for Google sign-in GoogleSignInClient: gives the Intent of the sign-in screen for the
// options it was made with. There is no Google account service here, so no session is kept and
// signing out has nothing to forget.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The sign-in screen's Intent, for startActivityForResult. It carries the options
     * ("serverClientId" when an id token is asked for, "requestEmail"). The screen answers with
     * the activity result that GoogleSignIn.getSignedInAccountFromIntent reads.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        if (options.serverClientId != null) {
            intent.putExtra("serverClientId", options.serverClientId);
        }
        intent.putExtra("requestEmail", options.requestEmail);
        return intent;
    }

    public void signOut() {
        // No signed-in session is kept by this stand-in.
    }
}
