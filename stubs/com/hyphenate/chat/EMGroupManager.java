// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

import android.text.TextUtils;
import com.hyphenate.exceptions.HyphenateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
  public enum EMGroupStyle { EMGroupStylePrivateOnlyOwnerInvite, EMGroupStylePrivateMemberCanInvite, EMGroupStylePublicJoinNeedApproval, EMGroupStylePublicOpenJoin }

  /** Each user's groups as the device stores them, kept across logout; the cache holds those loaded since login. */
  private final Map<String, Map<String, EMGroup>> stores = new HashMap<>();
  final Map<String, EMGroup> cache = new LinkedHashMap<>();

  private Map<String, EMGroup> store() { return stores.computeIfAbsent(EMClient.getInstance().user, k -> new LinkedHashMap<>()); }

  /** The server's group, for a logged-in user. */
  EMGroup group(String groupId) throws HyphenateException {
    EMClient.getInstance().requireUser();
    EMGroup group = ChatServer.groups.get(groupId);
    if (group == null) throw new HyphenateException("group " + groupId + " doesn't exist");
    return group;
  }

  private EMGroup owned(String groupId) throws HyphenateException {
    EMGroup group = group(groupId);
    if (!group.owner.equals(EMClient.getInstance().user)) throw new HyphenateException("only the owner of group " + groupId + " may do that");
    return group;
  }

  /** Brings the device's copy in line with the server: kept while the user is a member, else dropped. */
  private EMGroup keep(EMGroup group) {
    if (ChatServer.groups.containsKey(group.groupId) && group.members.contains(EMClient.getInstance().user)) {
      EMGroup copy = group.copy();
      store().put(group.groupId, copy);
      cache.put(group.groupId, copy);
      return copy;
    }
    store().remove(group.groupId);
    cache.remove(group.groupId);
    return group;
  }

  private static void add(EMGroup group, String[] users) throws HyphenateException {
    List<String> members = new ArrayList<>(group.members);
    for (String user : users) {
      if (!ChatServer.accounts.containsKey(user)) throw new HyphenateException("user " + user + " doesn't exist");
      if (!members.contains(user)) members.add(user);
    }
    if (group.options.maxUsers > 0 && members.size() > group.options.maxUsers) throw new HyphenateException("group " + group.groupId + " would pass " + group.options.maxUsers + " members");
    group.members = members;
  }

  public void loadAllGroups() { cache.putAll(store()); }
  public List<EMGroup> getAllGroups() { return new ArrayList<>(cache.values()); }

  public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
    String user = EMClient.getInstance().requireUser();
    List<EMGroup> groups = new ArrayList<>();
    store().clear();
    cache.clear();
    for (EMGroup group : ChatServer.groups.values()) if (group.members.contains(user)) groups.add(keep(group));
    return groups;
  }

  /**
   * The reason is ignored in this stub: the listed users join at once rather than being sent an
   * invitation that carries it.
   */
  public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option) throws HyphenateException {
    EMGroup group = new EMGroup(ChatServer.newId(), EMClient.getInstance().requireUser(), option);
    group.groupName = groupName;
    group.description = desc;
    add(group, allMembers);
    ChatServer.groups.put(group.groupId, group);
    return keep(group);
  }

  /**
   * fetchMembers is ignored in this stub, so the full member list always comes back with the
   * group, unlike the SDK, which fetches the members only when it is true.
   */
  public EMGroup getGroupFromServer(String groupId, boolean fetchMembers) throws HyphenateException { return keep(group(groupId)); }

  /** The owner, or any member when members may invite. */
  public void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
    EMGroup group = group(groupId);
    String user = EMClient.getInstance().user;
    boolean canInvite = group.members.contains(user) && group.options.style == EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
    if (!group.owner.equals(user) && !canInvite) throw new HyphenateException(user + " may not invite to group " + groupId);
    add(group, newmembers);
    keep(group);
  }

  public void removeUsersFromGroup(String groupId, List<String> members) throws HyphenateException {
    EMGroup group = owned(groupId);
    group.members.removeIf(member -> members.contains(member) && !member.equals(group.owner));
    keep(group);
  }

  public void leaveGroup(String groupId) throws HyphenateException {
    EMGroup group = group(groupId);
    String user = EMClient.getInstance().user;
    if (!group.members.contains(user)) throw new HyphenateException(user + " is not in group " + groupId);
    if (group.owner.equals(user)) throw new HyphenateException("the owner can't leave group " + groupId);
    group.members.remove(user);
    keep(group);
  }

  public void destroyGroup(String groupId) throws HyphenateException {
    EMGroup group = owned(groupId);
    ChatServer.groups.remove(groupId);
    keep(group);
  }

  public void changeGroupName(String groupId, String changedGroupName) throws HyphenateException {
    EMGroup group = owned(groupId);
    group.groupName = changedGroupName;
    keep(group);
  }

  public void changeGroupDescription(String groupId, String changedDescription) throws HyphenateException {
    EMGroup group = owned(groupId);
    group.description = changedDescription;
    keep(group);
  }

  public void updateGroupAnnouncement(String groupId, String announcement) throws HyphenateException {
    EMGroup group = owned(groupId);
    group.announcement = announcement;
    keep(group);
  }

  /** The members in join order, pageSize at a time; the cursor is empty after the last page. */
  public EMCursorResult<String> fetchGroupMembers(String groupId, String cursor, int pageSize) throws HyphenateException {
    List<String> members = group(groupId).members;
    int from = TextUtils.isEmpty(cursor) ? 0 : Integer.parseInt(cursor), to = Math.min(members.size(), from + pageSize);
    return new EMCursorResult<>(to < members.size() ? String.valueOf(to) : "", new ArrayList<>(members.subList(from, to)));
  }
}
