package mellevex.imsession;

/**
 * A session with the image manager server, which is reached at the URL given here.
 */
public class IMSession {
   private final String m_serverURL;

   public IMSession( String serverURL ) {
      m_serverURL = serverURL;
   }

   public String getServerURL()
   {
      return m_serverURL;
   }
}
