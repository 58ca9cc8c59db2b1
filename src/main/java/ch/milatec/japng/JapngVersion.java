/*
 * Builds a version label from the Svn-Revision entry in the manifest of the jar that holds
 * ApngWriter.
 */
package ch.milatec.japng;

import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

class JapngVersion {
	
	static String getVersionString() {
		try {
			int svnRevision = readRevision();
			return "Japng r" + svnRevision;
		}
		catch ( Exception e ) {
			// Any failure falls back to the placeholder. That covers running from class folders, a
			// missing attribute (parseInt of null) or a non-numeric one.
			return "Japng r?";
		}
	}
	
	static int readRevision() throws Exception {
		URL url = ApngWriter.class.getProtectionDomain().getCodeSource().getLocation();
		// Wraps the code source location in a jar: URL that points at the manifest entry, which
		// only resolves when the classes run from a jar.
		url = new URL("jar:" + url + "!/META-INF/MANIFEST.MF");
		try (InputStream in = url.openStream()) {
			Manifest manifest = new Manifest(in);
			Attributes mainAttribs = manifest.getMainAttributes();
			String value = mainAttribs.getValue("Svn-Revision");
			return Integer.parseInt(value);
		}
	}
}
