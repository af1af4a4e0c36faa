// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
  private static final EMClient instance = new EMClient();
  private final EMChatManager chatManager = new EMChatManager();
  private final EMGroupManager groupManager = new EMGroupManager();
  private final EMPushManager pushManager = new EMPushManager();
  private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
  Context context;
  EMOptions options;
  /** The logged-in user, or null. */
  String user;

  public static EMClient getInstance() { return instance; }

  public void init(Context context, EMOptions options) {
    this.context = context;
    this.options = options;
  }

  /**
   * Ignored here; the SDK turns its debug logging on or off.
   */
  public void setDebugMode(boolean debugMode) {}

  public EMChatManager chatManager() { return chatManager; }
  public EMGroupManager groupManager() { return groupManager; }
  public EMPushManager pushManager() { return pushManager; }

  public void addConnectionListener(EMConnectionListener listener) { connectionListeners.add(listener); }

  String requireUser() throws HyphenateException {
    if (user == null) throw new HyphenateException("not logged in");
    return user;
  }

  public void createAccount(String username, String password) throws HyphenateException {
    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) throw new HyphenateException("username or password is empty");
    if (ChatServer.accounts.putIfAbsent(username, password) != null) throw new HyphenateException("user already exists");
  }

  /** Takes what waited for the user on the server: messages, then receipts of their own. */
  public void login(String username, String password, EMCallBack callback) {
    // Checks the password and delivers waiting messages at once on the calling thread, whereas the
    // SDK logs in asynchronously and calls back later.
    String known = ChatServer.accounts.get(username);
    if (known == null || !known.equals(password)) {
      callback.onError(202, "wrong username or password");
      return;
    }
    signIn(username);
    chatManager.receive(ChatServer.take(ChatServer.undelivered, username));
    List<EMMessage> delivered = ChatServer.take(ChatServer.receipts, username);
    if (!delivered.isEmpty()) for (EMMessageListener listener : chatManager.listeners) listener.onMessageDelivered(delivered);
    for (EMConnectionListener listener : connectionListeners) listener.onConnected();
    callback.onSuccess();
  }

  /** A new session: nothing loaded yet. */
  private void signIn(String username) {
    user = username;
    chatManager.cache.clear();
    groupManager.cache.clear();
  }

  public void logout(boolean unbindToken, EMCallBack callback) {
    // unbindToken is ignored here; the SDK uses it to decide whether to unbind the device's push
    // token.
    signIn(null);
    for (EMConnectionListener listener : connectionListeners) listener.onDisconnected(0);
    callback.onSuccess();
  }
}
