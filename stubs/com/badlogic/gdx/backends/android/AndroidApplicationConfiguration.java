// Stand-in for libGDX's Android backend settings. The headless host reads none of them.
package com.badlogic.gdx.backends.android;

/**
 * No fields at all; libGDX's class carries settings such as useAccelerometer.
 */
public class AndroidApplicationConfiguration {
}
