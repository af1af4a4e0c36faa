// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

import android.text.TextUtils;
import com.hyphenate.exceptions.HyphenateException;

public class EMPushManager {
  public boolean updatePushNickname(String nickname) throws HyphenateException {
    String user = EMClient.getInstance().requireUser();
    if (TextUtils.isEmpty(nickname)) throw new HyphenateException("nickname is empty");
    ChatServer.nicknames.put(user, nickname);
    return true;
  }
}
