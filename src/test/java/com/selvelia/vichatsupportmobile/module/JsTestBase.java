package com.selvelia.vichatsupportmobile.module;

import com.selvelia.vichatsupportmobile.JsSide;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app launched as its start launches it, the IM module reached from the JS side. The chat server lives on across tests: each test's names end in its own tag. */
@RunWith(RobolectricTestRunner.class)
public abstract class JsTestBase {

  protected final List<String> lines = new ArrayList<>();
  protected JsSide js;
  private final String tag = "_" + System.nanoTime();

  @Before
  public void launch() throws Exception {
    js = new JsSide(lines::add);
    im("['IM.initSdk','demo#app','']");
  }

  /** One calls-file line, each '@' standing for this test's tag; the result it settled with. */
  protected JSONObject im(String line) throws Exception {
    return new JSONObject(String.valueOf(js.call(new JSONArray(line.replace("@", tag)))));
  }

  /** Registers each user with password "pw"; logs in the first. */
  protected void users(String... names) throws Exception {
    for (String name : names) im("['IM.registerWithUsername','" + name + "@','pw']");
    login(names[0]);
  }

  protected void login(String name) throws Exception {
    im("['IM.loginWithUsername','" + name + "@','pw']");
  }

  protected JSONObject send(String to, String message) throws Exception {
    return im("['IM.sendMessage',{'to':'" + to + "@','chatType':0,'ext':{}," + message + "}]");
  }

  /** The data of each event with this key, in order. */
  protected List<JSONObject> events(String key) throws Exception {
    List<JSONObject> events = new ArrayList<>();
    for (String line : lines) {
      if (line.startsWith("event ") && new JSONObject(line.substring(6)).getString("key").equals(key)) events.add(new JSONObject(line.substring(6)));
    }
    return events;
  }

  protected static File file(String name, byte[] bytes) throws Exception {
    File file = new File(Files.createTempDirectory("im").toFile(), name);
    Files.write(file.toPath(), bytes);
    return file;
  }
}
