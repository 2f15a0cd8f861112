/*
 * Declares the client side of the identity credential service binder interface, with two calls
 * that each take a callbacks object, a request and ApiMetadata. Stub.asInterface turns an IBinder
 * into a usable service. Its Proxy writes the interface token and then the three arguments into a
 * parcel, and sends them as transaction 1 for getCredential or 10 for signalCredentialState.
 */
package miretra;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.identitycredentials.GetCredentialRequest;
import com.google.android.gms.identitycredentials.SignalCredentialStateRequest;
import com.google.android.gms.internal.identity_credentials.zza;
import com.google.android.gms.internal.identity_credentials.zzb;
import com.google.android.gms.internal.identity_credentials.zzc;

public interface IIdentityCredentialService extends IInterface {
    void signalCredentialState(IIdentityCredentialCallbacks iIdentityCredentialCallbacks, SignalCredentialStateRequest request, ApiMetadata metadata) throws RemoteException;

    void getCredential(IIdentityCredentialCallbacks iIdentityCredentialCallbacks, GetCredentialRequest getCredentialRequest, ApiMetadata metadata) throws RemoteException;

    public static abstract class Stub extends zzb implements IIdentityCredentialService {
        public static IIdentityCredentialService asInterface(IBinder iBinder) {
            // A null binder yields null, so callers must check the result before using it.
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.identitycredentials.internal.IIdentityCredentialService");
            // When the binder carries a local implementation of this exact interface, it is
            // returned as is and no parcel is ever built. Anything else, including a local object
            // of another type, is wrapped in a Proxy.
            if (queryLocalInterface instanceof IIdentityCredentialService) {
                return (IIdentityCredentialService) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        protected Stub() {
            super(null);
        }

        public static class Proxy extends zza implements IIdentityCredentialService {
            Proxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.identitycredentials.internal.IIdentityCredentialService");
            }

            @Override
            public void getCredential(IIdentityCredentialCallbacks iIdentityCredentialCallbacks, GetCredentialRequest getCredentialRequest, ApiMetadata metadata) throws RemoteException {
                Parcel data = obtainAndWriteInterfaceToken();
                // Arguments are written in a fixed order, first the callbacks, then the request,
                // then the metadata, and the receiving side has to read them in that same order.
                // The callbacks object is written with zzc.zzc, while the two parcelables use
                // zzc.zzb.
                zzc.zzc(data, iIdentityCredentialCallbacks);
                zzc.zzb(data, getCredentialRequest);
                zzc.zzb(data, metadata);
                // Code 1 selects getCredential on the receiving side. No reply value is read here,
                // so any outcome can only come back through the callbacks object written above.
                transactAndReadExceptionReturnVoid(1, data);
            }

            @Override
            public void signalCredentialState(IIdentityCredentialCallbacks iIdentityCredentialCallbacks, SignalCredentialStateRequest request, ApiMetadata metadata) throws RemoteException {
                Parcel data = obtainAndWriteInterfaceToken();
                zzc.zzc(data, iIdentityCredentialCallbacks);
                zzc.zzb(data, request);
                zzc.zzb(data, metadata);
                // This uses the same layout as getCredential, differing only in transaction code
                // 10 and the request type.
                transactAndReadExceptionReturnVoid(10, data);
            }
        }
    }
}
