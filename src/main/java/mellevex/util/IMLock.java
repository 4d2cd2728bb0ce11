package mellevex.util;

import com.erad.rmisubstitute.call.singlestudy.LockStudyCall;
import com.erad.rmisubstitute.param.RmiLockResult;

import mellevex.http.RMISubstitute;
import mellevex.imsession.IMSession;

public class IMLock {
   public enum StudyLockOper { LOCK }

   /**
    * Asks the server to lock the study. The result's m_lockID is null while another holder has
    * the lock; a failed call throws.
    */
   public static RmiLockResult lockStudy( IMSession pSession, String studyUID, StudyLockOper oper )
   {
      try
      {
         return (RmiLockResult)RMISubstitute.invoke( pSession, new LockStudyCall( studyUID ) );
      } catch( Exception e )
      {
         throw new IllegalStateException( "Locking study " + studyUID + " failed.", e );
      }
   }
}
