/*
 * Holds a permission name constant for the app's C2D_MESSAGE permission.
 */
package play.war.backoffice;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.example.app.permission.C2D_MESSAGE";
  }
}
