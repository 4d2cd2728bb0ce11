package mellevex.imsession;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The settings and the study database, opened from the setting DB_URL on first use and kept.
 */
public class IMEnv extends IMEnvBase {
   private static Connection m_db;

   public static synchronized Connection getDB() throws SQLException
   {
      if( m_db == null )
         m_db = DriverManager.getConnection( getEnv( "DB_URL" ) );
      return m_db;
   }
}
