// Stand-in for the mobile ads SDK's initialisation status, which no registry here serves.
package com.google.android.gms.ads.initialization;

/**
 * Has no getAdapterStatusMap, unlike the SDK's interface.
 */
public interface InitializationStatus {
}
