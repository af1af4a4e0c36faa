// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

import android.text.TextUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class EMConversation {
  public enum EMConversationType { Chat, GroupChat, ChatRoom }
  public enum EMSearchDirection { UP, DOWN }

  private final String id;
  private final EMConversationType type;
  /** Oldest first. */
  final List<EMMessage> messages = new ArrayList<>();

  EMConversation(String id, EMConversationType type) {
    this.id = id;
    this.type = type;
  }

  public String conversationId() { return id; }
  public EMConversationType getType() { return type; }
  public String getExtField() { return ""; }
  public EMMessage getLastMessage() { return messages.isEmpty() ? null : messages.get(messages.size() - 1); }

  public int getUnreadMsgCount() {
    int count = 0;
    for (EMMessage message : messages) if (message.isUnread()) count++;
    return count;
  }

  public void markAllMessagesAsRead() { for (EMMessage message : messages) message.unread = false; }
  public void removeMessage(String messageId) { messages.removeIf(message -> message.getMsgId().equals(messageId)); }

  /** Up to pageSize messages older than startMsgId; the newest ones when it is null or empty. */
  public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
    int end = messages.size();
    for (int i = 0; i < messages.size(); i++) if (messages.get(i).getMsgId().equals(startMsgId)) end = i;
    return new ArrayList<>(messages.subList(Math.min(end, Math.max(0, end - pageSize)), end));
  }

  public List<EMMessage> searchMsgFromDB(EMMessage.Type type, long timeStamp, int maxCount, String from, EMSearchDirection direction) {
    return search(message -> type == null || message.getType() == type, now(timeStamp), maxCount, from, direction);
  }

  /** Matches a text message's text or a custom message's event. */
  public List<EMMessage> searchMsgFromDB(String keywords, long timeStamp, int maxCount, String from, EMSearchDirection direction) {
    return search(message -> message.body.text() != null && message.body.text().contains(keywords), now(timeStamp), maxCount, from, direction);
  }

  public List<EMMessage> searchMsgFromDB(long startTimeStamp, long endTimeStamp, int maxCount) {
    return search(message -> message.getMsgTime() <= endTimeStamp, startTimeStamp, maxCount, null, EMSearchDirection.DOWN);
  }

  private static long now(long timeStamp) { return timeStamp <= 0 ? System.currentTimeMillis() : timeStamp; }

  /** From time back (UP) or forward (DOWN), at most maxCount, oldest first. */
  private List<EMMessage> search(Predicate<EMMessage> match, long time, int maxCount, String from, EMSearchDirection direction) {
    List<EMMessage> found = new ArrayList<>();
    for (EMMessage message : messages) {
      boolean inRange = direction == EMSearchDirection.UP ? message.getMsgTime() <= time : message.getMsgTime() >= time;
      if (inRange && match.test(message) && (TextUtils.isEmpty(from) || from.equals(message.getFrom()))) found.add(message);
    }
    int count = Math.min(found.size(), Math.max(0, maxCount));
    return new ArrayList<>(direction == EMSearchDirection.UP ? found.subList(found.size() - count, found.size()) : found.subList(0, count));
  }
}
