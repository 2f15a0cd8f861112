/*
 * Supplies a base implementation of the identity credential callbacks in which every callback
 * rejects the call. Each of the fifteen overrides first requires a non-null status through
 * Kotlin's parameter check and then throws UnsupportedOperationException. A subclass therefore
 * overrides only the callbacks it expects to receive. Any other callback that the inherited
 * dispatcher routes here fails instead of being silently ignored.
 */
package miretra;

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

import kotlin.jvm.internal.Intrinsics;

/**
 * Abstract, so it is used only through a subclass. Because it extends
 * IIdentityCredentialCallbacks.Stub, whose dispatchTransaction routes each transaction code to one
 * of the methods below, whatever a subclass does not override lands on a throwing default.
 */
public abstract class DefaultIdentityCredentialCallbacks extends IIdentityCredentialCallbacks.Stub {
    @Override
    public void onCreateCredentialV2(Status status, CreateCredentialHandle result) {
        // Only status is passed to Intrinsics.checkNotNullParameter, along with its parameter name.
        // The result argument isn't touched before the throw.
        Intrinsics.checkNotNullParameter(status, "status");
        // The null check comes first, so a null status produces the Kotlin null-parameter
        // exception rather than UnsupportedOperationException. A non-null status always reaches
        // this throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onExportCredentialsToDeviceSetup(Status status, ExportCredentialsToDeviceSetupResponse result) {
        // This callback follows the same order as every other one here, the status check and then
        // the throw. A null ExportCredentialsToDeviceSetupResponse does not change the outcome.
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreateCredential(Status status, CreateCredentialResponse result) {
        // The dispatcher sends transaction code 6 here, which is distinct from code 7 for
        // onCreateCredentialV2. A subclass handling credential creation may need to override both.
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onClearRegistry(Status status, ClearRegistryResponse result) {
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onImportCredentialsForDeviceSetup(Status status, ImportCredentialsForDeviceSetupResponse result) {
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onSignalCredentialState(Status status, SignalCredentialStateResponse result) {
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    /**
     * Code 14 in the dispatcher lands here, and without an override the exception propagates back
     * out of dispatchTransaction, which has no catch.
     */
    @Override
    public void onGetCredentialTransferCapabilities(Status status, CredentialTransferCapabilities result) {
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onRegisterCreationOptions(Status status, RegisterCreationOptionsResponse result) {
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onClearCredentialState(Status status, ClearCredentialStateResponse result) {
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onRegisterExport(Status status, RegisterExportResponse result) {
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onClearCreationOptions(Status status, ClearCreationOptionsResponse result) {
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onImportCredentials(Status status, PendingImportCredentialsHandle result) {
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onGetCredential(Status status, PendingGetCredentialHandle result) {
        // The dispatcher sends transaction code 1 here. A subclass that does not override this
        // method throws as soon as that code arrives.
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onRegisterCredentials(Status status, RegistrationResponse result) {
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void onClearExport(Status status, ClearExportResponse result) {
        // This is the last of the fifteen defaults, bound to code 11. Like all the others, it
        // never reads result.
        Intrinsics.checkNotNullParameter(status, "status");
        throw new UnsupportedOperationException();
    }
}
