/*
 * Checks the edge rules the jobs rest on: how ext fields keep their types and nesting, the integer
 * codes for chat, conversation and group types, which message types the filtered loads leave out,
 * group permissions, failure replies for missing conversations, groups and recipients, and path
 * resolution for file and content URIs. Some tests call IMModule directly, on the very instance
 * the bridge created, so those calls share state with the JS-side ones.
 */
package com.selvelia.vichatsupportmobile.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.hyphenate.chat.EMConversation.EMConversationType;
import com.hyphenate.chat.EMGroupManager.EMGroupStyle;
import com.hyphenate.chat.EMMessage;
import com.selvelia.vichatsupportmobile.MainApplication;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules and error paths the jobs rest on. */
public class RulesTest extends JsTestBase {

  /**
   * An IM user record made entirely of strings, used both on its own as fromIm and inside ext's
   * users list.
   */
  private static final String IM_USER = "{'agoraId':'g','ImGroupId':'i','company':'c','headImgUrl':'h','huanXinId':'x','roleName':'r','roles':'s','userName':'u'}";

  private IMModule module() {
    // The bridge's own instance, reached through the host that MainApplication exposes.
    return (IMModule) MainApplication.application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getNativeModule("IM");
  }

  @Test
  public void extFieldsComeBackWithTheirTypesAndNesting() throws Exception {
    users("a", "b");
    JSONObject ext = send("b", "'msgType':1,'text':'t','ext':{'content':'c','from':{'id':7,'account':'acc','name':'n','realName':'rn'},"
        + "'fromIm':" + IM_USER + ",'to':{'groupName':'gn','imGroupId':'gi'},'group':{'groupName':'gn2','imGroupId':'gi2'},'users':[" + IM_USER + "],"
        + "'date':'d','showDate':true,'channel':'ch','type':1,'mode':2,'size':3,'join':'j','mineType':'m'}").getJSONObject("data").getJSONObject("ext");
    // from keeps id as the number 7.
    assertEquals(7, ext.getJSONObject("from").getInt("id"));
    assertEquals("rn", ext.getJSONObject("from").getString("realName"));
    // company, a field of the IM user record only, is not added to from.
    assertFalse(ext.getJSONObject("from").has("company"));
    assertEquals("u", ext.getJSONObject("fromIm").getString("userName"));
    assertEquals("gi", ext.getJSONObject("to").getString("imGroupId"));
    assertEquals("gn2", ext.getJSONObject("group").getString("groupName"));
    assertEquals("x", ext.getJSONArray("users").getJSONObject(0).getString("huanXinId"));
    // The boolean and the numbers come back typed, not as strings.
    assertEquals(true, ext.get("showDate"));
    assertEquals(Integer.valueOf(2), ext.get("mode"));
    assertEquals(Integer.valueOf(3), ext.get("size"));
    assertEquals("m", ext.getString("mineType"));
    // Fields that were never sent, such as uid, stay absent.
    assertFalse(ext.has("uid"));
    // Sent with only the base ext {}, the message returns an ext of one key, the messageId seen in
    // the group test.
    assertEquals(1, send("b", "'msgType':1,'text':'t'").getJSONObject("data").getJSONObject("ext").length());
    // A message built directly rather than sent through the module converts with no ext key at
    // all, but its text still comes through.
    JSONObject bare = new JSONObject(module().convertMessageToDic(EMMessage.createTxtSendMessage("t", "b")).toString());
    assertFalse(bare.has("ext"));
    assertEquals("t", bare.getJSONObject("data").getString("text"));
  }

  @Test
  public void typeMappings() {
    IMModule im = module();
    // Chat type 2 maps to ChatRoom, and an unknown 9 falls back to Chat.
    assertEquals(EMMessage.ChatType.ChatRoom, im.getChatType(2));
    assertEquals(EMMessage.ChatType.Chat, im.getChatType(9));
    assertEquals(EMConversationType.GroupChat, im.getConversationType(1));
    // An unknown conversation type or group style gives null rather than a default.
    assertNull(im.getConversationType(9));
    assertEquals(EMGroupStyle.EMGroupStylePublicOpenJoin, im.getGroupStyle(3));
    assertNull(im.getGroupStyle(4));
  }

  @Test
  public void loadMessagesWithTypeCodesAndCustomMessagesDropped() throws Exception {
    users("a", "b");
    send("b", "'msgType':1,'text':'party'");
    send("b", "'msgType':8,'event':'party card'");
    send("b", "'msgType':7,'action':'party'");
    // Custom messages (8) are found by type, while command messages (7) are not.
    assertEquals(1, im("['IM.loadMessagesWithType','b@',0,8,-1,10,'',0]").getJSONArray("data").length());
    assertEquals(0, im("['IM.loadMessagesWithType','b@',0,7,-1,10,'',0]").getJSONArray("data").length());
    // The keyword and date loads return only the text message, leaving out the custom and command
    // ones even though both contain 'party'.
    assertEquals(1, im("['IM.loadMessagesWithKeyword','party','b@',0,-1,10,'',0]").getJSONArray("data").length());
    assertEquals(1, im("['IM.loadMessagesWithDate','b@',0,'0','" + Long.MAX_VALUE + "',10,'',0]").getJSONArray("data").length());
  }

  @Test
  public void groupStyleDecidesWhoMayInvite() throws Exception {
    users("a", "b", "c", "d");
    String closed = im("['IM.createGroup','closed','d',['b@'],0,0,false,'','']").getString("groupId");
    // Style 1 with 3 as the limit: after c joins, the group of a, b and c is full, so adding d
    // fails.
    String open = im("['IM.createGroup','open','d',['b@'],1,3,false,'','']").getString("groupId");
    login("b");
    // Member b may not invite into the style-0 group, but may invite into the style-1 one.
    assertEquals("201", im("['IM.addMembers','" + closed + "',['c@']]").getString("code"));
    assertEquals("200", im("['IM.addMembers','" + open + "',['c@']]").getString("code"));
    assertEquals("201", im("['IM.addMembers','" + open + "',['d@']]").getString("code"));
    // Renaming is refused to b even in the style-1 group.
    assertEquals("201", im("['IM.updateGroupName','" + open + "','mine']").getString("code"));
    login("a");
    // The creator cannot leave its own group.
    assertEquals("201", im("['IM.leaveGroup','" + open + "']").getString("code"));
  }

  @Test
  public void missingConversationGroupOrRecipient() throws Exception {
    users("a", "b");
    // Operations on an unknown conversation fail with 201.
    assertEquals("201", im("['IM.setConversationAllRead','none',0]").getString("code"));
    assertEquals("201", im("['IM.deleteMessageById','none',0,'1']").getString("code"));
    for (String load : new String[] {"'IM.loadMessage','none',0,'',5,0", "'IM.loadMessagesWithType','none',0,1,-1,5,'',0",
        "'IM.loadMessagesWithKeyword','k','none',0,-1,5,'',0", "'IM.loadMessagesWithDate','none',0,'0','1',5,'',0"}) {
      // The four loads settle with an empty list instead of failing.
      assertEquals(0, im("[" + load + "]").getJSONArray("data").length());
    }
    assertEquals(0, im("['IM.searchKeywordsFromGroups','k',[{'imGroupId':'none','groupName':'n'}]]").getJSONArray("data").length());
    for (String change : new String[] {"groupDetail','none',false", "addMembers','none',[]", "removeGroupUsers','none',[]", "groupUsers','none','',5",
        "leaveGroup','none'", "destroyGroup','none'", "updateGroupName','none','x'", "updateGroupDesc','x','none'", "updateGroupAnnouncement','none','x'"}) {
      JSONObject result = im("['IM." + change + "]");
      // Every group call on an unknown id fails with the same msg; change serves as the assertion
      // message, so a failure names the call.
      assertEquals(change, "group none doesn't exist", result.getString("msg"));
    }
    // Sending to an unregistered user fails with 201 yet still returns the message, marked with
    // status 1.
    JSONObject failed = send("nobody", "'msgType':1,'text':'t'");
    assertEquals("201", failed.getString("code"));
    assertEquals(1, failed.getJSONObject("data").getInt("status"));
    // A missing attachment file fails the send.
    assertEquals("201", send("b", "'msgType':6,'filePath':'/no/such/file'").getString("code"));
  }

  @Test
  public void filePathsOfFileAndContentUris() throws Exception {
    File doc = file("d.txt", "x".getBytes());
    js.call(new JSONArray(new Object[] {"device.content", "content://media/external/file/9", doc.getPath()}));
    // A content URI resolves through the data column the provider serves.
    assertEquals(doc.getPath(), IMModule.getRealFilePath(MainApplication.application, Uri.parse("content://media/external/file/9")));
    assertEquals(doc.getPath(), IMModule.getRealFilePath(MainApplication.application, Uri.fromFile(doc)));
    // A file URI and a bare path both resolve to their path, and an https URI to null.
    assertEquals("/bare/path", IMModule.getRealFilePath(MainApplication.application, Uri.parse("/bare/path")));
    assertNull(IMModule.getRealFilePath(MainApplication.application, Uri.parse("https://host/x")));
    // uriToFileApiQ gives back an equal File for a file URI and null for https.
    assertEquals(doc, module().uriToFileApiQ(Uri.fromFile(doc), MainApplication.application));
    assertNull(module().uriToFileApiQ(Uri.parse("https://host/x"), MainApplication.application));
  }
}
