package com.landebex.gson.stream;

/**
 * A structure, name or value type in a JSON-encoded string.
 *
 */
public enum JsonToken {

  /**
   * Order of constants matters to any code using ordinal values.
   */
  BEGIN_ARRAY,
  END_ARRAY,
  BEGIN_OBJECT,
  END_OBJECT,
  NAME,
  STRING,
  NUMBER,
  BOOLEAN,
  NULL,
  END_DOCUMENT
}
