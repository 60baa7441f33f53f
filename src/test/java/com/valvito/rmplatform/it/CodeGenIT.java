/*
 * Checks that code generated for two imported tables compiles. The test logs in, imports two
 * tables through TableImportIT and requests generation of every layer for the first two models it
 * returns. It then removes those models, gathers every .java file written under
 * codegen/java/com/valvito/demopkg and compiles them with the system Java compiler against the
 * test's own classpath. The compiler must return 0.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Test;

/** Code generated for two imported tables (entity, mapping, DAO, service, action, controller, JSPs) compiles against the platform. */
public class CodeGenIT {

	@Test
	public void generatedCodeOfTwoModelsCompiles() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		List<String> models = TableImportIT.importTwoTables(web);
		File src = new File("codegen/java/com/valvito/demopkg");
		List<String> args = new ArrayList<String>();
		for (String model : models.subList(0, 2)) {
			// There is one generation request per model, and each one must answer 200 before the
			// next is sent.
			web.post("/consoleMetaModelXml_codegen.action", "modelName", model, "className", "x", "entityMapping", "1", "daoImpl", "on",
					"serviceImpl", "on", "actionCode", "on", "controllerCode", "1", "jspForm", "1", "jspDetail", "1");
			assertEquals(200, web.status);
		}
		// The models are removed before compiling, so only the files already written to disk are
		// checked.
		web.get("/consoleMetaModelXml_remove.action?modelNames=" + models.get(0) + "," + models.get(1));
		collect(src, args);
		// The threshold of 14 is seven files for each of the two models; the assertion message
		// prints the list that was found.
		assertTrue(args.toString(), args.size() >= 14);
		// These options are inserted at the front in index order, so the compiler receives "-d
		// target/codegen-classes -cp <classpath>" before the file names.
		args.add(0, "-d");
		args.add(1, "target/codegen-classes");
		args.add(2, "-cp");
		args.add(3, System.getProperty("java.class.path"));
		// javac refuses a -d directory that does not exist, so it is created first.
		new File("target/codegen-classes").mkdirs();
		// Null streams make the compiler use the standard streams; a return value of 0 means every
		// file compiled.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
	}

	/**
	 * Walks the tree depth first and adds the path of each regular file ending in .java. listFiles
	 * returns null for a missing directory, so the generated folder must exist.
	 */
	private static void collect(File dir, List<String> javaFiles) {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				collect(f, javaFiles);
			} else if (f.getName().endsWith(".java")) {
				javaFiles.add(f.getPath());
			}
		}
	}
}
