// Stand-in for the RMI substitute library's call that locks one study; answered by RmiLockResult.
package com.erad.rmisubstitute.call.singlestudy;

import java.io.Serializable;

public class LockStudyCall implements Serializable {
   public final String m_studyUID;

   public LockStudyCall( String studyUID ) {
      m_studyUID = studyUID;
   }
}
