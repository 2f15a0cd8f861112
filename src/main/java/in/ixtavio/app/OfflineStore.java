package in.ixtavio.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offline storage for answer attempts, the sync queue, downloads and secure values.
 *
 *  * <b>Answer attempts</b> live in a table that is <i>append-only at the database
 *    level</i> — every UPDATE and DELETE is an ABORT trigger.
 *  * <b>Downloads</b> are opaque blobs named by an id, with metadata kept in a table.
 *
 * Attempt bodies, queue bodies, download metadata and secure values are encrypted
 * with AES-GCM under the key passed in.
 *
 * <p>All methods are synchronous and must be called off the main thread.
 */
final class OfflineStore extends SQLiteOpenHelper {

  private static final int IV_LENGTH = 12;
  private static final int TAG_BITS = 128;

  // An id becomes a filename under downloads/. The validation is what stops
  // "..", separators, and absolute paths from ever reaching new File().
  private static final Pattern DOWNLOAD_ID = Pattern.compile("[A-Za-z0-9_-]{1,64}");
  /**
   * Lowercase hex only, so each digest maps to exactly one filename.
   */
  private static final Pattern SHA256 = Pattern.compile("[0-9a-f]{64}");

  private final SecretKey key;

  private final File dir;

  OfflineStore(Context context, File filesDir, SecretKey key) {
    super(context, "offline.db", null, 1);
    this.dir = filesDir;
    this.key = key;
  }

  /**
   * Write one chunk at {@code offset}. Must be exactly where the last one ended —
   * out-of-order or overlapping writes would make a file "complete" that isn't.
   * Offset 0 starts a fresh file.
   * The chunk is synced to disk when this returns.
   */
  static void append(File src, long offset, byte[] chunk) throws IOException {
    File into = part(src);
    into.getParentFile().mkdirs();
    // Offset 0 ignores any existing part file and truncates it. Any other offset must equal the
    // current part length: after chunks of 100 and 50 bytes, the next offset must be 150.
    long have = offset == 0 ? 0 : into.length();
    if (offset != have) throw new IllegalArgumentException("offset " + offset + " but " + have + " bytes written");

    try (FileOutputStream out = new FileOutputStream(into, offset != 0)) {
      out.write(chunk);
      // The chunk is on disk before the caller can send the next offset based on it.
      out.getFD().sync();
    }
  }

  /**
   * Write an entire stream to the part file, replacing whatever was there.
   */
  static void appendAll(File target, InputStream in) throws IOException {
    File tmp = part(target);
    tmp.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(tmp)) {
      byte[] buf = new byte[64 * 1024];
      for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
      out.getFD().sync();
    }
  }

  private static byte[] bytes(File f) throws IOException {
    if (!f.isFile()) throw new FileNotFoundException(f.getName());
    try (InputStream in = new FileInputStream(f)) {
      // The buffer is pre-sized to the file so that it normally never grows.
      ByteArrayOutputStream out = new ByteArrayOutputStream((int) f.length());
      byte[] buf = new byte[64 * 1024];
      for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
      return out.toByteArray();
    }
  }

  /**
   * This takes the caller's db so that it joins an open transaction.
   */
  private long enqueue(SQLiteDatabase db, String json)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    ContentValues v = new ContentValues();
    v.put("body", seal(json));
    v.put("created_at", System.currentTimeMillis());
    return db.insertOrThrow("sync_queue", null, v);
  }

  /**
   * Move a finished write to its final name. Returns the number of bytes that are
   * now there.
   */
  static long finish(File src) throws IOException {
    // This fails if no part file exists, for example when finish() is called twice.
    if (!part(src).renameTo(src)) throw new IOException("nothing was written for " + src.getName());
    return src.length();
  }

  static byte[] open(SecretKey key, byte[] sealed) throws GeneralSecurityException {
    // Anything under 28 bytes (12 IV bytes plus the 16-byte tag) cannot be a sealed value, so it
    // is rejected before the cipher sees it.
    if (sealed.length < IV_LENGTH + TAG_BITS / 8) throw new GeneralSecurityException("too short");
    Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
    // The layout is the one seal() writes: the first 12 bytes are the IV, and the rest is
    // ciphertext with the tag at its end.
    c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, sealed, 0, IV_LENGTH));
    return c.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
  }

  private static File part(File target) {
    return new File(target.getPath() + ".part");
  }

  // AES-GCM with the cipher's IV prepended. The tag means a tampered ciphertext fails
  // to open rather than opening as something different.
  static byte[] seal(SecretKey key, byte[] plain)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
    // No parameters are passed, so the provider picks a fresh random IV on every call. That IV has
    // to be read back from the cipher and stored, because open() cannot work without it.
    c.init(Cipher.ENCRYPT_MODE, key);
    byte[] iv = c.getIV();
    byte[] ct = c.doFinal(plain);
    // Output is IV then ciphertext-and-tag. For example, 10 plaintext bytes become 12 + 10 + 16 =
    // 38 bytes.
    byte[] out = Arrays.copyOf(iv, iv.length + ct.length);
    System.arraycopy(ct, 0, out, iv.length, ct.length);
    return out;
  }

  /** Remove acknowledged entries from the sync queue; returns how many were removed. */
  int ack(List<Long> ids) {
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try {
      int n = 0;
      // All deletes commit together. Ids that are not present add 0, and an empty list returns 0.
      for (long id : ids) n += db.delete("sync_queue", "id = ?", new String[] {Long.toString(id)});
      db.setTransactionSuccessful();
      return n;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Append one answer attempt, and, if asked, queue it for sync in the <i>same
   * transaction</i>.
   *
   * @return the attempt's sequence number and whether the id was already stored.
   */
  JSONObject appendAttempt(String clientAttemptId, String json, boolean alsoEnqueue)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
    if (clientAttemptId == null || clientAttemptId.isEmpty() || json == null)
      throw new IllegalArgumentException("clientAttemptId and json are required");
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    // The lookup runs inside the write transaction, so the check and the insert see the same
    // state.
    try (Cursor seen = db.rawQuery("SELECT seq FROM attempt WHERE client_attempt_id = ?",
        new String[] {clientAttemptId})) {
      // A replay returns the stored seq and ignores alsoEnqueue, so it is never queued a second
      // time.
      if (seen.moveToNext()) {
        // Replayed. Same id → same row, and nothing written. The dedupe is the
        // table's UNIQUE constraint; this is just the polite way in.
        return new JSONObject().put("seq", seen.getLong(0)).put("duplicate", true);
      }
      ContentValues v = new ContentValues();
      v.put("client_attempt_id", clientAttemptId);
      v.put("body", seal(json));
      v.put("created_at", System.currentTimeMillis());
      long seq = db.insertOrThrow("attempt", null, v);
      // The attempt and its queue entry commit or roll back together. If enqueue throws, the
      // attempt row is rolled back too.
      if (alsoEnqueue) enqueue(db, json);
      db.setTransactionSuccessful();
      return new JSONObject().put("seq", seq).put("duplicate", false);
    } finally {
      db.endTransaction();
    }
  }

  File assetFile(String sha256) {
    if (sha256 == null || !SHA256.matcher(sha256).matches())
      throw new IllegalArgumentException("not a sha256");
    return new File(new File(dir, "assets"), sha256);
  }

  void deleteAsset(String sha256) {
    File f = assetFile(sha256);
    // Delete results are ignored, so removing something already gone is a no-op.
    f.delete();
    part(f).delete();
  }

  void deleteDownload(String downloadId) {
    File f = downloadFile(downloadId);
    f.delete();
    part(f).delete();
    getWritableDatabase().delete("download", "download_id = ?", new String[] {downloadId});
  }

  File downloadFile(String downloadId) {
    if (downloadId == null || !DOWNLOAD_ID.matcher(downloadId).matches())
      throw new IllegalArgumentException("not a download id");
    // The final file is "<id>.bin", and its part file is "<id>.bin.part".
    return new File(new File(dir, "downloads"), downloadId + ".bin");
  }

  boolean hasAsset(String sha256) {
    return assetFile(sha256).isFile();
  }

  JSONArray listDownloads() throws GeneralSecurityException, JSONException {
    JSONArray out = new JSONArray();
    try (Cursor c = getReadableDatabase().rawQuery(
        "SELECT download_id, bytes, saved_at, meta FROM download ORDER BY saved_at", null)) {
      while (c.moveToNext()) {
        // A row whose file has gone does not get to be listed.
        if (!downloadFile(c.getString(0)).isFile()) continue;
        out.put(new JSONObject()
            .put("downloadId", c.getString(0))
            .put("bytes", c.getLong(1))
            .put("savedAt", c.getLong(2))
            .put("meta", c.isNull(3) ? JSONObject.NULL : open(c.getBlob(3))));
      }
    }
    return out;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE download ("
        + " download_id TEXT PRIMARY KEY,"
        + " bytes INTEGER NOT NULL,"
        + " saved_at INTEGER NOT NULL,"
        + " meta BLOB)");

    // AUTOINCREMENT keeps seq strictly increasing and never reused. readAttempts relies on this to
    // page by "seq > afterSeq".
    db.execSQL("CREATE TABLE attempt ("
        + " seq INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " client_attempt_id TEXT NOT NULL UNIQUE,"
        + " body BLOB NOT NULL,"
        + " created_at INTEGER NOT NULL)");
    // Attempts can be inserted once and never replaced, updated or deleted.
    db.execSQL("CREATE TRIGGER attempt_no_replace BEFORE INSERT ON attempt"
        + " WHEN EXISTS (SELECT 1 FROM attempt WHERE seq = NEW.seq OR client_attempt_id = NEW.client_attempt_id)"
        + " BEGIN SELECT RAISE(ABORT, 'attempt is append-only'); END");
    db.execSQL("CREATE TRIGGER attempt_no_update BEFORE UPDATE ON attempt"
        + " BEGIN SELECT RAISE(ABORT, 'attempt is append-only'); END");
    db.execSQL("CREATE TRIGGER attempt_no_delete BEFORE DELETE ON attempt"
        + " BEGIN SELECT RAISE(ABORT, 'attempt is append-only'); END");

    // Ids are never reused after ack() deletes rows, so a stale acknowledged id cannot remove a
    // newer entry.
    db.execSQL("CREATE TABLE sync_queue ("
        + " id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " body BLOB NOT NULL,"
        + " created_at INTEGER NOT NULL)");

    db.execSQL("CREATE TABLE secure (name TEXT PRIMARY KEY, value BLOB NOT NULL)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int from, int to) {}

  /**
   * Entries come back in enqueue order, not created_at order.
   */
  JSONArray pending(int limit) throws GeneralSecurityException, JSONException {
    JSONArray out = new JSONArray();
    try (Cursor c = getReadableDatabase().rawQuery(
        "SELECT id, body, created_at FROM sync_queue ORDER BY id LIMIT ?",
        new String[] {Integer.toString(limit)})) {
      while (c.moveToNext()) {
        out.put(new JSONObject()
            .put("id", c.getLong(0))
            .put("json", open(c.getBlob(1)))
            .put("createdAt", c.getLong(2)));
      }
    }
    return out;
  }

  /** Record a finished download. Replacing by id keeps one row per download. */
  void putDownload(String downloadId, String metaJson)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    ContentValues v = new ContentValues();
    v.put("download_id", downloadId);
    // The size is read from the file when this is called, so call it after finish(). A missing
    // file records 0.
    v.put("bytes", downloadFile(downloadId).length());
    v.put("saved_at", System.currentTimeMillis());
    // A null meta is stored as SQL NULL, and listDownloads reports it as JSON null.
    v.put("meta", metaJson == null ? null : seal(metaJson));
    getWritableDatabase().insertWithOnConflict("download", null, v, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Decrypts with the key passed in, not the store's own key.
   */
  byte[] readAsset(String sha256, SecretKey key) throws IOException, GeneralSecurityException {
    return open(key, bytes(assetFile(sha256)));
  }

  /**
   * Pass the last seq returned to get the next page. Start at 0 to read from the beginning.
   */
  JSONArray readAttempts(long afterSeq, int limit) throws GeneralSecurityException, JSONException {
    JSONArray out = new JSONArray();
    try (Cursor c = getReadableDatabase().rawQuery(
        "SELECT seq, client_attempt_id, body, created_at FROM attempt"
            + " WHERE seq > ? ORDER BY seq LIMIT ?",
        new String[] {Long.toString(afterSeq), Integer.toString(limit)})) {
      while (c.moveToNext()) {
        out.put(new JSONObject()
            .put("seq", c.getLong(0))
            .put("clientAttemptId", c.getString(1))
            .put("json", open(c.getBlob(2)))
            .put("createdAt", c.getLong(3)));
      }
    }
    return out;
  }

  /** The decrypted download. Raises if the file is missing. */
  byte[] readDownload(String downloadId, SecretKey key) throws IOException, GeneralSecurityException {
    return open(key, bytes(downloadFile(downloadId)));
  }

  /** The value for {@code name}, or null. */
  String secureGet(String name) throws GeneralSecurityException {
    try (Cursor c = getReadableDatabase().rawQuery(
        "SELECT value FROM secure WHERE name = ?", new String[] {String.valueOf(name)})) {
      return c.moveToNext() ? open(c.getBlob(0)) : null;
    }
  }

  void secureRemove(String name) {
    getWritableDatabase().delete("secure", "name = ?", new String[] {String.valueOf(name)});
  }

  void secureSet(String name, String value)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // An empty name is rejected, so no value is stored under "".
    if (name == null || name.isEmpty() || value == null) throw new IllegalArgumentException("key and value are required");
    ContentValues v = new ContentValues();
    v.put("name", name);
    v.put("value", seal(value));
    getWritableDatabase().insertWithOnConflict("secure", null, v, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /** Queue a JSON body for sync. */
  long enqueue(String json)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    if (json == null) throw new IllegalArgumentException("json is required");
    return enqueue(getWritableDatabase(), json);
  }

  /** Decrypt a sealed UTF-8 string with this store's key. */
  private String open(byte[] sealed) throws GeneralSecurityException {
    // UTF-8 here matches the encoding seal(String) uses.
    return new String(open(key, sealed), StandardCharsets.UTF_8);
  }

  private byte[] seal(String json)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    return seal(key, json.getBytes(StandardCharsets.UTF_8));
  }
}
