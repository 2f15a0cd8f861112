// Stand-in for the device's sign-in service (android.credentials.CredentialManager), which never
// answers under Robolectric. It signs in one local test account for a Google ID-token request,
// with a token made from the request, and answers "no credential" to anything else. A test may
// make the device refuse instead.
package device;

import android.content.Context;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;
import android.util.Base64;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CredentialManager.class, minSdk = 34)
public class ShadowCredentialManager {
  public static final String ACCOUNT = "tester@example.com";

  /** When set, the device answers every request with this error. */
  public static GetCredentialException refusal;

  @Implementation
  protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancel,
      Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
    GetCredentialException error = refusal;
    if (error == null) {
      for (CredentialOption option : request.getCredentialOptions()) {
        if (!GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(option.getType())) continue;
        GetGoogleIdOption google = GetGoogleIdOption.createFrom(option.getCredentialRetrievalData());
        GoogleIdTokenCredential account = new GoogleIdTokenCredential.Builder()
            .setId(ACCOUNT)
            .setIdToken(idToken(google.getServerClientId(), google.getNonce()))
            .build();
        Credential credential = new Credential(account.getType(), account.getData());
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
        return;
      }
      error = new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "no credential");
    }
    GetCredentialException answer = error;
    executor.execute(() -> callback.onError(answer));
  }

  /** An unsigned JWT for the test account: the audience and nonce are the request's. */
  public static String idToken(String audience, String nonce) {
    try {
      JSONObject claims = new JSONObject().put("sub", ACCOUNT).put("email", ACCOUNT).put("aud", audience);
      if (nonce != null) claims.put("nonce", nonce);
      return part("{\"alg\":\"none\"}") + "." + part(claims.toString()) + ".";
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String part(String json) {
    return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
  }
}
