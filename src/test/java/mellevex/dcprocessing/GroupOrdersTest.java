/*
 * Tests GroupOrders on Example's set-up, which is started once for the class, with the server
 * stopped afterwards. Each test reseeds STUDY through studies() and checks procedure UIDs with
 * procedures(). Studies with MAINST -S are the orders here, and S3, whose MAINST is COMPLETED, is
 * the non-order the test names refer to.
 */
package mellevex.dcprocessing;

import static mellevex.dcprocessing.Example.procedures;
import static mellevex.dcprocessing.Example.studies;
import static org.junit.Assert.*;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupOrdersTest {
   static IMSession session;

   @BeforeClass
   public static void start() throws Exception
   {
      session = Example.start();
   }

   @AfterClass
   public static void stop()
   {
      Example.server.stop( 0 );
   }

   @Test
   public void groupOrdersMovesTheStudiesOfTheOtherProceduresIntoTheFirst() throws Exception
   {
      studies( "O1", "-S", "P1", "O2", "-S", "P2", "O3", "-S", "P2", "O4", "-S", "P3" );
      assertTrue( GroupOrders.groupOrders( session, new String[] { "P1", "P2", "P3" } ) );
      // Every order ends up under P1, the first procedure passed, including O4 from P3.
      assertEquals( Map.of( "O1", "P1", "O2", "P1", "O3", "P1", "O4", "P1" ), procedures() );
   }

   @Test
   public void groupOrdersRefusesANonOrderAndNullAndChangesNothing() throws Exception
   {
      studies( "O1", "-S", "P1", "O2", "-S", "P2", "S3", "COMPLETED", "P3" );
      Map<String, String> before = procedures();
      // One non-order among the procedures makes the call return false, and the unchanged map
      // shows that nothing was moved.
      assertFalse( GroupOrders.groupOrders( session, new String[] { "P1", "P2", "P3" } ) );
      assertFalse( GroupOrders.groupOrders( session, null ) );
      assertEquals( before, procedures() );
   }

   @Test
   public void ungroupOrdersIntoOneNewProcedure() throws Exception
   {
      studies( "O1", "-S", "P1", "O2", "-S", "P1", "O3", "-S", "P1" );
      assertTrue( GroupOrders.ungroupOrders( session, new String[] { "O1", "O2" }, true ) );
      Map<String, String> after = procedures();
      assertEquals( after.get( "O1" ), after.get( "O2" ) );
      // The generated UID is checked only for its form, digits and dots.
      assertTrue( after.get( "O1" ).matches( "[0-9.]+" ) );
      // O3 was not passed, so it stays under P1.
      assertEquals( "P1", after.get( "O3" ) );
   }

   @Test
   public void ungroupOrdersIntoOneNewProcedureEach() throws Exception
   {
      studies( "O1", "-S", "P1", "O2", "-S", "P1" );
      assertTrue( GroupOrders.ungroupOrders( session, new String[] { "O1", "O2" }, false ) );
      Map<String, String> after = procedures();
      // With false, each order gets a procedure of its own, distinct from the other order's and
      // from P1.
      assertNotEquals( after.get( "O1" ), after.get( "O2" ) );
      assertNotEquals( "P1", after.get( "O1" ) );
      assertNotEquals( "P1", after.get( "O2" ) );
   }

   @Test
   public void groupingAndUngroupingCloseTheirStatementsAlsoOnANonOrder() throws Exception
   {
      studies( "O1", "-S", "P1", "O2", "-S", "P2", "S3", "COMPLETED", "P3" );
      Connection db = IMEnv.getDB();
      List<Statement> opened = new ArrayList<>();
      Field field = IMEnv.class.getDeclaredField( "m_db" );
      field.setAccessible( true );
      // The proxy forwards every call to the real connection and records each Statement returned,
      // PreparedStatement included. It does so for any code that calls getDB() in the meantime,
      // including the server's handler in this JVM.
      field.set( null, Proxy.newProxyInstance( db.getClass().getClassLoader(), new Class<?>[] { Connection.class },
                                               ( proxy, method, args ) -> {
         Object result = method.invoke( db, args );
         if( result instanceof Statement )
            opened.add( (Statement) result );
         return result;
      } ) );
      try
      {
         assertFalse( GroupOrders.groupOrders( session, new String[] { "P1", "P2", "P3" } ) );
         assertFalse( GroupOrders.ungroupOrders( session, new String[] { "O2", "S3" }, true ) );
      } finally
      {
         // Restoring the connection in finally keeps later tests on the real connection even when
         // an assertion fails.
         field.set( null, db );
      }
      // The two refused calls together must open exactly four statements, and every one must be
      // closed.
      assertEquals( 4, opened.size() );
      for( Statement st : opened )
         assertTrue( st.isClosed() );
   }
}
