package mellevex.util;

import java.io.IOException;

public class Helper {
   public static void DEBUG( String where, String what )
   {
      System.err.println( where + ": " + what );
   }

   /**
    * Runs cmd with exactly the environment env and returns its output trimmed, or null when it
    * cannot run or exits with an error.
    */
   public static String runCommand( String[] cmd, String[] env )
   {
      try
      {
         Process p = Runtime.getRuntime().exec( cmd, env );
         String out = new String( p.getInputStream().readAllBytes() ).trim();
         return p.waitFor() == 0 ? out : null;
      } catch( IOException | InterruptedException e )
      {
         DEBUG( "Helper.runCommand", e.toString() );
         return null;
      }
   }
}
