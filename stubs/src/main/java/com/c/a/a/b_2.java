// Stand-in for the host interface of the obfuscated in-app camera library `com.c.a.a` (a camera-view library that no
// registry serves). The app only implements it (ui/feed/JRCameraHost) and hands it to the camera view; no member of
// it is called.
package com.c.a.a;

public interface b_2 {
}
