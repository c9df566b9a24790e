// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads SDK): the adapters' start
// state; no adapter exists here.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
