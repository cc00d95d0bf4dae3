// Stand-in for the camera listener interface of the obfuscated in-app camera library `com.c.a.a` (not served by any
// registry). The app only passes it on (JRCameraFragment.setCameraListener); no member of it is called.
package com.c.a.a;

public interface i {
}
