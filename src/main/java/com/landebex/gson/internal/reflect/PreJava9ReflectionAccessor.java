/*
 * Gives reflective access by calling setAccessible(true) directly on the given field, method or
 * constructor.
 */
package com.landebex.gson.internal.reflect;

import java.lang.reflect.AccessibleObject;

final class PreJava9ReflectionAccessor extends ReflectionAccessor {
  @Override
  public void makeAccessible(AccessibleObject accessibleObject) {
    accessibleObject.setAccessible(true);
  }
}
