// Stand-in for the picture/preview size type of the obfuscated in-app camera library `com.c.a.a` (not served by any
// registry). The app only returns it (JRCameraFragment.getSupportedSize); no member of it is read.
package com.c.a.a;

public class o {
}
