/*
 * Opens a connection to the session's server URL, writes the call as one serialized object in the
 * POST body and closes that stream. Only then does it read one serialized object back, which the
 * caller casts to its result type.
 */
package mellevex.http;

import mellevex.imsession.IMSession;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Sends a call, Java-serialized, in an HTTP POST to the session's server and returns its answer.
 */
public class RMISubstitute {
   public static Object invoke( IMSession pSession, Serializable call ) throws Exception
   {
      HttpURLConnection con = (HttpURLConnection)URI.create( pSession.getServerURL() ).toURL().openConnection();
      con.setRequestMethod( "POST" );
      con.setDoOutput( true );
      try( ObjectOutputStream out = new ObjectOutputStream( con.getOutputStream() ) )
      {
         out.writeObject( call );
      }
      // An HTTP error status makes getInputStream throw.
      try( ObjectInputStream in = new ObjectInputStream( con.getInputStream() ) )
      {
         return in.readObject();
      }
   }
}
