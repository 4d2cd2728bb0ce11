package mellevex.imtables;

import mellevex.imsession.IMEnvBase;

import java.util.Arrays;
import java.util.List;

/**
 * Knows the custom fields, named by the setting CUSTOMFIELDS (comma-separated), and makes the
 * modification file's lines: NAME=value for a standard field, CUSTOM:NAME=value for a custom one.
 */
public class IMBaseFieldManager {
   public static final IMBaseFieldManager DEFAULTFIELDMANAGER = new IMBaseFieldManager();

   private final List<String> m_customFields;

   IMBaseFieldManager() {
      String fields = IMEnvBase.getEnv( "CUSTOMFIELDS" );
      m_customFields = Arrays.asList( fields == null ? new String[0] : fields.split( "," ) );
   }

   /**
    * Returns the custom field of that name, or null for a standard field.
    */
   public String getCustomField( String name )
   {
      return m_customFields.contains( name ) ? name : null;
   }

   public String createModFileEntry( String name, String value )
   {
      return name + "=" + value + "\n";
   }

   public String createCustomFieldModEntry( String name, String value )
   {
      return "CUSTOM:" + createModFileEntry( name, value );
   }
}
