// Stand-in for the RMI substitute library's lock result: the lock id, null when not locked.
package com.erad.rmisubstitute.param;

import java.io.Serializable;

public class RmiLockResult implements Serializable {
   public String m_lockID;
}
