package com.cydezo.util.arcfour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The command line tool writes the model and its material file as the two .hc4 files.
 */
public class CLIEncryptHc4Test {

	@Test
	public void modelAndMaterialAreWrittenAsHc4Files() throws Exception {
		File dir = Files.createTempDirectory("hc4").toFile();
		File obj = new File(dir, "m.obj");
		byte[] mtl = "newmtl a\nKd 1 0 0\n".getBytes();
		// The mtllib line is the one the tool rewrites to name the .hc4 material file.
		Files.write(obj.toPath(), "mtllib m.mtl\nusemtl a\nv 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n".getBytes());
		Files.write(new File(dir, "m.mtl").toPath(), mtl);
		try {
			CLIEncryptHc4.main(new String[] { obj.getPath() });
		} finally {
			// Removes any temp.obj left in the working directory, even when main() throws.
			new File("temp.obj").delete();
		}
		// The material library line names the .hc4 material file: "m.mtl" becomes "mMtl.hc4".
		assertEquals(obj.length() + 3, new File(dir, "mObj.hc4").length());
		byte[] mtlHc4 = Files.readAllBytes(new File(dir, "mMtl.hc4").toPath());
		assertEquals(mtl.length, mtlHc4.length);
		// Same length but different bytes: the material is transformed, not copied.
		assertFalse(Arrays.equals(mtl, mtlHc4));
	}
}
