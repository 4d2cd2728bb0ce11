package mellevex.dcprocessing;

import com.erad.rmisubstitute.call.singlestudy.CommitStudyCall;
import com.erad.rmisubstitute.param.RmiLockResult;

import mellevex.http.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;
import mellevex.util.IMLock;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Groups orders into procedures and splits them up again.
 */
public class GroupOrders {
  public GroupOrders() {
  } 

   /**
    * group the orders into one procedure.
    * @param orderPUIDs Array containing the primary study UIDs that the orders are currently part of;
    *                   the first entry is the procedure all other orders are moved to
    * @throws SQLException indicates that an exception occured in the Database Processing
    * @return true if successful
    */
   public static boolean groupOrders( IMSession pSession, String[] orderPUIDs )
         throws SQLException
   {
      // A null list is treated as a failure, while an empty or single-entry list is treated as
      // success below.
      if( orderPUIDs == null )
      {
         Helper.DEBUG("GroupOrders.groupOrders",
                      "Grouping failed because a needed parameter (orderPUIDs) is null." );
         return false;
      }

      // if there is only one, we don't have to do anything here
      if( orderPUIDs.length < 2 )
      {
         return true;
      }
      
      Vector vResults = new Vector();

      // execute query for the specified orders and create list so we can add info
      String stySUID = orderPUIDs[0];
      
      // Index 0 is the target procedure and is not queried. Each other entry is looked up by
      // PSTYIUID, so every study in that procedure is moved along with it.
      for( int i=1; i<orderPUIDs.length; i++ )
      {
         PreparedStatement pst = IMEnv.getDB().prepareStatement(
               "select STYIUID, MAINST from " + IMEnvBase.getEnv( "STUDYTBL" ) +
               " where PSTYIUID=?" );
         pst.setString( 1, orderPUIDs[i] );

         ResultSet rs = pst.executeQuery();
      
         // collect orders  
         while( rs.next() )
         {
            String strStyIuid = rs.getString( "STYIUID" );
            String strMainSt = rs.getString( "MAINST" );
            // A MAINST starting with "-" marks an order. One non-order aborts the whole call
            // before any study is edited, so a rejected group leaves the database unchanged.
            if(strMainSt != null && strMainSt.startsWith("-"))
            {
               vResults.add( strStyIuid );
            }else
            {
               Helper.DEBUG("GroupOrders.groupOrders"
                            ,"failed, because the STYIUID " + strStyIuid + " is"
                            + " not an order." );
               pst.close();
               return false;           
            } 
           
         }
         rs.close();
         pst.close();
      } 

      // Edits begin only after every procedure has been checked.
      return editPStudyUIDs( pSession,
                             (String[])vResults.toArray( new String[0] ),
                             stySUID );
   }

   /**
    * make procedures out of orders.
    * @param orderUIDs Array of study UIDs of orders that should be removed from current procedure
    * @param bMakeOneProc true, all the other 'freed' orders will be one separated new procedure,
    *                     false, one seperate procedure for each order will be created
    * @throws SQLException indicates that an exception occured in the Database
    * @return true if successful
    */
   public static boolean ungroupOrders( IMSession pSession, String[] orderUIDs , boolean bMakeOneProc )
         throws SQLException
   {
      if( orderUIDs == null )
      {
         Helper.DEBUG("GroupOrders.ungroupOrders",
                      "failed, because orderUIDs is null." );
         return false;
      }
      
      Vector vResults = new Vector();
            
      for( int i=0; i<orderUIDs.length; i++ )
      {
         // Unlike groupOrders, this looks each entry up by its own STYIUID. Only the listed orders
         // are taken out, not their whole procedure.
         PreparedStatement pst = IMEnv.getDB().prepareStatement(
               "select STYIUID, MAINST from " + IMEnvBase.getEnv( "STUDYTBL" ) +
               " where STYIUID=?" );
         pst.setString( 1, orderUIDs[i] );

         ResultSet rs = pst.executeQuery();
          
         while( rs.next() )
         {
            String strStyIuid = rs.getString( "STYIUID" );
            String strMainSt = rs.getString( "MAINST" );
            // make sure its a order..
            if(strMainSt != null && strMainSt.startsWith("-"))
            {
               vResults.add( strStyIuid );
            }else
            {
               Helper.DEBUG("GroupOrders.ungroupOrders",
                            "failed, because "+ strStyIuid + " is not an order." );
               pst.close();
               return false;
            }
                  
         }
         rs.close();
         pst.close();
      } 
     
      boolean bSuccess = true;
      String[] styUIDs = (String[]) vResults.toArray( new String[0] );
      
      if( bMakeOneProc )
      {
         // All freed orders share one newly generated procedure UID.
         bSuccess = editPStudyUIDs( pSession, styUIDs, generatePStudyUID() );
      }
      else
      {
         for( int i=0; i<styUIDs.length; i++ )
         {
            // generate new procedure for each study
            String puid = generatePStudyUID();

            // Because of the short-circuit, orders after the first failed edit are left unedited.
            // A UID is still generated for each of them.
            bSuccess = bSuccess && editPStudyUID( pSession, styUIDs[i], puid ) ;
           
         }
      }
      
      return bSuccess;
   }

   /**
    * set the procedure UID of all given studies
    */
    static boolean editPStudyUIDs( IMSession pSession,
                                   String[] pStySUIDS,
                                   String stySUIDProc )
    {
       // return if no studies were found
       if( pStySUIDS == null )
       {
          // A null list means there is nothing to edit, which counts as success.
          return true;
       }
      
       boolean bSuc = true;
       for( int i = 0 ; i < pStySUIDS.length ; i++ )
       {
          // Stops editing at the first failure and returns false.
          bSuc = bSuc && editPStudyUID( pSession, pStySUIDS[i], stySUIDProc );
          
       }
       
       return bSuc;

    }

   /**
    * commit the procedure to the study. as there might be a lock on the study
    * this operation might take some time ..
    */
   static boolean editPStudyUID( IMSession pSession,
                                 String pStySUID,
                                 String stySUIDProc )
   {
      // lock Study
      RmiLockResult lockResult = null;
      // Retries until the lock call returns a lock id. The commit below needs that id.
      do
      {
         lockResult = IMLock.lockStudy( pSession,
                                        pStySUID,
                                        IMLock.StudyLockOper.LOCK );
      } while(lockResult.m_lockID == null);
      
      //CommitRequest.. 

      HashMap hmValues = new HashMap();
      // PSYU is the field that receives the procedure UID.
      hmValues.put( "PSYU", stySUIDProc );
      
      CommitStudyCall.CommitRequest editRequest = new CommitStudyCall.CommitRequest( pStySUID,
                                                 CommitStudyCall.EditMode.DEFAULT,
                                                 null,
                                                 hmValues );
      
      editRequest.setLockId( lockResult.m_lockID );
      // The commit releases the lock taken above, so no separate unlock call is needed.
      editRequest.setUnlock( true );

      CommitStudyCall editCall = new CommitStudyCall( editRequest );
     
      try
      {
         CommitStudyCall.CommitResult result = (CommitStudyCall.CommitResult)RMISubstitute.invoke( pSession,
                                                               editCall );

         if( result.m_error != null )
         {
            Helper.DEBUG("GroupOrders.editPStudyUID", "error: " + result.m_error );
         }
         if( result.m_rmiException != null )
         {
            Helper.DEBUG("GroupOrders.editPStudyUID", "remote exception: " + result.m_rmiException );
         }
         
         if( result.m_resultPrp == null )
         {
            Helper.DEBUG("GroupOrders.editPStudyUID",
                         "EditStudy for order " + pStySUID + " failed." );
         }

         // Success means a result property came back. Any exception from the call is reported as
         // false.
         return  (result.m_resultPrp != null);
      } catch(Exception e)
      {
         return false;
      }

   }

   /**
    * Runs the external createUID tool with HOME as its only environment variable and returns
    * whatever Helper.runCommand yields.
    */
   static String generatePStudyUID( )
   {
      String[] strExeCmd;
      String[] strRunEnv;
      
      strExeCmd = new String[1];
      strRunEnv = new String[1];

      strExeCmd[0] = IMEnvBase.getEnv( "UTILS_HOME" ) + "/bin/createUID";
      strRunEnv[0] = "HOME=" + IMEnvBase.getEnv( "HOME" );
      
      return Helper.runCommand( strExeCmd, strRunEnv );
   }

}
