/*
 * Accepts file names ending in a dot plus the given extension, case-sensitively; "sqlite" matches
 * "NxDroid.sqlite" but not "a.sqlite-journal".
 */
package ch.dorlevan.nxdroid.core.util;

import java.io.File;
import java.io.FilenameFilter;

final class ExtensionFilter implements FilenameFilter  {
    String extension = null;
    
     public ExtensionFilter(String extension) { 
          this.extension = "." + extension;
     }
    
     @Override
     public boolean accept(File dir, String name) {
        return name.endsWith(extension);    
     }
}
