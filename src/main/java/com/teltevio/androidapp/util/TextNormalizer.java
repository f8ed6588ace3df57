/*
 * Decomposes text to NFD, then strips the combining marks, so "crème" becomes "creme".
 */
package com.teltevio.androidapp.util;

import java.text.Normalizer;

/**
 * Folds accents away, for sorting.
 */
public class TextNormalizer {

  public static String normalize(String text) {
    return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
  }
}
