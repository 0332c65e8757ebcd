// Stand-in for Google sign-in internal zzc: the callbacks the sign-in service (zzt) answers on.
// Each call's callback (c, e, g) takes only the answer meant for it; the others do nothing.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

abstract class zzc {
    /** Answer to a sign-in: the account (null on failure) and its status. */
    public void zzc(GoogleSignInAccount googleSignInAccount, Status status) {
    }

    /** Answer to a sign-out. */
    public void zze(Status status) {
    }

    /** Answer to an access revoke. */
    public void zzf(Status status) {
    }
}
