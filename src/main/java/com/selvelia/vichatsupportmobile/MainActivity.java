/*
 * Hosts the React Native screen; ReactActivity supplies everything, as nothing is overridden.
 */
package com.selvelia.vichatsupportmobile;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
}
