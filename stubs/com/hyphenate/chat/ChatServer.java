// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
// The chat server's stand-in: one per process, shared by every client. Uploads live in a folder under the app's files dir.
package com.hyphenate.chat;

import android.net.Uri;
import com.hyphenate.EMCallBack;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ChatServer {
  static final String URL = "https://chat.server.invalid/files/";
  /** Accounts and their passwords, push nicknames, and each uploaded file's secret. */
  static final Map<String, String> accounts = new HashMap<>(), nicknames = new HashMap<>(), secrets = new HashMap<>();
  static final Map<String, EMGroup> groups = new LinkedHashMap<>();
  /** By user: messages not yet delivered to them, and their own messages that reached their peers. */
  static final Map<String, List<EMMessage>> undelivered = new HashMap<>(), receipts = new HashMap<>();
  private static long lastId = System.currentTimeMillis() * 1000;

  static String newId() { return String.valueOf(++lastId); }

  static void queue(Map<String, List<EMMessage>> box, String user, EMMessage message) {
    box.computeIfAbsent(user, k -> new ArrayList<>()).add(message);
  }

  static List<EMMessage> take(Map<String, List<EMMessage>> box, String user) {
    List<EMMessage> messages = box.remove(user);
    return messages == null ? new ArrayList<>() : messages;
  }

  static File folder(String name) { return new File(EMClient.getInstance().context.getFilesDir(), name); }

  /** Stores what a client uploads under a new name, kept with its secret. */
  static File upload(Uri uri, String secret, EMCallBack callback) throws IOException {
    File file = new File(folder("chatserver"), UUID.randomUUID() + "-" + uri.getLastPathSegment());
    file.getParentFile().mkdirs();
    try (InputStream in = EMClient.getInstance().context.getContentResolver().openInputStream(uri)) {
      Files.copy(in, file.toPath());
    }
    secrets.put(file.getName(), secret);
    callback.onProgress(100, null);
    return file;
  }

  /** Copies an uploaded file to a client that gives its secret. */
  static void download(String url, String secret, File to) throws IOException {
    String name = url.substring(URL.length());
    if (!secret.equals(secrets.get(name))) throw new FileNotFoundException(url);
    to.getParentFile().mkdirs();
    Files.copy(new File(folder("chatserver"), name).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
