package in.ixtavio.app;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and replays page calls from a file: one
 * Capacitor message per line, as the page's native-bridge.js posts them. Every script the bridge
 * sends back to the page is printed. Run with {@code mvn -q test -Dtest=StartApp -Dcalls=FILE}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void run() throws Exception {
    Page page = Page.start();
    System.out.println("started " + page.activity.getClass().getName());
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
      if (line.isBlank()) continue;
      System.out.println("> " + line);
      page.post(line);
      print(page, Duration.ofMillis(300));
    }
    print(page, Duration.ofSeconds(2));
  }

  private int printed;

  /** Runs the app for a while and prints what the bridge sent to the page meanwhile. */
  private void print(Page page, Duration time) {
    page.pump(time);
    for (; printed < page.scripts.size(); printed++) System.out.println("< " + page.scripts.get(printed));
  }
}
