package mellevex.dcprocessing;

import mellevex.imtables.IMBaseFieldManager;

import java.io.FileWriter;
import java.io.IOException;

/**
 * The ModFile class is used to build and write the ISP modification file
 * during a import phase (import workflow or tool).
 */
public class ModFile {
   StringBuffer m_modContent; /*contains the modifier data */
   
   /**
    * Constructor.
    */
   public ModFile() {
      m_modContent = new StringBuffer( 1024 );
   }

   /**
    * Stores the given buffer itself, so entries added here append to the caller's buffer.
    */
   public ModFile( StringBuffer content ) {
      m_modContent = content;
   }

   /**
    * Appends a modifier entry to the existing ones.  The entry is composed
    * of the supplied modifier name and value; custom fields get a custom
    * field entry.
    */
   public void addModEntry( String modName, String modValue )
   {
      // Custom fields need a different entry format from standard fields.
      if(IMBaseFieldManager.DEFAULTFIELDMANAGER.getCustomField(modName) != null) {
         m_modContent.append(IMBaseFieldManager.DEFAULTFIELDMANAGER.createCustomFieldModEntry(modName,modValue));
      } else {
         m_modContent.append(IMBaseFieldManager.DEFAULTFIELDMANAGER.createModFileEntry(modName, modValue));
      }
   }

   /**
    * Returns true if any modifier content has been added.
    */
   public boolean hasChanges() 
   {
      return ( m_modContent.length() > 0 );
   }

   /**
    * Writes the modifier data to a specified file.  It is necessary to call
    * this in order for the changes to take effect.
    * @param fileName Name of the file that the data is written to.
    * @exception IOException
    */
   public void writeToFile( String fileName ) throws IOException
   {
      // The file is created or truncated even when there is no content, so an empty modification
      // file is still written.
      try( FileWriter fw = new FileWriter( fileName ) )
      {
         if( m_modContent.length() > 0 )
            fw.write( m_modContent.toString() );
      }
   }
   
}
