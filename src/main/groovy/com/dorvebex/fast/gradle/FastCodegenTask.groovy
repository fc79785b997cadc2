package com.dorvebex.fast.gradle

import groovy.json.JsonSlurper

import org.gradle.api.DefaultTask
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.tasks.CacheableTask
import org.gradle.api.tasks.InputDirectory
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.SkipWhenEmpty
import org.gradle.api.tasks.TaskAction

@CacheableTask
class FastCodegenTask extends DefaultTask {

    static final String NAME = "generate%sFastClasses"

    @SkipWhenEmpty
    @InputDirectory
    DirectoryProperty inputDir = project.objects.directoryProperty()

    @OutputDirectory
    DirectoryProperty outputDir = project.objects.directoryProperty()

    @TaskAction
    void generateClasses() {
        def sep = File.separator
        String path = "${outputDir.get()}${sep}com${sep}dorvebex${sep}fast${sep}core${sep}internal"
        File file = new File(inputDir.get().asFile, "data.json")
        if (file.exists()) {
            ApiResponse response = new JsonSlurper().parse(file) as ApiResponse
            try {
                new File(path).mkdirs()
                File holderFile = new File(path, "KeystoreHolder.java")
                holderFile.createNewFile()
                holderFile.parentFile.mkdirs()
                // Embed the retrieved data as a constant in a generated Java source
                holderFile.text = """// Generated file. Do not edit!
package com.dorvebex.fast.core.internal;

public class KeystoreHolder {
    public static final String DATA = "${escapeJavaString(response.data)}";
}
        """
            } catch (Exception e) {
                System.out.println("FAST SDK : An exception occurred during code generation.")
                System.out.println("FAST SDK : " + e.message)
                e.printStackTrace()
            }
        } else {
            System.out.println("FAST SDK : No data retrieved from server, skipping code generation")
        }
    }

    private static String escapeJavaString(Object value) {
        StringBuilder sb = new StringBuilder()
        String.valueOf(value).each { String ch ->
            int code = ch.charAt(0)
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch)
            } else if (code < 0x20 || code == 0x7f) {
                sb.append(String.format('\\%03o', code))
            } else {
                sb.append(ch)
            }
        }
        return sb.toString()
    }
}
