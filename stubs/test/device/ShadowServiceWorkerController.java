// Stand-in for the device's WebView provider, which Robolectric lacks: Capacitor's bridge asks it
// for the service-worker controller when it loads the page.
package device;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ServiceWorkerController.class, minSdk = 24)
public class ShadowServiceWorkerController {
  private static Controller instance;

  @Implementation
  protected static ServiceWorkerController getInstance() {
    if (instance == null) instance = new Controller();
    return instance;
  }

  /** Keeps the client it is given. */
  public static final class Controller extends ServiceWorkerController {
    public ServiceWorkerClient client;

    @Override
    public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
      return null;
    }

    @Override
    public void setServiceWorkerClient(ServiceWorkerClient client) {
      this.client = client;
    }
  }
}
