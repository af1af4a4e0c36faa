// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

import android.net.Uri;
import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class EMMessage {
  public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD, CUSTOM }
  public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }
  public enum Direct { SEND, RECEIVE }
  public enum ChatType { Chat, GroupChat, ChatRoom }

  final Type type;
  EMMessageBody body;
  String msgId = ChatServer.newId(), from, to;
  long msgTime;
  ChatType chatType = ChatType.Chat;
  Status status = Status.CREATE;
  Direct direct = Direct.SEND;
  boolean unread;
  /** Kept as the SDK keeps them: JSON objects as their text. */
  private final Map<String, Object> attributes = new HashMap<>();
  EMCallBack callback;

  private EMMessage(Type type) { this.type = type; }

  public static EMMessage createSendMessage(Type type) { return new EMMessage(type); }

  private static EMMessage create(Type type, EMMessageBody body, String to) {
    EMMessage message = new EMMessage(type);
    message.body = body;
    message.to = to;
    return message;
  }

  public static EMMessage createTxtSendMessage(String content, String to) { return create(Type.TXT, new EMTextMessageBody(content), to); }
  /**
   * sendOriginalImage is ignored in this stub, so the image always goes unchanged, unlike the SDK,
   * which compresses it when the flag is false.
   */
  public static EMMessage createImageSendMessage(Uri imageUri, boolean sendOriginalImage, String to) { return create(Type.IMAGE, new EMImageMessageBody(imageUri), to); }
  public static EMMessage createVoiceSendMessage(Uri voiceUri, int timeLength, String to) { return create(Type.VOICE, new EMVoiceMessageBody(voiceUri, timeLength), to); }
  public static EMMessage createFileSendMessage(Uri fileUri, String to) { return create(Type.FILE, new EMFileMessageBody(fileUri), to); }

  public static EMMessage createVideoSendMessage(Uri videoUri, Uri thumbUri, int videoLength, String to) {
    return create(Type.VIDEO, new EMVideoMessageBody(videoUri, thumbUri, videoLength), to);
  }

  /** The recipient's copy: the same id and attributes, unread, with its attachment under the recipient's folder. */
  EMMessage receivedBy(String user) {
    EMMessage message = create(type, body.receivedIn(ChatServer.folder("chat/" + user)), to);
    message.msgId = msgId;
    message.from = from;
    message.msgTime = msgTime;
    message.chatType = chatType;
    message.status = Status.SUCCESS;
    message.direct = Direct.RECEIVE;
    message.unread = true;
    message.attributes.putAll(attributes);
    return message;
  }

  public void setTo(String to) { this.to = to; }
  public void addBody(EMMessageBody body) { this.body = body; }
  public void setChatType(ChatType chatType) { this.chatType = chatType; }
  public void setAttribute(String attribute, boolean value) { attributes.put(attribute, value); }
  public void setAttribute(String attribute, JSONObject value) { attributes.put(attribute, value.toString()); }

  public JSONObject getJSONObjectAttribute(String attribute) throws HyphenateException {
    if (!(attributes.get(attribute) instanceof String)) throw new HyphenateException("no JSON attribute " + attribute);
    try {
      return new JSONObject((String) attributes.get(attribute));
    } catch (JSONException e) {
      throw new HyphenateException(e.getMessage());
    }
  }

  public void setMessageStatusCallback(EMCallBack callback) { this.callback = callback; }

  public String getMsgId() { return msgId; }
  public String getFrom() { return from; }
  public String getTo() { return to; }
  public long getMsgTime() { return msgTime; }
  public boolean isUnread() { return unread; }
  public Status status() { return status; }
  public Direct direct() { return direct; }
  public ChatType getChatType() { return chatType; }
  public Type getType() { return type; }
  public EMMessageBody getBody() { return body; }

  @Override public String toString() { return "msg{id:" + msgId + ", from:" + from + ", to:" + to + ", type:" + type + "}"; }
}
