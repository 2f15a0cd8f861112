/*
 * Exercises OfflineStore against a temporary folder with a fresh AES key for each test. It covers
 * an append-only attempt log keyed by client attempt id, a pending queue cleared by
 * acknowledgement, downloads and hash-named assets written as sealed files, secure key-value
 * entries, and seal and open as authenticated encryption. Files are written as callers do, by
 * streaming content in and then finishing. Raw SQL is used only to check that the attempt table
 * refuses changes.
 */
package in.ixtavio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineStoreTest {
  /**
   * A 64-character lowercase hex name, the only form assetFile accepts.
   */
  private static final String SHA = "9f86d081884c7d659a2feaa0c55ad015a3bf4f1b2b0b822cd15d6c15b0f00a08";

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private SecretKey key;
  private OfflineStore store;

  @Before
  public void open() throws Exception {
    key = KeyGenerator.getInstance("AES").generateKey();
    // A new key and an empty folder per test keep files and sealed data from carrying over between
    // tests.
    store = new OfflineStore(RuntimeEnvironment.getApplication(), folder.getRoot(), key);
  }

  private static byte[] utf8(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  /** Writes a finished file as the download and asset callers do. */
  private static void write(File file, byte[] content) throws IOException {
    OfflineStore.appendAll(file, new ByteArrayInputStream(content));
    // finish completes the file after appending; it returns the length and fails if run twice, as
    // chunksAppendOnlyWhereTheLastEnded shows.
    OfflineStore.finish(file);
  }

  @Test
  public void attemptsAreAppendedOnceAndQueuedWithThem() throws Exception {
    JSONObject first = store.appendAttempt("a1", "{\"q\":1}", true);
    assertEquals(1, first.getLong("seq"));
    assertFalse(first.getBoolean("duplicate"));
    // Replaying id a1 returns the first seq with duplicate true and keeps the first json; {"q":2}
    // is dropped.
    JSONObject replay = store.appendAttempt("a1", "{\"q\":2}", true);
    assertEquals(1, replay.getLong("seq"));
    assertTrue(replay.getBoolean("duplicate"));

    JSONObject stored = store.readAttempts(0, 10).getJSONObject(0);
    assertEquals("a1", stored.getString("clientAttemptId"));
    assertEquals("{\"q\":1}", stored.getString("json"));
    // An attempt appended with true is also queued, and a replay adds nothing, so pending holds
    // the original json once.
    JSONArray queued = store.pending(10);
    assertEquals(1, queued.length());
    assertEquals("{\"q\":1}", queued.getJSONObject(0).getString("json"));
  }

  @Test
  public void attemptsPageBySeqAndCannotBeChanged() throws Exception {
    store.appendAttempt("a1", "1", false);
    store.appendAttempt("a2", "2", false);
    store.appendAttempt("a3", "3", false);
    // Seqs run 1, 2, 3, so readAttempts(1, 1) returns one row past seq 1, which is a2.
    JSONArray page = store.readAttempts(1, 1);
    assertEquals(1, page.length());
    assertEquals("a2", page.getJSONObject(0).getString("clientAttemptId"));
    // Attempts appended with false are never queued.
    assertEquals(0, store.pending(10).length());

    SQLiteDatabase db = store.getWritableDatabase();
    // Update, delete and insert-or-replace on attempt all throw, so the table only grows through
    // appendAttempt and still holds 3 rows.
    assertThrows(SQLException.class, () -> db.execSQL("UPDATE attempt SET created_at = 0"));
    assertThrows(SQLException.class, () -> db.execSQL("DELETE FROM attempt"));
    assertThrows(SQLException.class,
        () -> db.execSQL("INSERT OR REPLACE INTO attempt VALUES (1, 'a1', x'00', 0)"));
    assertEquals(3, store.readAttempts(0, 10).length());
    // An empty id or a null json is refused.
    assertThrows(IllegalArgumentException.class, () -> store.appendAttempt("", "1", false));
    assertThrows(IllegalArgumentException.class, () -> store.appendAttempt("a4", null, false));
  }

  @Test
  public void theQueueComesBackInOrderUntilAcknowledged() throws Exception {
    long one = store.enqueue("one");
    long two = store.enqueue("two");
    store.enqueue("three");
    JSONArray first = store.pending(2);
    assertEquals("one", first.getJSONObject(0).getString("json"));
    // pending(2) returns the two oldest entries in enqueue order, each with its id.
    assertEquals(two, first.getJSONObject(1).getLong("id"));

    // ack returns the count removed: one matches and 999 matches nothing, giving 1; an empty list
    // removes 0.
    assertEquals(1, store.ack(List.of(one, 999L)));
    assertEquals(0, store.ack(List.of()));
    assertEquals("two", store.pending(10).getJSONObject(0).getString("json"));
    assertThrows(IllegalArgumentException.class, () -> store.enqueue(null));
  }

  @Test
  public void downloadsAreWrittenListedReadAndDeleted() throws Exception {
    byte[] plain = utf8("paper one");
    File file = store.downloadFile("paper-1");
    write(file, OfflineStore.seal(key, plain));
    store.putDownload("paper-1", "{\"title\":\"One\"}");
    // Writing meta again for the same id replaces it rather than adding a row.
    store.putDownload("paper-1", "{\"title\":\"One again\"}");

    JSONArray listed = store.listDownloads();
    assertEquals(1, listed.length());
    // bytes is the file's size on disk, which is the sealed length, not that of the plaintext.
    assertEquals(file.length(), listed.getJSONObject(0).getLong("bytes"));
    assertEquals("{\"title\":\"One again\"}", listed.getJSONObject(0).getString("meta"));
    assertArrayEquals(plain, store.readDownload("paper-1", key));

    // Deleting removes both file and row, so reading afterwards throws IOException.
    store.deleteDownload("paper-1");
    assertFalse(file.exists());
    assertEquals(0, store.listDownloads().length());
    assertThrows(IOException.class, () -> store.readDownload("paper-1", key));
  }

  @Test
  public void downloadRowsAndIdsFollowTheRules() throws Exception {
    // Only ids with a file are listed: "gone" has a row but no file and is left out, while a null
    // meta comes back as JSON null.
    write(store.downloadFile("kept"), utf8("x"));
    store.putDownload("kept", null);
    store.putDownload("gone", "{}");
    JSONArray listed = store.listDownloads();
    assertEquals(1, listed.length());
    assertTrue(listed.getJSONObject(0).isNull("meta"));
    // Null, empty, path-like or dotted ids are refused, as is 65 characters; each bad value labels
    // its case.
    for (String bad : new String[] {null, "", "../x", "a/b", "a.b", "x".repeat(65)}) {
      assertThrows(String.valueOf(bad), IllegalArgumentException.class, () -> store.downloadFile(bad));
    }
  }

  @Test
  public void chunksAppendOnlyWhereTheLastEnded() throws Exception {
    File file = store.downloadFile("big");
    // Each append must start where the file ends: after 100 and 50 bytes it is 150 long, so
    // offsets 100 and 200 are refused, while offset 0 starts over and leaves 10 bytes.
    OfflineStore.append(file, 0, new byte[100]);
    OfflineStore.append(file, 100, new byte[50]);
    assertThrows(IllegalArgumentException.class, () -> OfflineStore.append(file, 100, new byte[1]));
    assertThrows(IllegalArgumentException.class, () -> OfflineStore.append(file, 200, new byte[1]));
    OfflineStore.append(file, 0, new byte[10]);
    assertEquals(10, OfflineStore.finish(file));
    // A file that has been finished cannot be finished again.
    assertThrows(IOException.class, () -> OfflineStore.finish(file));
  }

  @Test
  public void assetsAreNamedByLowercaseSha256() throws Exception {
    byte[] plain = utf8("figure");
    write(store.assetFile(SHA), OfflineStore.seal(key, plain));
    assertTrue(store.hasAsset(SHA));
    assertArrayEquals(plain, store.readAsset(SHA, key));
    store.deleteAsset(SHA);
    assertFalse(store.hasAsset(SHA));
    // Deleting an asset that is already gone does not throw.
    store.deleteAsset(SHA);
    // Uppercase, 63 characters and a path prefix are refused.
    for (String bad : new String[] {null, SHA.toUpperCase(), SHA.substring(1), "../" + SHA.substring(3)}) {
      assertThrows(String.valueOf(bad), IllegalArgumentException.class, () -> store.assetFile(bad));
    }
  }

  @Test
  public void secureValuesAreSetReplacedAndRemoved() throws Exception {
    assertNull(store.secureGet("token"));
    store.secureSet("token", "t1");
    // A second set replaces the value; remove makes get return null again.
    store.secureSet("token", "t2");
    assertEquals("t2", store.secureGet("token"));
    store.secureRemove("token");
    assertNull(store.secureGet("token"));
    // An empty key or a null value is refused.
    assertThrows(IllegalArgumentException.class, () -> store.secureSet("", "t"));
    assertThrows(IllegalArgumentException.class, () -> store.secureSet("token", null));
  }

  @Test
  public void sealedValuesOpenOnlyWhenIntact() throws Exception {
    byte[] plain = utf8("0123456789");
    byte[] sealed = OfflineStore.seal(key, plain);
    // Ten plaintext bytes seal to 38, a fixed overhead of 28 bytes.
    assertEquals(38, sealed.length);
    assertArrayEquals(plain, OfflineStore.open(key, sealed));
    // Flipping one bit inside the sealed bytes makes open fail its integrity check.
    sealed[20] ^= 1;
    assertThrows(GeneralSecurityException.class, () -> OfflineStore.open(key, sealed));
    // 27 bytes is shorter than the sealing overhead, so it cannot be a sealed value.
    assertThrows(GeneralSecurityException.class, () -> OfflineStore.open(key, new byte[27]));
    SecretKey other = KeyGenerator.getInstance("AES").generateKey();
    // Data sealed under one key does not open under another.
    assertThrows(GeneralSecurityException.class, () -> OfflineStore.open(other, OfflineStore.seal(key, plain)));
  }
}
