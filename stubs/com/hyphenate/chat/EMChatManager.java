// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
  final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
  /** Each user's conversations as the device stores them, kept across logout; the cache holds those loaded since login. */
  private final Map<String, Map<String, EMConversation>> stores = new HashMap<>();
  final Map<String, EMConversation> cache = new LinkedHashMap<>();

  private Map<String, EMConversation> store() {
    String user = EMClient.getInstance().user;
    return user == null ? new HashMap<>() : stores.computeIfAbsent(user, k -> new LinkedHashMap<>());
  }

  public void addMessageListener(EMMessageListener listener) { if (!listeners.contains(listener)) listeners.add(listener); }
  public void removeMessageListener(EMMessageListener listener) { listeners.remove(listener); }

  public void loadAllConversations() { cache.putAll(store()); }
  public Map<String, EMConversation> getAllConversations() { return new LinkedHashMap<>(cache); }

  public EMConversation getConversation(String id) {
    EMConversation conversation = store().get(id);
    if (conversation != null) cache.put(id, conversation);
    return conversation;
  }

  public EMConversation getConversation(String id, EMConversation.EMConversationType type) { return getConversation(id); }

  private EMConversation conversation(String id, EMMessage.ChatType type) {
    EMConversation conversation = store().computeIfAbsent(id, k -> new EMConversation(id, EMConversation.EMConversationType.values()[type.ordinal()]));
    cache.put(id, conversation);
    return conversation;
  }

  public boolean deleteConversation(String id, boolean deleteMessages) {
    if (deleteMessages) store().remove(id);
    return cache.remove(id) != null;
  }

  public int getUnreadMessageCount() {
    int count = 0;
    for (EMConversation conversation : cache.values()) count += conversation.getUnreadMsgCount();
    return count;
  }

  public EMMessage getMessage(String messageId) {
    for (EMConversation conversation : store().values()) {
      for (EMMessage message : conversation.messages) if (message.getMsgId().equals(messageId)) return message;
    }
    return null;
  }

  public void ackConversationRead(String conversationId) throws HyphenateException {
    EMClient.getInstance().requireUser();
    EMConversation conversation = getConversation(conversationId);
    if (conversation != null) conversation.markAllMessagesAsRead();
  }

  public void ackMessageRead(String to, String messageId) throws HyphenateException {
    // Only clears the local unread flag; the SDK also sends a read receipt to the sender, which
    // here never reaches their onMessageRead.
    EMClient.getInstance().requireUser();
    EMMessage message = getMessage(messageId);
    if (message != null) message.unread = false;
  }

  /** Uploads the attachment, checks the recipients, stores the message and hands it on to each of them. */
  public void sendMessage(EMMessage message) {
    // Runs all the way through on the calling thread and calls the callback before it returns,
    // whereas the SDK sends in the background and reports through the callback later.
    EMClient client = EMClient.getInstance();
    message.from = client.user;
    message.msgTime = System.currentTimeMillis();
    message.status = EMMessage.Status.INPROGRESS;
    try {
      List<String> recipients = new ArrayList<>();
      if (message.chatType == EMMessage.ChatType.Chat) {
        client.requireUser();
        if (!ChatServer.accounts.containsKey(message.to)) throw new HyphenateException("user " + message.to + " doesn't exist");
        recipients.add(message.to);
      } else {
        EMGroup group = client.groupManager().group(message.to);
        if (!group.members.contains(message.from)) throw new HyphenateException("not a member of group " + message.to);
        recipients.addAll(group.members);
        recipients.remove(message.from);
      }
      if (message.body instanceof EMFileMessageBody) ((EMFileMessageBody) message.body).upload(message.callback);
      if (message.type != EMMessage.Type.CMD) conversation(message.to, message.chatType).messages.add(message);
      for (String recipient : recipients) {
        if (recipient.equals(client.user)) receive(new ArrayList<>(List.of(message)));
        else ChatServer.queue(ChatServer.undelivered, recipient, message);
      }
      message.status = EMMessage.Status.SUCCESS;
      message.callback.onSuccess();
    } catch (HyphenateException | IOException e) {
      message.status = EMMessage.Status.FAIL;
      message.callback.onError(500, e.toString());
    }
  }

  /** Gives the logged-in user their copies of sent messages: stored unread (cmd ones not), then to the listeners. */
  void receive(List<EMMessage> sent) {
    String user = EMClient.getInstance().user;
    List<EMMessage> messages = new ArrayList<>(), cmds = new ArrayList<>();
    for (EMMessage original : sent) {
      EMMessage message = original.receivedBy(user);
      if (message.type == EMMessage.Type.CMD) {
        cmds.add(message);
        continue;
      }
      messages.add(message);
      boolean single = message.chatType == EMMessage.ChatType.Chat;
      conversation(single ? message.from : message.to, message.chatType).messages.add(message);
      if (single) ChatServer.queue(ChatServer.receipts, message.from, original);
    }
    for (EMMessageListener listener : listeners) {
      if (!messages.isEmpty()) listener.onMessageReceived(messages);
      if (!cmds.isEmpty()) listener.onCmdMessageReceived(cmds);
    }
  }

  public void downloadAttachment(EMMessage message) {
    // Copies at once on the calling thread and calls back before returning, whereas the SDK
    // downloads in the background.
    if (!(message.body instanceof EMFileMessageBody)) {
      message.callback.onError(400, "no attachment");
      return;
    }
    EMFileMessageBody body = (EMFileMessageBody) message.body;
    try {
      ChatServer.download(body.remoteUrl, body.secret, new File(body.localUri.getPath()));
      body.downloadStatus = EMFileMessageBody.EMDownloadStatus.SUCCESSED;
      message.callback.onSuccess();
    } catch (IOException e) {
      body.downloadStatus = EMFileMessageBody.EMDownloadStatus.FAILED;
      message.callback.onError(400, e.toString());
    }
  }
}
