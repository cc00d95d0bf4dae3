/*
 * File filter that accepts only regular files whose names do not start with a dot, so directories
 * and hidden files are skipped.
 */
package com.evralin.shaihei.util;

import java.io.File;
import java.io.FileFilter;

final class VisibleFileFilter implements FileFilter {
  @Override
  public boolean accept(File file) {
    String fileName = file.getName();
    if (!file.isFile()) return false;
    if (fileName.startsWith(".")) return false;
    return true;
  }
}
