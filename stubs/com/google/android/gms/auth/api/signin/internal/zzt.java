// Stand-in for Google sign-in internal zzt: the sign-in service; each request answers on the
// given callback (zzc).
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

interface zzt {
    /** Silent sign-in with the options; answers zzc(account, status). */
    void zzc(zzc callbacks, GoogleSignInOptions options);

    /** Sign-out; answers zze(status). */
    void zzd(zzc callbacks, GoogleSignInOptions options);

    /** Revoke access; answers zzf(status). */
    void zze(zzc callbacks, GoogleSignInOptions options);
}
