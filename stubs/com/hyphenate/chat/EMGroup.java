// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
  final String groupId, owner;
  final EMGroupOptions options;
  String groupName, description, announcement = "";
  /** In join order, the owner first. */
  List<String> members = new ArrayList<>();

  EMGroup(String groupId, String owner, EMGroupOptions options) {
    this.groupId = groupId;
    this.owner = owner;
    this.options = options;
    members.add(owner);
  }

  /** The device's copy of the server's group. */
  EMGroup copy() {
    EMGroup group = new EMGroup(groupId, owner, options);
    group.groupName = groupName;
    group.description = description;
    group.announcement = announcement;
    group.members = new ArrayList<>(members);
    return group;
  }

  public String getGroupId() { return groupId; }
  public String getGroupName() { return groupName; }
  public String getAnnouncement() { return announcement; }
}
