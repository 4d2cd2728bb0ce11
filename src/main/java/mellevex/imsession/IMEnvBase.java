package mellevex.imsession;

/**
 * The program's settings, read from the process environment.
 */
public class IMEnvBase {
   public static String getEnv( String name )
   {
      return System.getenv( name );
   }
}
