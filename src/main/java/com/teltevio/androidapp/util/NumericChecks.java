package com.teltevio.androidapp.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks on numbers written as text.
 */
public class NumericChecks {

  /**
   * @return true when the text is made of digits only
   */
  public static boolean isNumeric(String text) {
    // Empty text is rejected explicitly; signs and decimal points never pass.
    return StringUtils.isNotEmpty(text) && StringUtils.isNumeric(text);
  }
}
