// Stand-in for Google Play services common.api Result: what a finished API call hands back.
package com.google.android.gms.common.api;

public interface Result {
}
