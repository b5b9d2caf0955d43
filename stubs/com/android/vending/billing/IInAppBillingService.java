package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

/**
 * Stand-in for the Play Store billing AIDL interface (com.android.billingclient:billing:2.0.1 is
 * not served by the registry; a billing service is not rebuilt). No store binds to it here, so
 * BillingProcessor answers unpaid. Only the members that BillingProcessor 1.1.0 links against.
 */
public interface IInAppBillingService extends IInterface {
  int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;
  Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;
  Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;
  Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
  int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
  Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) throws RemoteException;
  Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) throws RemoteException;
  Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) throws RemoteException;
  int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) throws RemoteException;

  abstract class Stub extends Binder implements IInAppBillingService {
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    public static IInAppBillingService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface local = obj.queryLocalInterface(DESCRIPTOR);
      if (local instanceof IInAppBillingService) {
        return (IInAppBillingService) local;
      }
      // Unlike the generated AIDL class, which wraps a binder from another process in a proxy that
      // forwards each call, this stub throws for any binder that is not local.
      throw new UnsupportedOperationException("remote billing service not available in this build");
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
