/*
 * Declares the app's custom maps-receive permission name as a constant.
 */
package com.drabevel.sibillini;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.drabevel.sibillini.permission.MAPS_RECEIVE";
  }
}
