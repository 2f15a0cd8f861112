/*
 * Tests the hand-written binder interfaces for the identity-credential service under Robolectric,
 * in-process and with no Play services. A fake Service binder reads back what the proxy writes,
 * which proves how arguments are ordered and which transaction codes are used. A Recorder
 * callbacks stub is fed hand-built parcels to prove dispatch by code. Reflection then checks that
 * every method of DefaultIdentityCredentialCallbacks rejects a null status and refuses a real one.
 */
package miretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ResultReceiver;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.identitycredentials.ClearCreationOptionsResponse;
import com.google.android.gms.identitycredentials.ClearCredentialStateResponse;
import com.google.android.gms.identitycredentials.ClearExportResponse;
import com.google.android.gms.identitycredentials.ClearRegistryResponse;
import com.google.android.gms.identitycredentials.CreateCredentialHandle;
import com.google.android.gms.identitycredentials.CreateCredentialResponse;
import com.google.android.gms.identitycredentials.CredentialOption;
import com.google.android.gms.identitycredentials.CredentialTransferCapabilities;
import com.google.android.gms.identitycredentials.ExportCredentialsToDeviceSetupResponse;
import com.google.android.gms.identitycredentials.GetCredentialRequest;
import com.google.android.gms.identitycredentials.ImportCredentialsForDeviceSetupResponse;
import com.google.android.gms.identitycredentials.PendingGetCredentialHandle;
import com.google.android.gms.identitycredentials.PendingImportCredentialsHandle;
import com.google.android.gms.identitycredentials.RegisterCreationOptionsResponse;
import com.google.android.gms.identitycredentials.RegisterExportResponse;
import com.google.android.gms.identitycredentials.RegistrationResponse;
import com.google.android.gms.identitycredentials.SignalCredentialStateRequest;
import com.google.android.gms.identitycredentials.SignalCredentialStateResponse;
import com.google.android.gms.internal.identity_credentials.zzc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiretraTest {
  /**
   * Interface tokens: Service enforces SERVICE on every parcel, and the callback parcels are
   * written with CALLBACKS so that the Recorder stub accepts them.
   */
  private static final String SERVICE = "com.google.android.gms.identitycredentials.internal.IIdentityCredentialService";
  private static final String CALLBACKS = "com.google.android.gms.identitycredentials.internal.IIdentityCredentialCallbacks";

  /** Records each callback by its name, with what it was handed. */
  private static final class Recorder extends IIdentityCredentialCallbacks.Stub {
    /**
     * One entry per callback, in call order, shaped {name, status, result}; the tests find entries
     * by position, so each transact must add exactly one.
     */
    final List<Object[]> seen = new ArrayList<>();

    private void seen(String name, Status status, Object result) {
      seen.add(new Object[] {name, status, result});
    }

    /**
     * Each override records its own method name, so the dispatch test can check which method a
     * transaction code reached.
     */
    @Override public void onCreateCredentialV2(Status s, CreateCredentialHandle r) { seen("onCreateCredentialV2", s, r); }
    @Override public void onExportCredentialsToDeviceSetup(Status s, ExportCredentialsToDeviceSetupResponse r) { seen("onExportCredentialsToDeviceSetup", s, r); }
    @Override public void onCreateCredential(Status s, CreateCredentialResponse r) { seen("onCreateCredential", s, r); }
    @Override public void onClearRegistry(Status s, ClearRegistryResponse r) { seen("onClearRegistry", s, r); }
    @Override public void onImportCredentialsForDeviceSetup(Status s, ImportCredentialsForDeviceSetupResponse r) { seen("onImportCredentialsForDeviceSetup", s, r); }
    @Override public void onSignalCredentialState(Status s, SignalCredentialStateResponse r) { seen("onSignalCredentialState", s, r); }
    @Override public void onGetCredentialTransferCapabilities(Status s, CredentialTransferCapabilities r) { seen("onGetCredentialTransferCapabilities", s, r); }
    @Override public void onRegisterCreationOptions(Status s, RegisterCreationOptionsResponse r) { seen("onRegisterCreationOptions", s, r); }
    @Override public void onClearCredentialState(Status s, ClearCredentialStateResponse r) { seen("onClearCredentialState", s, r); }
    @Override public void onRegisterExport(Status s, RegisterExportResponse r) { seen("onRegisterExport", s, r); }
    @Override public void onClearCreationOptions(Status s, ClearCreationOptionsResponse r) { seen("onClearCreationOptions", s, r); }
    @Override public void onImportCredentials(Status s, PendingImportCredentialsHandle r) { seen("onImportCredentials", s, r); }
    @Override public void onGetCredential(Status s, PendingGetCredentialHandle r) { seen("onGetCredential", s, r); }
    @Override public void onRegisterCredentials(Status s, RegistrationResponse r) { seen("onRegisterCredentials", s, r); }
    @Override public void onClearExport(Status s, ClearExportResponse r) { seen("onClearExport", s, r); }
  }

  /** A service binder that keeps what each transaction carried. */
  private static final class Service extends Binder {
    final List<Object[]> calls = new ArrayList<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      // Reads in the order the proxy must write: interface token, callbacks binder, request,
      // metadata; a different order would break these reads or their values.
      data.enforceInterface(SERVICE);
      IBinder callbacks = data.readStrongBinder();
      // Only two calls are modelled: code 1 is read as a GetCredentialRequest and every other code
      // as a SignalCredentialStateRequest.
      Object request = zzc.zza(data, code == 1 ? GetCredentialRequest.CREATOR : SignalCredentialStateRequest.CREATOR);
      Object metadata = zzc.zza(data, ApiMetadata.CREATOR);
      // Entry layout {code, callbacks, request, metadata}, indexed by
      // theProxyWritesItsCallsInOrder.
      calls.add(new Object[] {code, callbacks, request, metadata});
      // Writes an empty success reply, and returning true marks the code as handled.
      reply.writeNoException();
      return true;
    }
  }

  @Test
  public void asInterfaceKeepsLocalServicesAndWrapsOthers() {
    assertNull(IIdentityCredentialService.Stub.asInterface(null));
    Binder binder = new Binder();
    // The local object only has to implement the interface; a Proxy is used here just because it
    // is easy to construct.
    IIdentityCredentialService local = new IIdentityCredentialService.Stub.Proxy(binder);
    // With an interface attached under SERVICE, asInterface must return that object as-is rather
    // than wrapping the binder.
    binder.attachInterface(local, SERVICE);
    assertSame(local, IIdentityCredentialService.Stub.asInterface(binder));
    // A Service has nothing attached, so asInterface has to wrap it in a Proxy.
    assertTrue(IIdentityCredentialService.Stub.asInterface(new Service()) instanceof IIdentityCredentialService.Stub.Proxy);
  }

  @Test
  public void theProxyWritesItsCallsInOrder() throws Exception {
    Service service = new Service();
    // Binder.transact runs onTransact directly in-process, so each call is already recorded in
    // service.calls when the proxy method returns.
    IIdentityCredentialService proxy = IIdentityCredentialService.Stub.asInterface(service);
    Recorder callbacks = new Recorder();
    Bundle data = new Bundle();
    data.putString("k", "v");
    GetCredentialRequest request = new GetCredentialRequest(
        List.of(new CredentialOption("type", data, new Bundle(), "matcher", "request", "protocol")), data, "origin", new ResultReceiver(null));
    proxy.getCredential(callbacks, request, ApiMetadata.getEmptyInstance());
    proxy.signalCredentialState(callbacks, new SignalCredentialStateRequest("signal", "origin", data), ApiMetadata.getEmptyInstance());

    Object[] get = service.calls.get(0);
    assertEquals(1, get[0]);
    // Reading a strong binder in the same process gives back the Recorder object itself, so
    // identity can be asserted.
    assertSame(callbacks, get[1]);
    assertEquals("matcher", ((GetCredentialRequest) get[2]).getCredentialOptions().get(0).getRequestMatcher());
    // The metadata is rebuilt from the parcel, so only equality, not identity, can hold.
    assertEquals(ApiMetadata.getEmptyInstance(), get[3]);
    Object[] signal = service.calls.get(1);
    // signalCredentialState travels as transaction code 10.
    assertEquals(10, signal[0]);
    assertEquals("signal", ((SignalCredentialStateRequest) signal[2]).getType());
  }

  @Test
  public void callbacksAreDispatchedByTransactionCode() throws Exception {
    // Entry code-1 is the callback expected for transaction code `code`; there are 15 codes.
    String[] byCode = {"onGetCredential", "onRegisterCredentials", "onClearRegistry", "onImportCredentials",
        "onRegisterExport", "onCreateCredential", "onCreateCredentialV2", "onRegisterCreationOptions",
        "onClearCredentialState", "onSignalCredentialState", "onClearExport", "onImportCredentialsForDeviceSetup",
        "onExportCredentialsToDeviceSetup", "onGetCredentialTransferCapabilities", "onClearCreationOptions"};
    Recorder callbacks = new Recorder();
    for (int code = 1; code <= 15; code++) {
      Parcel data = Parcel.obtain();
      data.writeInterfaceToken(CALLBACKS);
      // The status code equals the transaction code (for example, code 7 carries Status(7)), so
      // the check below proves the status reached the right call intact; the result is written as
      // null.
      zzc.zzb(data, new Status(code));
      zzc.zzb(data, null);
      // The Recorder is itself a stub binder, so transact dispatches straight into its onTransact.
      assertTrue(callbacks.transact(code, data, Parcel.obtain(), 0));
      // Exactly one entry per iteration, so code 3 is found at index 2.
      Object[] seen = callbacks.seen.get(code - 1);
      assertEquals("code " + code, byCode[code - 1], seen[0]);
      assertEquals(code, ((Status) seen[1]).getStatusCode());
    }

    // A second round for code 1 with a non-null result shows that a parcelled handle comes back
    // with the same PendingIntent.
    PendingIntent intent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(CALLBACKS);
    zzc.zzb(data, Status.RESULT_SUCCESS);
    zzc.zzb(data, new PendingGetCredentialHandle(intent));
    callbacks.transact(1, data, Parcel.obtain(), 0);
    // The 15 calls above fill indices 0 to 14, so this call is at index 15.
    assertEquals(intent, ((PendingGetCredentialHandle) callbacks.seen.get(15)[2]).getPendingIntent());

    Parcel unknown = Parcel.obtain();
    unknown.writeInterfaceToken(CALLBACKS);
    // An unknown code returns false and adds no entry.
    assertFalse(callbacks.transact(16, unknown, Parcel.obtain(), 0));
  }

  @Test
  public void defaultCallbacksRefuseEveryCall() throws Exception {
    // An empty anonymous subclass gives an instance whose methods are exactly the ones declared on
    // the type.
    DefaultIdentityCredentialCallbacks callbacks = new DefaultIdentityCredentialCallbacks() {};
    Method[] methods = DefaultIdentityCredentialCallbacks.class.getDeclaredMethods();
    // Exactly 15 declared methods, one per callback; any added helper method would break this
    // count and the loop below.
    assertEquals(15, methods.length);
    for (Method m : methods) {
      // A null status must throw a NullPointerException whose message names "status", and a real
      // status an UnsupportedOperationException; so the null check comes before the refusal. Each
      // call to thrown invokes the method again.
      assertEquals(m.getName(), NullPointerException.class, thrown(m, callbacks, null).getClass());
      assertTrue(thrown(m, callbacks, null).getMessage().contains("status"));
      assertEquals(m.getName(), UnsupportedOperationException.class, thrown(m, callbacks, Status.RESULT_SUCCESS).getClass());
    }
  }

  /**
   * Calls m with the given status and a null result and returns whatever m threw, unwrapped from
   * InvocationTargetException. A normal return fails the test, and other reflection errors
   * propagate.
   */
  private static Throwable thrown(Method m, Object target, Status status) throws Exception {
    try {
      m.invoke(target, status, null);
      throw new AssertionError(m.getName() + " returned");
    } catch (InvocationTargetException e) {
      return e.getCause();
    }
  }
}
