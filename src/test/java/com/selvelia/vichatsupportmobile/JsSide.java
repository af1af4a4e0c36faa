package com.selvelia.vichatsupportmobile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * The host's part, for the start and the tests: launches MainActivity (MainApplication comes from the
 * manifest and builds the app's modules), then plays the JS side, calling a module's methods by name as
 * React Native's bridge does and handing each line it would show to out.
 */
public class JsSide {

  private static final Object PENDING = new Object();
  private final Consumer<String> out;
  private final ReactContext context;

  public JsSide(Consumer<String> out) {
    this.out = out;
    Robolectric.buildActivity(MainActivity.class).setup();
    context = MainApplication.application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    context.jsEventHandler = (eventName, data) -> out.accept("event " + json(data));
  }

  /**
   * One line of a calls file: ["IM.method", args…] calls the method with the arguments converted and a
   * Promise appended, and gives what the promise settled with (null while pending); ["device.content",
   * uri, path] serves a file behind a content URI.
   */
  public Object call(JSONArray line) throws Exception {
    String name = line.getString(0);
    if (name.equals("device.content")) {
      Uri uri = Uri.parse(line.getString(1));
      Device.files.put(uri, new File(line.getString(2)).getAbsoluteFile());
      Robolectric.setupContentProvider(Device.class, uri.getAuthority());
      return null;
    }
    NativeModule module = context.getNativeModule(name.substring(0, name.indexOf('.')));
    Method method = null;
    for (Method m : module.getClass().getMethods()) {
      if (m.getName().equals(name.substring(name.indexOf('.') + 1)) && m.isAnnotationPresent(ReactMethod.class)) method = m;
    }
    Class<?>[] types = method.getParameterTypes();
    Object[] args = new Object[types.length];
    Object[] result = {PENDING};
    for (int i = 0; i < types.length; i++) {
      Object value = js(line.opt(i + 1));
      if (types[i] == Promise.class) {
        value = (Promise) settled -> {
          result[0] = settled;
          out.accept(name + " -> " + json(settled));
        };
      } else if (value instanceof Number) {
        Number number = (Number) value;
        value = types[i] == long.class ? (Object) number.longValue() : types[i] == double.class ? (Object) number.doubleValue() : (Object) number.intValue();
      }
      args[i] = value;
    }
    method.invoke(module, args);
    if (!Arrays.asList(types).contains(Promise.class)) out.accept(name + " -> (void)");
    else if (result[0] == PENDING) out.accept(name + " -> (pending)");
    return result[0] == PENDING ? null : result[0];
  }

  /** A JSON value as the bridge hands it to native code: objects as ReadableMap, arrays as ReadableArray. */
  static Object js(Object value) throws JSONException {
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      WritableNativeMap map = new WritableNativeMap();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        Object item = js(object.get(key));
        if (item instanceof ReadableMap) map.putMap(key, (ReadableMap) item);
        else if (item instanceof ReadableArray) map.putArray(key, (ReadableArray) item);
        else if (item instanceof Boolean) map.putBoolean(key, (Boolean) item);
        else if (item instanceof Number) map.putInt(key, ((Number) item).intValue());
        else map.putString(key, (String) item);
      }
      return map;
    }
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      WritableNativeArray list = new WritableNativeArray();
      for (int i = 0; i < array.length(); i++) {
        Object item = js(array.get(i));
        if (item instanceof ReadableMap) list.pushMap((ReadableMap) item);
        else list.pushString((String) item);
      }
      return list;
    }
    return value == JSONObject.NULL ? null : value;
  }

  static String json(Object value) {
    return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
  }

  /** The device's documents, served behind content URIs as a document picker's provider does. */
  public static class Device extends ContentProvider {
    static final Map<Uri, File> files = new HashMap<>();

    @Override public boolean onCreate() { return true; }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public String getType(Uri uri) {
      return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(files.get(uri).getName()));
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
      cursor.addRow(new Object[] {files.get(uri).getPath()});
      return cursor;
    }

    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
  }
}
