/*
 * Signs the player in with Google, exchanges the Google ID token for a Firebase sign-in and
 * reports the Firebase ID token to the channel listener. init() builds the sign-in client with the
 * configured web client ID and must run before getToken(). getToken() launches the sign-in screen
 * under the Google login request code; the host routes the result into onActivityResult, which
 * turns the account's ID token into a credential for onFirebaseAuth, and on success onAuthFinish
 * asks Firebase for a fresh ID token. Each failure along the way reports CHANNEL_LOGIN_FAIL to the
 * listener stored by the latest getToken().
 */
package com.xxx.sdk.service.channel;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.xxx.sdk.constants.ActivityRequestCode;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.listener.IChannelLoginListener;
import com.xxx.sdk.service.SdkManager;

public class GoogleChannel implements BaseChannel {
    /**
     * Set by each getToken(); every later callback reports to whichever listener was stored last.
     */
    private IChannelLoginListener loginListener;
    private FirebaseAuth firebaseAuth;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public void getToken(Activity activity, IChannelLoginListener loginListener) {
        this.loginListener = loginListener;
        // Signing out first clears the remembered account, so the sign-in screen lets the user
        // choose again instead of reusing the previous one.
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, ActivityRequestCode.GOOGLE_LOGIN.getCode());
    }

    @Override
    public void init() {
        // Initialize Firebase Auth
        firebaseAuth = FirebaseAuth.getInstance();
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(SdkManager.getInstance().getSdkConfig().getGoogleWebClientId())
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(SdkManager.getInstance().getActivity(), gso);
        mGoogleSignInClient.signOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so results meant for other channels do nothing here.
        if (requestCode == ActivityRequestCode.GOOGLE_LOGIN.getCode()) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d("XSDK", "firebaseAuthWithGoogle:" + account.getId());
                // The second argument is the access token, which this credential does not need, so
                // only the ID token is passed.
                onFirebaseAuth(GoogleAuthProvider.getCredential(account.getIdToken(), null));
            } catch (ApiException e) {
                // Google Sign In failed
                Log.e("XSDK", "Google sign in failed:", e);
                loginListener.onFailed(StateCode.LoginStateCode.CHANNEL_LOGIN_FAIL);
            }
        }
    }

    public void onFirebaseAuth(AuthCredential credential) {
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(SdkManager.getInstance().getActivity(),
                        new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // Sign in success, fetch the Firebase ID token
                                    Log.d("XSDK", "signInWithCredential:success");
                                    onAuthFinish();
                                } else {
                                    Log.e("XSDK", "signInWithCredential:failure", task.getException());
                                    loginListener.onFailed(StateCode.LoginStateCode.CHANNEL_LOGIN_FAIL);
                                }
                            }
                        });
    }

    private void onAuthFinish() {
        // Passing true forces a refresh, so the listener gets a newly issued token rather than a
        // cached one.
        Task<GetTokenResult> getTokenTask = firebaseAuth.getCurrentUser().getIdToken(true);
        getTokenTask.addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult result) {
                String token = result.getToken();
                loginListener.onSuccess(token);
            }
        });
        getTokenTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("XSDK", "Google get token failed:", e);
                loginListener.onFailed(StateCode.LoginStateCode.CHANNEL_LOGIN_FAIL);
            }
        });
    }
}
