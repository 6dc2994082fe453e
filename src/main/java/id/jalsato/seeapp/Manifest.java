/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant.
 */
package id.jalsato.seeapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="id.jalsato.seeapp.permission.C2D_MESSAGE";
  }
}
