/*
 * Checks the text ModFile writes: entries appear in the order added, PATNAME as a standard line
 * and BILLCODE with the CUSTOM: prefix, and the file is empty when nothing was added.
 */
package mellevex.dcprocessing;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ModFileTest {
   @Test
   public void standardAndCustomEntriesAreWrittenInOrder() throws Exception
   {
      ModFile mod = new ModFile();
      mod.addModEntry( "PATNAME", "DOE^JOHN" );
      mod.addModEntry( "BILLCODE", "B12" );
      File file = File.createTempFile( "modfile", ".txt" );
      mod.writeToFile( file.getPath() );
      assertEquals( "PATNAME=DOE^JOHN\nCUSTOM:BILLCODE=B12\n", Files.readString( file.toPath() ) );
   }

   @Test
   public void anEmptyModFileStillWritesAnEmptyFile() throws Exception
   {
      ModFile mod = new ModFile();
      File file = File.createTempFile( "modfile", ".txt" );
      // The old content shows that writing replaces the file instead of leaving it as it was.
      Files.writeString( file.toPath(), "old" );
      mod.writeToFile( file.getPath() );
      assertFalse( mod.hasChanges() );
      assertEquals( "", Files.readString( file.toPath() ) );
   }
}
