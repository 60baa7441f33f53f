/*
 * Replaces Spring 2.5.6's org.springframework.core.JdkVersion (this copy comes first on the class path), because
 * Spring 2.5.6 misreads Java 17's java.version ("17.0.x") as Java 1.4: generic type conversion is then skipped and
 * annotation-config / component-scan refuse to start. Here every version from 1.7 on counts as JAVA_17.
 */
package org.springframework.core;

public abstract class JdkVersion {

	public static final int JAVA_13 = 0;

	public static final int JAVA_14 = 1;

	public static final int JAVA_15 = 2;

	public static final int JAVA_16 = 3;

	public static final int JAVA_17 = 4;

	private static final String javaVersion;

	private static final int majorJavaVersion;

	static {
		javaVersion = System.getProperty("java.version");
		// Spring falls back to JAVA_14; here any unmatched string gives JAVA_17.
		if (javaVersion.indexOf("1.5.") != -1) {
			majorJavaVersion = JAVA_15;
		} else if (javaVersion.indexOf("1.6.") != -1) {
			majorJavaVersion = JAVA_16;
		} else {
			// 1.7, 1.8, 9, 11, 17 ...
			majorJavaVersion = JAVA_17;
		}
	}

	public static String getJavaVersion() {
		return javaVersion;
	}

	public static int getMajorJavaVersion() {
		return majorJavaVersion;
	}

	public static boolean isAtLeastJava14() {
		return true;
	}

	public static boolean isAtLeastJava15() {
		return majorJavaVersion >= JAVA_15;
	}

	public static boolean isAtLeastJava16() {
		return majorJavaVersion >= JAVA_16;
	}
}
