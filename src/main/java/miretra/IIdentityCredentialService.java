package miretra;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.identitycredentials.GetCredentialRequest;

import i3.g0_2;

public interface IIdentityCredentialService extends IInterface {
    void l(IIdentityCredentialCallbacks iIdentityCredentialCallbacks, g0_2 request, x2.c_2 metadata);

    void getCredential(IIdentityCredentialCallbacks iIdentityCredentialCallbacks, GetCredentialRequest getCredentialRequest, x2.c_2 metadata);

    public static abstract class Stub extends s3.b_2 implements IIdentityCredentialService {
        /**
         * A null binder gives null. A binder whose local interface already implements this type is
         * returned directly, with no parceling. Any other binder is wrapped in a Proxy.
         */
        public static IIdentityCredentialService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.identitycredentials.internal.IIdentityCredentialService");
            if (queryLocalInterface instanceof IIdentityCredentialService) {
                return (IIdentityCredentialService) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        protected Stub() {
            super(null);
        }

        public static class Proxy extends s3.a_2 implements IIdentityCredentialService {
            Proxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.identitycredentials.internal.IIdentityCredentialService");
            }

            @Override
            public void getCredential(IIdentityCredentialCallbacks iIdentityCredentialCallbacks, GetCredentialRequest getCredentialRequest, x2.c_2 metadata) {
                // The callbacks, request and metadata are written in that order, which must match
                // the order the service reads them. Code 1 selects getCredential on the far side.
                Parcel data = b();
                s3.c_2.c(data, iIdentityCredentialCallbacks);
                s3.c_2.b(data, getCredentialRequest);
                s3.c_2.b(data, metadata);
                c(1, data);
            }

            @Override
            public void l(IIdentityCredentialCallbacks iIdentityCredentialCallbacks, g0_2 request, x2.c_2 metadata) {
                Parcel data = b();
                s3.c_2.c(data, iIdentityCredentialCallbacks);
                s3.c_2.b(data, request);
                s3.c_2.b(data, metadata);
                // This call goes out as code 10, not 2. The numbers are shared with the service,
                // so don't renumber them to close the gap.
                c(10, data);
            }
        }
    }
}
