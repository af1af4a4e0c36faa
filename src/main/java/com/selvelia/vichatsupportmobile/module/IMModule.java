/*
 * Bridges the JavaScript side of a React Native app to the EMClient chat SDK. Each @ReactMethod
 * forwards its arguments to the SDK's chat, group or push manager and resolves the given Promise
 * with a map whose "code" is "200" on success or "201" on failure, usually with "msg" holding the
 * error text, so no failure rejects the Promise. Every message leaving the SDK, whether from
 * queries, send callbacks or the shared msgListener, is shaped by convertMessageToDic, and
 * listener events are emitted by sendChatEvent. initSdk must run first: it initialises the client
 * and registers msgListener, and a successful loginWithUsername then loads the groups and
 * conversations that the local lookups read. sendMessage stores a custom "ext" attribute whose
 * field names match those convertMessageToDic reads back.
 */
package com.selvelia.vichatsupportmobile.module;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.UriUtils;
import com.selvelia.vichatsupportmobile.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native module that JavaScript reaches by the name from getName; it keeps a single msgListener
 * instance so that removeMessageListener can detach the same object initSdk attached.
 */
public class IMModule extends ReactContextBaseJavaModule {

  /**
   * Holds the React application context given to the constructor; the methods below obtain
   * contexts through getReactApplicationContext or getCurrentActivity.
   */
  Context context;

  public IMModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.context = reactContext;
  }

  @Override
  public String getName() {
    // JavaScript looks this module up by the string IM, so changing it changes the name every
    // caller must use.
    return "IM";
  }

  /**
   * One listener object shared by initSdk, which adds it to the chat manager, and
   * removeMessageListener, which removes it; both calls pass this same field value, so it should
   * not be reassigned after registration.
   */
  EMMessageListener msgListener = new EMMessageListener() {

    @Override
    public void onMessageReceived(List<EMMessage> messages) {

      // Each callback batch becomes one event whose data array holds every message converted by
      // convertMessageToDic in the order the list gives them; applicationState is fixed at 0 here.
      WritableMap event = new WritableNativeMap();
      WritableArray array = new WritableNativeArray();
      for(EMMessage message: messages){
         array.pushMap(convertMessageToDic(message));
      }
      event.putArray("data",array);
      event.putInt("applicationState", 0);

      // sendChatEvent writes key = messagesDidReceive into the event before emitting it, which is
      // how JavaScript tells this event from the command and delivery events that share the same
      // emitter name.
      sendChatEvent("messagesDidReceive",event);

    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
      
      // Command messages use the same event shape without applicationState; each entry's data map
      // carries the command name under action, filled by the CMD branch of convertMessageToDic.
      WritableMap event = new WritableNativeMap();
      WritableArray array = new WritableNativeArray();
      for(EMMessage message: messages){
        array.pushMap(convertMessageToDic(message));
      }
      event.putArray("data",array);

      sendChatEvent("cmdMessagesDidReceive",event);
    }

    // Read, recall and change notifications emit nothing; only received, command and delivered
    // batches reach JavaScript.
    @Override
    public void onMessageRead(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
      // Delivery notices reuse the received-message format, so JavaScript can match each entry by
      // messageId and read its updated status ordinal.
      WritableMap event = new WritableNativeMap();
      WritableArray array = new WritableNativeArray();
      for(EMMessage message: messages){
        array.pushMap(convertMessageToDic(message));
      }
      event.putArray("data",array);
      sendChatEvent("messagesDidDeliver",event);
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }
  };

  @ReactMethod
  public void removeMessageListener(){
    // After this call no messagesDidReceive, cmdMessagesDidReceive or messagesDidDeliver events
    // are emitted until initSdk registers the listener again.
    EMClient.getInstance().chatManager().removeMessageListener(msgListener);
  }

  @ReactMethod
  public void initSdk(String appKey, String apnsCertName, Promise promise) {
    // Builds the SDK options, initialises the client and registers msgListener, then resolves code
    // 200; nothing in this method reports a failure, so the result is 200 in every case.
    EMOptions options = new EMOptions();
    // 默认添加好友时，是不需要验证的，改成需要验证
    options.setAcceptInvitationAlways(false);

    options.setAppKey(appKey);
    // 是否自动将消息附件上传到环信服务器，默认为 True 是使用环信服务器上传下载，如果设为 false，需要开发者自己处理附件消息的上传和下载
    options.setAutoTransferMessageAttachments(true);
    // 设置是否自动下载缩略图，默认是 true 为自动下载缩略图
    options.setAutoDownloadThumbnail(true);

    // The client is initialised with MainApplication.application, the application object, rather
    // than with the React context held by this module.
    EMClient.getInstance().init(MainApplication.application, options);
    EMClient.getInstance().setDebugMode(true);

    // From this registration on, incoming messages flow to JavaScript through the listener's
    // handlers and sendChatEvent.
    EMClient.getInstance().chatManager().addMessageListener(msgListener);

    WritableMap resultMap = new WritableNativeMap();
    resultMap.putString("code","200");
    promise.resolve(resultMap);

  }

  @ReactMethod
  public void updateCurrentUserNick(String nickname,Promise promise){
    try {
      // Synchronous push nickname update; a HyphenateException resolves code 201 with the
      // exception text instead of rejecting.
      EMClient.getInstance().pushManager().updatePushNickname(nickname);
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      promise.resolve(resultMap);
    } catch (HyphenateException e) {
      e.printStackTrace();
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg",e.getMessage());
      promise.resolve(resultMap);
    }
  }

  @ReactMethod
  public void registerWithUsername(String username,String userpwd,Promise promise){
    try {
      // createAccount blocks until the server answers, so by the time the Promise resolves the
      // account exists or the exception branch has produced code 201.
      EMClient.getInstance().createAccount(username,userpwd);//同步方法
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      promise.resolve(resultMap);
    } catch (HyphenateException e) {
      e.printStackTrace();
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg",e.getMessage());
      promise.resolve(resultMap);
    }
  }

  @ReactMethod
  public void loginWithUsername(String userID, String userPwd, Promise promise){
    // Login is asynchronous: the method returns at once and the Promise resolves later from
    // onSuccess or onError, whichever the SDK invokes.
    EMClient.getInstance().login(userID,userPwd, new EMCallBack() {

      @Override
      public void onSuccess() {
        // Groups and conversations are loaded into memory before resolving, so getGroupList,
        // getAllConversations and the conversation lookups see local data as soon as JavaScript
        // receives code 200.
        EMClient.getInstance().groupManager().loadAllGroups();
        EMClient.getInstance().chatManager().loadAllConversations();
        Log.e("sf", "登录聊天服务器成功！");
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putString("code","200");
        promise.resolve(resultMap);
      }

      @Override
      public void onProgress(int progress, String status) {

      }

      @Override
      public void onError(int code, String message) {
        // The SDK's numeric error code is not forwarded; JavaScript gets only code 201 and the
        // SDK's message text.
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putString("code","201");
        resultMap.putString("msg",message);
        promise.resolve(resultMap);
      }
    });
  }

  @ReactMethod
  public void logout(Promise promise){
    // Logout passes true to the SDK and, like login, resolves only from the callback, with 200 on
    // success or 201 and the message on error.
    EMClient.getInstance().logout(true, new EMCallBack() {

      @Override
      public void onSuccess() {
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putString("code","200");
        promise.resolve(resultMap);
      }

      @Override
      public void onProgress(int progress, String status) {

      }

      @Override
      public void onError(int code, String message) {
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putString("code","201");
        resultMap.putString("msg",message);
        promise.resolve(resultMap);
      }
    });
  }

  @ReactMethod
  public void getAllConversations(Promise promise){
    // Every field is turned into text with String.valueOf, so a null ext becomes the string null,
    // latestMessage is the message's toString text rather than the structured map getConversation
    // returns, and unreadMessagesCount is a string here but an int in getConversation.
    Map<String, EMConversation> map = EMClient.getInstance().chatManager().getAllConversations();

    WritableMap resultMap = new WritableNativeMap();
    WritableArray result = new WritableNativeArray();

    // Entries follow the map's key iteration order; nothing here sorts them by time.
    for (String key: map.keySet()) {
      WritableMap data = new WritableNativeMap();
      data.putString("conversationId",String.valueOf(map.get(key).conversationId()));
      data.putString("type",String.valueOf(map.get(key).getType()));
      data.putString("ext",String.valueOf(map.get(key).getExtField()));
      data.putString("latestMessage",String.valueOf(map.get(key).getLastMessage()));
      data.putString("unreadMessagesCount",String.valueOf(map.get(key).getUnreadMsgCount()));
      result.pushMap(data);
    }

    resultMap.putString("code","200");
    resultMap.putArray("data",result);
    promise.resolve(resultMap);
  }

  @ReactMethod
  public void getConversation(String conversationId, int type,boolean isCreated,Promise promise){
    // Looks the conversation up by id alone; one that does not exist locally resolves code 201
    // with msg no conversation rather than an empty result.
    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);

    WritableMap result = new WritableNativeMap();
    if(conversation != null){
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("conversationId",String.valueOf(conversation.conversationId()));
      resultMap.putString("type",String.valueOf(conversation.getType()));
      resultMap.putString("ext",String.valueOf(conversation.getExtField()));
      EMMessage latestMessage = conversation.getLastMessage();
      // A conversation with no messages gets unreadMessagesCount 0 and no latestMessage key at
      // all, so callers must test for that key before using it.
      if (latestMessage == null) {
        resultMap.putInt("unreadMessagesCount",0);
        result.putString("code","200");
        result.putMap("data",resultMap);
      }else{
        resultMap.putMap("latestMessage",convertMessageToDic(latestMessage));
        resultMap.putInt("unreadMessagesCount", conversation.getUnreadMsgCount());
        result.putString("code","200");
        result.putMap("data",resultMap);
      }
    }else{
      result.putString("code","201");
      result.putString("msg","no conversation");
    }
    promise.resolve(result);
  }

  @ReactMethod
  public void unreadAllMessagesCount(Promise promise){
    // Unread total over all local conversations, returned as data.count with code 200.
    int count = EMClient.getInstance().chatManager().getUnreadMessageCount();
    WritableMap resultMap = new WritableNativeMap();
    WritableMap data = new WritableNativeMap();
    data.putInt("count",count);
    resultMap.putString("code","200");
    resultMap.putMap("data",data);
    promise.resolve(resultMap);
  }

  @ReactMethod
  public void unreadMessagesCount(String conversationId, String ext,Promise promise){
    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
    // An unknown id counts as 0 unread, so callers cannot tell an unknown conversation from one
    // with nothing unread.
    int count = conversation == null ? 0 : conversation.getUnreadMsgCount();
    WritableMap resultMap = new WritableNativeMap();
    WritableMap data = new WritableNativeMap();
    data.putInt("count",count);
    resultMap.putString("code","200");
    resultMap.putMap("data",data);
    promise.resolve(resultMap);
  }

  @ReactMethod
  public void loadMessage(String conversationId,int value,String messageId,int timestamp,int code1,Promise promise){
    // Reads a batch of stored messages through loadMoreMsgFromDB starting at messageId with
    // timestamp as its second argument; a missing conversation and an empty batch both resolve 200
    // with an empty data array.
    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
    if (conversation!= null) {
      List<EMMessage> messages = conversation.loadMoreMsgFromDB(messageId, timestamp);
      WritableArray result = new WritableNativeArray();
      for (EMMessage message : messages) {
        result.pushMap(convertMessageToDic(message));
      }
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      resultMap.putArray("data",result);
      promise.resolve(resultMap);
    }else{
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      resultMap.putArray("data",new WritableNativeArray());
      promise.resolve(resultMap);
    }
  }

  /**
   *
   * @param type 1 文字， 2 图片， 3 视频， 6 文件， 5 语音， 7 透传， 8 自定义类型
   * @param direction 0 向前查找，其他向后查找
   */

  @ReactMethod
  public void loadMessagesWithType(String conversationId, int value, int type, int timestamp, int count, String msgId, int direction,Promise promise){
    // Searches the local store by message type; type uses the same codes as the msgType of
    // sendMessage.
    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
    EMMessage.Type messageType = null;
    // The codes of sendMessage's msgType. Any code not listed leaves messageType null.
    if (type == 1) {
      messageType = EMMessage.Type.TXT;
    }else if(type == 2){
      messageType = EMMessage.Type.IMAGE;
    }else if (type == 3){
      messageType = EMMessage.Type.VIDEO;
    }else if (type == 6){
      messageType = EMMessage.Type.FILE;
    }else if (type == 5){
      messageType = EMMessage.Type.VOICE;
    }else if (type == 7){
      messageType = EMMessage.Type.CMD;
    }else if (type == 8){
      messageType = EMMessage.Type.CUSTOM;
    }
    if(conversation != null){
      // direction 0 maps to UP and every other value to DOWN; an unlisted type code reaches
      // searchMsgFromDB as a null messageType.
      List<EMMessage>  messages = conversation.searchMsgFromDB(messageType, timestamp, count, msgId, direction == 0 ? EMConversation.EMSearchDirection.UP: EMConversation.EMSearchDirection.DOWN);
      WritableArray result = new WritableNativeArray();
      // Unlike the keyword and date searches, this result keeps CUSTOM messages, which is what
      // lets type 8 return any.
      for(int i = 0;i < messages.size();i++){
        result.pushMap(convertMessageToDic(messages.get(i)));
      }
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      resultMap.putArray("data",result);
      promise.resolve(resultMap);
    }else{
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      resultMap.putArray("data",new WritableNativeArray());
      promise.resolve(resultMap);
    }
  }

  /**
   *
   * @param direction 0 向前查找，其他向后查找
   */

  @ReactMethod
  public void loadMessagesWithKeyword(String keywords, String conversationId, int value, int timestamp, int count, String msgId, int direction,Promise promise){
    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
    // Same direction mapping as the type search: 0 is UP, anything else DOWN.
    EMConversation.EMSearchDirection searchDirection = direction == 0 ? EMConversation.EMSearchDirection.UP: EMConversation.EMSearchDirection.DOWN;

    if(conversation != null){
      List<EMMessage>  messages = conversation.searchMsgFromDB(keywords , timestamp, count, msgId, searchDirection);
      WritableArray result = new WritableNativeArray();
      for(int i = 0;i < messages.size();i++){
        // CUSTOM messages are dropped after the query, so a page can hold fewer than count
        // entries; with count 20 and 3 custom matches among the 20 returned, JavaScript receives
        // 17.
        if (messages.get(i).getType() != EMMessage.Type.CUSTOM) {
          result.pushMap(convertMessageToDic(messages.get(i)));
        }
      }
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      resultMap.putArray("data",result);
      promise.resolve(resultMap);
    }else{
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      resultMap.putArray("data",new WritableNativeArray());
      promise.resolve(resultMap);
    }
  }

  @ReactMethod
  public void loadMessagesWithDate(String conversationId,int value,String startTime,String endTime,int pageSize,String b,int direction,Promise promise){
    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
    EMConversation.EMSearchDirection searchDirection = direction == 0 ? EMConversation.EMSearchDirection.UP: EMConversation.EMSearchDirection.DOWN;
    if (conversation != null) {
      // The start and end times arrive as strings and are parsed with Long.valueOf, so millisecond
      // times keep their full long range; non-numeric text throws NumberFormatException from this
      // line.
      List<EMMessage>  messages = conversation.searchMsgFromDB(Long.valueOf(startTime) ,Long.valueOf(endTime), pageSize);

      WritableArray result = new WritableNativeArray();
      for(int i = 0;i < messages.size();i++){
        // As in the keyword search, CUSTOM entries are removed after pageSize results are fetched,
        // so fewer than pageSize may come back.
        if (messages.get(i).getType() != EMMessage.Type.CUSTOM) {
          result.pushMap(convertMessageToDic(messages.get(i)));
        }
      }
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      resultMap.putArray("data",result);
      promise.resolve(resultMap);
    }else{
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      resultMap.putArray("data",new WritableNativeArray());
      promise.resolve(resultMap);
    }
  }

  @ReactMethod
  public void ackConversationRead(String userId,Promise promise){
    try {
      // Acknowledges the whole conversation with userId as read; a HyphenateException resolves 201
      // with the exception text.
      EMClient.getInstance().chatManager().ackConversationRead(userId);
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      promise.resolve(resultMap);
    } catch (HyphenateException e) {
      e.printStackTrace();
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg",e.getMessage());
      promise.resolve(resultMap);
    }
  }

  @ReactMethod
  public void sendMessageReadAck(String key,String b,Promise promise){
    try {
      // b is passed as the first argument of ackMessageRead and key as the second; an exception is
      // only logged, so this method resolves 200 whether or not the acknowledgement succeeded.
      EMClient.getInstance().chatManager().ackMessageRead(b , key);
    } catch (HyphenateException e) {
      e.printStackTrace();
    }
    WritableMap resultMap = new WritableNativeMap();
    resultMap.putString("code","200");
    promise.resolve(resultMap);
  }

  //发送消息
  //msgType: 1 文字， 2 图片， 3 视频， 5 语音， 6 文件， 7 透传， 8 自定义类型
  @ReactMethod
  public void sendMessage(ReadableMap wrap,Promise promise){
    // Builds the message for msgType, attaches the ext copy and push fields as attributes, then
    // sends it; the Promise resolves once from the status callback, while progress goes out as
    // sendMessageProgress events.
    EMMessage.ChatType chatType = getChatType(wrap.getInt("chatType"));
    EMMessage message = null;
    // pushExt gathers the push fields: em_push_content is set per type below, em_push_name comes
    // from ext.from.name, and the object is stored on the message as em_apns_ext.
    JSONObject pushExt = new JSONObject();
    if (wrap.getInt("msgType") == 1) {
      // For text the push content is the text itself, so the notification shows the message body.
      message = EMMessage.createTxtSendMessage(wrap.getString("text"), wrap.getString("to"));
      try {
        pushExt.put("em_push_content",wrap.getString("text"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }else if (wrap.getInt("msgType") == 2) {
      // imageRatio equal to 1 passes true as the boolean argument of createImageSendMessage and
      // any other value passes false; the push content is a fixed bracketed label rather than the
      // image.
      message = EMMessage.createImageSendMessage(UriUtils.getLocalUriFromString(wrap.getString("filePath")),wrap.getInt("imageRatio") == 1, wrap.getString("to"));
      try {
        pushExt.put("em_push_content","[图片]");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }else if (wrap.getInt("msgType") == 3) {
      // The cover path becomes the thumbnail URI argument and the third argument is fixed at 0.
      message = EMMessage.createVideoSendMessage(UriUtils.getLocalUriFromString(wrap.getString("filePath")),UriUtils.getLocalUriFromString(wrap.getString("cover")),0,wrap.getString("to"));
      try {
        pushExt.put("em_push_content","[视频]");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }else if (wrap.getInt("msgType") == 5) {
      // duration from JavaScript is passed straight through as the voice message length argument.
      message = EMMessage.createVoiceSendMessage(UriUtils.getLocalUriFromString(wrap.getString("filePath")),wrap.getInt("duration"),wrap.getString("to"));
      try {
        pushExt.put("em_push_content","[语音]");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }else if(wrap.getInt("msgType") == 6){
      if (wrap.getString("filePath").startsWith("content")) {
        File file = new File(Uri.parse(wrap.getString("filePath")).getPath());
      }
      message = EMMessage.createFileSendMessage(UriUtils.getLocalUriFromString(wrap.getString("filePath")), wrap.getString("to"));
      try {
        pushExt.put("em_push_content","[文件]");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }else if(wrap.getInt("msgType") == 7){
      // Command and custom messages are created bare and get their recipient and body set by hand;
      // neither sets em_push_content, so their pushExt carries only what the ext loop adds.
      message = EMMessage.createSendMessage(EMMessage.Type.CMD);
      EMCmdMessageBody cmdBody = new EMCmdMessageBody(wrap.getString("action"));
      message.setTo(wrap.getString("to"));
      message.addBody(cmdBody);
    }else if(wrap.getInt("msgType") == 8){
      message = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
      // The custom body carries only the event name taken from wrap.event.
      EMCustomMessageBody customBody = new EMCustomMessageBody(wrap.getString("event"));
      message.setTo(wrap.getString("to"));
      message.addBody(customBody);
    }

    // chatType from getChatType is applied only when one of the listed msgType codes built a
    // message.
    if(message!= null){
      message.setChatType(chatType);
    }

    if (message == null) {
      Log.e("sf", "no message");
    }

    // ext is copied field by field into a JSON object, so only names listed in arr reach the
    // message, and each field's read type is chosen by its name.
    ReadableMap ext = wrap.getMap("ext");
    JSONObject json = new JSONObject();

    // convertMessageToDic reads back this same list plus uid; a name added here needs a matching
    // branch there or it never reaches JavaScript.
    String[] arr = {"content","from","fromIm","to","date","showDate","channel","type","mode","users","group","join","size","mineType"};
    try {
      for (int i = 0; i < arr.length; i++) {
        if (ext.hasKey(arr[i])) {
          // from, to, fromIm and group are nested maps copied key by key; from needs an int id
          // plus account and name, while its company, officeName, realName and roleName keys are
          // copied only when present.
          if (arr[i].equals("from")) {
            // The sender's display name also becomes em_push_name in the push fields, so it is set
            // before the from copy is built.
            pushExt.put("em_push_name",ext.getMap("from").getString("name"));
            JSONObject fromJson = new JSONObject();
            ReadableMap temp = ext.getMap("from");
            fromJson.put("id",temp.getInt("id"));
            fromJson.put("account",ext.getMap("from").getString("account"));
            fromJson.put("name",ext.getMap("from").getString("name"));
            if (ext.getMap("from").hasKey("company")) {
              fromJson.put("company",ext.getMap("from").getString("company"));
            }
            if (ext.getMap("from").hasKey("officeName")) {
              fromJson.put("officeName",ext.getMap("from").getString("officeName"));
            }
            if (ext.getMap("from").hasKey("realName")) {
              fromJson.put("realName",ext.getMap("from").getString("realName"));
            }
            if (ext.getMap("from").hasKey("roleName")) {
              fromJson.put("roleName",ext.getMap("from").getString("roleName"));
            }
            json.put("from",fromJson);
          }else if(arr[i].equals("to")){
            JSONObject toJson = new JSONObject();
            toJson.put("groupName",ext.getMap("to").getString("groupName"));
            toJson.put("imGroupId",ext.getMap("to").getString("imGroupId"));
            json.put("to",toJson);
          }else if(arr[i].equals("fromIm")){
            JSONObject fromImJson = new JSONObject();
            fromImJson.put("agoraId",ext.getMap("fromIm").getString("agoraId"));
            fromImJson.put("ImGroupId",ext.getMap("fromIm").getString("ImGroupId"));
            fromImJson.put("company",ext.getMap("fromIm").getString("company"));
            fromImJson.put("headImgUrl",ext.getMap("fromIm").getString("headImgUrl"));
            fromImJson.put("huanXinId",ext.getMap("fromIm").getString("huanXinId"));
            fromImJson.put("roleName",ext.getMap("fromIm").getString("roleName"));
            fromImJson.put("roles",ext.getMap("fromIm").getString("roles"));
            fromImJson.put("userName",ext.getMap("fromIm").getString("userName"));
            json.put("fromIm",fromImJson);
          }else if(arr[i].equals("group")){
            JSONObject groupJson = new JSONObject();
            groupJson.put("groupName",ext.getMap("group").getString("groupName"));
            groupJson.put("imGroupId",ext.getMap("group").getString("imGroupId"));
            json.put("group",groupJson);
          }else if (arr[i].equals("users")) {
            //array
            JSONArray array = new JSONArray();
            // users is an array of maps, each copied with the same eight string keys that fromIm
            // uses, keeping array order.
            ReadableArray temp = ext.getArray("users");
            for (int j = 0 ;j < temp.size(); j++) {
              JSONObject userJson = new JSONObject();
              ReadableMap mTem = temp.getMap(j);
              userJson.put("agoraId",mTem.getString("agoraId"));
              userJson.put("ImGroupId",mTem.getString("ImGroupId"));
              userJson.put("company",mTem.getString("company"));
              userJson.put("headImgUrl",mTem.getString("headImgUrl"));
              userJson.put("huanXinId",mTem.getString("huanXinId"));
              userJson.put("roleName",mTem.getString("roleName"));
              userJson.put("roles",mTem.getString("roles"));
              userJson.put("userName",mTem.getString("userName"));
              array.put(userJson);
            }
            json.put("users",array);
          }else if (arr[i].equals("showDate")) {
            // showDate is read as a boolean; type, mode and size below as ints; every other listed
            // name, such as content, date, channel or join, as a string.
            json.put("showDate",ext.getBoolean("showDate"));
          }else if (arr[i].equals("type") || arr[i].equals("mode") ||arr[i].equals("size")){
            json.put(arr[i],ext.getInt(arr[i]));
          } else{
            // string
            json.put(arr[i],ext.getString(arr[i]));
          }
        }
      }
      // The SDK message id is written into ext so the receiving side reads it back as
      // ext.messageId in convertMessageToDic.
      json.put("messageId",message.getMsgId());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // A JSONException above is only logged, so the message still goes out with the ext fields
    // copied before the failing one; this effectively final copy lets the anonymous callback refer
    // to the message.
    EMMessage finalMessage = message;
    finalMessage.setAttribute("ext",json);
    // Both push attributes are set on every message type, including command and custom messages.
    finalMessage.setAttribute("em_force_notification",true);
    finalMessage.setAttribute("em_apns_ext",pushExt);
    Log.e("sf", "messageId"+ finalMessage.getMsgId());
    Log.e("sf", "type:" + finalMessage.getType().ordinal() );

    // The callback is set before sendMessage so that this send's outcome reaches it; onSuccess
    // resolves 200 and onError 201, each with the converted message, whose status ordinal shows
    // the final state.
    finalMessage.setMessageStatusCallback(new EMCallBack() {
      @Override
      public void onSuccess() {
        Log.e("sf","success");
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putString("code","200");
        resultMap.putMap("data",convertMessageToDic(finalMessage));
        promise.resolve(resultMap);
      }

      @Override
      public void onError(int i, String s) {
        Log.e("sff",s);
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putString("code","201");
        resultMap.putMap("data",convertMessageToDic(finalMessage));
        promise.resolve(resultMap);
      }

      @Override
      public void onProgress(int i, String s) {
        WritableMap resultMap = new WritableNativeMap();
        // Progress events carry code as the int 200, whereas Promise results carry the string
        // "200", so listeners must compare the right type.
        resultMap.putInt("code",200);
        resultMap.putString("messageId",finalMessage.getMsgId());
        resultMap.putInt("progress",i);
        resultMap.putMap("data",convertMessageToDic(finalMessage));
        sendChatEvent("sendMessageProgress",resultMap);
      }

    });

    // Sending is asynchronous; the method returns before either callback resolves the Promise.
    EMClient.getInstance().chatManager().sendMessage(finalMessage);
  }

  @ReactMethod
  public void setConversationAllRead(String conversationId,int type, Promise promise){
   // Looks the conversation up by id and the type from getConversationType, marks every message
   // read locally, and resolves 201 with a not-found message when the lookup returns null.
   EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, getConversationType(type));
   if (conversation != null) {
      conversation.markAllMessagesAsRead();
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      promise.resolve(resultMap);
    }else{
     WritableMap resultMap = new WritableNativeMap();
     resultMap.putString("code","201");
     resultMap.putString("msg","会话不存在");
     promise.resolve(resultMap);
   }
  }
  @ReactMethod
  public void deleteMessageById(String conversationId,int type,String msgId,Promise promise){
    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, getConversationType(type));
    if(conversation != null){
      // Removes the single message with msgId and resolves 200 without checking whether that id
      // was present.
      conversation.removeMessage(msgId);
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      promise.resolve(resultMap);
    }else{
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg","会话不存在");
      promise.resolve(resultMap);
    }
  }
  @ReactMethod
  public void deleteAllMessage(String conversationId,int type,Promise promise){
    // Deletes the conversation by id with true as the SDK's second argument; type is not consulted
    // and the result is 200 in every case.
    EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
    WritableMap resultMap = new WritableNativeMap();
    resultMap.putString("code","200");
    promise.resolve(resultMap);
  }

  @ReactMethod
  public void getGroupList(Promise promise){
    // Uses the groups already in memory, which loadAllGroups fills after login, and only when that
    // list is empty makes a blocking server call for joined groups; both branches emit groupName,
    // announcement and groupId per group.
    List<EMGroup> groups = EMClient.getInstance().groupManager().getAllGroups();
    if(groups.size() == 0) {
      try {
        List<EMGroup> serverGroups = EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putString("code", "200");
        WritableArray result = new WritableNativeArray();
        for (EMGroup group : serverGroups) {
          WritableMap data = new WritableNativeMap();
          data.putString("groupName", group.getGroupName());
          data.putString("announcement", group.getAnnouncement());
          data.putString("groupId", group.getGroupId());
          result.pushMap(data);
        }
        resultMap.putArray("data", result);
        promise.resolve(resultMap);
      } catch (HyphenateException e) {
        e.printStackTrace();
        // This server failure resolves 201 without a msg field, unlike most other failures in this
        // module.
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putString("code", "201");
        promise.resolve(resultMap);
      }
    }else{
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      WritableArray result = new WritableNativeArray();
      for (EMGroup group : groups) {
        WritableMap data = new WritableNativeMap();
        data.putString("groupName", group.getGroupName());
        data.putString("announcement",group.getAnnouncement());
        data.putString("groupId", group.getGroupId());
        result.pushMap(data);
      }
      resultMap.putArray("data",result);
      promise.resolve(resultMap);
    }

  }

  @ReactMethod
  public void createGroup(String groupTitle,String groupInformation,ReadableArray groupUsers,int groupConstant,int maxUsers,boolean inviteNeedConfirm,String extField,String reason,Promise promise){
    // Copies the JavaScript array into the String[] the SDK call takes, keeping order; an empty
    // array gives a zero-length member list.
    String[] members = new String[groupUsers.size()];
    for (int i = 0; i < groupUsers.size(); i++) {
      members[i] = groupUsers.getString(i);
    }
    EMGroupOptions options = new EMGroupOptions();
    options.maxUsers  = maxUsers;
    // getGroupStyle maps 0 to 3 onto the four SDK group styles and any other code to null, which
    // is stored as is.
    options.style = getGroupStyle(groupConstant);

    options.inviteNeedConfirm = inviteNeedConfirm;
    options.extField = extField;

    try {
      // Blocking server call; on success only the new groupId is returned, not the group's other
      // details.
      EMGroup group = EMClient.getInstance().groupManager().createGroup(groupTitle,groupInformation, members, reason,options);
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      resultMap.putString("groupId",group.getGroupId());
      promise.resolve(resultMap);
    } catch (HyphenateException e) {
      e.printStackTrace();
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg",e.getMessage());
      promise.resolve(resultMap);
    }

  }

  @ReactMethod
  public void groupDetail(String groupId,boolean fetchMembers,Promise promise){
    try {
      // fetchMembers is passed to the server fetch, but the reply holds only name, announcement
      // and id; member lists come from groupUsers.
      EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId,fetchMembers);
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      WritableMap data = new WritableNativeMap();
      data.putString("groupName", group.getGroupName());
      data.putString("announcement", group.getAnnouncement());
      data.putString("groupId", group.getGroupId());
      resultMap.putMap("data", data);
      promise.resolve(resultMap);
    } catch (HyphenateException e) {
      e.printStackTrace();
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg",e.getMessage());
      promise.resolve(resultMap);
    }
  }

  @ReactMethod
  public void addMembers(String groupId,ReadableArray users,Promise promise){
    try {
      String[] members = new String[users.size()];
      for (int i = 0; i < users.size(); i++) {
        members[i] = users.getString(i);
      }
      // Blocking call adding every listed user at once; one exception resolves 201 for the whole
      // batch.
      EMClient.getInstance().groupManager().addUsersToGroup(groupId,members);
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      promise.resolve(resultMap);
    } catch (HyphenateException e) {
      e.printStackTrace();
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg",e.getMessage());
      promise.resolve(resultMap);
    }
  }

  @ReactMethod
  public void leaveGroup(String groupId,Promise promise){
    try {
      // Blocking call; success resolves 200 and an exception 201 with its message, the pattern
      // every group method here follows.
      EMClient.getInstance().groupManager().leaveGroup(groupId);
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      promise.resolve(resultMap);
    } catch (HyphenateException e) {
      e.printStackTrace();
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg",e.getMessage());
      promise.resolve(resultMap);
    }
  }

  @ReactMethod
  public void destroyGroup(String groupId,Promise promise){
    try {
      // Blocking call that destroys the group on the server; the result map carries no group data.
      EMClient.getInstance().groupManager().destroyGroup(groupId);
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      promise.resolve(resultMap);
    } catch (HyphenateException e) {
      e.printStackTrace();
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg",e.getMessage());
      promise.resolve(resultMap);
    }
  }

  @ReactMethod
  public void updateGroupName(String groupId,String change,Promise promise){
    try {
      EMClient.getInstance().groupManager().changeGroupName(groupId, change);
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      promise.resolve(resultMap);
    } catch (HyphenateException e) {
      e.printStackTrace();
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg",e.getMessage());
      promise.resolve(resultMap);
    }
  }

  @ReactMethod
  public void updateGroupDesc(String change,String groupId,Promise promise){
    try {
      EMClient.getInstance().groupManager().changeGroupDescription(groupId, change);
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      promise.resolve(resultMap);
    } catch (HyphenateException e) {
      e.printStackTrace();
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg",e.getMessage());
      promise.resolve(resultMap);
    }
  }

  @ReactMethod
  public void groupUsers(String groupId,String cursor,int page_size,  Promise promise){
    try {

      WritableArray result = new WritableNativeArray();

      EMCursorResult<String> emCursorResult = null;
      // Fetches members page by page, first from the cursor argument and then from each previous
      // page's cursor, and keeps going only while the returned cursor is non-empty and the page
      // was full; with page_size 20, pages of 20, 20 and 7 take three calls and yield 47 entries.
      do {
        emCursorResult = EMClient.getInstance().groupManager().fetchGroupMembers(groupId, emCursorResult != null ? emCursorResult.getCursor() : cursor, page_size);
        if (emCursorResult != null && emCursorResult.getData() != null) {
          for (int i = 0;i < emCursorResult.getData().size(); i++) {
            WritableMap data = new WritableNativeMap();
            // Each member id is wrapped in its own map under the key user.
            data.putString("user",emCursorResult.getData().get(i));
            result.pushMap(data);
          }
        }
      } while (!TextUtils.isEmpty(emCursorResult.getCursor()) && emCursorResult.getData().size() == page_size);

      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      resultMap.putArray("data",result);
      promise.resolve(resultMap);
    } catch (HyphenateException e) {
      e.printStackTrace();
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg",e.getMessage());
      promise.resolve(resultMap);
    }
  }

  @ReactMethod
  public void updateGroupAnnouncement(String groupId,String announcement,Promise promise){
    try {
      // Blocking call that replaces the group announcement with the given text.
      EMClient.getInstance().groupManager().updateGroupAnnouncement(groupId, announcement);
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      promise.resolve(resultMap);
    } catch (HyphenateException e) {
      e.printStackTrace();
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg",e.getMessage());
      promise.resolve(resultMap);
    }
  }

  @ReactMethod
  public void removeGroupUsers(String groupId,ReadableArray users,Promise promise){
    try {
      String[] members = new String[users.size()];
      for (int i = 0; i < users.size(); i++) {
        members[i] = users.getString(i);
      }

      // Arrays.asList over members.clone() gives the SDK a fixed-size list backed by a copy of the
      // array.
      EMClient.getInstance().groupManager().removeUsersFromGroup(groupId, Arrays.asList(members.clone()));
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","200");
      promise.resolve(resultMap);
    } catch (HyphenateException e) {
      e.printStackTrace();
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg",e.getMessage());
      promise.resolve(resultMap);
    }
  }

  @ReactMethod
  public void searchKeywordsFromGroups(String keywords,ReadableArray groups,Promise promise){
    WritableArray result = new WritableNativeArray();
    // For each group map, searches that group's local conversation for the keywords and counts the
    // matches that are not CUSTOM messages; imGroupId is used both as the conversation id and in
    // the output.
    for (int i = 0;i < groups.size();i++) {
      ReadableMap data = groups.getMap(i);
      Log.e("sf",data.getString("imGroupId"));
      EMConversation conversation = EMClient.getInstance().chatManager().getConversation(data.getString("imGroupId"));
      if (conversation != null) {
        List<EMMessage> messages = conversation.searchMsgFromDB(keywords,-1,99999999,null, EMConversation.EMSearchDirection.UP);
        // Groups with no local conversation or no match are left out; a group whose matches are
        // all CUSTOM still appears with count 0.
        if (messages.size() != 0) {
          int count = 0;
          for (int j= 0;j<messages.size(); j++ ) {
            if (messages.get(j).getType() != EMMessage.Type.CUSTOM) {
              count ++ ;
            }
          }
          WritableMap map = new WritableNativeMap();
          map.putString("groupName",data.getString("groupName"));
          map.putString("imGroupId",data.getString("imGroupId"));
          map.putInt("count", count);
          result.pushMap(map);
        }
      }
    }
    WritableMap resultMap = new WritableNativeMap();
    resultMap.putString("code","200");
    resultMap.putArray("data",result);
    promise.resolve(resultMap);
  }

  @ReactMethod
  public void downloadMessageAttachment(String messageId,Promise promise){
    // Looks the message up by id in the local store; an unknown id resolves 201 with msg no
    // message before any download starts.
    EMMessage message = EMClient.getInstance().chatManager().getMessage(messageId);
    if (message == null) {
      WritableMap resultMap = new WritableNativeMap();
      resultMap.putString("code","201");
      resultMap.putString("msg","no message");
      promise.resolve(resultMap);
      return;
    }

    // The callback is attached before downloadAttachment so the download's end reaches it;
    // onSuccess resolves 200, onError 201 with the SDK text, and progress is not reported.
    message.setMessageStatusCallback(new EMCallBack() {
      @Override
      public void onSuccess() {

        Log.e("sf","download success");
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putString("code","200");
        promise.resolve(resultMap);
      }

      @Override
      public void onError(int i, String s) {
        Log.e("sf",s);
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putString("code","201");
        resultMap.putString("msg",s);
        promise.resolve(resultMap);
      }

      @Override
      public void onProgress(int i, String s) {

      }
    });
    EMClient.getInstance().chatManager().downloadAttachment(message);
  }

  @ReactMethod
  public void addClientListen(){
    EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
      @Override
      public void onConnected() {
      }

      @Override
      public void onDisconnected(int error) {
      }
    });
  }

  @ReactMethod
  public void getFileAbsolutePath(String path,Promise promise){
    // Below Android 10 the path comes from the media store's data column. From Android 10 the
    // content is copied into the app cache and that copy's path is returned, or null for no file.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      promise.resolve(getRealFilePath(getReactApplicationContext(),Uri.parse(path)));
    }else{
      // uriToFileApiQ takes the current Activity as its Context for the content resolver and the
      // cache directory.
      File file = uriToFileApiQ(Uri.parse(path),getCurrentActivity());
      promise.resolve(file == null ? null : file.getAbsolutePath());
    }
  }

  /**
   * Codes 0, 1 and 2 select Chat, GroupChat and ChatRoom and any other value falls back to Chat;
   * for example 1 gives GroupChat and 5 gives Chat.
   */
  public EMMessage.ChatType getChatType(int chatType){
    return chatType == 0 ? EMMessage.ChatType.Chat : chatType == 1 ? EMMessage.ChatType.GroupChat:  chatType == 2 ? EMMessage.ChatType.ChatRoom:EMMessage.ChatType.Chat;
  }

  /**
   * Uses the same codes as getChatType, but an unknown code returns null instead of a default.
   */
  public EMConversation.EMConversationType getConversationType(int chatType){
    return chatType == 0 ? EMConversation.EMConversationType.Chat : chatType == 1 ? EMConversation.EMConversationType.GroupChat:  chatType == 2 ? EMConversation.EMConversationType.ChatRoom: null;
  }

  /**
   * 0 and 1 give the two private styles, 2 and 3 the two public ones, and any other value null;
   * for example 3 gives EMGroupStylePublicOpenJoin.
   */
  public EMGroupManager.EMGroupStyle getGroupStyle(int style) {
    return style == 0 ? EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite : style == 1 ? EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite : style == 2 ? EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval : style == 3 ? EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin: null;
  };

  public void sendChatEvent(String eventName,WritableMap params){
    // All events go out under the single name EMChatManagerDelegate; the kind is written into
    // params as key, which changes the caller's map before it is emitted.
    params.putString("key", eventName);
    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("EMChatManagerDelegate", params);
  }

  /**
   * Flattens an SDK message into the map JavaScript receives everywhere: type code, ids, parsed
   * ext, read flag, status, time, direction, chat type and a type-specific data map.
   */
  public WritableMap convertMessageToDic(EMMessage message){
    WritableMap result = new WritableNativeMap();
    // msgType is the enum ordinal plus 1, so the first constant of EMMessage.Type becomes 1.
    result.putInt("msgType",message.getType().ordinal() + 1);
    result.putString("messageId",message.getMsgId());
    result.putString("from",message.getFrom());
    result.putString("to",message.getTo());
    try {
      // ext is the JSON attribute sendMessage stores; if reading it throws HyphenateException, the
      // ext key is left out but every other field is still filled.
      JSONObject ext = message.getJSONObjectAttribute("ext");
      WritableMap extJson = new WritableNativeMap();
      String[] arr = {"content","from","fromIm","to","date","showDate","channel","type","mode","users","group","join","uid","size","mineType"};
      // a malformed field stops reading the remaining fields, the fields read so far are kept
      try {
        for (int i = 0; i < arr.length; i++) {
          if (ext.has(arr[i])) {
            if (arr[i].equals("from")) {
              // Nested values are re-parsed from ext.getString, which returns JSON text for a
              // nested object, so this works whether ext stored an object or its text.
              JSONObject e = new JSONObject(ext.getString(arr[i]));
              WritableMap j = new WritableNativeMap();
              // id, name and account are required here, and a missing one throws before from is
              // added; the four keys after them are copied only when present.
              j.putInt("id",e.getInt("id"));
              j.putString("name",e.getString("name"));
              j.putString("account",e.getString("account"));
              if (e.has("company")) {
                j.putString("company",e.getString("company"));
              }
              if (e.has("officeName")) {
                j.putString("officeName",e.getString("officeName"));
              }
              if (e.has("realName")) {
                j.putString("realName",e.getString("realName"));
              }
              if (e.has("roleName")) {
                j.putString("roleName",e.getString("roleName"));
              }
              extJson.putMap("from",j);
            }else if(arr[i].equals("to")){
              JSONObject e = new JSONObject(ext.getString(arr[i]));
              WritableMap j = new WritableNativeMap();
              j.putString("groupName",e.getString("groupName"));
              j.putString("imGroupId",e.getString("imGroupId"));
              extJson.putMap("to", j);
            } else if(arr[i].equals("fromIm")){
              JSONObject e = new JSONObject(ext.getString(arr[i]));
              WritableMap j = new WritableNativeMap();
              j.putString("agoraId",e.getString("agoraId"));
              j.putString("ImGroupId",e.getString("ImGroupId"));
              j.putString("company",e.getString("company"));
              j.putString("headImgUrl",e.getString("headImgUrl"));
              j.putString("huanXinId",e.getString("huanXinId"));
              j.putString("roleName",e.getString("roleName"));
              j.putString("roles",e.getString("roles"));
              j.putString("userName",e.getString("userName"));
              extJson.putMap("fromIm",j);
            }else if(arr[i].equals("group")){
              JSONObject e = new JSONObject(ext.getString(arr[i]));
              WritableMap j = new WritableNativeMap();
              j.putString("groupName",e.getString("groupName"));
              j.putString("imGroupId",e.getString("imGroupId"));
              extJson.putMap("group", j);
            }else if (arr[i].equals("users")) {
              //array
              JSONArray e = new JSONArray(ext.getString(arr[i]));
              WritableArray temp = new WritableNativeArray();
              for (int j = 0; j < e.length(); j++) {
                JSONObject mTem = e.getJSONObject(j);
                WritableMap map = new WritableNativeMap();
                map.putString("agoraId",mTem.getString("agoraId"));
                map.putString("ImGroupId",mTem.getString("ImGroupId"));
                map.putString("company",mTem.getString("company"));
                map.putString("headImgUrl",mTem.getString("headImgUrl"));
                map.putString("huanXinId",mTem.getString("huanXinId"));
                map.putString("roleName",mTem.getString("roleName"));
                map.putString("roles",mTem.getString("roles"));
                map.putString("userName",mTem.getString("userName"));
                temp.pushMap(map);
              }
              extJson.putArray("users",temp);
            }else if (arr[i].equals("showDate")) {
              // Scalars are read with their own types: boolean for showDate, int for type, mode
              // and size, and string for the rest, including uid.
              extJson.putBoolean("showDate",ext.getBoolean("showDate"));
            }else if (arr[i].equals("type") || arr[i].equals("mode") ||arr[i].equals("size")){
              extJson.putInt(arr[i],ext.getInt(arr[i]));
            } else{
              // string
              extJson.putString(arr[i],ext.getString(arr[i]));
            }
          }
        }
        // messageId is read after the loop, so a message whose ext lacks it ends in a
        // JSONException with every listed field already copied and only messageId absent.
        extJson.putString("messageId",ext.getString("messageId"));
      } catch (JSONException jsonException) {
        jsonException.printStackTrace();
      }
      result.putMap("ext",extJson);
    } catch (HyphenateException e) {
      e.printStackTrace();
    }
    // isRead is the string 0 for an unread message and 1 otherwise.
    result.putString("isRead",message.isUnread() ? "0" : "1");
    // status, direction and chatType are enum ordinals, so their numbers follow the SDK's
    // declaration order.
    result.putInt("status",message.status().ordinal());
    // timestamp is the raw millisecond time sent as a string, which carries the full long value;
    // msgTime is the same instant as a yyyy-MM-dd date in the device's default time zone.
    result.putString("timestamp",String.valueOf(message.getMsgTime()));
    result.putInt("direction",message.direct().ordinal());
    result.putInt("chatType",message.getChatType().ordinal());
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    result.putString("msgTime",sdf.format(new Date(message.getMsgTime())));
    WritableMap data = new WritableNativeMap();
    // The data map depends on the body type; LOCATION leaves it empty, as would any type without a
    // case here.
    switch (message.getType()) {
      case TXT:
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        data.putString("text",txtBody.getMessage());
        break;
      case IMAGE:
        EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
        data.putString("remotePath",imgBody.getRemoteUrl());
        data.putString("localPath",imgBody.getLocalUri().getPath());
        data.putString("secretKey",imgBody.getSecret());
        data.putInt("downloadStatus",imgBody.downloadStatus().ordinal());
        // For images thumbnailRemotePath is always the empty string, while the local thumbnail
        // path and its secret come from the body.
        data.putString("thumbnailRemotePath","");
        data.putString("thumbnailLocalPath",imgBody.thumbnailLocalUri().getPath());
        data.putString("thumbnailSecretKey",imgBody.getThumbnailSecret());
        WritableMap size = new WritableNativeMap();
        size.putInt("width",imgBody.getWidth());
        size.putInt("height",imgBody.getHeight());
        data.putMap("size",size);
        break;
      case VIDEO:
        EMVideoMessageBody videoBody = (EMVideoMessageBody) message.getBody();
        data.putString("remotePath",videoBody.getRemoteUrl());
        data.putString("localPath",videoBody.getLocalUri().getPath());
        data.putString("secretKey",videoBody.getSecret());
        // Video fileLength is sent as a string and duration as an int, and size is taken from the
        // thumbnail's width and height rather than the video's.
        data.putString("fileLength", String.valueOf(videoBody.getVideoFileLength()));
        data.putInt("duration",videoBody.getDuration());
        data.putInt("downloadStatus",videoBody.downloadStatus().ordinal());
        data.putString("thumbnailRemotePath",videoBody.getThumbnailUrl());
        // The video thumbnail path is resolved with UriUtils.getFilePath and the React context,
        // whereas the other local paths use getPath on the URI.
        data.putString("thumbnailLocalPath", UriUtils.getFilePath(getReactApplicationContext(), videoBody.getLocalThumbUri()));
        data.putString("thumbnailSecretKey",videoBody.getThumbnailSecret());
        WritableMap videoSize = new WritableNativeMap();
        videoSize.putInt("width",videoBody.getThumbnailWidth());
        videoSize.putInt("height",videoBody.getThumbnailHeight());
        data.putMap("size",videoSize);
        break;
      case FILE:
        EMFileMessageBody fileBody = (EMFileMessageBody) message.getBody();
        data.putString("remotePath",fileBody.getRemoteUrl());
        data.putString("localPath",fileBody.getLocalUri().getPath());
        data.putString("secretKey",fileBody.getSecret());
        data.putString("displayName",fileBody.displayName());
        data.putInt("downloadStatus",fileBody.downloadStatus().ordinal());
        break;
      case LOCATION:
        break;
      case VOICE:
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        data.putString("remotePath",voiceBody.getRemoteUrl());
        data.putString("localPath",voiceBody.getLocalUri().getPath());
        data.putString("secretKey",voiceBody.getSecret());
        // Voice fileLength is the file size turned into text by concatenation, and duration is the
        // body's length value.
        data.putString("fileLength", "" + voiceBody.getFileSize());
        data.putInt("duration",voiceBody.getLength());
        data.putInt("downloadStatus",voiceBody.downloadStatus().ordinal());
        break;
      case CMD:
        //cmd
        EMCmdMessageBody cmdMessageBody = (EMCmdMessageBody) message.getBody();
        data.putString("action",cmdMessageBody.action());
        break;
      case CUSTOM:
        //custom
        EMCustomMessageBody customBody = (EMCustomMessageBody) message.getBody();
        data.putString("event",customBody.event());
        break;
    }
    result.putMap("data",data);
    return result;
  }

  /**
   * Returns true exactly when the text parses as a JSON object; arrays, plain values and any text
   * that makes the constructor throw give false.
   */
  public boolean isJson(String json){
    try {
      new JSONObject(json);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Turns a URI into a file-system path for the pre-Android 10 branch: no scheme or the file
   * scheme use the URI path, the content scheme reads the image DATA column of the first row, and
   * any other scheme gives null.
   */
  public static String getRealFilePath(final Context context, final Uri uri ) {
    if ( null == uri ) return null;
    final String scheme = uri.getScheme();
    String data = null;
    if ( scheme == null )
      data = uri.getPath();
    else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
      data = uri.getPath();
    } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
      Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
      // A null cursor or one with no rows leaves data null.
      if ( null != cursor ) {
        if ( cursor.moveToFirst() ) {
          int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
          // A provider without a DATA column gives index -1, which leaves data null instead of
          // throwing.
          if ( index > -1 ) {
            data = cursor.getString( index );
          }
        }
        // The cursor is closed after reading, whether or not a row was found.
        cursor.close();
      }
    }
    return data;
  }


  /**
   * Returns a File for a path without scheme, a file or a content URI on Android 10 and up; content
   * is copied into the app cache directory and that copy is returned. Any other scheme, or an
   * IOException during the copy, yields null.
   */
  public File uriToFileApiQ(Uri uri, Context context) {
    File file = null;
    if (uri == null) {
      return null;
    }
    //android10以上转换
    if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      // Plain and file-scheme paths are wrapped in a File directly, with no copy and no check that
      // the file exists.
      file = new File(uri.getPath());
    } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
      //把文件复制到沙盒目录
      ContentResolver contentResolver = context.getContentResolver();

      //获取文件名
      String displayName = System.currentTimeMillis() + "" +
        Math.round((Math.random() + 1) * 1000) + "."
        + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
      // The cache file name is the current millisecond count followed by
      // Math.round((Math.random() + 1) * 1000), which lies in 1000..2000, and an extension. So
      // t = 5000 and r = 1234 give "50001234.jpg". When the MIME type has no known extension,
      // getExtensionFromMimeType returns null and the name ends in ".null".
      //把文件保存到沙盒
      File cache = new File(context.getCacheDir().getAbsolutePath(), displayName);
      // android.os.FileUtils.copy exists only from API 29, matching the SDK_INT check in
      // getFileAbsolutePath; try-with-resources closes both streams even when the copy throws.
      try (InputStream is = contentResolver.openInputStream(uri); FileOutputStream fos = new FileOutputStream(cache)) {
        FileUtils.copy(is, fos);
        // file is set only after the copy completes, so an IOException makes the method return
        // null rather than the cache file.
        file = cache;
      } catch (IOException e) {
        e.printStackTrace();
      }

    }
    return file;
  }
}
