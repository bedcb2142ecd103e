/*
 * Exposes the app's C2D_MESSAGE permission name as a constant here.
 */
package vr.gvr.platform.unity;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="co.lorvetor.vrnoircb.permission.C2D_MESSAGE";
  }
}
