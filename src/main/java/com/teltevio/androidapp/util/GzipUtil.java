/*
 * Inflates a gzip payload held in memory into a new byte array.
 */
package com.teltevio.androidapp.util;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Gzip helpers for the server replies.
 */
public class GzipUtil {

  public static byte[] unzip(byte[] data) {
    try {
      return IOUtils.toByteArray(new GZIPInputStream(new ByteArrayInputStream(data)));
    } catch (IOException e) {
      throw new RuntimeException("invalid gzip data", e);
    }
  }
}
