/*
 * Integer identifiers for bindable variables, numbered from zero, with _all as zero.
 */
package com.evdevo.dumbstruck;

public class BR {
  public static final int _all = 0;
  public static final int cellVm = 1;
  public static final int elicitation = 2;
  public static final int vm = 3;
}
