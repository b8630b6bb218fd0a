package com.telladex.lite.pfbattle;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose name without its extension is the given name.
 */
final class BaseNameFilter implements FileFilter {
  private final String baseName;

  BaseNameFilter(String baseName) {
    this.baseName = baseName;
  }

  @Override public boolean accept(File file) {
    String fileName = file.getName();
    // Only the last dot splits, so "a.b.png" has the base "a.b"; a name without a dot is compared
    // whole.
    int index = fileName.lastIndexOf(".");
    if (index != -1) {
      fileName = fileName.substring(0, index);
    }
    return fileName.contentEquals(baseName);
  }
}
