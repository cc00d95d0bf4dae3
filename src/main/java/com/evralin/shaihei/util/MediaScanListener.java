/*
 * Scan-completion callback for MediaScannerConnection that ignores the reported path and URI.
 */
package com.evralin.shaihei.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
  @Override
  public void onScanCompleted(String s, Uri uri) {
  }
}
