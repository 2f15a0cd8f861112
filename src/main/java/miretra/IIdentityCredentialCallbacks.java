/*
 * Declares the callback side of the identity credential binder interface, made of fifteen methods
 * that each take a Status and one typed result object. It also declares a Stub that turns an
 * incoming transaction into a call on one of those methods. The Stub's constructor passes the
 * interface descriptor to its superclass. Its dispatchTransaction maps each transaction code from
 * 1 through 15 to exactly one callback, taking the Status first and the typed result second before
 * invoking it. The sending side must therefore write those two values in that order for each code,
 * and codes outside 1 to 15 are reported as unhandled by returning false.
 */
package miretra;

import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.identitycredentials.ClearCreationOptionsResponse;
import com.google.android.gms.identitycredentials.ClearCredentialStateResponse;
import com.google.android.gms.identitycredentials.ClearExportResponse;
import com.google.android.gms.identitycredentials.ClearRegistryResponse;
import com.google.android.gms.identitycredentials.CreateCredentialHandle;
import com.google.android.gms.identitycredentials.CreateCredentialResponse;
import com.google.android.gms.identitycredentials.CredentialTransferCapabilities;
import com.google.android.gms.identitycredentials.ExportCredentialsToDeviceSetupResponse;
import com.google.android.gms.identitycredentials.ImportCredentialsForDeviceSetupResponse;
import com.google.android.gms.identitycredentials.PendingGetCredentialHandle;
import com.google.android.gms.identitycredentials.PendingImportCredentialsHandle;
import com.google.android.gms.identitycredentials.RegisterCreationOptionsResponse;
import com.google.android.gms.identitycredentials.RegisterExportResponse;
import com.google.android.gms.identitycredentials.RegistrationResponse;
import com.google.android.gms.identitycredentials.SignalCredentialStateResponse;
import com.google.android.gms.internal.identity_credentials.zzb;
import com.google.android.gms.internal.identity_credentials.zzc;

/**
 * Each method pairs a Status with the result type of one operation. The declaration order here
 * does not follow the transaction codes, so the code-to-method mapping exists only in
 * Stub.dispatchTransaction.
 */
public interface IIdentityCredentialCallbacks extends IInterface {
    /**
     * This is separate from onCreateCredential: this method receives a CreateCredentialHandle and
     * is bound to code 7, while onCreateCredential receives a CreateCredentialResponse on code 6.
     */
    void onCreateCredentialV2(Status status, CreateCredentialHandle result);

    void onExportCredentialsToDeviceSetup(Status status, ExportCredentialsToDeviceSetupResponse result);

    void onCreateCredential(Status status, CreateCredentialResponse result);

    void onClearRegistry(Status status, ClearRegistryResponse result);

    void onImportCredentialsForDeviceSetup(Status status, ImportCredentialsForDeviceSetupResponse result);

    void onSignalCredentialState(Status status, SignalCredentialStateResponse result);

    void onGetCredentialTransferCapabilities(Status status, CredentialTransferCapabilities result);

    void onRegisterCreationOptions(Status status, RegisterCreationOptionsResponse result);

    void onClearCredentialState(Status status, ClearCredentialStateResponse result);

    void onRegisterExport(Status status, RegisterExportResponse result);

    void onClearCreationOptions(Status status, ClearCreationOptionsResponse result);

    void onImportCredentials(Status status, PendingImportCredentialsHandle result);

    void onGetCredential(Status status, PendingGetCredentialHandle result);

    void onRegisterCredentials(Status status, RegistrationResponse result);

    void onClearExport(Status status, ClearExportResponse result);

    /**
     * Abstract because it implements none of the fifteen callbacks itself. Concrete behaviour
     * comes from a subclass such as DefaultIdentityCredentialCallbacks, which extends this Stub.
     */
    public static abstract class Stub extends zzb implements IIdentityCredentialCallbacks {
        public Stub() {
            // This fully qualified descriptor identifies the callbacks interface. Under the usual
            // binder convention it must stay identical to the descriptor the remote sender uses
            // for this interface.
            super("com.google.android.gms.identitycredentials.internal.IIdentityCredentialCallbacks");
        }

        // Reads the status and result for the transaction code and dispatches to the matching callback.
        @Override
        protected boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
            // Only parcel is read. The reply parcel is never written in any case, so no callback
            // returns data to the caller, and flags is not consulted.
            switch (code) {
                // Worked case: a transaction with code 1 yields a Status and then a
                // PendingGetCredentialHandle, and ends in onGetCredential. On a
                // DefaultIdentityCredentialCallbacks subclass that has not overridden that method,
                // the call throws UnsupportedOperationException out of this method.
                case 1: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    PendingGetCredentialHandle result = (PendingGetCredentialHandle) zzc.zza(parcel, PendingGetCredentialHandle.CREATOR);
                    // This runs only after both values have been taken, so it sees the parcel
                    // after everything this case expects has been consumed. The callback is not
                    // invoked until it returns.
                    enforceNoDataAvail(parcel);
                    onGetCredential(status, result);
                    // Returning true marks the code as handled. Every case from 1 to 15 does so,
                    // but only after its callback returns normally.
                    return true;
                }
                // Each case declares its locals inside its own braces, which lets every case reuse
                // the names status and result without clashing.
                case 2: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    RegistrationResponse result = (RegistrationResponse) zzc.zza(parcel, RegistrationResponse.CREATOR);
                    enforceNoDataAvail(parcel);
                    onRegisterCredentials(status, result);
                    return true;
                }
                case 3: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    ClearRegistryResponse result = (ClearRegistryResponse) zzc.zza(parcel, ClearRegistryResponse.CREATOR);
                    enforceNoDataAvail(parcel);
                    onClearRegistry(status, result);
                    return true;
                }
                case 4: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    PendingImportCredentialsHandle result = (PendingImportCredentialsHandle) zzc.zza(parcel, PendingImportCredentialsHandle.CREATOR);
                    enforceNoDataAvail(parcel);
                    onImportCredentials(status, result);
                    return true;
                }
                case 5: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    RegisterExportResponse result = (RegisterExportResponse) zzc.zza(parcel, RegisterExportResponse.CREATOR);
                    enforceNoDataAvail(parcel);
                    onRegisterExport(status, result);
                    return true;
                }
                case 6: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    CreateCredentialResponse result = (CreateCredentialResponse) zzc.zza(parcel, CreateCredentialResponse.CREATOR);
                    enforceNoDataAvail(parcel);
                    onCreateCredential(status, result);
                    return true;
                }
                // Codes 6 and 7 both concern credential creation but use different result types
                // and CREATOR fields. Each code must therefore keep its own type and its own
                // callback.
                case 7: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    CreateCredentialHandle result = (CreateCredentialHandle) zzc.zza(parcel, CreateCredentialHandle.CREATOR);
                    enforceNoDataAvail(parcel);
                    onCreateCredentialV2(status, result);
                    return true;
                }
                case 8: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    RegisterCreationOptionsResponse result = (RegisterCreationOptionsResponse) zzc.zza(parcel, RegisterCreationOptionsResponse.CREATOR);
                    enforceNoDataAvail(parcel);
                    onRegisterCreationOptions(status, result);
                    return true;
                }
                case 9: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    ClearCredentialStateResponse result = (ClearCredentialStateResponse) zzc.zza(parcel, ClearCredentialStateResponse.CREATOR);
                    enforceNoDataAvail(parcel);
                    onClearCredentialState(status, result);
                    return true;
                }
                // Callback code 10 and service transaction 10 (signalCredentialState in
                // IIdentityCredentialService.Proxy) share a number, as do callback code 1 and
                // service transaction 1 (getCredential). Each switch is independent, so
                // renumbering one side does not renumber the other.
                case 10: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    SignalCredentialStateResponse result = (SignalCredentialStateResponse) zzc.zza(parcel, SignalCredentialStateResponse.CREATOR);
                    enforceNoDataAvail(parcel);
                    onSignalCredentialState(status, result);
                    return true;
                }
                case 11: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    ClearExportResponse result = (ClearExportResponse) zzc.zza(parcel, ClearExportResponse.CREATOR);
                    enforceNoDataAvail(parcel);
                    onClearExport(status, result);
                    return true;
                }
                case 12: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    ImportCredentialsForDeviceSetupResponse result = (ImportCredentialsForDeviceSetupResponse) zzc.zza(parcel, ImportCredentialsForDeviceSetupResponse.CREATOR);
                    enforceNoDataAvail(parcel);
                    onImportCredentialsForDeviceSetup(status, result);
                    return true;
                }
                case 13: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    ExportCredentialsToDeviceSetupResponse result = (ExportCredentialsToDeviceSetupResponse) zzc.zza(parcel, ExportCredentialsToDeviceSetupResponse.CREATOR);
                    enforceNoDataAvail(parcel);
                    onExportCredentialsToDeviceSetup(status, result);
                    return true;
                }
                // Code 14 is the only case whose result type is not named as a response or a
                // handle. It is dispatched exactly like the others.
                case 14: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    CredentialTransferCapabilities result = (CredentialTransferCapabilities) zzc.zza(parcel, CredentialTransferCapabilities.CREATOR);
                    enforceNoDataAvail(parcel);
                    onGetCredentialTransferCapabilities(status, result);
                    return true;
                }
                // Code 15 is the highest code handled. A new callback needs both a method in the
                // interface and a new case here, or its transactions fall through to the default
                // branch.
                case 15: {
                    Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                    ClearCreationOptionsResponse result = (ClearCreationOptionsResponse) zzc.zza(parcel, ClearCreationOptionsResponse.CREATOR);
                    enforceNoDataAvail(parcel);
                    onClearCreationOptions(status, result);
                    return true;
                }
                // Any other code, including 0 and negative values, returns false without reading
                // the parcel or calling any callback.
                default:
                    return false;
            }
        }
    }
}
