// Stand-in for the RMI substitute library's call that commits fields of one study under its lock.
package com.erad.rmisubstitute.call.singlestudy;

import java.io.Serializable;
import java.util.HashMap;

public class CommitStudyCall implements Serializable {
   public enum EditMode { DEFAULT }

   public static class CommitRequest implements Serializable {
      public final String m_studyUID;
      public final HashMap m_fields;
      public String m_lockId;
      public boolean m_unlock;

      public CommitRequest( String studyUID, EditMode mode, String info, HashMap fields ) {
         m_studyUID = studyUID;
         m_fields = fields;
      }

      public void setLockId( String lockId ) {
         m_lockId = lockId;
      }

      public void setUnlock( boolean unlock ) {
         m_unlock = unlock;
      }
   }

   public static class CommitResult implements Serializable {
      public String m_error;
      public Exception m_rmiException;
      public HashMap m_resultPrp;
   }

   public final CommitRequest m_request;

   public CommitStudyCall( CommitRequest request ) {
      m_request = request;
   }
}
