/*
 * Sets up what GroupOrders needs for a run. start launches the local HTTP server, loads the schema
 * into the database from IMEnv and builds a session aimed at that server. studies reseeds the
 * STUDY table, and procedures reads back the procedure each study belongs to. start must come
 * first, since the other two use the table its script creates.
 */
package mellevex.dcprocessing;

import com.sun.net.httpserver.HttpServer;

import imserver.ImageManagerServer;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs the three jobs as a host would: the stand-in server on a free loopback port and the study
 * table from the shipped schema. The tests share its set-up.
 */
public class Example {
   static HttpServer server;

   static IMSession start() throws Exception
   {
      // Port 0 lets the system pick a free port, and the chosen port is read back from the
      // server's address below.
      server = ImageManagerServer.start( 0 );
      // The connection is opened from the DB_URL setting on first use, so that setting must be
      // present.
      IMEnv.getDB().createStatement().execute( "RUNSCRIPT FROM 'classpath:study.sql'" );
      return new IMSession( "http://127.0.0.1:" + server.getAddress().getPort() + "/" );
   }

   /** Replaces the studies by the given STYIUID, MAINST, PSTYIUID triples. */
   static void studies( String... rows ) throws SQLException
   {
      // Deleting first makes each call replace the whole table.
      IMEnv.getDB().createStatement().execute( "delete from STUDY" );
      PreparedStatement pst = IMEnv.getDB().prepareStatement( "insert into STUDY values (?, ?, ?)" );
      // Strings are taken three at a time, so with five strings the first study is inserted and
      // then rows[5] throws.
      for( int i = 0; i < rows.length; i += 3 )
      {
         pst.setString( 1, rows[i] );
         pst.setString( 2, rows[i + 1] );
         pst.setString( 3, rows[i + 2] );
         pst.executeUpdate();
      }
   }

   /** STYIUID to PSTYIUID of every study. */
   static Map<String, String> procedures() throws SQLException
   {
      // A TreeMap prints the map in study UID order, whatever order the rows arrive in.
      Map<String, String> map = new TreeMap<>();
      ResultSet rs = IMEnv.getDB().createStatement().executeQuery( "select STYIUID, PSTYIUID from STUDY" );
      while( rs.next() )
         map.put( rs.getString( 1 ), rs.getString( 2 ) );
      return map;
   }

   public static void main( String[] args ) throws Exception
   {
      IMSession session = start();
      studies( "O1", "-SCHEDULED", "P1", "O2", "-SCHEDULED", "P2", "O3", "-SCHEDULED", "P2" );
      System.out.println( "studies:             " + procedures() );
      // String operands are evaluated left to right, so procedures() runs after the job and shows
      // its effect.
      System.out.println( "groupOrders P1,P2:   " + GroupOrders.groupOrders( session, new String[] { "P1", "P2" } )
                          + " " + procedures() );
      System.out.println( "ungroupOrders O2,O3 into one: "
                          + GroupOrders.ungroupOrders( session, new String[] { "O2", "O3" }, true ) + " " + procedures() );
      System.out.println( "ungroupOrders O1,O3 each:     "
                          + GroupOrders.ungroupOrders( session, new String[] { "O1", "O3" }, false ) + " " + procedures() );
      ModFile mod = new ModFile();
      mod.addModEntry( "PATNAME", "DOE^JOHN" );
      mod.addModEntry( "BILLCODE", "B12" );
      File file = File.createTempFile( "modfile", ".txt" );
      mod.writeToFile( file.getPath() );
      System.out.print( "ModFile " + file + ":\n" + Files.readString( file.toPath() ) );
      server.stop( 0 );
   }
}
