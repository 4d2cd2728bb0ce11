// Stand-in for the image manager server: an HTTP server on loopback that reads a Java-serialized
// call, answers the study lock call and CommitStudyCall on the study table (IMEnv.getDB()), and
// writes the answer back serialized.
package imserver;

import com.erad.rmisubstitute.call.singlestudy.CommitStudyCall;
import com.erad.rmisubstitute.call.singlestudy.LockStudyCall;
import com.erad.rmisubstitute.param.RmiLockResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ImageManagerServer implements HttpHandler {
   private final Map<String, String> m_locks = new HashMap<>(); // study UID -> lock id

   /** Starts a server on the loopback port given, 0 for any free one. */
   public static HttpServer start( int port ) throws IOException {
      HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
      server.createContext( "/", new ImageManagerServer() );
      server.start();
      return server;
   }

   public void handle( HttpExchange ex ) throws IOException {
      try {
         Object call = new ObjectInputStream( ex.getRequestBody() ).readObject();
         Object answer = call instanceof LockStudyCall ? lock( ((LockStudyCall)call).m_studyUID )
                                                       : commit( ((CommitStudyCall)call).m_request );
         ByteArrayOutputStream buf = new ByteArrayOutputStream();
         try( ObjectOutputStream out = new ObjectOutputStream( buf ) ) {
            out.writeObject( answer );
         }
         ex.sendResponseHeaders( 200, buf.size() );
         ex.getResponseBody().write( buf.toByteArray() );
      } catch( Exception e ) {
         ex.sendResponseHeaders( 500, -1 );
      } finally {
         ex.close();
      }
   }

   private RmiLockResult lock( String studyUID ) {
      RmiLockResult result = new RmiLockResult();
      if( !m_locks.containsKey( studyUID ) ) {
         result.m_lockID = UUID.randomUUID().toString();
         m_locks.put( studyUID, result.m_lockID );
      }
      return result;
   }

   private CommitStudyCall.CommitResult commit( CommitStudyCall.CommitRequest req ) throws SQLException {
      CommitStudyCall.CommitResult result = new CommitStudyCall.CommitResult();
      String table = IMEnvBase.getEnv( "STUDYTBL" );
      PreparedStatement find = IMEnv.getDB().prepareStatement( "select 1 from " + table + " where STYIUID=?" );
      find.setString( 1, req.m_studyUID );
      boolean found = find.executeQuery().next();
      find.close();
      String lockId = m_locks.get( req.m_studyUID );
      if( !found || lockId == null || !lockId.equals( req.m_lockId ) ) {
         result.m_error = "Study " + req.m_studyUID + " does not exist or is not locked with " + req.m_lockId;
         return result;
      }
      for( Object field : req.m_fields.keySet() ) {
         String column = "PSYU".equals( field ) ? "PSTYIUID" : (String)field;
         PreparedStatement update = IMEnv.getDB().prepareStatement( "update " + table + " set " + column + "=? where STYIUID=?" );
         update.setObject( 1, req.m_fields.get( field ) );
         update.setString( 2, req.m_studyUID );
         update.executeUpdate();
         update.close();
      }
      if( req.m_unlock )
         m_locks.remove( req.m_studyUID );
      result.m_resultPrp = req.m_fields;
      return result;
   }
}
