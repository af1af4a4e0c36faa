package com.selvelia.vichatsupportmobile;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: runs the calls file named by its argument against the app under Robolectric and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class Start {

  public static void main(String[] args) {
    System.setProperty("calls", args[0]);
    Result result = JUnitCore.runClasses(Start.class);
    result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    JsSide js = new JsSide(System.out::println);
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      if (!line.isBlank()) js.call(new JSONArray(line));
    }
  }
}
