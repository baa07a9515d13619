// Stand-in for Google Play services' OnFailureListener, written for this SDK.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
