// Stand-in for Google sign-in internal zzf: the connected sign-in client that calls a, b, d run
// on; it gives the sign-in service (zzt) and the options it was connected with.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

interface zzf extends Api.AnyClient {
    zzt getService();

    GoogleSignInOptions zzo();
}
