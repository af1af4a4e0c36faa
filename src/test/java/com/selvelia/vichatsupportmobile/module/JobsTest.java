/*
 * Drives the IM module end to end, one test per JS-facing job, by passing calls-file lines through
 * the JS side and checking the JSON each promise settled with or the events it printed. The base
 * class has already run initSdk before each test. A test registers tagged users, logs in as the
 * sender, then switches accounts with login() to see what the other side receives. Replies carry
 * code "200" on success and "201" on failure, and events are read back from the printed lines in
 * the order they were printed.
 */
package com.selvelia.vichatsupportmobile.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** One test a job, through the IM module as JS calls it. */
public class JobsTest extends JsTestBase {

  @Test
  public void initSdkStartsTheClientWithMessageEvents() throws Exception {
    // lines.get(0) is the reply to the initSdk call that the base class makes during setup, so
    // this checks that call rather than issuing a new one.
    assertEquals("IM.initSdk -> {\"code\":\"200\"}", lines.get(0));
    users("a", "b");
    // Sent while logged in as a; b sees it only through the event fired when b logs in below.
    send("b", "'msgType':1,'text':'hi'");
    login("b");
    // The event's data is a list of messages, and each message keeps its own payload under data,
    // so the text sits two data levels down.
    assertEquals("hi", events("messagesDidReceive").get(0).getJSONArray("data").getJSONObject(0).getJSONObject("data").getString("text"));
  }

  @Test
  public void registerWithUsername() throws Exception {
    // '@' becomes this test's tag, so 'new@' is a fresh name on every run even though the chat
    // server persists.
    assertEquals("200", im("['IM.registerWithUsername','new@','pw']").getString("code"));
    // Registering the same name again fails with 201 and this exact msg, even with a different
    // password.
    JSONObject taken = im("['IM.registerWithUsername','new@','other']");
    assertEquals("201", taken.getString("code"));
    assertEquals("user already exists", taken.getString("msg"));
  }

  @Test
  public void loginAndLogout() throws Exception {
    im("['IM.registerWithUsername','a@','pw']");
    JSONObject wrong = im("['IM.loginWithUsername','a@','nope']");
    assertEquals("201", wrong.getString("code"));
    // A wrong password gives 201 with some msg, but its wording is not pinned down.
    assertTrue(wrong.has("msg"));
    assertEquals("200", im("['IM.loginWithUsername','a@','pw']").getString("code"));
    assertEquals("200", im("['IM.logout']").getString("code"));
    // After logout, a call that needs a logged-in user fails, which shows the logout took effect.
    assertEquals("201", im("['IM.updateCurrentUserNick','A']").getString("code"));
  }

  @Test
  public void updateCurrentUserNick() throws Exception {
    users("a");
    assertEquals("200", im("['IM.updateCurrentUserNick','Alice']").getString("code"));
    // An empty nickname is rejected with 201.
    assertEquals("201", im("['IM.updateCurrentUserNick','']").getString("code"));
  }

  @Test
  public void sendMessageOfEachTypeWithProgressForAttachments() throws Exception {
    users("a", "b");
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // A real 40x30 PNG, so the receiver can report the image size; its height of 30 is checked
    // below.
    ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
    // image and cover hold the same PNG bytes, each in its own temp directory.
    String image = file("pic.png", png.toByteArray()).getPath(), cover = file("cover.png", png.toByteArray()).getPath();
    String[] sends = {"'msgType':1,'text':'hi'", "'msgType':2,'imageRatio':1,'filePath':'" + image + "'",
        "'msgType':3,'filePath':'" + file("clip.mp4", new byte[300]).getPath() + "','cover':'" + cover + "'",
        "'msgType':5,'duration':4,'filePath':'" + file("v.amr", new byte[50]).getPath() + "'",
        "'msgType':6,'filePath':'" + file("doc.pdf", new byte[7]).getPath() + "'", "'msgType':7,'action':'sync'", "'msgType':8,'event':'card'"};
    // types[i] is the msgType that sends[i] should report back; the order is text, image, video,
    // voice, file, command, custom.
    int[] types = {1, 2, 3, 5, 6, 7, 8};
    for (int i = 0; i < sends.length; i++) {
      JSONObject sent = send("b", sends[i]);
      assertEquals("200", sent.getString("code"));
      assertEquals(types[i], sent.getJSONObject("data").getInt("msgType"));
      // status 0 marks a successful send, while the failed send in RulesTest reports 1.
      assertEquals(0, sent.getJSONObject("data").getInt("status"));
    }
    // The first progress event belongs to the first attachment send, the image, and it has reached
    // 100.
    JSONObject image0 = events("sendMessageProgress").get(0);
    assertEquals(100, image0.getInt("progress"));
    // Five progress events are expected across all seven sends, and the text, command and custom
    // sends carry no attachment.
    assertEquals(5, events("sendMessageProgress").size());
    login("b");
    // Received order is text, image, video, voice, file, custom at indexes 0 to 5; the command
    // message is not in this list and arrives through cmdMessagesDidReceive instead.
    JSONArray got = events("messagesDidReceive").get(0).getJSONArray("data");
    assertEquals(30, got.getJSONObject(1).getJSONObject("data").getJSONObject("size").getInt("height"));
    // fileLength comes back as the string "300", the byte count of the video file written above.
    assertEquals("300", got.getJSONObject(2).getJSONObject("data").getString("fileLength"));
    assertEquals(4, got.getJSONObject(3).getJSONObject("data").getInt("duration"));
    // displayName is the bare file name, without the temp directory.
    assertEquals("doc.pdf", got.getJSONObject(4).getJSONObject("data").getString("displayName"));
    assertEquals("card", got.getJSONObject(5).getJSONObject("data").getString("event"));
    assertEquals("sync", events("cmdMessagesDidReceive").get(0).getJSONArray("data").getJSONObject(0).getJSONObject("data").getString("action"));
  }

  @Test
  public void sendMessageToAGroupAndTheExtRoundTrips() throws Exception {
    users("a", "b", "c");
    // groupId is read from the top level of the reply, not from under data.
    String group = im("['IM.createGroup','team','d',['b@','c@'],0,0,false,'','']").getString("groupId");
    // chatType 1 sends to the group; ext carries a string and a number, which the receiver must
    // get back with their types kept.
    JSONObject sent = im("['IM.sendMessage',{'to':'" + group + "','chatType':1,'msgType':1,'text':'all','ext':{'content':'x','type':2}}]");
    assertEquals(1, sent.getJSONObject("data").getInt("chatType"));
    login("c");
    JSONObject got = events("messagesDidReceive").get(0).getJSONArray("data").getJSONObject(0);
    // to holds the group id, not the receiver's name.
    assertEquals(group, got.getString("to"));
    assertEquals("x", got.getJSONObject("ext").getString("content"));
    assertEquals(2, got.getJSONObject("ext").getInt("type"));
    // The receiver's ext also holds messageId, equal to the sender's data.messageId, although the
    // ext that was sent had none.
    assertEquals(sent.getJSONObject("data").getString("messageId"), got.getJSONObject("ext").getString("messageId"));
  }

  @Test
  public void messageEventsUntilTheListenerIsRemoved() throws Exception {
    users("a", "b");
    String id = send("b", "'msgType':1,'text':'hi'").getJSONObject("data").getString("messageId");
    send("b", "'msgType':7,'action':'go'");
    login("b");
    // One ordinary and one command message give exactly one event of each kind.
    assertEquals(1, events("messagesDidReceive").size());
    assertEquals(1, events("cmdMessagesDidReceive").size());
    login("a");
    // When a logs in again, the text message a sent earlier comes back as delivered, matched by
    // its messageId.
    JSONObject delivered = events("messagesDidDeliver").get(0).getJSONArray("data").getJSONObject(0);
    assertEquals(id, delivered.getString("messageId"));
    // removeMessageListener takes no promise, so JsSide prints '(void)' instead of a settled
    // value.
    assertEquals("IM.removeMessageListener -> (void)", call("['IM.removeMessageListener']"));
    send("b", "'msgType':1,'text':'unheard'");
    login("b");
    // The count stays at one: with the listener gone, b's new login adds no messagesDidReceive
    // event.
    assertEquals(1, events("messagesDidReceive").size());
  }

  @Test
  public void getAllConversationsAndGetConversation() throws Exception {
    users("a", "b");
    send("b", "'msgType':1,'text':'hi'");
    JSONObject all = im("['IM.getAllConversations']").getJSONArray("data").getJSONObject(0);
    // Prefixing 'b' to the id's tail equals the id only when the id starts with 'b', so a's
    // conversation is keyed by the peer's tagged name b_….
    assertEquals("b" + all.getString("conversationId").substring(1), all.getString("conversationId"));
    assertEquals("Chat", all.getString("type"));
    // A sender's own message does not count as unread for the sender.
    assertEquals("0", all.getString("unreadMessagesCount"));
    login("b");
    // The same message seen from b: one unread, and it is the latest message.
    JSONObject one = im("['IM.getConversation','a@',0,false]").getJSONObject("data");
    assertEquals(1, one.getInt("unreadMessagesCount"));
    assertEquals("hi", one.getJSONObject("latestMessage").getJSONObject("data").getString("text"));
  }

  @Test
  public void unreadCounts() throws Exception {
    users("a", "b", "c");
    send("b", "'msgType':1,'text':'1'");
    send("b", "'msgType':1,'text':'2'");
    login("c");
    send("b", "'msgType':1,'text':'3'");
    login("b");
    // b holds two unread messages from a and one from c, so 3 in all.
    assertEquals(3, im("['IM.unreadAllMessagesCount']").getJSONObject("data").getInt("count"));
    // 2 come from a; a peer with no conversation yields 0, not an error.
    assertEquals(2, im("['IM.unreadMessagesCount','a@','']").getJSONObject("data").getInt("count"));
    assertEquals(0, im("['IM.unreadMessagesCount','nobody@','']").getJSONObject("data").getInt("count"));
  }

  @Test
  public void loadAndSearchMessages() throws Exception {
    users("a", "b");
    for (String text : new String[] {"one", "two apples", "three"}) send("b", "'msgType':1,'text':'" + text + "'");
    send("b", "'msgType':6,'filePath':'" + file("f.txt", new byte[3]).getPath() + "'");
    // An empty start id loads the newest page of 2, oldest first: 'three', then the file.
    JSONArray page = im("['IM.loadMessage','b@',0,'',2,0]").getJSONArray("data");
    assertEquals(2, page.length());
    assertEquals("three", page.getJSONObject(0).getJSONObject("data").getString("text"));
    String older = page.getJSONObject(0).getString("messageId");
    // Starting from three's id with a count of 1 gives the message just before it.
    assertEquals("two apples", im("['IM.loadMessage','b@',0,'" + older + "',1,0]").getJSONArray("data").getJSONObject(0).getJSONObject("data").getString("text"));
    // Type 1 matches the three text messages and type 6 matches the one file.
    assertEquals(3, im("['IM.loadMessagesWithType','b@',0,1,-1,10,'',0]").getJSONArray("data").length());
    assertEquals(1, im("['IM.loadMessagesWithType','b@',0,6,-1,10,'',0]").getJSONArray("data").length());
    // Keyword search matches part of a word: 'apple' finds 'two apples'.
    assertEquals(1, im("['IM.loadMessagesWithKeyword','apple','b@',0,-1,10,'',0]").getJSONArray("data").length());
    // The date bounds are passed as strings; 0 to Long.MAX_VALUE covers all four messages, while 0
    // to 1 ms covers none.
    assertEquals(4, im("['IM.loadMessagesWithDate','b@',0,'0','" + Long.MAX_VALUE + "',10,'',0]").getJSONArray("data").length());
    assertEquals(0, im("['IM.loadMessagesWithDate','b@',0,'0','1',10,'',0]").getJSONArray("data").length());
  }

  @Test
  public void readAcks() throws Exception {
    users("a", "b");
    String first = send("b", "'msgType':1,'text':'1'").getJSONObject("data").getString("messageId");
    send("b", "'msgType':1,'text':'2'");
    login("b");
    // Acking one of a's two messages leaves one unread.
    assertEquals("200", im("['IM.sendMessageReadAck','" + first + "','a@']").getString("code"));
    assertEquals(1, im("['IM.unreadAllMessagesCount']").getJSONObject("data").getInt("count"));
    // Acking the whole conversation clears the rest.
    assertEquals("200", im("['IM.ackConversationRead','a@']").getString("code"));
    assertEquals(0, im("['IM.unreadAllMessagesCount']").getJSONObject("data").getInt("count"));
    login("a");
    // A third message, sent after switching back to a, gives b something unread again for
    // setConversationAllRead to clear.
    send("b", "'msgType':1,'text':'3'");
    login("b");
    assertEquals("200", im("['IM.setConversationAllRead','a@',0]").getString("code"));
    assertEquals(0, im("['IM.unreadAllMessagesCount']").getJSONObject("data").getInt("count"));
  }

  @Test
  public void deleteMessages() throws Exception {
    users("a", "b");
    String id = send("b", "'msgType':1,'text':'1'").getJSONObject("data").getString("messageId");
    send("b", "'msgType':1,'text':'2'");
    assertEquals("200", im("['IM.deleteMessageById','b@',0,'" + id + "']").getString("code"));
    // Deleting by id removes just that message, leaving one of the two.
    assertEquals(1, im("['IM.loadMessage','b@',0,'',10,0]").getJSONArray("data").length());
    assertEquals("200", im("['IM.deleteAllMessage','b@',0]").getString("code"));
    // Once all messages are deleted, getConversation fails with 201 instead of returning an empty
    // conversation.
    assertEquals("201", im("['IM.getConversation','b@',0,false]").getString("code"));
  }

  @Test
  public void groupListCreateAndDetail() throws Exception {
    users("a", "b");
    // A new user belongs to no groups.
    assertEquals(0, im("['IM.getGroupList']").getJSONArray("data").length());
    String group = im("['IM.createGroup','team','d',['b@'],1,10,false,'ext','hi']").getString("groupId");
    // The creator lists the group by id, and b, added at creation, lists it by name once logged
    // in.
    assertEquals(group, im("['IM.getGroupList']").getJSONArray("data").getJSONObject(0).getString("groupId"));
    login("b");
    assertEquals("team", im("['IM.getGroupList']").getJSONArray("data").getJSONObject(0).getString("groupName"));
    JSONObject detail = im("['IM.groupDetail','" + group + "',true]").getJSONObject("data");
    assertEquals("team", detail.getString("groupName"));
    assertEquals(group, detail.getString("groupId"));
    // announcement reads as an empty string on a group that never had one set.
    assertEquals("", detail.getString("announcement"));
  }

  @Test
  public void groupMembers() throws Exception {
    users("a", "b", "c", "d");
    String group = im("['IM.createGroup','team','d',['b@'],0,0,false,'','']").getString("groupId");
    assertEquals("200", im("['IM.addMembers','" + group + "',['c@','d@']]").getString("code"));
    assertEquals("200", im("['IM.removeGroupUsers','" + group + "',['d@']]").getString("code"));
    // Members are a, b and c once d is removed; the third entry is c, the member added last.
    JSONArray members = im("['IM.groupUsers','" + group + "','',2]").getJSONArray("data");
    assertEquals(3, members.length());
    assertEquals("c", members.getJSONObject(2).getString("user").substring(0, 1));
    login("b");
    // A member may leave, and the creator may then destroy the group, after which groupDetail
    // fails.
    assertEquals("200", im("['IM.leaveGroup','" + group + "']").getString("code"));
    login("a");
    assertEquals("200", im("['IM.destroyGroup','" + group + "']").getString("code"));
    assertEquals("201", im("['IM.groupDetail','" + group + "',false]").getString("code"));
  }

  @Test
  public void updateGroupNameDescAndAnnouncement() throws Exception {
    users("a");
    String group = im("['IM.createGroup','team','d',[],0,0,false,'','']").getString("groupId");
    assertEquals("200", im("['IM.updateGroupName','" + group + "','crew']").getString("code"));
    // updateGroupDesc takes the description first and the group id second, the reverse of its
    // neighbours.
    assertEquals("200", im("['IM.updateGroupDesc','about','" + group + "']").getString("code"));
    assertEquals("200", im("['IM.updateGroupAnnouncement','" + group + "','news']").getString("code"));
    JSONObject detail = im("['IM.groupDetail','" + group + "',false]").getJSONObject("data");
    assertEquals("crew", detail.getString("groupName"));
    assertEquals("news", detail.getString("announcement"));
  }

  @Test
  public void searchKeywordsFromGroups() throws Exception {
    users("a", "b");
    String team = im("['IM.createGroup','team','d',['b@'],0,0,false,'','']").getString("groupId");
    String other = im("['IM.createGroup','other','d',['b@'],0,0,false,'','']").getString("groupId");
    im("['IM.sendMessage',{'to':'" + team + "','chatType':1,'msgType':1,'text':'lunch at noon','ext':{}}]");
    im("['IM.sendMessage',{'to':'" + other + "','chatType':1,'msgType':1,'text':'nothing','ext':{}}]");
    // Each group is passed as imGroupId and groupName; only groups with a hit come back, each with
    // its name and a hit count.
    JSONArray found = im("['IM.searchKeywordsFromGroups','lunch',[{'imGroupId':'" + team + "','groupName':'team'},{'imGroupId':'" + other + "','groupName':'other'}]]").getJSONArray("data");
    assertEquals(1, found.length());
    assertEquals("team", found.getJSONObject(0).getString("groupName"));
    assertEquals(1, found.getJSONObject(0).getInt("count"));
  }

  @Test
  public void downloadMessageAttachment() throws Exception {
    users("a", "b");
    send("b", "'msgType':6,'filePath':'" + file("doc.pdf", "contents".getBytes()).getPath() + "'");
    login("b");
    JSONObject got = events("messagesDidReceive").get(0).getJSONArray("data").getJSONObject(0);
    // The received file starts out with downloadStatus 3, before any download.
    assertEquals(3, got.getJSONObject("data").getInt("downloadStatus"));
    assertEquals("200", im("['IM.downloadMessageAttachment','" + got.getString("messageId") + "']").getString("code"));
    // After the download, localPath from the receive event holds the sent bytes.
    assertEquals("contents", new String(Files.readAllBytes(new File(got.getJSONObject("data").getString("localPath")).toPath())));
    // An unknown id and a message with no attachment both fail with 201.
    assertEquals("201", im("['IM.downloadMessageAttachment','no such id']").getString("code"));
    String text = send("a", "'msgType':1,'text':'hi'").getJSONObject("data").getString("messageId");
    assertEquals("201", im("['IM.downloadMessageAttachment','" + text + "']").getString("code"));
  }

  @Test
  public void addClientListen() throws Exception {
    // Registered before any user logs in.
    assertEquals("IM.addClientListen -> (void)", call("['IM.addClientListen']"));
    users("a");
    // No event line follows the login reply, so the newest line is still that reply.
    assertEquals("IM.loginWithUsername -> {\"code\":\"200\"}", lines.get(lines.size() - 1));
  }

  @Test
  public void getFileAbsolutePath() throws Exception {
    File doc = file("some.pdf", "pdf bytes".getBytes());
    // js.call is used directly to get the settled String back, since im() parses every result as a
    // JSON object.
    assertEquals(doc.getPath(), js.call(new JSONArray(new Object[] {"IM.getFileAbsolutePath", "file://" + doc.getPath()})));
    assertEquals(doc.getPath(), js.call(new JSONArray(new Object[] {"IM.getFileAbsolutePath", doc.getPath()})));
    // Neither a file path nor a content URI, so the call settles with null.
    assertEquals("IM.getFileAbsolutePath -> null", call("['IM.getFileAbsolutePath','ftp://host/some.pdf']"));
    // Serves doc behind this content URI through the test provider.
    js.call(new JSONArray(new Object[] {"device.content", "content://media/external/file/7", doc.getPath()}));
    String copy = (String) js.call(new JSONArray("['IM.getFileAbsolutePath','content://media/external/file/7']"));
    // A content URI yields a path ending in .pdf whose file holds the same bytes as doc.
    assertTrue(copy.endsWith(".pdf"));
    assertArrayEquals("pdf bytes".getBytes(), Files.readAllBytes(new File(copy).toPath()));
  }

  /** Calls a method with no promise; gives the line it printed. */
  private String call(String line) throws Exception {
    js.call(new JSONArray(line));
    // Relies on this call's outcome being the most recently printed line.
    return lines.get(lines.size() - 1);
  }
}
