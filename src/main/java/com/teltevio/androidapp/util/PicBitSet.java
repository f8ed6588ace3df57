package com.teltevio.androidapp.util;

import java.util.BitSet;

/**
 * Which search hits have a picture: bit i (least significant bit first) is hit i.
 */
public class PicBitSet {

  private final BitSet bits;

  private PicBitSet(BitSet bits) {
    this.bits = bits;
  }

  public static PicBitSet fromBytes(byte[] bytes) {
    // Bit i comes from byte i/8, bit i%8: the byte 0x05 marks hits 0 and 2. An index past the data
    // gives false.
    return new PicBitSet(BitSet.valueOf(bytes));
  }

  public boolean get(int index) {
    return bits.get(index);
  }
}
