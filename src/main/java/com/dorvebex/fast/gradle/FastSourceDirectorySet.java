/*
 * Builds the Gradle source directory set for FAST SDK sources: a set always named fastsdk whose
 * root is src/<name>/fast, limited to Java files. For name "main" on a Unix host the root is
 * src/main/fast.
 */
package com.dorvebex.fast.gradle;

import java.io.File;

import org.gradle.api.file.SourceDirectorySet;
import org.gradle.api.model.ObjectFactory;

public final class FastSourceDirectorySet {

    /** Name of the source set. */
    public static final String NAME = "fastsdk";

    private static final String JAVA_FILE_PATTERN = "**/*.java";

    /**
     * The name argument chooses only the directory; the set's own name stays NAME whatever is
     * passed.
     */
    public static SourceDirectorySet create(String name, ObjectFactory factory) {

        // Use Gradle's source directory set implementation.
        SourceDirectorySet sourceSet = factory.sourceDirectorySet(NAME, String.format("%s FAST\u00c2\u00a0SDK source", NAME));

        String sep = File.separator;
        sourceSet.srcDir("src" + sep + name + sep + "fast");
        sourceSet.include(JAVA_FILE_PATTERN);

        return sourceSet;
    }
}
